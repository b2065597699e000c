/*
 * Keeps one process-wide list of PlayerCore objects, reached through getInstance or
 * Companion.getInstance, and routes work to them by mpv handle. registerPlayer adds to the list
 * and removeStalePlayers drops entries whose handle has become null. endFileForId and
 * dispatchEventForId forward to every player whose handle equals the given id. All list access
 * happens under lock. The dispatch methods copy the list inside the lock and call players outside
 * it, so a player may register or prune during a callback without disturbing the loop.
 */
package com.selrano.android.player;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public final class PlayerRegistry {

    /**
     * An empty array used only as the monitor of the list: registration, pruning and the copies
     * that dispatching walks.
     */
    private final byte[] lock = new byte[0];

    private final ArrayList<PlayerCore> players = new ArrayList();

    public static final Companion Companion = new Companion();

    private static final PlayerRegistry INSTANCE = new PlayerRegistry();

    /**
     * Counts calls to registerPlayer. removeStalePlayers does not lower it, so it can exceed the
     * list size.
     */
    private int count;

    public final int getCount() {
        return this.count;
    }

    /**
     * Adds without checking for duplicates, so a player registered twice receives each event
     * twice.
     */
    public final void registerPlayer(final PlayerCore playerCore) {
        synchronized (lock) {
            this.players.add(playerCore);
            count++;
        }
    }

    public final void removeStalePlayers() {
        synchronized (this.lock) {
            // Walks the indices from last to first so removals do not shift the ones still to visit.
            Iterator iterator = kotlin.ranges.RangesKt.reversed(kotlin.collections.CollectionsKt.getIndices((Collection) players)).iterator();
            while (iterator.hasNext()) {
                int nextInt = ((kotlin.collections.IntIterator) iterator).nextInt();
                if ((players.get(nextInt)).getMpv().getHandle() == null) {
                    players.remove(nextInt);
                }
            }
        }
    }

    public final void endFileForId(long j) {
        ArrayList<PlayerCore> players;
        synchronized (lock) {
            players = new ArrayList<>(this.players);
        }
        for (PlayerCore playerCore : players) {
            Long handle = playerCore.getMpv().getHandle();
            // A null handle never matches, and several players sharing a handle each get endFile.
            if (handle == null || handle.longValue() != j) {
                continue;
            }
            playerCore.getMpv().endFile();
        }
    }

    public final void dispatchEventForId(long j, Object obj) {
        // Objects that are not MPVEventObj are dropped before the list is even copied.
        if (!(obj instanceof MPVEventObj)) {
            return;
        }
        ArrayList<PlayerCore> players;
        synchronized (lock) {
            players = new ArrayList<>(this.players);
        }
        for (PlayerCore playerCore : players) {
            Long handle = playerCore.getMpv().getHandle();
            if (handle == null || handle.longValue() != j) {
                continue;
            }
            playerCore.getMpv().handleEvent((MPVEventObj) obj);
        }
    }

    public static final PlayerRegistry getInstance() {
        return INSTANCE;
    }

    public static final class Companion {
        private Companion() {
        }

        public final PlayerRegistry getInstance() {
            return PlayerRegistry.getInstance();
        }
    }
}
