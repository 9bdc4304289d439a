/*
 * Exercises LockSettingActivity under Robolectric through clicks, touches and fed-back activity
 * results. It checks the preferences, started or stopped components, toasts, dialogs and system
 * wallpaper each action leaves. Robolectric gives each test a fresh application, so every test
 * begins with a first open unless it writes preferences beforehand. open and click are reused by
 * LockScreenActivityTest, and the gallery test reads the lock screen through that class's helpers.
 */
package com.zalvabex.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.gms.ads.AdView;
import com.ios.screenlock.R;
import com.zalvabex.ads.AppPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LockSettingActivityTest {

    final Application app = RuntimeEnvironment.getApplication();
    /**
     * This is the same "sharepreference" file that holds the screen's switches, timeout and tip.
     */
    final SharedPreferences prefs = app.getSharedPreferences("sharepreference", Context.MODE_MULTI_PROCESS);

    /**
     * Returns the controller rather than the activity so tests can pause, resume or destroy it;
     * setup() has already brought it to resumed.
     */
    static ActivityController<LockSettingActivity> open() {
        return Robolectric.buildActivity(LockSettingActivity.class).setup();
    }

    static void click(LockSettingActivity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /**
     * Reads which drawable resource the switch image came from, so on or off is compared as
     * switch_on or switch_off.
     */
    static int switchImage(LockSettingActivity activity, int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Sets the WRITE_SETTINGS app op for this uid and package: MODE_ERRORED makes the
     * write-settings check fail, and MODE_ALLOWED lets it pass.
     */
    void writeSettings(int mode) {
        shadowOf(app.getSystemService(AppOpsManager.class))
                .setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), mode);
    }

    /**
     * This is the top-left pixel of the system wallpaper the shadow holds, a fixed color for each
     * built-in wallpaper.
     */
    int wallpaperPixel() {
        return shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM).getPixel(0, 0);
    }

    /**
     * The inserted row names an image, but no file exists at its path until a test writes one;
     * that is how an unreadable pick is made.
     */
    Uri galleryImage(String name) {
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        return app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
    }

    String nextStarted() {
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void firstOpenShowsEveryControlAndAppliesTheDefaultWallpaper() {
        LockSettingActivity activity = open().get();
        // isShown needs the view and every ancestor to be visible, so this checks real visibility,
        // not just presence in the layout.
        for (int id : new int[]{R.id.adViewContainer, R.id.btnChangePin, R.id.btnTheme, R.id.btnThemeGalaxy,
                R.id.rate_app, R.id.change_screen_timeout, R.id.unlock_tip, R.id.downloadnewapp,
                R.id.enable_lockscreen, R.id.lock_sound, R.id.lock_vibration, R.id.time_format,
                R.id.enable_passcode, R.id.time_timeout, R.id.edittext_unlocktips, R.id.preview}) {
            assertTrue(activity.findViewById(id).isShown());
        }
        // A first open leaves SetPasscode at "No" and selects a14, which also becomes the system
        // wallpaper.
        assertEquals("No", AppPrefs.getString(activity, "SetPasscode"));
        assertEquals(String.valueOf(R.drawable.a14), AppPrefs.getString(activity, "imageid"));
        assertEquals(0xFF0D47A1, wallpaperPixel());
    }

    @Test
    public void passcodeIsSavedFromItsScreenAndTooShortIsRefused() {
        LockSettingActivity activity = open().get();
        click(activity, R.id.btnChangePin);
        // The change-pin button and the passcode switch, while off, both start the passcode screen
        // for a result with request code 2.
        assertEquals(2, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        click(activity, R.id.enable_passcode);
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(2, request.requestCode);

        SetCPasscodeActivity back = Robolectric.buildActivity(SetCPasscodeActivity.class, request.intent).setup().get();
        // Back sets no result, so the RESULT_CANCELED fed back leaves the switch off.
        back.onBackPressed();
        shadowOf(activity).receiveResult(request.intent, shadowOf(back).getResultCode(), shadowOf(back).getResultIntent());
        assertEquals(R.drawable.switch_off, switchImage(activity, R.id.enable_passcode));

        SetCPasscodeActivity set = Robolectric.buildActivity(SetCPasscodeActivity.class, request.intent).setup().get();
        EditText field = (EditText) set.findViewById(R.id.new_passcode);
        // "" and "12" are refused and keep the screen open, and only "1234" saves and finishes it,
        // so the latest toast is still the refusal.
        for (String entry : new String[]{"", "12", "1234"}) {
            field.setText(entry);
            set.findViewById(R.id.save_passcode).performClick();
            assertEquals(entry.length() == 4, set.isFinishing());
        }
        assertEquals("Enter at least 3 digits", ShadowToast.getTextOfLatestToast());
        assertEquals("1234", AppPrefs.getString(app, "Passcode"));
        assertEquals("Yes", AppPrefs.getString(app, "SetPasscode"));
        // The RESULT_OK fed back turns the switch image on.
        shadowOf(activity).receiveResult(request.intent, shadowOf(set).getResultCode(), shadowOf(set).getResultIntent());
        assertEquals(R.drawable.switch_on, switchImage(activity, R.id.enable_passcode));
    }

    @Test
    public void passcodeSwitchTogglesAndLogs() {
        AppPrefs.putString(app, "Passcode", "1234");
        AppPrefs.putString(app, "SetPasscode", "Yes");
        LockSettingActivity activity = open().get();
        // Each click flips SetPasscode between "No" and "Yes" and logs it through EventLogger,
        // disable first and then enable.
        click(activity, R.id.enable_passcode);
        assertEquals("No", AppPrefs.getString(app, "SetPasscode"));
        assertEquals(R.drawable.switch_off, switchImage(activity, R.id.enable_passcode));
        click(activity, R.id.enable_passcode);
        assertEquals("Yes", AppPrefs.getString(app, "SetPasscode"));
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("EventLogger");
        assertTrue(logs.get(0).msg.endsWith("Disable Passcode") && logs.get(1).msg.endsWith("Enable Passcode"));
    }

    @Test
    public void builtInWallpaperIsStoredAndApplied() {
        // Opens the theme list from the settings button, then builds the started intent as a
        // ThemeActivity.
        click(open().get(), R.id.btnTheme);
        ThemeActivity themes = Robolectric.buildActivity(ThemeActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        // content's child 0 is the ScrollView, its child 0 is the LinearLayout, and that layout's
        // child 1 is the second image, a12.
        ViewGroup content = (ViewGroup) themes.findViewById(android.R.id.content);
        ((ViewGroup) ((ViewGroup) content.getChildAt(0)).getChildAt(0)).getChildAt(1).performClick();
        assertEquals(String.valueOf(R.drawable.a12), AppPrefs.getString(app, "imageid"));
        // The tap stores a12's id, makes it the system wallpaper and closes the list.
        assertEquals(0xFF4A148C, wallpaperPixel());
        assertTrue(themes.isFinishing());
    }

    @Test
    public void galleryPickIsStoredAppliedAndShownAndAnUnreadableOneChangesNothing() throws Exception {
        LockSettingActivity activity = open().get();
        click(activity, R.id.btnThemeGalaxy);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        // The gallery button starts an ACTION_PICK for a result.
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The picked row has no file yet, so nothing decodes and the wallpaper keeps a14's color.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(galleryImage("unreadable.png")));
        assertEquals(0xFF0D47A1, wallpaperPixel());

        Uri picked = galleryImage("picked.png");
        Bitmap image = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.RED);
        Cursor row = app.getContentResolver().query(picked, null, null, null, null);
        row.moveToFirst();
        // The row's DATA column gives its file path, where a 4x4 red PNG is written so the second
        // pick is readable.
        File file = new File(row.getString(row.getColumnIndex(MediaStore.Images.Media.DATA)));
        file.getParentFile().mkdirs();
        image.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(file));
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        // A readable pick stores its path as ImagePath and "0" as imageid, so the lock screen
        // takes its background from that file too.
        assertEquals(file.getPath(), AppPrefs.getString(app, "ImagePath"));
        assertEquals("0", AppPrefs.getString(app, "imageid"));
        assertEquals(Color.RED, wallpaperPixel());
        assertEquals(Color.RED, LockScreenActivityTest.backgroundPixel(LockScreenActivityTest.lock()));
    }

    @Test
    public void lockSwitchStartsAndStopsTheService() {
        ActivityController<LockSettingActivity> controller = open();
        click(controller.get(), R.id.enable_lockscreen);
        // Turning the switch on starts MyService.
        assertEquals(MyService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // The lockscreen flag is saved by the time the screen pauses.
        controller.pause();
        assertTrue(prefs.getBoolean("lockscreen", false));

        LockSettingActivity reopened = open().get();
        // Reopening with the flag set starts the service again, and switching it off then stops
        // it.
        assertEquals(MyService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        click(reopened, R.id.enable_lockscreen);
        assertEquals(MyService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void switchesToggleAndAreShownAgainOnTheNextOpen() {
        ActivityController<LockSettingActivity> controller = open();
        // Sound, vibration and time format all start on, and one click each turns them off.
        int[] switches = {R.id.lock_sound, R.id.lock_vibration, R.id.time_format};
        for (int id : switches) {
            click(controller.get(), id);
        }
        controller.pause();
        assertFalse(prefs.getBoolean("locksound", true));
        assertFalse(prefs.getBoolean("lockvibration", true));
        // Each is saved as false at pause under its preference key.
        assertFalse(prefs.getBoolean("timeformat", true));

        LockSettingActivity reopened = open().get();
        for (int id : switches) {
            // A reopened screen shows each saved value, and a click flips it back on.
            assertEquals(R.drawable.switch_off, switchImage(reopened, id));
            click(reopened, id);
            assertEquals(R.drawable.switch_on, switchImage(reopened, id));
        }
    }

    @Test
    public void timeoutAndUnlockTipAreSavedOrRefusedWhenEmptyOrNotAWholeNumber() throws Exception {
        LockSettingActivity activity = open().get();
        ((EditText) activity.findViewById(R.id.time_timeout)).setText("45");
        // 45 seconds is written to the system screen-off timeout as 45000 milliseconds, with a
        // success toast.
        click(activity, R.id.change_screen_timeout);
        assertEquals(45000, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT));
        assertEquals("save successfully", ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.edittext_unlocktips)).setText("Swipe me");
        click(activity, R.id.unlock_tip);
        assertEquals("Swipe me", prefs.getString("unlock_tips", ""));

        // A new screen shows both saved values in their fields.
        LockSettingActivity reopened = open().get();
        assertEquals("45", ((EditText) reopened.findViewById(R.id.time_timeout)).getText().toString());
        assertEquals("Swipe me", ((EditText) reopened.findViewById(R.id.edittext_unlocktips)).getText().toString());
        ((EditText) reopened.findViewById(R.id.time_timeout)).setText("4.5");
        // "4.5" is not a whole number, so it is refused and the stored timeout stays "45".
        click(reopened, R.id.change_screen_timeout);
        assertEquals("Can't save. Try again !!", ShadowToast.getTextOfLatestToast());
        assertEquals("45", prefs.getString("timeout", ""));
        for (int[] ids : new int[][]{{R.id.time_timeout, R.id.change_screen_timeout},
                {R.id.edittext_unlocktips, R.id.unlock_tip}}) {
            // Reset so that each assert sees the toast from its own click.
            ShadowToast.reset();
            ((EditText) reopened.findViewById(ids[0])).setText("");
            // An empty timeout or tip is refused with the same toast, and the saved tip stays.
            click(reopened, ids[1]);
            assertEquals("Can't save. Try again !!", ShadowToast.getTextOfLatestToast());
        }
        assertEquals("Swipe me", prefs.getString("unlock_tips", ""));
    }

    @Test
    public void rateAndAnotherAppOpenStorePages() {
        LockSettingActivity activity = open().get();
        // Each button starts an ACTION_VIEW intent for a store page: a developer page for rating,
        // and a market details page for the other app.
        click(activity, R.id.rate_app);
        Intent rate = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("https://play.google.com/store/apps/developer?id=examplestudio", rate.getDataString());
        click(activity, R.id.downloadnewapp);
        assertEquals("market://details?id=energy.battery_doctor.charger_booster.fast_charger_for_android",
                shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void previewOpensTheLockScreen() {
        // Preview starts LockScreenActivity.
        click(open().get(), R.id.preview);
        assertEquals(LockScreenActivity.class.getName(), nextStarted());
    }

    @Test
    public void backShowsTheExitDialogThatCanStayOrClose() {
        LockSettingActivity activity = open().get();
        // Back shows the exit dialog; Cancel dismisses it and the activity stays.
        activity.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(activity.isFinishing());
        // A second back shows a dialog again, and this time Exit finishes the activity.
        activity.onBackPressed();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.exit).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void touchesWaitForStorageOverlayAndWriteSettings() {
        // Writing settings is refused from the start, so the check chain later stops at that step.
        writeSettings(AppOpsManager.MODE_ERRORED);
        LockSettingActivity activity = open().get();
        int[] at = new int[2];
        activity.findViewById(R.id.btnChangePin).getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0] + 5, at[1] + 5, 0);
        MotionEvent up = MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, at[0] + 5, at[1] + 5, 0);

        // A touch down starts the check chain with storage, requested with code 5.
        activity.dispatchTouchEvent(down);
        assertEquals(5, shadowOf(activity).getLastRequestedPermission().requestCode);
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        int denied = PackageManager.PERMISSION_DENIED;
        // With both denied, a toast about drawing over other apps appears, and an alert's positive
        // button opens this app's details settings.
        activity.onRequestPermissionsResult(5, storage, new int[]{denied, denied});
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Draw over"));
        shadowOf(app).clearNextStartedActivities();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());

        shadowOf(app).grantPermissions(storage);
        // With storage granted, the next touch opens the overlay permission page.
        activity.dispatchTouchEvent(down);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(app).getNextStartedActivity().getAction());
        ShadowSettings.setCanDrawOverlays(true);
        // With overlays allowed too, the next touch opens the write-settings page, since that op
        // is still errored.
        activity.dispatchTouchEvent(down);
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        writeSettings(AppOpsManager.MODE_ALLOWED);
        // With the op allowed, a granted result (0 is PERMISSION_GRANTED) is answered with the "
        // Fail " toast.
        activity.onRequestPermissionsResult(5, storage, new int[]{0, 0});
        assertEquals(" Fail ", ShadowToast.getTextOfLatestToast());

        // Once every check passes, the touch reaches the button, and its click opens the passcode
        // screen after the looper runs.
        activity.dispatchTouchEvent(down);
        activity.dispatchTouchEvent(up);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SetCPasscodeActivity.class.getName(), nextStarted());
    }

    @Test
    public void bannerShowsAndOneInterstitialFollowsTheFailedCheck() {
        open().destroy(); // the interstitial state is static: a closed screen resets it
        ActivityController<LockSettingActivity> controller = open();
        FrameLayout container = (FrameLayout) controller.get().findViewById(R.id.adViewContainer);
        // The banner is an AdView inside the container's first child, laid out with a nonzero
        // height.
        View banner = ((FrameLayout) container.getChildAt(0)).getChildAt(0);
        assertTrue(banner instanceof AdView && banner.isShown() && banner.getHeight() > 0);

        // The ad loads after the first check, which tries again a minute later.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertNull(ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // At 60 seconds the retried check shows the "Interstitial ad" toast.
        assertEquals("Interstitial ad", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        // After a pause, a resume, a switch click and five more minutes, no second interstitial
        // appears.
        controller.pause().resume();
        click(controller.get(), R.id.lock_sound);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        assertNull(ShadowToast.getTextOfLatestToast());
        controller.pause().stop().destroy();
    }

    @Test
    public void focusLossClosesSystemDialogs() {
        // Losing window focus sends a close-system-dialogs broadcast, the first broadcast the app
        // sends in this test.
        open().get().onWindowFocusChanged(false);
        assertEquals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS,
                shadowOf(app).getBroadcastIntents().get(0).getAction());
    }
}
