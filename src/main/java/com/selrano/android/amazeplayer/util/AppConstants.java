/*
 * Holds process-wide constants: bundle and intent keys prefixed with the app package name, cache
 * and storage directories, media extension lists and URL regexes. Every static field is computed
 * once when the class is first loaded. MyApplication's instance must therefore already exist, and
 * getExternalCacheDir must return a directory, before anything touches INSTANCE. Otherwise class
 * initialization throws and the class cannot be used. Only getConfigDir builds a new File on each
 * call.
 */
package com.selrano.android.amazeplayer.util;

import android.os.Environment;

import common.utils.core.app.AppContextHolder;

import com.selrano.android.amazeplayer.MyApplication;
import com.selrano.android.player.log.MediaFiles;
import com.selrano.android.player.TrackInfo.TrackType;

import java.io.File;
import java.util.List;
import java.util.Objects;

import kotlin.text.Regex;
import kotlin.text.RegexOption;

public final class AppConstants {

  public static final AppConstants INSTANCE = new AppConstants();

  private static final File externalStorageDir = Environment.getExternalStorageDirectory();
  /**
   * The authority is the package name plus ".FileProvider", e.g. "a.b" gives "a.b.FileProvider".
   */
  private static final String fileProviderAuthority =
      MyApplication.Companion.getInstance().getPackageName() + ".FileProvider";

  /**
   * Each key follows the same scheme, package name plus a suffix, e.g. "a.b.add_torrent_params",
   * so keys do not clash with other apps' extras.
   */
  private static final String addTorrentParamsKey = MyApplication.Companion.getInstance().getPackageName() + ".add_torrent_params";
  private static final String torrentMetadataKey = MyApplication.Companion.getInstance().getPackageName() + ".torrent_metadata";
  private static final String fragmentModeKey = MyApplication.Companion.getInstance().getPackageName() + ".fragment_mode";
  private static final String fragmentClassKey = MyApplication.Companion.getInstance().getPackageName() + ".fragment_class";
  private static final String playIndexKey = MyApplication.Companion.getInstance().getPackageName() + ".play_index";
  private static final String playFragmentKey = MyApplication.Companion.getInstance().getPackageName() + ".play_fragment";
  private static final String playVideoListKey = MyApplication.Companion.getInstance().getPackageName() + ".play_video_list";
  private static final String deviceKey = MyApplication.Companion.getInstance().getPackageName() + ".device";
  private static final String protocolKey = MyApplication.Companion.getInstance().getPackageName() + ".protocol";
  private static final String authErrorKey = MyApplication.Companion.getInstance().getPackageName() + ".auth_error";

  /**
   * The absolute path of the app's external cache directory, used as the parent of the playback,
   * temp and subtitles directories below.
   */
  private static final String cacheDirPath = MyApplication.Companion.getInstance().getExternalCacheDir().getAbsolutePath();
  /**
   * These File objects are only paths; no directory is created for them here.
   */
  private static final File playbackDir = new File(cacheDirPath, "playback");
  private static final File torrentDir = new File(cacheDirPath, "temp");

  private static final File subtitlesDir = new File(cacheDirPath, "subtitles");
  /**
   * Lives under shared external storage rather than the cache, so it is kept apart from
   * subtitlesDir.
   */
  private static final File subtitleStorageDir = new File(externalStorageDir, "SelraNo/AmazePlayer/Subtitles");

  /**
   * Taken from the MediaFiles extension map; if the video or sub entry is missing, requireNonNull
   * fails during class loading.
   */
  private static final List<String> videoExtensions = (List) Objects.requireNonNull(MediaFiles.instance.getMediaExtensions()
      .get(TrackType.video));
  private static final List<String> subExtensions = (List) Objects.requireNonNull(MediaFiles.instance.getMediaExtensions()
      .get(TrackType.sub));

  /**
   * Case-insensitive. It allows an optional http or https scheme, then letters, digits or hyphens,
   * a dot, and at least two non-space characters. For example "example.com" matches as "example" +
   * "." + "com".
   */
  private static final Regex urlRegex = new Regex("(http[s]?:\\/\\/)?[0-9a-zA-Z-]+\\.[^\\s]{2,}+", RegexOption.IGNORE_CASE);
  private static final Regex httpUrlRegex = new Regex("^http[s]?:\\/\\/.*", RegexOption.IGNORE_CASE);

  private AppConstants() {
  }

  public final String getFileProviderAuthority() {
    return fileProviderAuthority;
  }

  public final String getCacheDirPath() {
    return cacheDirPath;
  }

  public final File getPlaybackDir() {
    return playbackDir;
  }

  public final String getAuthErrorKey() {
    return authErrorKey;
  }

  public final String getDeviceKey() {
    return deviceKey;
  }

  public final String getFragmentClassKey() {
    return fragmentClassKey;
  }

  public final String getFragmentModeKey() {
    return fragmentModeKey;
  }

  public final String getPlayFragmentKey() {
    return playFragmentKey;
  }

  public final String getPlayIndexKey() {
    return playIndexKey;
  }

  public final String getProtocolKey() {
    return protocolKey;
  }

  public final Regex getHttpUrlPattern() {
    return httpUrlRegex;
  }

  public final String getPlayVideoListKey() {
    return playVideoListKey;
  }

  /**
   * The directory is created on demand on every call. If mkdirs fails, the File is still returned.
   */
  public final File getConfigDir() {
    File dir = new File(AppContextHolder.getApp(this).getFilesDir(), "player/config");
    if (!dir.exists()) {
      dir.mkdirs();
    }
    return dir;
  }

  public final File getExternalStorageDir() {
    return externalStorageDir;
  }

  public final List<String> getSubExtensions() {
    return subExtensions;
  }

  public final File getSubtitleStorageDir() {
    return subtitleStorageDir;
  }

  public final File getSubtitlesDir() {
    return subtitlesDir;
  }

  public final Regex getUrlPattern() {
    return urlRegex;
  }

  public final List<String> getVideoExtensions() {
    return videoExtensions;
  }
}
