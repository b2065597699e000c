package com.bumptech.glide.u.l;

/**
 * Glide's util.pool.StateVerifier for this copy of util.pool (see FactoryPools). Glide's own
 * setRecycled(boolean) is package-private, so the copy's package needs its own type.
 */
public abstract class StateVerifier {
    abstract void setRecycled(boolean isRecycled);
}
