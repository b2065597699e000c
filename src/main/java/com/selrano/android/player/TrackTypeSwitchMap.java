/*
 * Maps video to case 1 and audio to case 2 by ordinal; sub and secondSub keep 0 and match no
 * listed case.
 */
package com.selrano.android.player;

public final class TrackTypeSwitchMap {

    public static final int[] $SwitchMap$com$selrano$android$player$TrackInfo$TrackType = new int[TrackInfo.TrackType.values().length];

    static {
        $SwitchMap$com$selrano$android$player$TrackInfo$TrackType[TrackInfo.TrackType.video.ordinal()] = 1;

        $SwitchMap$com$selrano$android$player$TrackInfo$TrackType[TrackInfo.TrackType.audio.ordinal()] = 2;
    }
}
