/*
 * Builds one launch intent from system properties, either by resolving a VIEW intent or from a
 * class name, and adds string extras to it. It then drives the activity through setup and a timed
 * loop that advances the main looper and feeds each TextureView a surface. After a final idle it
 * walks the decor view, printing one line per view, and draws that same view into a bitmap written
 * out as PNG. Both helpers recurse over ViewGroup children starting from the decor view.
 */
package com.selrano.android.amazeplayer;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric, its host here: MyApplication and one activity (MainActivity,
 * the class named by -Dlaunch.activity, or the activity that takes a VIEW intent of
 * -Dlaunch.view), with the string extras of -Dlaunch.extras, then prints the view tree and
 * writes a screenshot to -Dlaunch.png.
 * Surefire leaves it out unless it is named with -Dtest=AppLauncher (see README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        android.content.Context context = RuntimeEnvironment.getApplication();
        System.out.println("application: " + context.getClass().getName());
        Intent intent;
        // An empty value sends control to the class-name branch. A value starting with "/" is
        // taken as a local file path, and anything else as a URI string.
        String view = System.getProperty("launch.view", "");
        if (!view.isEmpty()) {
            Uri uri = view.startsWith("/") ? Uri.fromFile(new File(view)) : Uri.parse(view);
            intent = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "video/*");
            // The resolved package and class are set as the component, so the activity class can
            // be loaded from the intent further down.
            ResolveInfo info = context.getPackageManager().resolveActivity(intent, 0);
            intent.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
        } else {
            String name = System.getProperty("launch.activity", "activity.MainActivity");
            // Short names are put under the app package: "Foo" becomes
            // com.selrano.android.amazeplayer.activity.Foo, "activity.Foo" gets only the package
            // prefix, and any other dotted name is used as given.
            if (!name.contains(".") || name.startsWith("activity.")) {
                name = "com.selrano.android.amazeplayer." + (name.contains(".") ? name : "activity." + name);
            }
            intent = new Intent(context, Class.forName(name));
        }
        // -Dlaunch.extras=key=value,key=value adds string extras, as `am start --es` would.
        for (String pair : System.getProperty("launch.extras", "").split(",")) {
            // A pair is split at its first '=', so a value may itself contain '='. A pair with no
            // '=' or an empty key (eq -1 or 0) is skipped, which also covers the empty default,
            // since it splits into one empty string.
            int eq = pair.indexOf('=');
            if (eq > 0) intent.putExtra(pair.substring(0, eq), pair.substring(eq + 1));
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
        // The loop runs in 50 ms steps, so the default of 1000 gives 20 passes. Each pass advances
        // the looper clock by 50 ms, feeds surfaces and sleeps 50 ms of real time so work from
        // other threads can be posted.
        long waitMs = Long.getLong("launch.wait", 1000);
        for (long t = 0; t < waitMs; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            feedSurfaces(controller.get().getWindow().getDecorView());
            Thread.sleep(50);
        }
        // Runs whatever the last pass posted, without moving the clock any further.
        shadowOf(Looper.getMainLooper()).idle();
        Activity activity = controller.get();
        View root = activity.getWindow().getDecorView();
        System.out.println("activity: " + cls.getName());
        print(root, "");
        File png = new File(System.getProperty("launch.png", "target/screenshot.png"));
        // getAbsoluteFile keeps getParentFile from returning null when the path is a bare file
        // name.
        png.getAbsoluteFile().getParentFile().mkdirs();
        // A view that has not been laid out has width or height 0, which createBitmap rejects, so
        // each side is at least 1 pixel.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
    }

    /** Android gives a laid-out TextureView its SurfaceTexture and reports each frame; Robolectric does not. */
    private static void feedSurfaces(View v) {
        if (v instanceof android.view.TextureView) {
            android.view.TextureView texture = (android.view.TextureView) v;
            // The surface is created once per TextureView; later passes only report an update, so
            // the listener sees one available call and then one update per pass.
            if (texture.getSurfaceTexture() == null) {
                android.graphics.SurfaceTexture surface = new android.graphics.SurfaceTexture(false);
                texture.setSurfaceTexture(surface);
                texture.getSurfaceTextureListener().onSurfaceTextureAvailable(surface, Math.max(1, v.getWidth()), Math.max(1, v.getHeight()));
            }
            texture.getSurfaceTextureListener().onSurfaceTextureUpdated(texture.getSurfaceTexture());
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) feedSurfaces(((ViewGroup) v).getChildAt(i));
        }
    }

    private static void print(View v, String indent) {
        StringBuilder line = new StringBuilder(indent).append(v.getClass().getSimpleName());
        if (v.getId() != View.NO_ID) {
            try {
                // getResourceEntryName throws Resources.NotFoundException, a RuntimeException, for
                // ids with no resource entry, so the raw number is printed instead.
                line.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
            } catch (RuntimeException ignored) {
                line.append(" #").append(v.getId());
            }
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            line.append(" \"").append(((TextView) v).getText()).append('"');
        }
        // Only the non-visible states get a tag; any value other than GONE is labelled invisible.
        if (v.getVisibility() != View.VISIBLE) {
            line.append(v.getVisibility() == View.GONE ? " (gone)" : " (invisible)");
        }
        System.out.println(line);
        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
