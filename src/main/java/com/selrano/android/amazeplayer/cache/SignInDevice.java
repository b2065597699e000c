/*
 * Base for a signed-in cloud source. Subclasses supply sign-in, signed-in state, a logo and a
 * stream for a media item from a byte offset; this class adds a download and a display name.
 * downloadFile hands downloadAndVerify to an observable built by ObservableUtil and subscribes to
 * it. That method copies the stream to a temporary cache file and copies it to the target only
 * when its length matches the item's reported size. It then deletes the temporary file and invokes
 * onComplete whatever the outcome. signOut clears customName along with the sub-items.
 */
package com.selrano.android.amazeplayer.cache;

import android.app.Activity;

import kotlin.Unit;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import com.selrano.android.amazeplayer.item.CloudMediaItem;
import com.selrano.android.amazeplayer.util.ObservableUtil;

import common.utils.core.app.AppContextHolder;

import io.reactivex.ObservableEmitter;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.InputStream;

public abstract class SignInDevice extends BaseFileItem {
  /**
   * Name shown for the signed-in account; null means unset, and getDisplayName then falls back to
   * a string resource.
   */
  private String customName;

  /**
   * Returns the item's content from the given byte offset, or null; downloadAndVerify asks for
   * offset 0 and skips the stream copy when it gets null.
   */
  public abstract InputStream openStream(CloudMediaItem item, long offset);

  public abstract void signIn(Activity activity);

  public abstract int getLogoResId();

  public abstract boolean isSignedIn();

  public abstract void silentSignIn(Activity activity);

  /**
   * Static bridge that lets the local DownloadAction class call the private downloadAndVerify.
   */
  public static final void access$downloadAndVerify(
      SignInDevice device,
      CloudMediaItem model,
      File toFile,
      Function0 onComplete) {
    device.downloadAndVerify(model, toFile, onComplete);
  }

  private final void downloadAndVerify(
      final CloudMediaItem model,
      final File toFile,
      final Function0<Unit> onComplete) {
    try {
      File tmpFile =
              CacheManager.Companion.getInstance().createTempFile("drive");
      InputStream input = openStream(model, 0L);
      try {
        if (input != null) {
          try {
            FileUtils.copyInputStreamToFile(input, tmpFile);
          } catch (Throwable e) {
            // closeFinally closes the stream while keeping e as the primary error if closing also
            // fails.
            CloseableKt.closeFinally(input, e);
            throw e;
          }
          CloseableKt.closeFinally(input, null);
        }
        // The length check keeps truncated copies out: an item reporting 1,048,576 bytes whose
        // stream stopped after 900,000 leaves toFile untouched.
        if (model.getSizeBytes() == tmpFile.length()) {
          FileUtils.copyFile(tmpFile, toFile);
        }
      } catch (Exception e) {
        // A failed download is dropped; the temporary file is removed below.
      } finally {
        FileUtils.deleteQuietly(tmpFile);
        // onComplete is optional and runs after cleanup on success, size mismatch or error alike.
        if (onComplete != null) {
          onComplete.invoke();
        }
      }
    } catch (Throwable undeclared) {
      // Errors escaping the inner handler, such as from createTempFile, are rethrown unchanged
      // through sneakyThrow.
      throw sneakyThrow(undeclared);
    }
  }

  /**
   * Completion is reported only through onComplete, not through a return value or the observable,
   * which is subscribed with no observer.
   */
  public final void downloadFile(
      CloudMediaItem model,
      final File toFile,
      Function0<Unit> onComplete) {
    Intrinsics.checkParameterIsNotNull(model, "model");
    Intrinsics.checkParameterIsNotNull(toFile, "toFile");
    final class DownloadAction extends Lambda implements Function1 {
      DownloadAction() {
        super(1);
      }

      public final void accept(ObservableEmitter<Unit> it) {
        Intrinsics.checkParameterIsNotNull(it, "it");
        // The emitter is only null-checked, so the observable emits no items.
        SignInDevice.access$downloadAndVerify(SignInDevice.this, model, toFile, onComplete);
      }

      @Override
      public Object invoke(Object emitter) {
        accept((ObservableEmitter) emitter);
        return Unit.INSTANCE;
      }
    }
    ObservableUtil.INSTANCE.createObservable(
            new DownloadAction(),
            true).subscribe();
  }

  @Override
  public String getDisplayName() {
    if (customName == null) {
      // With no custom name, the app's sign_out string is shown.
      return AppContextHolder.getApp(this).getString(com.selrano.android.amazeplayer.R.string.sign_out);
    } else {
      return customName;
    }
  }

  public final String getCustomName() {
    return customName;
  }

  public final void setCustomName(String value) {
    customName = value;
  }

  public void signOut(Activity activity) {
    Intrinsics.checkParameterIsNotNull(activity, "activity");
    customName = null;
    // Clearing sub-items drops the listing held for the signed-out account.
    setSubItems(null);
  }

  /**
   * Calls silentSignIn with a default argument. Bit 0 of i set means the caller omitted activity,
   * which becomes null; a non-null obj is rejected.
   */
  public static void silentSignIn$default(SignInDevice device, Activity activity, int
      i, Object obj) {
    if (obj != null) {
      throw new UnsupportedOperationException("Super calls with default " +
              "arguments not supported in this target, function: " +
              "silentSignIn");
    }
    if ((i & 1) != 0) {
      activity = null;
    }
    device.silentSignIn(activity);
  }

  /**
   * Throws any Throwable as it is. The unchecked cast lets checked exceptions pass without a
   * throws clause, and the RuntimeException return type lets callers write throw.
   */
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
