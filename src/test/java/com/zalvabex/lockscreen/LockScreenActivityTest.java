/*
 * Drives LockScreenActivity and MyService under Robolectric with real touch events and broadcasts,
 * checking what stored preferences change on screen and on unlock. Preferences are written before
 * each activity is built, since it reads them only in onCreate. lock and backgroundPixel are also
 * used by LockSettingActivityTest.
 */
package com.zalvabex.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextClock;
import android.widget.TextView;

import com.ios.screenlock.R;
import com.zalvabex.ads.AppPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowToneGenerator;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LockScreenActivityTest {

    final Application app = RuntimeEnvironment.getApplication();
    /**
     * This is the same file and mode the activity opens, so values written here are what onCreate
     * reads.
     */
    final SharedPreferences prefs = app.getSharedPreferences("sharepreference", Context.MODE_MULTI_PROCESS);

    /**
     * setup() runs create, start and resume, so every preference has been read when this returns.
     */
    static LockScreenActivity lock() {
        return Robolectric.buildActivity(LockScreenActivity.class).setup().get();
    }

    static int backgroundPixel(LockScreenActivity lock) {
        // Reads the top-left pixel of the root view's background, which must be a BitmapDrawable,
        // so it fails if no wallpaper was decoded.
        return ((BitmapDrawable) lock.findViewById(R.id.lock_root).getBackground()).getBitmap().getPixel(0, 0);
    }

    static void slide(LockScreenActivity lock, float to) {
        SeekBar slider = (SeekBar) lock.findViewById(R.id.slider);
        long now = SystemClock.uptimeMillis();
        // x is a fraction of the slider's width: 1 reaches the right edge, which the seek bar maps
        // to its maximum, and 0.5 lands near the middle.
        float x = to * slider.getWidth(), y = slider.getHeight() / 2f;
        // Down at x 0, a move to x, then up at x: the move drags the thumb and the up calls
        // onStopTrackingTouch, where the unlock logic runs.
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, y, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x, y, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void screenOffBringsUpTheLockScreenWhileTheServiceRuns() {
        // Turning the lock switch on in settings is what starts the service; its started intent is
        // then run through create and one start command.
        LockSettingActivityTest.click(LockSettingActivityTest.open().get(), R.id.enable_lockscreen);
        ServiceController<MyService> service = Robolectric.buildService(MyService.class,
                shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // Cleared so that the only activity left to read is one started by the broadcast.
        shadowOf(app).clearNextStartedActivities();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // The broadcast is delivered on the main looper, which must be idled before checking.
        shadowOf(Looper.getMainLooper()).idle();
        Intent lock = shadowOf(app).getNextStartedActivity();
        assertEquals(LockScreenActivity.class.getName(), lock.getComponent().getClassName());
        assertTrue((lock.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // After destroy the receiver is unregistered, so the same broadcast starts nothing.
        service.destroy();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void showsTheChosenWallpaperTimeFormatAndTip() {
        prefs.edit().putBoolean("timeformat", false).putString("unlock_tips", "Swipe me").commit();
        AppPrefs.putString(app, "imageid", String.valueOf(R.drawable.a12));
        LockScreenActivity lock = lock();
        // The 24-hour format is read to show that both formats carry the 12-hour pattern.
        assertEquals("hh:mm a", ((TextClock) lock.findViewById(R.id.clock)).getFormat24Hour());
        assertEquals("Swipe me", ((TextView) lock.findViewById(R.id.unlock_tip_text)).getText().toString());
        // imageid holds a12's id in digits, so the background comes from that drawable.
        assertEquals(0xFF4A148C, backgroundPixel(lock));
    }

    @Test
    public void aFullSlideUnlocksWithSoundAndVibrationByTheirSwitches() {
        prefs.edit().putBoolean("locksound", false).putBoolean("lockvibration", false).commit();
        LockScreenActivity quiet = lock();
        assertEquals("HH:mm", ((TextClock) quiet.findViewById(R.id.clock)).getFormat12Hour());
        // A half slide resets progress to 0 and leaves the activity running.
        slide(quiet, 0.5f);
        assertEquals(0, ((SeekBar) quiet.findViewById(R.id.slider)).getProgress());
        assertFalse(quiet.isFinishing());
        slide(quiet, 1);
        assertTrue(quiet.isFinishing());
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        // With both switches off, the vibrator ran for 0 ms and no tone played.
        assertEquals(0, shadowOf(vibrator).getMilliseconds());
        assertEquals(0, ShadowToneGenerator.getPlayedTones().size());

        prefs.edit().putBoolean("locksound", true).putBoolean("lockvibration", true).commit();
        // A fresh activity reads the switches turned back on, so it vibrates for 100 ms and plays
        // one tone.
        slide(lock(), 1);
        assertEquals(100, shadowOf(vibrator).getMilliseconds());
        assertEquals(1, ShadowToneGenerator.getPlayedTones().size());
    }

    @Test
    public void withAPasscodeOnlyTheRightOneUnlocks() {
        AppPrefs.putString(app, "SetPasscode", "Yes");
        AppPrefs.putString(app, "Passcode", "1234");
        LockScreenActivity lock = lock();
        EditText field = (EditText) lock.findViewById(R.id.passcode_input);
        slide(lock, 1);
        assertEquals(View.VISIBLE, field.getVisibility());
        // An empty entry and a wrong prefix are each refused with a toast and a cleared field.
        for (String wrong : new String[]{"", "12"}) {
            field.setText(wrong);
            lock.findViewById(R.id.passcode_unlock).performClick();
            assertEquals("Wrong passcode", ShadowToast.getTextOfLatestToast());
            assertEquals("", field.getText().toString());
            assertFalse(lock.isFinishing());
        }
        field.setText("1234");
        lock.findViewById(R.id.passcode_unlock).performClick();
        assertTrue(lock.isFinishing());
    }
}
