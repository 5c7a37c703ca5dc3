package com.evririo.lockscreen.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.CallLog;
import android.view.MotionEvent;
import android.widget.TextView;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.LockerActivity;
import com.evririo.lockscreen.plugins.PluginsTestSupport;
import com.evririo.lockscreen.plugins.controller.PluginsController;
import com.evririo.lockscreen.plugins.search.SearchActivity;
import com.evririo.lockscreen.plugins.search.persistent.SearchEntryPrefs;
import com.evririo.lockscreen.settings.AppListHelper;
import com.evririo.lockscreen.ui.child.BaseChild;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.Function;

/**
 * The ring of the lock screen as the app starts it: a press opens the shortcut icons around the
 * ring, the icon under the finger is chosen and its hint shows, releasing on the unlock icon, or
 * flinging toward it, unlocks; holding a shortcut for three seconds enters edit mode; the camera
 * icon opens its second level of apps; the search entry opens the search screen.
 */
@RunWith(RobolectricTestRunner.class)
public class LockRingTest {

    private static long downTime;

    private static boolean touch(DrawController controller, int action, int x, int y) {
        final long now = SystemClock.uptimeMillis();
        if (action == MotionEvent.ACTION_DOWN) {
            downTime = now;
        }
        final MotionEvent event = MotionEvent.obtain(downTime, now, action, x, y, 0);
        final boolean handled = controller.onTouch(event);
        event.recycle();
        return handled;
    }

    private static BaseChild iconWithHint(String hint, ChildContainer page) {
        for (int i = 0; i < page.getChildCount(); i++) {
            if (hint.equals(page.getChild(i).getHint())) {
                return page.getChild(i);
            }
        }
        return null;
    }

    /**
     * Presses the ring and hovers the icon that {@code pick} finds among its shortcuts; returns the page then shown.
     */
    private static ChildContainer hoverIcon(DrawController controller, Canvas canvas,
                                            Function<ChildContainer, BaseChild> pick) {
        final LockerRing ring = controller.getLockerRing();
        touch(controller, MotionEvent.ACTION_DOWN, ring.getX(), ring.getY());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        controller.draw(canvas);
        final BaseChild icon = pick.apply(controller.getScreenController().getEditableChild());
        touch(controller, MotionEvent.ACTION_MOVE, icon.getX(), icon.getY());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        controller.draw(canvas);
        return controller.getScreenController().getEditableChild();
    }

    private static BaseChild unlockIcon(LockerActivity activity, ChildContainer page) {
        return iconWithHint(activity.getString(R.string.popup_select_category_unlock), page);
    }

    @After
    public void tearDown() throws Exception {
        PluginsTestSupport.resetAll();
    }

    /**
     * The device's call log: one missed call, of today.
     */
    public static class CallLogProvider extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            final MatrixCursor calls = new MatrixCursor(projection);
            calls.addRow(new Object[] {1, null, "555-0100", CallLog.Calls.MISSED_TYPE, System.currentTimeMillis(), 1});
            return calls;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Test
    public void theContactPageShowsRecentCallsBesideTheFavourites() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_CONTACTS, Manifest.permission.READ_CALL_LOG);
        Robolectric.setupContentProvider(CallLogProvider.class, CallLog.AUTHORITY);
        final LockerActivity activity = Robolectric.buildActivity(LockerActivity.class).setup().get();
        final DrawController controller = activity.getDrawController();
        controller.layout(1080, 1920);
        final Canvas canvas = new Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888));

        // The phone icon opens the contact page.
        final ChildContainer contacts = hoverIcon(controller, canvas,
                page -> iconWithHint(activity.getString(R.string.popup_select_category_contact), page));
        assertEquals(R.id.panel_level_two_telephone, contacts.getId());

        boolean shown = false;
        for (int i = 0; i < contacts.getChildCount(); i++) {
            if (contacts.getChild(i) instanceof PhoneButton) {
                final PhoneButton call = (PhoneButton) contacts.getChild(i);
                shown |= "555-0100".equals(((TextView) call.infoLayout.findViewById(R.id.user_number)).getText().toString());
            }
        }
        assertTrue(shown);
    }

    @Test
    public void holdingAShortcutThreeSecondsEntersEditMode() {
        final LockerActivity activity = Robolectric.buildActivity(LockerActivity.class).setup().get();
        final DrawController controller = activity.getDrawController();
        final Canvas canvas = new Canvas(Bitmap.createBitmap(controller.getWidth(), controller.getHeight(),
                Bitmap.Config.ARGB_8888));

        // The camera icon opens its second level of shortcuts.
        final ChildContainer level = hoverIcon(controller, canvas, page -> page.getChild(0));
        assertEquals(R.id.panel_level_two_photo, level.getId());

        final BaseChild shortcut = level.getChild(0);
        touch(controller, MotionEvent.ACTION_MOVE, shortcut.getX(), shortcut.getY());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertFalse(controller.getScreenController().getEditModeController().isInEditMode());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertTrue(controller.getScreenController().getEditModeController().isInEditMode());
        assertFalse(LockerActivity.getCurrentSlidingMenu().isSlidingEnabled());

        // Letting go keeps the edit; a tap beside the icons ends it.
        touch(controller, MotionEvent.ACTION_UP, shortcut.getX(), shortcut.getY());
        assertTrue(controller.getScreenController().getEditModeController().isInEditMode());
        touch(controller, MotionEvent.ACTION_DOWN, 5, 5);
        touch(controller, MotionEvent.ACTION_UP, 5, 5);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(controller.getScreenController().getEditModeController().isInEditMode());
        assertTrue(LockerActivity.getCurrentSlidingMenu().isSlidingEnabled());
    }

    @Test
    public void flingTowardTheUnlockIconUnlocks() {
        final LockerActivity activity = Robolectric.buildActivity(LockerActivity.class).setup().get();
        final DrawController controller = activity.getDrawController();
        controller.layout(1080, 1920);
        final LockerRing ring = controller.getLockerRing();

        touch(controller, MotionEvent.ACTION_DOWN, ring.getX(), ring.getY());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        controller.draw(new Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)));
        final BaseChild unlock = unlockIcon(activity, controller.getScreenController().getEditableChild());
        // A quick move a quarter of the way toward the icon, released short of it.
        final int x = ring.getX() + (unlock.getX() - ring.getX()) / 4;
        final int y = ring.getY() + (unlock.getY() - ring.getY()) / 4;
        for (int i = 1; i <= 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            touch(controller, MotionEvent.ACTION_MOVE, ring.getX() + (x - ring.getX()) * i / 5, ring.getY() + (y - ring.getY()) * i / 5);
        }
        touch(controller, MotionEvent.ACTION_UP, x, y);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pressOpensTheIconsAndReleaseOnUnlockUnlocks() {
        final LockerActivity activity = Robolectric.buildActivity(LockerActivity.class).setup().get();
        final DrawController controller = activity.getDrawController();
        controller.layout(1080, 1920);
        final Canvas canvas = new Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888));
        final LockerRing ring = controller.getLockerRing();

        assertTrue(touch(controller, MotionEvent.ACTION_DOWN, ring.getX(), ring.getY()));
        final ChildContainer page = controller.getScreenController().getEditableChild();
        assertEquals(R.id.panel_shortcuts, page.getId());
        assertTrue(page.getChildCount() > 1);

        // The icons fan out around the ring.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        controller.draw(canvas);
        for (int i = 0; i < page.getChildCount(); i++) {
            final BaseChild icon = page.getChild(i);
            assertTrue(Math.hypot(icon.getX() - ring.getX(), icon.getY() - ring.getY()) > ring.getWidth() / 2);
        }
        final BaseChild unlock = unlockIcon(activity, page);
        assertNotNull(unlock);

        touch(controller, MotionEvent.ACTION_MOVE, unlock.getX(), unlock.getY());
        assertTrue(unlock.isSelected());
        assertFalse(activity.isFinishing());
        // The hint bubble tells what the chosen icon does.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        final Canvas frame = new Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888));
        controller.draw(frame);
        boolean hinted = false;
        for (int i = 0; i < shadowOf(frame).getTextHistoryCount(); i++) {
            hinted |= unlock.getHint().equals(shadowOf(frame).getDrawnTextEvent(i).text);
        }
        assertTrue(hinted);
        touch(controller, MotionEvent.ACTION_UP, unlock.getX(), unlock.getY());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void hoveringTheCameraFansOutItsAppsAndReleasingOnTheSecondStartsIt() throws Exception {
        // two camera apps are installed and the camera keeps three slots (the last adds an app)
        final android.app.Application app = RuntimeEnvironment.getApplication();
        PluginsTestSupport.installLaunchableApp("com.example.camera", "Camera");
        PluginsTestSupport.installLaunchableApp("com.example.procamera", "Pro Cam");
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("shortcut_leaves_count_Camera", 3).apply();
        // the app lists the installed apps once a process
        final Field allApps = AppListHelper.class.getDeclaredField("allApps");
        allApps.setAccessible(true);
        allApps.set(null, null);

        final LockerActivity activity = Robolectric.buildActivity(LockerActivity.class).setup().get();
        final DrawController controller = activity.getDrawController();
        controller.layout(1080, 1920);
        final Canvas canvas = new Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888));

        final ChildContainer level = hoverIcon(controller, canvas, page -> page.getChild(0));
        assertEquals(R.id.panel_level_two_photo, level.getId());

        // the second level comes in, its icons fanned out: releasing on the second starts its app
        final BaseChild second = level.getChild(1);
        assertEquals("Pro Cam", second.getHint());
        touch(controller, MotionEvent.ACTION_MOVE, second.getX(), second.getY());
        touch(controller, MotionEvent.ACTION_UP, second.getX(), second.getY());
        PluginsTestSupport.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals("com.example.procamera", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void theRingsSearchEntryOpensTheSearchScreenWithTheSearchDrawerOff() throws Exception {
        // the ring shows its search entry; the search drawer stays off, as it is by default
        final android.app.Application app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(SearchEntryPrefs.getRingPrefKey(app), true).apply();
        // the slider shows the plugins once they are built (the settings drawer is built last)
        final String settings = PluginsTestSupport.awaitPlugin("com.evririo.lockscreen.plugins.settings").getPluginId();
        final LockerActivity activity = Robolectric.buildActivity(LockerActivity.class).setup().get();
        PluginsTestSupport.idleUntil(() -> LockerActivity.getCurrentSliderPanel().findChildByPluginId(settings) != null);
        assertNull(LockerActivity.getCurrentSliderPanel().findChildByPluginId(
                PluginsController.getDefaultInstance().getSearchPlugin().getPluginId()));
        final DrawController controller = activity.getDrawController();
        controller.layout(1080, 1920);
        final LockerRing ring = controller.getLockerRing();

        touch(controller, MotionEvent.ACTION_DOWN, ring.getX(), ring.getY());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        controller.draw(new Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)));
        final BaseChild search = iconWithHint(activity.getString(R.string.ring_search_hint),
                controller.getScreenController().getEditableChild());
        touch(controller, MotionEvent.ACTION_MOVE, search.getX(), search.getY());
        touch(controller, MotionEvent.ACTION_UP, search.getX(), search.getY());

        assertEquals(SearchActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
