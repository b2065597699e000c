package com.bumptech.glide.u.l;

/**
 * Stands for Glide's util.pool.StateVerifier in this minified copy of util.pool (see a_2, the copy
 * of FactoryPools). a_2 only calls a(boolean), which is setRecycled(boolean).
 */
public abstract class c_2 {
    abstract void a(boolean isRecycled);
}
