/*
 * Drives the player's extra-options panel: rotation buttons, two flip toggles, speed, brightness
 * and volume seek bars, and buttons that open the audio-delay or subtitle panel or share the
 * current file. The constructor fills the header labels, collects the four rotation buttons and
 * registers this object as the click and seek-bar listener on every control, so all input arrives
 * in onClick and the seek-bar callbacks. Clicks and user drags are passed to the player core or
 * the owning fragment; when either is null, that step is skipped. Speed is mapped from seek-bar
 * progress by speedFromProgress, applied live while dragging and committed, rounded, when the drag
 * ends.
 */
package com.selrano.android.amazeplayer.overlay;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.core.content.ContextCompat;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.StringCompanionObject;
import kotlin.text.StringsKt;

import com.selrano.android.amazeplayer.R;
import com.selrano.android.amazeplayer.ViewIds;
import com.selrano.android.amazeplayer.fragment.VideoPlayerFragment;
import com.selrano.android.amazeplayer.item.LocalFileItem;
import com.selrano.android.amazeplayer.item.PlayableItem;
import com.selrano.android.amazeplayer.p.AppInfo;
import common.utils.core.app.AppContextHolder;

import org.jetbrains.annotations.NotNull;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public final class PlaybackOptionsPanel extends FragmentBoundPanel implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Rotation choices in the order 0, 90, 180, 270, filled by the constructor. Each view's tag is
     * parsed as degrees, and the selected view marks the rotation that getSelectedRotation
     * reports.
     */
    private final List<View> rotationButtons = new ArrayList<>();

    // Progress up to 300 maps to speeds below 1x in 0.05 steps, above it in 0.1 steps
    private double speedFromProgress(int progress) {
        // Progress is scaled to hundreds and centred on 300, then truncated toward zero before the
        // step is applied. Progress 200 gives offset -5 and 1 + (-5)(0.05) = 0.75. Progress 250
        // gives -2.5, truncated to -2, and so 0.9. Progress 0 gives 0.25 and 400 gives 2.0. The
        // arithmetic is done in float, so a result such as 0.9 is only approximate once widened to
        // double.
        float actualProgress = progress / 100f;
        float offset = actualProgress <= 3 ? (actualProgress - 3) * 10 / 2 : (actualProgress - 3) * 10;
        return 1 + ((int) offset) * (actualProgress <= 3 ? 0.05f : 0.1f);
    }

    private final void selectRotation(View view) {
        // A tag that is not an integer leaves both the selection and the rotation unchanged.
        // Otherwise only the clicked button stays selected, matched by id, and the degrees go to
        // the player if one exists.
        Integer valueOf = StringsKt.toIntOrNull(view.getTag().toString());
        if (valueOf != null) {
            int degrees = valueOf.intValue();
            for (View button : rotationButtons) {
                button.setSelected(view.getId() == button.getId());
            }
            com.selrano.android.player.PlayerCore player = getPlayer();
            if (player != null) {
                player.setRotation(degrees);
            }
        }
    }

    private final void toggleFlip(ImageView view) {
        View view2 = (View) view;
        Context context = view2.getContext();
        // The selection is toggled first, so the tint and the flip change below both read the new
        // state. An unselected view gets color -1 (white) and a selected one gets the light
        // control color.
        view.setSelected(!view.isSelected());
        view.setColorFilter(!view.isSelected() ? -1 : ContextCompat.getColor(context, R.color.controlColorLight), PorterDuff.Mode.SRC_ATOP);
        VideoPlayerFragment fragment = getFragment();
        if (fragment != null) {
            View view3 = (View) view;
            VideoPlayerFragment.FlipMode.Companion companion = VideoPlayerFragment.FlipMode.Companion;
            // setFlipX maps to the horizontal component and any other view to vertical. The
            // component is added to the fragment's flip mode when selected and removed when not,
            // so X and Y combine independently.
            VideoPlayerFragment.FlipMode flipMode = view3.getId() == R.id.setFlipX ? companion.getHorizontal() : companion.getVertical();
            fragment.setFlipMode((VideoPlayerFragment.FlipMode) (view.isSelected() ? fragment.getFlipMode().plus(flipMode) : fragment.getFlipMode().minus(flipMode)));
        }
    }

    public final void updateSeekBars(float brightness, int volume) {
        // Volume is written as raw progress, and brightness as a 0..1 fraction times 100, so 0.5
        // becomes 50. onProgressChanged divides by the bar's max instead, so the two agree only
        // when that max is 100. These setProgress calls do not echo back, because
        // onProgressChanged ignores changes the user did not make.
        AppCompatSeekBar appCompatSeekBar = (AppCompatSeekBar) getView().findViewById(ViewIds.volumeSeekBar);
        Intrinsics.checkExpressionValueIsNotNull(appCompatSeekBar, "this.view.volumeSeekBar");
        appCompatSeekBar.setProgress(volume);
        AppCompatSeekBar appCompatSeekBar2 = (AppCompatSeekBar) getView().findViewById(ViewIds.brightnessSeekBar);
        Intrinsics.checkExpressionValueIsNotNull(appCompatSeekBar2, "this.view.brightnessSeekBar");
        appCompatSeekBar2.setProgress((int) (brightness * 100));
    }

    public final double getPlaybackSpeed() {
        // Returns the unrounded mapped speed for the bar's current position, unlike the rounded
        // value committed in onStopTrackingTouch.
        AppCompatSeekBar appCompatSeekBar = (AppCompatSeekBar) getView().findViewById(ViewIds.playSpeedSeekBar);
        Intrinsics.checkExpressionValueIsNotNull(appCompatSeekBar, "this.view.playSpeedSeekBar");
        return speedFromProgress(appCompatSeekBar.getProgress());
    }

    public final int getSelectedRotation() {
        Integer degrees;
        View selectedButton = null;
        // Scans for the first selected rotation button. If none is selected, or its tag does not
        // parse as an integer, the rotation reads as 0.
        Iterator<View> it = this.rotationButtons.iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            View next = it.next();
            if (next.isSelected()) {
                selectedButton = next;
                break;
            }
        }

        return (selectedButton == null || (degrees = StringsKt.toIntOrNull(String.valueOf(selectedButton.getTag()))) == null) ? 0 : degrees.intValue();
    }

    public final void updateShareState() {
        VideoPlayerFragment fragment = getFragment();
        if (fragment != null) {
            PlayableItem item = fragment.getCurrentItem();
            // Sharing is enabled only when the current item's info is a LocalFileItem, and a
            // disabled button is dimmed to 0.7 alpha. With no fragment, the button keeps its
            // previous state.
            boolean isLocalFile = (item != null ? item.asInfo() : null) instanceof LocalFileItem;
            ImageView imageView = (ImageView) getView().findViewById(ViewIds.moreShare);
            Intrinsics.checkExpressionValueIsNotNull(imageView, "this.view.moreShare");
            imageView.setEnabled(isLocalFile);
            ImageView imageView2 = (ImageView) getView().findViewById(ViewIds.moreShare);
            Intrinsics.checkExpressionValueIsNotNull(imageView2, "this.view.moreShare");
            imageView2.setAlpha(isLocalFile ? 1.0f : 0.7f);
        }
    }

    public PlaybackOptionsPanel(@NotNull View view, @NotNull VideoPlayerFragment videoPlayerFragment) {
        super(view, videoPlayerFragment);
        Intrinsics.checkParameterIsNotNull(view, "view");
        Intrinsics.checkParameterIsNotNull(videoPlayerFragment, "playerFragment");
        // Each section header joins two localized strings with " / ", here brightness and volume,
        // and below rotate and flip.
        TextView textView = (TextView) getView().findViewById(ViewIds.moreBrightVolume);
        Intrinsics.checkExpressionValueIsNotNull(textView, "this.view.moreBrightVolume");
        StringBuilder sb = new StringBuilder();
        sb.append(AppContextHolder.getApp(this).getString(R.string.brightness));
        sb.append(" / ");
        Context context = AppContextHolder.getApp(this);
        sb.append(context.getString(R.string.volume));
        textView.setText(sb.toString());
        TextView textView2 = (TextView) getView().findViewById(ViewIds.moreRotating);
        Intrinsics.checkExpressionValueIsNotNull(textView2, "this.view.moreRotating");
        StringBuilder sb2 = new StringBuilder();
        Context context2 = AppContextHolder.getApp(this);
        sb2.append(context2.getString(R.string.rotate));
        sb2.append(" / ");
        Context context3 = AppContextHolder.getApp(this);
        sb2.append(context3.getString(R.string.flip));
        textView2.setText(sb2.toString());
        // All four rotation views must be added before the loop below, because that loop gives
        // only the listed buttons this object as their click listener.
        List<View> list = this.rotationButtons;
        TextView textView3 = (TextView) getView().findViewById(ViewIds.rotate0);
        Intrinsics.checkExpressionValueIsNotNull(textView3, "this.view.rotate0");
        list.add(textView3);
        List<View> list2 = this.rotationButtons;
        TextView textView4 = (TextView) getView().findViewById(ViewIds.rotate90);
        Intrinsics.checkExpressionValueIsNotNull(textView4, "this.view.rotate90");
        list2.add(textView4);
        List<View> list3 = this.rotationButtons;
        TextView textView5 = (TextView) getView().findViewById(ViewIds.rotate180);
        Intrinsics.checkExpressionValueIsNotNull(textView5, "this.view.rotate180");
        list3.add(textView5);
        List<View> list4 = this.rotationButtons;
        TextView textView6 = (TextView) getView().findViewById(ViewIds.rotate270);
        Intrinsics.checkExpressionValueIsNotNull(textView6, "this.view.rotate270");
        list4.add(textView6);
        for (View button : this.rotationButtons) {
            button.setOnClickListener(this);
        }
        ((ImageView) getView().findViewById(ViewIds.setFlipX)).setOnClickListener(this);
        ((ImageView) getView().findViewById(ViewIds.setFlipY)).setOnClickListener(this);
        ((ImageView) getView().findViewById(ViewIds.moreAudio)).setOnClickListener(this);
        ((ImageView) getView().findViewById(ViewIds.moreShare)).setOnClickListener(this);
        ((ImageView) getView().findViewById(ViewIds.moreSubtitle)).setOnClickListener(this);
        ((AppCompatSeekBar) getView().findViewById(ViewIds.playSpeedSeekBar)).setOnSeekBarChangeListener(this);
        ((AppCompatSeekBar) getView().findViewById(ViewIds.brightnessSeekBar)).setOnSeekBarChangeListener(this);
        ((AppCompatSeekBar) getView().findViewById(ViewIds.volumeSeekBar)).setOnSeekBarChangeListener(this);
    }

    public void onClick(@NotNull View v) {
        Intrinsics.checkParameterIsNotNull(v, "v");
        // Dispatches by view id. Each branch returns, and an unknown id is ignored.
        switch (v.getId()) {
            case R.id.moreAudio:
                VideoPlayerFragment fragment = getFragment();
                if (fragment != null) {
                    fragment.showPanel(AudioDelayPanel.class);
                    return;
                }
                return;
            case R.id.moreShare:
                // Sharing needs the current item itself to be a LocalFileItem with a non-null
                // file; otherwise the click does nothing.
                File file = null;
                VideoPlayerFragment playerFragment = getFragment();
                Object obj = playerFragment != null ? playerFragment.getCurrentItem() : null;
                LocalFileItem currentItem = obj instanceof LocalFileItem ? (LocalFileItem) obj : null;
                if (currentItem != null) {
                    file = currentItem.getFile();
                }
                if (file != null) {
                    AppInfo.FileSharer.shareFile(AppContextHolder.getApp(this), file);
                    return;
                }
                return;
            case R.id.moreSubtitle:
                VideoPlayerFragment fragment2 = getFragment();
                if (fragment2 != null) {
                    fragment2.showPanel(SubtitleController.class);
                    return;
                }
                return;
            case R.id.rotate0:
            case R.id.rotate180:
            case R.id.rotate270:
            case R.id.rotate90:
                selectRotation(v);
                return;
            case R.id.setFlipX:
            case R.id.setFlipY:
                toggleFlip((ImageView) v);
                return;
            default:
                return;
        }
    }

    public void onProgressChanged(@NotNull SeekBar seekBar, int i, boolean z) {
        VideoPlayerFragment fragment;
        Intrinsics.checkParameterIsNotNull(seekBar, "seekBar");
        // Only user-driven changes act, so progress set in code by updateSeekBars does not loop
        // back to the player or the fragment.
        if (z) {
            int id = seekBar.getId();
            if (id != R.id.brightnessSeekBar) {
                if (id != R.id.playSpeedSeekBar) {
                    if (id == R.id.volumeSeekBar && (fragment = getFragment()) != null) {
                        // Volume progress goes to the fragment unchanged, as the system volume.
                        fragment.setSystemVolume(i);
                        return;
                    }
                    return;
                }
                // While dragging, the label shows the speed to two decimals, so progress 200 gives
                // "x0.75". The player is updated live only when its speed actually differs, which
                // avoids repeated sets for the same step.
                double speedFromProgress = speedFromProgress(i);
                TextView textView = (TextView) getView().findViewById(ViewIds.setMultiTex);
                Intrinsics.checkExpressionValueIsNotNull(textView, "this.view.setMultiTex");
                StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
                Object[] objArr = {Double.valueOf(speedFromProgress)};
                String format = String.format("x%.2f", Arrays.copyOf(objArr, objArr.length));
                Intrinsics.checkExpressionValueIsNotNull(format, "java.lang.String.format(format, *args)");
                textView.setText(format);
                com.selrano.android.player.PlayerCore player = getPlayer();
                if (player != null && player.getSpeed() != speedFromProgress) {
                    player.setSpeed(speedFromProgress);
                    return;
                }
                return;
            }
            VideoPlayerFragment fragment2 = getFragment();
            if (fragment2 != null) {
                // Brightness is the progress as a fraction of the bar's max, so 50 of 100 gives
                // 0.5.
                fragment2.setWindowBrightness(((float) i) / ((float) seekBar.getMax()));
            }
        }
    }

    public void onStartTrackingTouch(@NotNull SeekBar seekBar) {
        Intrinsics.checkParameterIsNotNull(seekBar, "seekBar");
    }

    /**
     * The speed is only committed when the drag ends; during the drag it is only applied live.
     * The commit uses the same speedFromProgress mapping as the live drag.
     */
    public void onStopTrackingTouch(@NotNull SeekBar seekBar) {
        Intrinsics.checkParameterIsNotNull(seekBar, "seekBar");
        if (seekBar.getId() == R.id.playSpeedSeekBar) {
            // Rounding turns the float-derived value back into its step before it is passed to
            // changeSpeed; for example, the double widened from 0.9f becomes 0.90. With no player,
            // nothing is committed.
            double d = speedFromProgress(seekBar.getProgress());
            // Rounded half up to two decimals.
            BigDecimal scale = new BigDecimal(d).setScale(2, RoundingMode.HALF_UP);
            com.selrano.android.player.PlayerCore player = getPlayer();
            if (player != null) {
                player.changeSpeed(scale.doubleValue());
            }
        }
    }
}
