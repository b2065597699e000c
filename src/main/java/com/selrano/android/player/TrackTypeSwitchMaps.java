/*
 * Holds three tables, filled when the class loads, each mapping every TrackInfo.TrackType ordinal
 * to a case number: video 1, audio 2, sub 3, secondSub 4. This order differs from
 * PlayerSwitchMaps, where audio is 1, so a switch must read the case numbers from the same table
 * it indexes.
 */
package com.selrano.android.player;

public final class TrackTypeSwitchMaps {

    /**
     * Sized by values().length, so any ordinal is a valid index; a constant added to the enum
     * without an entry here reads as 0.
     */
    public static final int[] $SwitchMap$com$selrano$android$player$TrackInfo$TrackType = new int[TrackInfo.TrackType.values().length];
    public static final int[] $SwitchMap$com$selrano$android$player$TrackInfo$TrackType$;
    public static final int[] $SwitchMap$com$selrano$android$player$TrackInfo$TrackType$$;

    static {
        $SwitchMap$com$selrano$android$player$TrackInfo$TrackType[TrackInfo.TrackType.video.ordinal()] = 1;
        $SwitchMap$com$selrano$android$player$TrackInfo$TrackType[TrackInfo.TrackType.audio.ordinal()] = 2;
        $SwitchMap$com$selrano$android$player$TrackInfo$TrackType[TrackInfo.TrackType.sub.ordinal()] = 3;
        $SwitchMap$com$selrano$android$player$TrackInfo$TrackType[TrackInfo.TrackType.secondSub.ordinal()] = 4;
        // Built with the same contents as the first table, so the three can be used
        // interchangeably.
        $SwitchMap$com$selrano$android$player$TrackInfo$TrackType$ = new int[TrackInfo.TrackType.values().length];
        $SwitchMap$com$selrano$android$player$TrackInfo$TrackType$[TrackInfo.TrackType.video.ordinal()] = 1;
        $SwitchMap$com$selrano$android$player$TrackInfo$TrackType$[TrackInfo.TrackType.audio.ordinal()] = 2;
        $SwitchMap$com$selrano$android$player$TrackInfo$TrackType$[TrackInfo.TrackType.sub.ordinal()] = 3;
        $SwitchMap$com$selrano$android$player$TrackInfo$TrackType$[TrackInfo.TrackType.secondSub.ordinal()] = 4;
        $SwitchMap$com$selrano$android$player$TrackInfo$TrackType$$ = new int[TrackInfo.TrackType.values().length];
        $SwitchMap$com$selrano$android$player$TrackInfo$TrackType$$[TrackInfo.TrackType.video.ordinal()] = 1;
        $SwitchMap$com$selrano$android$player$TrackInfo$TrackType$$[TrackInfo.TrackType.audio.ordinal()] = 2;
        $SwitchMap$com$selrano$android$player$TrackInfo$TrackType$$[TrackInfo.TrackType.sub.ordinal()] = 3;
        $SwitchMap$com$selrano$android$player$TrackInfo$TrackType$$[TrackInfo.TrackType.secondSub.ordinal()] = 4;
    }
}
