/*
 * Binds one playable item to a list row: the title, a subtitle built from duration and size, a
 * thumbnail and a playback progress bar. bind first updates the progress bar from the item's
 * stored metadata, then sets the text and picks the thumbnail source. For the thumbnail it prefers
 * a file already in the playback directory under the item's cache key, then a data-source model
 * for remote items, then the item's own locator. Every image load goes through loadImage, which
 * clears the view and applies the shared size, crop and placeholder settings. Most looked-up views
 * are null-checked before use.
 */
package com.selrano.android.amazeplayer.ui.viewholder;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.selrano.android.amazeplayer.GlideApp;
import com.selrano.android.amazeplayer.R;
import com.selrano.android.amazeplayer.fragment.TimeFormatter;
import com.selrano.android.amazeplayer.glide.MediaModel;
import com.selrano.android.amazeplayer.glide.ThumbnailCropTransform;
import com.selrano.android.amazeplayer.item.ItemInfo;
import com.selrano.android.amazeplayer.item.PlayableItem;
import com.selrano.android.amazeplayer.item.VideoMeta;
import com.selrano.android.amazeplayer.player.source.OnlineMediaDataSource;
import com.selrano.android.amazeplayer.util.AppConstants;
import com.selrano.android.amazeplayer.util.ViewUtils;

import common.utils.core.app.AppContextHolder;

import kotlin.jvm.internal.DefaultConstructorMarker;

import java.io.File;

public final class MediaItemViewHolder extends RecyclerView.ViewHolder {
    private final ImageView iconView;
    private TextView titleView;
    private TextView subtitleView;
    private ImageView selectedIconView;
    private ProgressBar progressBar;
    private ImageView favoriteView;
    private ImageView folderInfoButton;
    private final Drawable placeholderDrawable;

    public MediaItemViewHolder(View view) {
        super(view);

        Drawable drawable = ContextCompat.getDrawable(view.getContext(), R.drawable.thumbnail_placeholder);
        // mutate gives this holder its own drawable state, so setPlaceholderTint does not recolor
        // the same placeholder in other rows.
        this.placeholderDrawable = drawable.mutate();

        iconView = view.findViewById(android.R.id.icon);
        titleView = view.findViewById(android.R.id.title);
        subtitleView = view.findViewById(android.R.id.text1);
        selectedIconView = view.findViewById(R.id.selected);
        progressBar = view.findViewById(android.R.id.progress);
        folderInfoButton = view.findViewById(R.id.btnFolderInfo);
        favoriteView = view.findViewById(R.id.viewFavorite);
    }

    public final ImageView getFolderInfoButton() {
        return folderInfoButton;
    }

    public final void setPlaceholderTint(int color) {
        // SRC_ATOP paints the color only over the placeholder's opaque pixels, keeping its shape.
        placeholderDrawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * updateProgress runs first and handles a null item itself; the rest of the method branches on
     * null.
     */
    public final void bind(PlayableItem playableItem) {
        updateProgress(playableItem);

        if (playableItem != null) {
            playableItem.asInfo();
        }

        if (titleView != null) {
            titleView.setText(playableItem != null ? playableItem.getDisplayName() : null);
        }

        if (playableItem != null) {
            loadThumbnail(playableItem);
            ItemInfo info = playableItem.asInfo();
            double duration = info.getDuration();
            long size = info.getSize();
            String sizeText = ViewUtils.formatSize(size);
            // The subtitle takes the first case that fits: both values give "duration / size",
            // then duration alone, then size alone, else the unknown label. A zero or negative
            // value counts as missing.
            if (duration > 0 && size > 0) {
                String durationText = TimeFormatter.formatTime(duration);
                if (subtitleView != null) {
                    subtitleView.setText(durationText + " / " + sizeText);
                }
            } else if (duration > 0) {
                if (subtitleView != null) {
                    subtitleView.setText(TimeFormatter.formatTime(duration));
                }
            } else if (size > 0) {
                if (subtitleView != null) {
                    subtitleView.setText(sizeText);
                }
            } else {
                if (subtitleView != null) {
                    subtitleView.setText(R.string.unknown);
                }
            }
        } else {
            if (subtitleView != null) {
                subtitleView.setText(null);
            }

            // With a null model, the view shows the placeholder.
            loadImage(null, true);
        }
    }

    private void loadThumbnail(final PlayableItem playableItem) {
        // A playback file saved under the cache key wins, and it is loaded with
        // loadServerThumbnail false, which turns disk caching off.
        File file = findCachedFile(playableItem.asInfo());
        if (file instanceof File) {
            loadImage(file, false);
            return;
        }

        if (playableItem.isRemote()) {
            // Remote items get a MediaModel that pairs their data source with the cache key; a
            // null source falls back to the placeholder.
            OnlineMediaDataSource source = playableItem.createDataSource();
            ItemInfo info = playableItem.asInfo();
            String cacheKey = info.getCacheKey();

            if (source == null) {
                loadImage(null, true);
            } else {
                MediaModel newFetcher = new MediaModel(source, cacheKey);
                loadImage(newFetcher, true);
            }
        } else {
            // Other items pass their locator object straight to the loader.
            loadImage(playableItem.asInfo().getLocator(), true);
        }
    }

    private File findCachedFile(ItemInfo asInfo) {
        // The cache key is used as the file name inside the playback directory; a missing file
        // means there is no cached copy.
        File file = new File(AppConstants.INSTANCE.getPlaybackDir(), asInfo.getCacheKey());
        if (!file.exists()) {
            return null;
        }
       return file;
    }

    private void loadImage(Object obj, boolean loadServerThumbnail) {
        if (iconView == null) return;
        // Clearing first keeps the previous row's image from showing while the new load runs.
        iconView.setImageBitmap(null);
        iconView.setScaleType(ImageView.ScaleType.CENTER);

        // Disk caching is ALL for fetched thumbnails and NONE for local cached files.
        DiskCacheStrategy diskCacheStrategyOf = loadServerThumbnail ? DiskCacheStrategy.ALL : DiskCacheStrategy.NONE;
        // The request is sized to the icon's layout width and height and cropped by
        // ThumbnailCropTransform with a 3 dp value.
        int width = iconView.getLayoutParams().width;
        int height = iconView.getLayoutParams().height;

        RequestOptions options = (RequestOptions)new RequestOptions().override(width, height)
                .transform(new ThumbnailCropTransform(AppContextHolder.dpToPx(3)));

        GlideApp.with(AppContextHolder.getApp(this)).load(obj).apply(options).diskCacheStrategy(diskCacheStrategyOf)
                .placeholder(placeholderDrawable).into(iconView);
    }

    public final ImageView getSelectedIconView() {
        return selectedIconView;
    }

    public final TextView getSubtitleView() {
        return subtitleView;
    }

    public final ImageView getFavoriteView() {
        return favoriteView;
    }

    public final ImageView getIconView() {
        return iconView;
    }

    public final TextView getTitleView() {
        return titleView;
    }

    private void updateProgress(PlayableItem item) {
        if (item == null) {
            if (progressBar != null) {
                AppContextHolder.hide(progressBar);
            }
            return;
        }

        // Reads progress and duration from the item's stored metadata, which may be absent.
        VideoMeta meta = item.getMeta();
        // the bar is only shown once playback has progressed in a video of known length
        if (meta == null || meta.getProgress() <= 0 || meta.getDuration() <= 0) {
            if (progressBar != null){
                AppContextHolder.hide(progressBar);
            }
            return;
        }

        if (progressBar != null) {
            AppContextHolder.show(progressBar);
        }

        // The fraction becomes a 0 to 100 value; for example, 30 s of progress in a 120 s video
        // gives 25.
        double percent = meta.getProgress()/meta.getDuration();
        if (progressBar != null) {
            progressBar.setProgress((int)(100 * percent));
        }
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    static {
        Companion companion = new Companion(null);
    }
}
