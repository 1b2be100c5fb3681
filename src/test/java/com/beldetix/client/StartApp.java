package com.beldetix.client;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obletec.bplusc.httpservice.service.MainServiceBinding;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * The start command (see README): does a phone's part and no more. It resolves the launcher activity
 * through the package manager, builds it as Android would, lets the main looper run (a screen the app starts
 * comes to the front, as on a phone), prints the view tree
 * and, with -Dstart.png=FILE, writes a PNG of the window. The server's address comes in as -Dbplusc.server. Surefire doesn't pick this class up by itself.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
        if (info == null) {
            throw new IllegalStateException("no MAIN/LAUNCHER activity in the manifest");
        }
        System.out.println("launcher: " + info.activityInfo.name);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(info.activityInfo.name);
        main.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        // the system's part of binding: a bind to the main service reaches it, as on a phone
        MainServiceBinding.register(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(cls, main).setup().get();
        java.util.ArrayDeque<Activity> below = new java.util.ArrayDeque<Activity>();
        java.util.ArrayDeque<Intent> started = new java.util.ArrayDeque<Intent>();
        // as on a phone, time passes (a splash may be timed) and a screen the app starts comes to the front
        for (int i = 0; i < 5; i++) {
            ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
            Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
            if (next == null || next.getComponent() == null) {
                break;
            }
            System.out.println("started: " + next.getComponent().getClassName());
            @SuppressWarnings("unchecked")
            Class<? extends Activity> nextCls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            below.push(activity);
            started.push(next);
            activity = Robolectric.buildActivity(nextCls, next).setup().get();
        }
        // a first-run page stands over the shelf: the user goes back to it, and the system hands the page's
        // result to the screen below, which comes to the front again
        while (!below.isEmpty()) {
            System.out.println("back: " + activity.getClass().getName());
            activity.onBackPressed();
            ShadowLooper.idleMainLooper();
            if (!activity.isFinishing()) {
                break;
            }
            Activity under = below.pop();
            Shadows.shadowOf(under).receiveResult(started.pop(), Shadows.shadowOf(activity).getResultCode(),
                    Shadows.shadowOf(activity).getResultIntent());
            activity = under;
        }
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        System.out.println("front: " + activity.getClass().getName());
        View root = activity.getWindow().getDecorView();
        print(root, "");
        String png = System.getProperty("start.png");
        if (png != null && root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("wrote " + png);
        }
    }

    private static void print(View view, String indent) {
        String id = "";
        if (view.getId() != View.NO_ID) {
            try {
                id = " #" + view.getResources().getResourceEntryName(view.getId());
            } catch (RuntimeException e) {
                id = " #" + view.getId();
            }
        }
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + text + " [" + view.getLeft() + ","
                + view.getTop() + "-" + view.getRight() + "," + view.getBottom() + "]"
                + (view.getVisibility() == View.VISIBLE ? "" : " (hidden)"));
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
