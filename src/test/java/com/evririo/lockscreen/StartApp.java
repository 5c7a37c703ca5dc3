package com.evririo.lockscreen;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evririo.lockscreen.controller.ShortcutItem;
import com.evririo.lockscreen.plugins.ILockScreenPlugin;
import com.evririo.lockscreen.plugins.controller.PluginsController;
import com.evririo.lockscreen.utils.ReadinessNotifier;
import com.evririo.lockscreen.widgets.AbstractWidget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start (README: mvn test -Dtest=StartApp): Robolectric creates the Application from the
 * manifest, the manifest's launcher activity is started and followed to the lock screen, and what
 * the screen shows is printed and saved as target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        final Application app = (Application) RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = null;
        while (intent != null && !(activity instanceof LockerActivity)) {
            final ActivityInfo info = app.getPackageManager().getActivityInfo(intent.getComponent(), 0);
            final String name = info.targetActivity != null ? info.targetActivity : info.name;
            System.out.println("start: " + intent.getComponent().getClassName() + " -> " + name);
            activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            intent = shadowOf(activity).getNextStartedActivity();
        }
        assertSame(activity, LockerActivity.getCurrentActivity());
        final LockerActivity locker = (LockerActivity) activity;
        // the plugins are built in the background; the lock screen takes them when they are ready
        final AtomicBoolean ready = new AtomicBoolean();
        PluginsController.getDefaultInstance().registerLoadingListener(new ReadinessNotifier.ReadyCallback() {
            @Override
            public void onReady(ReadinessNotifier notifier) {
                ready.set(true);
            }
        });
        for (int i = 0; i < 200 && !ready.get(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // the slider slides in
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        System.out.println("screen: " + locker.getClass().getName());
        print(locker.getWindow().getDecorView(), "  ");
        for (ShortcutItem item : LockerActivity.getShortcutController().getAllItems()) {
            System.out.println("  ring shortcut: " + item.getCategory() + " \"" + item.getHint() + "\"");
        }
        for (ILockScreenPlugin plugin : PluginsController.getDefaultInstance().getPlugins()) {
            if (plugin.isEnabled()) {
                System.out.println("  slider plugin: " + plugin.getPluginId() + " \"" + plugin.getDescription() + "\"");
            }
        }
        for (AbstractWidget widget : locker.getDrawController().getWidgetManager().getEnabledWidgets()) {
            System.out.println("  widget: " + widget.getClass().getSimpleName());
        }

        final View root = locker.getWindow().getDecorView();
        final int width = app.getResources().getDisplayMetrics().widthPixels;
        final int height = app.getResources().getDisplayMetrics().heightPixels;
        if (root.getWidth() == 0) {
            root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, width, height);
        }
        final Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // the build folder: the parent of test-classes, where robolectric.properties was copied
        final File buildDir = new File(StartApp.class.getClassLoader().getResource("robolectric.properties").toURI())
                .getParentFile().getParentFile();
        final File png = new File(buildDir, "start-screen.png");
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + png.getAbsolutePath());
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String line = indent + view.getClass().getSimpleName();
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line += " \"" + ((TextView) view).getText() + "\"";
        }
        if (view.getContentDescription() != null) {
            line += " [" + view.getContentDescription() + "]";
        }
        System.out.println(line + " " + view.getWidth() + "x" + view.getHeight());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
