/*
 * Runs the lock screen's settings screen. It reads stored choices into switch images and text
 * fields, lets clicks toggle or save them, and starts or stops MyService when the lock screen
 * switch changes. Boolean switches are held in fields and written to the "sharepreference" file in
 * onPause, while several switches also write string flags through AppPrefs at click time. Touches
 * are held back until storage, overlay and write-settings access are granted, with answers
 * arriving in onRequestPermissionsResult and onActivityResult. When showAds is true, an AdHelper
 * banner is loaded and interstitials are tried on resume and on some clicks.
 */
package com.zalvabex.lockscreen;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ios.screenlock.R;
import com.zalvabex.wallpaper.WallpaperHelper;
import com.zalvabex.ads.AdHelper;
import com.zalvabex.ads.AppPrefs;
import com.zalvabex.ads.EventLogger;

public class LockSettingActivity extends Activity implements
        View.OnClickListener {

    Button changePinButton, themeButton, themeGalaxyButton;
    ImageView soundSwitch, vibrationSwitch, lockscreenSwitch, timeFormatSwitch, passcodeSwitch;
    /**
     * Mirrors of the stored switches: loadSettings fills them and onPause writes them back to
     * prefs, so a click's change reaches that file only once the activity pauses.
     */
    boolean soundEnabled, vibrationEnabled, timeFormatEnabled, lockscreenEnabled ;
    Button rateButton, timeoutButton, unlockTipButton;
    EditText timeoutInput, unlockTipInput;
    RelativeLayout previewLayout;
    Button downloadButton;
    /**
     * Set by loadSettings when SetPasscode is "Yes", and afterwards by the passcode switch or by a
     * result from the passcode screen.
     */
    boolean passcodeEnabled = false;
    String tag = "lockscreen1";
    SharedPreferences prefs;
    /**
     * Shared by the storage permission request in dispatchTouchEvent and by the app-details screen
     * opened from showPermissionDialog. handlePermissionResult only goes on to show its dialog for
     * this code.
     */
    private static int settingsRequestCode = 5;
    /**
     * Request code for the gallery pick; onActivityResult matches it to save the picked image
     * path.
     */
    public static int pickImageRequestCode = 1;
    /**
     * Gates every AdHelper call in this class; nothing here sets it to false.
     */
    private boolean showAds = true;
    private AdHelper adHelper;
    String unlockTips,passcode; 

    @SuppressWarnings("deprecation")
    @SuppressLint("CutPasteId")
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);



        // A non-null bundle means the activity is being recreated, for example after a
        // configuration change. It closes instead of rebuilding, so nothing below runs and
        // onDestroy later sees a null adHelper.
        if (savedInstanceState != null) {
            finish();
            return;
        } else {

            setContentView(R.layout.lock_screen);
            // MODE_MULTI_PROCESS lets other processes of the app read these preferences.
            prefs = getSharedPreferences("sharepreference", MODE_MULTI_PROCESS);
            
            // The banner goes into the adViewContainer frame; AdHelper adds its own hidden
            // container there.
            if (showAds) {
            	final FrameLayout container = (FrameLayout) findViewById(R.id.adViewContainer);
            	adHelper = new AdHelper(this, savedInstanceState, container, AdHelper.bannerUnitId);
            	adHelper.loadBanner();
            }

            changePinButton = (Button) findViewById(R.id.btnChangePin);
            themeButton = (Button) findViewById(R.id.btnTheme);
            lockscreenSwitch = (ImageView) findViewById(R.id.enable_lockscreen);
            
            themeGalaxyButton = (Button) findViewById(R.id.btnThemeGalaxy);
            soundSwitch = (ImageView) findViewById(R.id.lock_sound);
            vibrationSwitch = (ImageView) findViewById(R.id.lock_vibration);
            rateButton = (Button) findViewById(R.id.rate_app);
            timeoutButton = (Button) findViewById(R.id.change_screen_timeout);
            timeoutInput = (EditText) findViewById(R.id.time_timeout);
            timeFormatSwitch = (ImageView) findViewById(R.id.time_format);
            unlockTipButton = (Button) findViewById(R.id.unlock_tip);
            unlockTipInput = (EditText) findViewById(R.id.edittext_unlocktips);
            previewLayout = (RelativeLayout) findViewById(R.id.preview);
            passcodeSwitch = (ImageView) findViewById(R.id.enable_passcode);

            downloadButton = (Button) findViewById(R.id.downloadnewapp);

            // Every click goes to onClick, which matches the view by id or by reference.
            lockscreenSwitch.setOnClickListener(this);
            changePinButton.setOnClickListener(this);
            themeButton.setOnClickListener(this);
            themeGalaxyButton.setOnClickListener(this);
            soundSwitch.setOnClickListener(this);
            vibrationSwitch.setOnClickListener(this);
            timeFormatSwitch.setOnClickListener(this);
            rateButton.setOnClickListener(this);
            timeoutButton.setOnClickListener(this);
            unlockTipButton.setOnClickListener(this);
            previewLayout.setOnClickListener(this);
            passcodeSwitch.setOnClickListener(this);
            downloadButton.setOnClickListener(this);

            // Runs after every view is bound, because it writes into the switches and text fields.
            loadSettings();

        }

    }

    /**
     * Opens the system screen where the user allows drawing over other apps, using request code
     * 103. Any failure to start it is ignored.
     */
    @SuppressLint("NewApi")
	public void requestOverlayPermission() {
        try {
            startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())), 103);
        } catch (Exception e) {

        }
    }

    /**
     * Returns true at once below API 23. From API 23 it returns whether the app may write system
     * settings; when it may not, it opens the screen to grant that and returns false, so the
     * caller can hold back the touch.
     */
    private boolean ensureWriteSettings() {
        boolean hasSettingAlready = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            hasSettingAlready = Settings.System.canWrite(LockSettingActivity.this);
            Log.d(tag, "Can Write Settings: " + hasSettingAlready);
            if (!hasSettingAlready) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.setData(Uri.parse("package:" + getPackageName()));
                startActivity(intent);
            }
        }
        return hasSettingAlready;
    }

    public void loadSettings(){
        AppPrefs.init(this);
        String setPasscode = AppPrefs.getString(this, "SetPasscode");
        // When the stored SetPasscode value is "0", this stores the bundled a14 drawable as
        // imageid, applies it as wallpaper and sets SetPasscode to "No", so this branch does not
        // run again.
        if(setPasscode.equals("0"))
        {
            AppPrefs.putString(this,"imageid",String.valueOf(R.drawable.a14));
            WallpaperHelper.applyWallpaper(getApplication(), String.valueOf(R.drawable.a14));
        	AppPrefs.putString(this,"SetPasscode","No"); 	
        	
        }
        else if(setPasscode.equals("Yes")){
        	passcodeSwitch.setImageResource(R.drawable.switch_on);
            passcodeEnabled = true;
        }
        passcode = AppPrefs.getString(this,"Passcode");
            // The lock screen defaults to off and the unlock tip to "Slide To Unlock" when prefs
            // hold no value.
            lockscreenEnabled = prefs.getBoolean("lockscreen", false);
            unlockTips = prefs.getString("unlock_tips", "Slide To Unlock");
            unlockTipInput.setText(unlockTips);
        if (lockscreenEnabled) {
            lockscreenSwitch.setImageResource(R.drawable.switch_on);
            // The service is started on every load while the lock screen is enabled, so opening
            // settings again keeps it running.
            startService(new Intent(this, MyService.class));
        } else {
            lockscreenSwitch.setImageResource(R.drawable.switch_off);

        }
        // These default to true. Only the off state changes a switch image here, so the layout's
        // own image stands for on.
        soundEnabled = prefs.getBoolean("locksound", true);
        vibrationEnabled = prefs.getBoolean("lockvibration", true);
        timeFormatEnabled = prefs.getBoolean("timeformat", true);

        if (!soundEnabled) {
            soundSwitch.setImageResource(R.drawable.switch_off);
        }
        if (!vibrationEnabled) {
            vibrationSwitch.setImageResource(R.drawable.switch_off);
        }
        if (!timeFormatEnabled) {
            timeFormatSwitch.setImageResource(R.drawable.switch_off);
        }
        else
        {
            // While time format is on, each load writes TimeFormat as "Yes" through AppPrefs,
            // keeping that store in line with the boolean.
            AppPrefs.putString(this, "TimeFormat", "Yes");
        }
        // The timeout is shown in seconds and defaults to 30.
        timeoutInput.setText(prefs.getString("timeout", "30"));
    }

    /**
     * The dialog's Ok opens this app's system details page, where permissions can be granted by
     * hand; the result comes back with settingsRequestCode. Cancel only closes it, and
     * setCancelable(false) stops Back or an outside touch from dismissing it.
     */
    private static void showPermissionDialog(final Activity activity, final String permission, String message) {
        new AlertDialog.Builder(activity).setMessage(message)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {

                            try {
                                Intent myAppSettings = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                myAppSettings.setData(Uri.fromParts("package", activity.getPackageName(), null));
                                activity.startActivityForResult(myAppSettings, settingsRequestCode);

                            } catch (Throwable ignored) {
                            }

                    }
                })
                .setNegativeButton("Cancel", null)
                .setTitle("Please ...").setCancelable(false).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // pickImageRequestCode is the gallery pick started from themeGalaxyButton; the file path is
        // read from the MediaStore DATA column.
        if (requestCode == pickImageRequestCode && resultCode == RESULT_OK && data != null) {


            Uri imageUri = data.getData();
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            Cursor cursor = getContentResolver().query(imageUri, filePathColumn, null, null, null);


            // The cursor is closed on both paths, and nothing is saved when it has no row. On
            // success imageid is set to "0" next to ImagePath, unlike loadSettings, which stores a
            // drawable id there.
            if (cursor!= null && cursor.moveToFirst()) {

                String imagePath = cursor.getString(
                        cursor.getColumnIndex(filePathColumn[0]));
                cursor.close();
                AppPrefs.putString(this,"ImagePath",imagePath);
                AppPrefs.putString(this,"imageid","0");
        		WallpaperHelper.applyWallpaper(LockSettingActivity.this, imagePath);
            } else if (cursor != null) {
                cursor.close();
            }
        } else if (requestCode == 2 && data != null){
        	passcodeEnabled = true;
            passcodeSwitch.setImageResource(R.drawable.switch_on);
            passcode = AppPrefs.getString(this,"Passcode");
        }
    }

    /**
     * super.onBackPressed is never called, so Back builds a ThemeDialog instead of closing this
     * screen. The dialog uses a Holo dialog style from API 11 and theme 0 below that.
     */
    @Override
    public void onBackPressed() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            new ThemeDialog(this, android.R.style.Theme_Holo_Dialog_NoActionBar);
        } else {
            new ThemeDialog(this, 0);
        }
    }

    @Override
    protected void onDestroy() {
        // reset also clears AdHelper's static interstitial state, so the next settings screen
        // starts with no interstitial counted.
        if (showAds && adHelper != null) {
        	adHelper.reset();
        }    
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (showAds) {
            if (adHelper != null) {
                adHelper.onResume();
            }
            // Trying to display interstitialAd
            AdHelper.showInterstitial(this, true);
        }
    }

    @Override
    protected void onPause()
    {
        if (showAds && adHelper != null) {
            adHelper.onPause();
        }

        // The four switch states are written with commit(), which writes at once, before
        // super.onPause. Another process reading this MODE_MULTI_PROCESS file therefore sees them
        // once this screen leaves the foreground.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("lockscreen", lockscreenEnabled);
        editor.putBoolean("locksound", soundEnabled);
        editor.putBoolean("lockvibration", vibrationEnabled);
        editor.putBoolean("timeformat", timeFormatEnabled);
        editor.commit();
        super.onPause();
    }
    
    @Override
    public void onClick(View view) {
        // The blocks below are separate ifs tested in turn, not an else-if chain.
        if (view.getId() == lockscreenSwitch.getId()) {
            Intent serviceIntent = new Intent(this, MyService.class);
            // Turning the switch off stops MyService at once; the stored flag follows in onPause.
            if (lockscreenEnabled) {
                lockscreenSwitch.setImageResource(R.drawable.switch_off);
                lockscreenEnabled = false;
                stopService(serviceIntent);
            } else {
                lockscreenEnabled = true;
                lockscreenSwitch.setImageResource(R.drawable.switch_on);
                startService(serviceIntent);
            }
        }

        if (view.getId() == changePinButton.getId()) {
            Intent i = new Intent(this, SetCPasscodeActivity.class);
            // onActivityResult matches request code 2 to turn the passcode switch on.
            startActivityForResult(i, 2);
            overridePendingTransition(R.anim.animation, R.anim.animation2);
        }
        if (view.getId() == themeButton.getId()) {
            Intent i = new Intent(this, ThemeActivity.class);
            startActivity(i);
            overridePendingTransition(R.anim.animation, R.anim.animation2);
        }
        if (view.getId() == themeGalaxyButton.getId()) {
        	startActivityForResult(
                    new Intent(Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
                    pickImageRequestCode);
        }
        if (view.getId() == soundSwitch.getId()) {
        	
        	// The interstitial attempt is made before the toggle. showInterstitial posts its work
        	// to the UI thread, so the toggle below runs first.
        	AdHelper.showInterstitial(this, true);
        	
            if (soundEnabled) {
                soundEnabled = false;
                soundSwitch.setImageResource(R.drawable.switch_off);
                // Sound, vibration and time format each also write a "Yes" or "No" string through
                // AppPrefs at click time, apart from the boolean saved in onPause.
                AppPrefs.putString(this,"Screen_Sound","No");
            } else {
                soundEnabled = true;
                soundSwitch.setImageResource(R.drawable.switch_on);
                AppPrefs.putString(this,"Screen_Sound","Yes");
            }
        }

        if (view.getId() == vibrationSwitch.getId()) {
            if (vibrationEnabled) {
                vibrationEnabled = false;
                vibrationSwitch.setImageResource(R.drawable.switch_off);
                AppPrefs.putString(this,"Vibrate","No");
            } else {
                vibrationEnabled = true;
                vibrationSwitch.setImageResource(R.drawable.switch_on);
                AppPrefs.putString(this,"Vibrate","Yes");
            }
        }
        if (view.getId() == timeFormatSwitch.getId()) {
            if (timeFormatEnabled) {
                timeFormatEnabled = false;
                timeFormatSwitch.setImageResource(R.drawable.switch_off);
                AppPrefs.putString(this,"TimeFormat","No");
            } else {
                timeFormatEnabled = true;
                timeFormatSwitch.setImageResource(R.drawable.switch_on);
                AppPrefs.putString(this,"TimeFormat","Yes");
            }
        }
        if (view.getId() == timeoutButton.getId()) {
        	
        	AdHelper.showInterstitial(this, true);
        	
            String timeout = timeoutInput.getText().toString();
            if (timeout.length() > 0) {
                // parseInt throws on text that is not a whole number, e.g. "abc", or one too large
                // for an int; such text is refused before it is saved. A value of 30 becomes 30000 ms.
                int timeoutInt;
                try {
                    timeoutInt = Integer.parseInt(timeout);
                } catch (NumberFormatException e) {
                    toast("Can't save. Try again !!");
                    return;
                }
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("timeout", timeout);
                editor.commit();
                // Writing SCREEN_OFF_TIMEOUT needs the write-settings access that
                // dispatchTouchEvent asks for before any click gets through.
                Settings.System.putInt(getContentResolver(),
                        Settings.System.SCREEN_OFF_TIMEOUT, timeoutInt * 1000);
                toast("save successfully");
            } else {
                toast("Can't save. Try again !!");
            }
        }
        if (view.getId() == unlockTipButton.getId()) {
            String unlockTips = unlockTipInput.getText().toString();
            // Empty text is refused. Otherwise the tip is saved to prefs as unlock_tips, which
            // loadSettings reads back, and to AppPrefs as name.
            if (unlockTips.length() > 0) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("unlock_tips", unlockTips);
                editor.commit();
                AppPrefs.putString(this,"name",unlockTips);
                toast("save successfully");
            } else {
                toast("Can't save. Try again !!");
            }
        }
        if (view.getId() == rateButton.getId()) {
            // getDeveloperPageUrl returns the market: search link when an installed app can open
            // it, and the web developer page otherwise.
            String query =getDeveloperPageUrl(this,"examplestudio");
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(query)));
        }
        // This check and the next two compare the view object itself instead of its id.
        if (view == downloadButton) {
        	 openStoreListing(this, "energy.battery_doctor.charger_booster.fast_charger_for_android");
        }
        if(view == previewLayout) {
        	Intent intent = new Intent(this, LockScreenActivity.class);
            // FLAG_ACTIVITY_NEW_TASK launches LockScreenActivity as the start of a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
        if(view== passcodeSwitch)
        {
        	// A stored passcode shorter than three characters counts as none, so the switch opens
        	// SetCPasscodeActivity instead of toggling. Otherwise it flips SetPasscode between
        	// "Yes" and "No" and logs the change.
        	if (passcode.length() < 3)
            {
            	Intent i = new Intent(this, SetCPasscodeActivity.class);
            	startActivityForResult(i, 2);
            	overridePendingTransition(R.anim.animation, R.anim.animation2);
            } else {
            	   if (!passcodeEnabled)
                   {
                       passcodeEnabled = true;
                       passcodeSwitch.setImageResource(R.drawable.switch_on);
                       AppPrefs.putString(LockSettingActivity.this,"SetPasscode","Yes");
                       EventLogger.logEvent(this, "Enable Passcode");
                   }
                   else
                   {
                       passcodeEnabled = false;
                       passcodeSwitch.setImageResource(R.drawable.switch_off);
                       AppPrefs.putString(LockSettingActivity.this,"SetPasscode","No");
                       EventLogger.logEvent(this, "Disable Passcode");
                   }
            }
        }
    }
    
    /**
     * Resolves the market: search intent against installed apps. For the id examplestudio it
     * returns the market: search link when that resolves, or the web developer page for the same
     * id when nothing handles it.
     */
    private String getDeveloperPageUrl(Activity activity, String developerId) {
        PackageManager pm = activity.getApplicationContext().getPackageManager();
        Uri uri = Uri.parse("market://search?q=pub:" + developerId);
        Intent intent = new Intent(Intent.ACTION_VIEW).setData(uri);
        if (intent.resolveActivity(pm) == null) {
            return "https://play.google.com/store/apps/developer?id=" + developerId;
        }
        return "market://search?q=pub:" + developerId;
    }

    private void toast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_LONG).show();
    }



    /**
     * Tries the market: details link first. If starting it throws, for example with no store app
     * installed, it falls back to the web details page, and a second failure is ignored.
     */
    public static void openStoreListing(final Context context, @SuppressWarnings("SameParameterValue") final String packageName) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (Throwable ignored) {
            try {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
            } catch (Throwable ig) {
            }
        }
    }


    @TargetApi(23)
    public static void handlePermissionResult(final Activity activity, int requestCode, String permissions[], int[] grantResults) {

        // The toast names each failed check: missing write-settings, missing overlay, and missing
        // storage permission.
        String permissionStatus = " Fail ";
        // These checks run for every request code, so the toast appears before the code is
        // filtered. Example: with only overlay access missing, the text is " Fail  - Draw over".
        if (!Settings.System.canWrite(activity)) {
            permissionStatus += " - write setting";
        }
        if (!Settings.canDrawOverlays(activity)) {
            permissionStatus += " - Draw over";
        }
        if ((activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) || (activity.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
            permissionStatus += " - Read write ";
        }


        Toast.makeText(activity, permissionStatus, Toast.LENGTH_SHORT).show();


        // Only the storage request from dispatchTouchEvent goes past this point.
        if (requestCode != settingsRequestCode) return;

        // index walks permissions and grantResults in step, relying on the two arrays having the
        // same order and length, as the framework delivers them.
        int index = -1;
        for (String permission : permissions) {
            index++;
            if (grantResults[index] != PackageManager.PERMISSION_DENIED) {
                continue;
            }
            // Both rationale outcomes show the same dialog, so only a denied
            // WRITE_EXTERNAL_STORAGE leads to the settings prompt; a denied READ alone shows
            // nothing.
            boolean showRationale = activity.shouldShowRequestPermissionRationale(permission);
            if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
                if (!showRationale) showPermissionDialog(activity, permission, "Please allow permission Storage to continue using app!");
                else showPermissionDialog(activity, permission, "Please allow permission Storage to continue using app!");
            }
        }
    }

    /**
     * From API 23 both storage permissions must be granted. Below that they are granted at
     * install, so the method returns true.
     */
    public boolean hasStoragePermissions() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                    && checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                Log.v(tag, "Permission is granted");
                return true;
            } else {

                Log.v(tag, "Permission is revoked");

                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            Log.v(tag, "Permission is granted");
            return true;
        }
    }

    @Override
    public boolean dispatchTouchEvent(android.view.MotionEvent ev) {


        // Only ACTION_DOWN is checked. The first missing grant, in the order storage, overlay,
        // write settings, is requested and the touch is consumed by returning true, so no view
        // receives it. Once all three are granted, touches pass on to super.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (!hasStoragePermissions()) {
                // The answer comes to onRequestPermissionsResult with settingsRequestCode.
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE}, settingsRequestCode);
                return true;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Settings.canDrawOverlays(this)) {
                    requestOverlayPermission();
                    return true;
                }
            }
            if (!ensureWriteSettings()) {
                return true;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        handlePermissionResult(this, requestCode, permissions, grantResults);
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Log.d("Focus debug", "Focus changed !");
        // On losing focus it broadcasts ACTION_CLOSE_SYSTEM_DIALOGS, which asks open system
        // dialogs such as the notification shade to close.
        if (!hasFocus) {
            Log.d("Focus debug", "Lost focus !");
            Intent closeDialog = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            sendBroadcast(closeDialog);
        }
    }



    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is only logged here. super.onKeyDown handles it as usual, and onBackPressed
        // above decides what Back does.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Log.d("", "dsafsd");
        }
        return (super.onKeyDown(keyCode, event));
    }


}
