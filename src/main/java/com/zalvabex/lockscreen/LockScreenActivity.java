/*
 * Shows the lock screen: a wallpaper, a clock, a tip and a slider, set up from two stores. These
 * are the AppPrefs flags (imageid, ImagePath, SetPasscode, Passcode) and the "sharepreference"
 * file (timeformat, unlock_tips, locksound, lockvibration). Both are read once, in onCreate.
 * Releasing the slider short of its end snaps it back. Reaching the end either reveals the
 * passcode field and button or unlocks at once, and unlocking plays the enabled feedback and
 * finishes the activity.
 */
package com.zalvabex.lockscreen;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextClock;
import android.widget.TextView;
import android.widget.Toast;

import com.ios.screenlock.R;
import com.zalvabex.ads.AppPrefs;
import com.zalvabex.wallpaper.WallpaperHelper;

public class LockScreenActivity extends Activity {

    SharedPreferences prefs;
    EditText passcodeInput;
    Button passcodeButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lock_activity);
        prefs = getSharedPreferences("sharepreference", MODE_MULTI_PROCESS);

        // An imageid of "0" means the picked file at ImagePath; otherwise it is a drawable id.
        String imageId = AppPrefs.getString(this, "imageid");
        // An empty imageid is not "0" and has no digits, so it reaches decodeFile("") and yields
        // no bitmap, and the layout's own background stays.
        Bitmap wallpaper = WallpaperHelper.decode(this,
                imageId.equals("0") ? AppPrefs.getString(this, "ImagePath") : imageId);
        if (wallpaper != null) {
            findViewById(R.id.lock_root).setBackground(new BitmapDrawable(getResources(), wallpaper));
        }

        // Both formats get the same pattern, so the device's 12/24-hour setting has no effect:
        // timeformat true, the default, gives "HH:mm", and false gives "hh:mm a".
        String format = prefs.getBoolean("timeformat", true) ? "HH:mm" : "hh:mm a";
        TextClock clock = (TextClock) findViewById(R.id.clock);
        clock.setFormat12Hour(format);
        clock.setFormat24Hour(format);
        ((TextView) findViewById(R.id.unlock_tip_text)).setText(prefs.getString("unlock_tips", "Slide To Unlock"));

        passcodeInput = (EditText) findViewById(R.id.passcode_input);
        passcodeButton = (Button) findViewById(R.id.passcode_unlock);
        ((SeekBar) findViewById(R.id.slider)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Only a release at full progress counts, so 50 of a max of 100 resets to 0. At
                // the end, only the exact string "Yes" in SetPasscode asks for the passcode, so a
                // first-run "0" or a "No" unlocks at once.
                if (seekBar.getProgress() < seekBar.getMax()) {
                    seekBar.setProgress(0);
                } else if (AppPrefs.getString(LockScreenActivity.this, "SetPasscode").equals("Yes")) {
                    passcodeInput.setVisibility(View.VISIBLE);
                    passcodeButton.setVisibility(View.VISIBLE);
                } else {
                    unlock();
                }
            }
        });
        passcodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This is an exact, case-sensitive match against the stored passcode; a wrong
                // entry clears the field and keeps the screen up.
                if (passcodeInput.getText().toString().equals(AppPrefs.getString(LockScreenActivity.this, "Passcode"))) {
                    unlock();
                } else {
                    passcodeInput.setText("");
                    Toast.makeText(LockScreenActivity.this, "Wrong passcode", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @SuppressWarnings("deprecation")
    void unlock() {
        // A missing key reads as true for both switches, so a fresh install vibrates for 100 ms
        // and plays a 150 ms tone at volume 80 before finishing.
        if (prefs.getBoolean("lockvibration", true)) {
            ((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(100);
        }
        if (prefs.getBoolean("locksound", true)) {
            new ToneGenerator(AudioManager.STREAM_SYSTEM, 80).startTone(ToneGenerator.TONE_PROP_ACK, 150);
        }
        finish();
    }
}
