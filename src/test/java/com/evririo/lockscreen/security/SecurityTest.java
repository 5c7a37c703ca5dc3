package com.evririo.lockscreen.security;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.ScreenBroadCastReciever;
import com.evririo.lockscreen.plugins.PluginsTestSupport;
import com.evririo.lockscreen.security.widget.LockPatternView;

import com.evririo.lockscreen.Application;
import com.evririo.lockscreen.LockerActivity;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The unlock type chosen in the security settings, set up there, then asked for on the lock screen
 * after the screen goes off.
 */
@RunWith(RobolectricTestRunner.class)
public class SecurityTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void pinSetInSettingsIsRequiredAfterScreenOff() {
        choose(1);
        View setup = securityScreen();
        enterPin(setup, "1234");
        ((Button) setup.findViewById(R.id.security_pin_button_positive)).performClick();
        idle();
        enterPin(setup, "1234");
        setup.findViewById(R.id.security_pin_button_positive).performClick();
        idle();
        assertTrue(SecurityService.isSecure());
        assertEquals(1, SecurityService.getSecurityType());
        assertNull(securityScreen());

        screenOff();
        View lock = securityScreen();
        assertNotNull(lock);
        assertTrue(SecurityService.isSecurityLocked(app));

        enterPin(lock, "9999");
        idle();
        assertTrue(SecurityService.isSecurityLocked(app));
        assertEquals(View.VISIBLE, lock.findViewById(R.id.security_pin_error).getVisibility());

        enterPin(lock, "1234");
        idle();
        assertFalse(SecurityService.isSecurityLocked(app));
        assertNull(securityScreen());
    }

    @Test
    public void fifthTryWithTheRightPinUnlocks() {
        choose(1);
        View setup = securityScreen();
        for (int i = 0; i < 2; i++) {
            enterPin(setup, "4321");
            setup.findViewById(R.id.security_pin_button_positive).performClick();
            idle();
        }
        screenOff();
        View lock = securityScreen();
        for (int i = 0; i < 4; i++) {
            enterPin(lock, "0000");
            idle();
        }
        enterPin(lock, "4321");
        idle();
        assertFalse(SecurityService.isSecurityLocked(app));
    }

    @Test
    public void forgottenPinIsResetWithTheCodeFromTheServer() throws Exception {
        final MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody("{\"code\":\"777\"}"));
        server.start();
        try {
            Application.getInstance().getComponentProvider().cloudConfiguration.pinPageUrl.set(server.url("/pin").toString());
            SecurityService.saveUserMail(app, "me@example.com");
            choose(1);
            View setup = securityScreen();
            for (int i = 0; i < 2; i++) {
                enterPin(setup, "1234");
                setup.findViewById(R.id.security_pin_button_positive).performClick();
                idle();
            }
            screenOff();
            View lock = securityScreen();
            for (int i = 0; i < 5; i++) {
                enterPin(lock, "0000");
                idle();
            }
            // the lockout offers the way back through the stored account
            assertEquals(View.VISIBLE, lock.findViewById(R.id.security_pin_forgot).getVisibility());
            lock.findViewById(R.id.security_pin_forgot).performClick();
            idle();
            View reset = securityScreen();
            assertTrue(PluginsTestSupport.takeRequest(server).getBody().readUtf8().contains(SecurityService.getScreenlockId(app)));

            // the key at position 6 is "7"
            GridView keys = reset.findViewById(R.id.security_reset_dialog_keyboard);
            for (int i = 0; i < 3; i++) {
                keys.getAdapter().getView(6, null, keys).findViewById(R.id.security_dialog_key_text).performClick();
            }
            reset.findViewById(R.id.security_reset_dialog_positive_btn).performClick();
            idle();
            assertFalse(SecurityService.isSecure());
            assertEquals(0, SecurityService.getSecurityType());
        } finally {
            server.shutdown();
        }
    }

    @Test
    public void enrolledFingerprintUnlocksTheLockScreen() {
        final FingerprintManager fingerprints = (FingerprintManager) app.getSystemService(Context.FINGERPRINT_SERVICE);
        final ShadowFingerprintManager device = Shadow.extract(fingerprints);
        device.setIsHardwareDetected(true);
        device.setDefaultFingerprints(1);
        shadowOf((android.app.Application) app).grantPermissions(android.Manifest.permission.USE_FINGERPRINT);
        // with a fingerprint enrolled, the security list switches to it by itself
        choose(3);
        View confirm = null;
        for (View window : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            if (window.findViewById(R.id.button_confirm) != null) {
                confirm = window.findViewById(R.id.button_confirm);
            }
        }
        confirm.performClick();
        idle();
        assertTrue(SecurityService.isSecure());
        assertEquals(3, SecurityService.getSecurityType());

        final ActivityController<LockerActivity> locker =
                Robolectric.buildActivity(LockerActivity.class, new Intent().putExtra("origin", "NA")).setup();
        idle();
        device.authenticationSucceeds();
        idle();
        assertTrue(locker.get().isFinishing());
    }

    @Test
    public void patternSetInSettingsUnlocksTheLockScreen() {
        choose(2);
        LockPatternView setup = find(securityScreen(), LockPatternView.class);
        draw(setup, 0, 1, 2, 5);
        draw(setup, 0, 1, 2, 5);
        idle();
        assertTrue(SecurityService.isSecure());
        assertEquals(2, SecurityService.getSecurityType());

        screenOff();
        LockPatternView lock = find(securityScreen(), LockPatternView.class);
        draw(lock, 0, 3, 6);
        assertTrue(SecurityService.isSecurityLocked(app));
        draw(lock, 0, 1, 2, 5);
        assertFalse(SecurityService.isSecurityLocked(app));
        assertNull(securityScreen());
    }

    @Test
    public void backgroundScreenShowsTheThemeBackground() {
        final SecurityBackgroundActivity screen = Robolectric.buildActivity(SecurityBackgroundActivity.class).setup().get();
        final View shown = ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(Application.getInstance().getThemeManager().getCurrentTheme().getBackgroundDrawable().getConstantState(),
                shown.getBackground().getConstantState());
    }

    @Test
    public void backOnAScreenOpenedBackToStartReopensTheLockScreenOnce() {
        for (Class<? extends Activity> screen : Arrays.asList(SecurityPreferencesActivity.class, SecuritySelectActivity.class)) {
            // the action the password reset opens the security list with
            final Activity opened = Robolectric.buildActivity(screen, new Intent(app, screen).setAction("back_to_start")).setup().get();
            opened.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            opened.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            // Back's own finish: on SDK 35 the system answers Back with a posted
            // finishAfterTransition, which Robolectric's onBackPressed leaves out
            opened.finishAfterTransition();
            idle();
            assertEquals(LockerActivity.class.getName(), shadowOf((android.app.Application) app).getNextStartedActivity().getComponent().getClassName());
            assertNull(shadowOf((android.app.Application) app).getNextStartedActivity());
        }
    }

    @After
    public void closeSecurityScreen() {
        SecurityService.setLockRequested(false);
        SecurityService.finishSecurityScreen(app);
        SecurityService.resetSecurity(app);
    }

    /** Picks the type in the security list, as the settings screen opens it. */
    private void choose(int type) {
        ShadowSettings.setCanDrawOverlays(true);
        ActivityController<SecuritySelectActivity> controller = Robolectric.buildActivity(SecuritySelectActivity.class).setup();
        ListView list = controller.get().findViewById(R.id.security_types_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((SecuritySelectActivity.SecurityTypeItem) list.getAdapter().getItem(i)).type == type) {
                list.getAdapter().getView(i, null, list).performClick();
            }
        }
        idle();
    }

    private void screenOff() {
        new ScreenBroadCastReciever().onReceive(app, new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
    }

    private void enterPin(View screen, String pin) {
        GridView keys = screen.findViewById(R.id.security_pin_keys);
        for (char digit : pin.toCharArray()) {
            for (int i = 0; i < keys.getAdapter().getCount(); i++) {
                if (String.valueOf(digit).equals(keys.getAdapter().getItem(i))) {
                    keys.getAdapter().getView(i, null, keys).performClick();
                }
            }
        }
    }

    /** Draws through the cells of the given indexes (row * 3 + column). */
    private static void draw(LockPatternView view, int... cells) {
        view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 300, 300);
        for (int i = 0; i < cells.length; i++) {
            float x = 50 + 100 * (cells[i] % 3);
            float y = 50 + 100 * (cells[i] / 3);
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        idle();
    }

    /** The security window, or null when none shows. */
    private View securityScreen() {
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
        for (View view : views) {
            if (find(view, GridView.class) != null || find(view, LockPatternView.class) != null) {
                return view;
            }
        }
        return null;
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Lets the PIN checks, which run on the app's background executor, post their results. */
    private static void idle() {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
