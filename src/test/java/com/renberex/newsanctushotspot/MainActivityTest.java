/*
 * Robolectric tests drive MainActivity by launching it, tapping its views, typing into its fields
 * and pressing keys. They then check labels, field states, started intents, the dialog, saved
 * preferences and what the Wi-Fi manager was given. The Wi-Fi service is replaced in one of two
 * ways: the ShadowApOnWifiManager shadow through @Config, or an ApWifiManager registered as the
 * application's WIFI_SERVICE before launch. Hotspot values the activity keeps are read back from
 * static fields of HotspotController. The helpers build a fully resumed activity and check the
 * shared off state.
 */
package com.renberex.newsanctushotspot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.net.wifi.IWifiManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWifiManager;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** The system reports its hotspot as on. */
    @Implements(WifiManager.class)
    public static class ShadowApOnWifiManager extends ShadowWifiManager {
        @Implementation
        protected boolean isWifiApEnabled() {
            // Always true, whatever was called before, so an activity built under this shadow
            // starts in the on state without any hotspot having been started.
            return true;
        }
    }

    /**
     * A system that still offers the hidden setWifiApEnabled; it keeps the configuration it was
     * given and accepts or refuses the call.
     */
    public static class ApWifiManager extends WifiManager {
        /**
         * Package-private so tests can read back the configuration the activity passed; it stays
         * null until setWifiApEnabled is called.
         */
        WifiConfiguration config;
        private final boolean accepts;

        ApWifiManager(boolean accepts) {
            // IWifiManager.Default is the generated default binder stub, so calls that reach it
            // return default values instead of contacting a service.
            super(RuntimeEnvironment.getApplication(), new IWifiManager.Default(), Looper.getMainLooper());
            this.accepts = accepts;
        }

        /**
         * Has the signature of the hidden WifiManager method. It records the configuration even
         * when it refuses, and its return value alone decides whether the screen turns on.
         */
        public boolean setWifiApEnabled(WifiConfiguration config, boolean enabled) {
            this.config = config;
            return accepts;
        }
    }

    private MainActivity launch() {
        // setup() takes the activity through create, start and resume, so the returned activity
        // has run its launch checks and filled its views.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private MainActivity launchWithApMethod(boolean accepts) {
        // Must run before launch, so the activity gets this manager when it looks up WIFI_SERVICE.
        // wifi() later returns the same object, which is why the cast to ApWifiManager works.
        shadowOf(RuntimeEnvironment.getApplication()).setSystemService(Context.WIFI_SERVICE, new ApWifiManager(accepts));
        return launch();
    }

    private static String text(MainActivity activity, int id) {
        // Works for the input fields and the stub ad banner as well, since all of them are
        // TextViews.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static WifiManager wifi() {
        return (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * The off state: button reads ENABLE, status shows statusoff, and name, password and their
     * layout all accept input.
     */
    private static void assertOffScreen(MainActivity activity) {
        assertEquals("ENABLE", text(activity, R.id.enableHotspot));
        assertEquals(activity.getString(R.string.statusoff), text(activity, R.id.status));
        assertTrue(activity.hotspotNameInput.isEnabled());
        assertTrue(activity.passwordInput.isEnabled());
        assertTrue(activity.inputLayout.isEnabled());
    }

    private static void enterAndEnable(MainActivity activity, String name, String password) {
        activity.hotspotNameInput.setText(name);
        activity.passwordInput.setText(password);
        // The same button both enables and disables, so a second call on an activity that is
        // already on would turn it off.
        activity.findViewById(R.id.enableHotspot).performClick();
    }

    @Test
    public void startShowsOffStateAdAndDefaults() {
        MainActivity activity = launch();
        assertOffScreen(activity);
        // With nothing stored yet under keyname and keypass, these defaults fill the fields.
        assertEquals("Exabyte Hotspot", text(activity, R.id.hotspotName));
        assertEquals("Exabyte@1", text(activity, R.id.passwordId));
        // The stub AdView only gets this text from loadAd, so the check shows that launch asked
        // for an ad.
        assertEquals("Ad banner", text(activity, R.id.adView));
    }

    @Test
    @Config(shadows = ShadowApOnWifiManager.class)
    public void startFollowsHotspotThatIsOn() {
        MainActivity activity = launch();
        assertEquals("DISABLE", text(activity, R.id.enableHotspot));
        assertEquals(activity.getString(R.string.status), text(activity, R.id.status));
    }

    @Test
    public void writeSettingsScreenOpensOnceOnlyWithoutAccess() {
        // With the default app-op mode, launch starts no activity at all.
        assertNull(shadowOf(launch()).getNextStartedActivity());

        AppOpsManager appOps = (AppOpsManager) RuntimeEnvironment.getApplication().getSystemService(Context.APP_OPS_SERVICE);
        // MODE_ERRORED for this uid and package is what makes the activity see that it lacks
        // write-settings access.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(),
                "com.renberex.newsanctushotspot", AppOpsManager.MODE_ERRORED);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ShadowActivity activity = shadowOf(controller.get());
        ShadowActivity.IntentForResult request = activity.getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, request.intent.getAction());
        assertEquals(Uri.parse("package:com.renberex.newsanctushotspot"), request.intent.getData());
        assertEquals(200, request.requestCode);
        // The user comes back without granting it: the screen does not open again.
        controller.pause().stop().restart().start().resume();
        assertNull(activity.getNextStartedActivityForResult());
    }

    @Test
    public void enableTakesFieldsAndTurnsScreenOn() {
        // SDK 35 has no setWifiApEnabled, and a system may refuse it: the screen stays off.
        MainActivity withoutMethod = launch();
        // launch() keeps Robolectric's own WifiManager, which has no setWifiApEnabled.
        enterAndEnable(withoutMethod, "Cafe", "secret123");
        assertOffScreen(withoutMethod);
        MainActivity refused = launchWithApMethod(false);
        enterAndEnable(refused, "Cafe", "secret123");
        assertOffScreen(refused);

        MainActivity activity = launchWithApMethod(true);
        // Wi-Fi starts on, so the check below shows that enabling the hotspot switches Wi-Fi off.
        wifi().setWifiEnabled(true);
        enterAndEnable(activity, "Cafe", "secret123");
        assertEquals("Cafe", HotspotController.ssid);
        assertEquals("secret123", HotspotController.passphrase);
        WifiConfiguration config = ((ApWifiManager) wifi()).config;
        assertEquals("Cafe", config.SSID);
        assertEquals("secret123", config.preSharedKey);
        // allowedKeyManagement is a BitSet indexed by KeyMgmt constants; only the WPA_PSK bit is
        // checked.
        assertTrue(config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK));
        assertFalse(wifi().isWifiEnabled());
        assertEquals("DISABLE", text(activity, R.id.enableHotspot));
        assertEquals(activity.getString(R.string.status), text(activity, R.id.status));
        assertFalse(activity.hotspotNameInput.isEnabled());
        assertFalse(activity.passwordInput.isEnabled());
        assertFalse(activity.inputLayout.isEnabled());
    }

    @Test
    public void enableRejectsMissingNameAndBadPasswords() {
        MainActivity activity = launchWithApMethod(true);
        // An empty name is rejected before any hotspot call is made, leaving the screen off.
        enterAndEnable(activity, "", "secret123");
        assertEquals("Please Specify Hotspot name!", activity.hotspotNameInput.getError().toString());
        // The lengths are 0, 7 and 16, all outside the accepted range of 8 to 15. The last
        // attempt, "eight-ch", has exactly 8 characters and turns the screen on.
        for (String password : new String[] {"", "short12", "sixteen-chars-xx"}) {
            // Clearing the error first means each assertion sees an error set by this attempt, not
            // one left over from the previous attempt.
            activity.passwordInput.setError(null);
            enterAndEnable(activity, "Cafe", password);
            assertEquals("between 8 and 15 characters", activity.passwordInput.getError().toString());
            assertOffScreen(activity);
        }
        enterAndEnable(activity, "Cafe", "eight-ch");
        assertEquals("DISABLE", text(activity, R.id.enableHotspot));
    }

    @Test
    public void enterKeyDownTogglesAndKeyUpDoesNot() {
        MainActivity activity = launchWithApMethod(true);
        // A key-up for Enter is ignored; only the key-down below toggles, taking the screen from
        // ENABLE to DISABLE.
        activity.passwordInput.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        assertEquals("ENABLE", text(activity, R.id.enableHotspot));
        activity.passwordInput.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals("DISABLE", text(activity, R.id.enableHotspot));
    }

    @Test
    @Config(shadows = ShadowApOnWifiManager.class)
    public void disableHandsBackApConfigurationAndTurnsScreenOff() {
        MainActivity activity = launch();
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = "Cafe";
        // The test expects the activity to keep this exact object, not a copy, as checked by
        // assertSame below.
        wifi().setWifiApConfiguration(config);
        wifi().setWifiEnabled(true);
        activity.findViewById(R.id.enableHotspot).performClick();
        assertSame(config, HotspotController.savedConfig);
        // Wi-Fi was on before the click and must be off after disabling.
        assertFalse(wifi().isWifiEnabled());
        assertOffScreen(activity);
    }

    /** The x scale that an animation leaves its view at once it has run. */
    private static float endScaleX(Animation animation) {
        // Width, height and parent size are all 100. This fixes any pivot given relative to the
        // view or parent before the transformation is computed.
        animation.initialize(100, 100, 100, 100);
        animation.setStartTime(0);
        Transformation transformation = new Transformation();
        // With start time 0, sampling at the duration gives the final state. values[0] is the
        // matrix's x-scale entry, which also reflects rotation: a 45 degree turn gives cos 45,
        // about 0.707.
        animation.getTransformation(animation.getDuration(), transformation);
        float[] values = new float[9];
        transformation.getMatrix().getValues(values);
        return values[0];
    }

    @Test
    public void fabOpensAndClosesMenu() {
        MainActivity activity = launch();
        View fab = activity.findViewById(R.id.fab);
        View info = activity.findViewById(R.id.fab1);
        View share = activity.findViewById(R.id.fab2);

        // Two rounds show that the menu opens again after it has been closed.
        for (int round = 0; round < 2; round++) {
            fab.performClick();
            // The fab ends rotated 45 degrees, and the menu items end at full size.
            assertEquals((float) Math.cos(Math.toRadians(45)), endScaleX(fab.getAnimation()), 0.001f);
            assertEquals(1f, endScaleX(info.getAnimation()), 0.001f);
            // Both menu items share one Animation object in each direction.
            assertSame(info.getAnimation(), share.getAnimation());
            assertTrue(info.isClickable());
            assertTrue(share.isClickable());

            fab.performClick();
            assertEquals(1f, endScaleX(fab.getAnimation()), 0.001f);
            // An x scale of 0 means the menu items end collapsed, and they must also stop taking
            // clicks.
            assertEquals(0f, endScaleX(info.getAnimation()), 0.001f);
            assertSame(info.getAnimation(), share.getAnimation());
            assertFalse(info.isClickable());
            assertFalse(share.isClickable());
        }
    }

    @Test
    public void infoShowsDialog() {
        MainActivity activity = launch();
        activity.findViewById(R.id.fab1).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.title_b), dialog.getTitleView().getText().toString());
        // Masking removes the vertical gravity bits, so only the horizontal centring is compared.
        assertEquals(Gravity.CENTER_HORIZONTAL, dialog.getTitleView().getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        assertEquals(activity.getString(R.string.content), dialog.getContentView().getText().toString());
        assertTrue(activity.getString(R.string.close).equalsIgnoreCase(
                dialog.getActionButton(DialogAction.POSITIVE).getText().toString()));
        // The dialog can only be closed with its button, not by tapping outside or pressing back.
        assertFalse(shadowOf(dialog).isCancelable());
    }

    @Test
    public void shareOpensChooserWithStoreLink() {
        MainActivity activity = launch();
        // Clearing first makes the next started activity the share chooser rather than anything
        // queued during launch.
        shadowOf(activity).clearNextStartedActivities();
        activity.findViewById(R.id.fab2).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share using...", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        // Only the path and package are checked, so the text around the link and its host may
        // vary.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("/store/apps/details?id=com.renberex.newsanctushotspot"));
    }

    @Test
    public void logoAndBackgroundTapsHideKeyboard() {
        MainActivity activity = launch();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        for (int id : new int[] {R.id.imageView, R.id.backlinearlayout}) {
            activity.passwordInput.requestFocus();
            // The shadow is told about the focus so that the activity sees a focused view when the
            // tap arrives.
            shadowOf(activity).setCurrentFocus(activity.passwordInput);
            imm.showSoftInput(activity.passwordInput, 0);
            assertTrue(shadowOf(imm).isSoftInputVisible());
            activity.findViewById(id).performClick();
            assertFalse(shadowOf(imm).isSoftInputVisible());
        }
    }

    @Test
    public void hideKeyboardWithoutFocusDoesNotFail() {
        MainActivity activity = launch();
        // Nothing has focus after launch, so these taps must hide the keyboard without a focused
        // view and without throwing.
        assertNull(activity.getCurrentFocus());
        activity.findViewById(R.id.imageView).performClick();
        activity.findViewById(R.id.backlinearlayout).performClick();
    }

    private static void assertStored(MainActivity activity, String name, String password) {
        // getPreferences uses a file private to this activity class, so a later launch of
        // MainActivity reads the same values.
        SharedPreferences prefs = activity.getPreferences(Context.MODE_PRIVATE);
        assertEquals(name, prefs.getString("keyname", null));
        assertEquals(password, prefs.getString("keypass", null));
    }

    @Test
    public void fieldsSavedOnPauseComeBackOnNextLaunch() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        activity.hotspotNameInput.setText("Cafe");
        // A 3-character password is saved anyway; saving does not apply the 8 to 15 length rule.
        activity.passwordInput.setText("123");
        // Pausing alone is enough to save both fields.
        controller.pause();
        assertStored(activity, "Cafe", "123");

        // A new activity in the same test reads the stored values instead of the defaults.
        MainActivity next = launch();
        assertEquals("Cafe", text(next, R.id.hotspotName));
        assertEquals("123", text(next, R.id.passwordId));
    }

    @Test
    public void fieldsSavedOnBackPress() {
        MainActivity activity = launch();
        activity.hotspotNameInput.setText("Home");
        activity.passwordInput.setText("home-pass");
        // Back press saves the fields, even without a pause.
        activity.onBackPressed();
        assertStored(activity, "Home", "home-pass");
    }
}
