/*
 * Holds four lookup tables, filled once when the class loads, that turn an enum constant's ordinal
 * into a case number starting at 1 for switches over PlayerSettings.SeekType, TrackInfo.TrackType
 * and PlayerCore.NotifyOption. Each array is sized by values().length, so every ordinal is a valid
 * index, and any constant not listed keeps 0.
 */
package com.selrano.android.player;

public final class PlayerSwitchMaps {
    public static final int[] $SwitchMap$com$selrano$android$player$PlayerSettings$SeekType = new int[PlayerSettings.SeekType.values().length];
    public static final int[] $SwitchMap$com$selrano$android$player$TrackInfo$TrackType;
    public static final int[] $SwitchMap$com$selrano$android$player$PlayerCore$NotifyOption;
    public static final int[] $SwitchMap$com$selrano$android$player$TrackInfo$TrackType$;

    static {

        $SwitchMap$com$selrano$android$player$PlayerSettings$SeekType[PlayerSettings.SeekType.relative.ordinal()] = 1;
        $SwitchMap$com$selrano$android$player$PlayerSettings$SeekType[PlayerSettings.SeekType.exact.ordinal()] = 2;
        $SwitchMap$com$selrano$android$player$PlayerSettings$SeekType[PlayerSettings.SeekType.auto.ordinal()] = 3;

        // Here audio is 1 and video 2, unlike in TrackTypeSwitchMaps, so a switch must use the
        // numbers of the table it reads.
        $SwitchMap$com$selrano$android$player$TrackInfo$TrackType = new int[TrackInfo.TrackType.values().length];
        $SwitchMap$com$selrano$android$player$TrackInfo$TrackType[TrackInfo.TrackType.audio.ordinal()] = 1;
        $SwitchMap$com$selrano$android$player$TrackInfo$TrackType[TrackInfo.TrackType.video.ordinal()] = 2;
        $SwitchMap$com$selrano$android$player$TrackInfo$TrackType[TrackInfo.TrackType.sub.ordinal()] = 3;
        $SwitchMap$com$selrano$android$player$TrackInfo$TrackType[TrackInfo.TrackType.secondSub.ordinal()] = 4;

        $SwitchMap$com$selrano$android$player$PlayerCore$NotifyOption = new int[PlayerCore.NotifyOption.values().length];
        $SwitchMap$com$selrano$android$player$PlayerCore$NotifyOption[PlayerCore.NotifyOption.time.ordinal()] = 1;
        $SwitchMap$com$selrano$android$player$PlayerCore$NotifyOption[PlayerCore.NotifyOption.timeAndCache.ordinal()] = 2;
        $SwitchMap$com$selrano$android$player$PlayerCore$NotifyOption[PlayerCore.NotifyOption.playButton.ordinal()] = 3;

        // Lists only three kinds: secondSub keeps 0, so a switch on this table treats it as no
        // listed case.
        $SwitchMap$com$selrano$android$player$TrackInfo$TrackType$ = new int[TrackInfo.TrackType.values().length];
        $SwitchMap$com$selrano$android$player$TrackInfo$TrackType$[TrackInfo.TrackType.audio.ordinal()] = 1;
        $SwitchMap$com$selrano$android$player$TrackInfo$TrackType$[TrackInfo.TrackType.video.ordinal()] = 2;
        $SwitchMap$com$selrano$android$player$TrackInfo$TrackType$[TrackInfo.TrackType.sub.ordinal()] = 3;
    }
}
