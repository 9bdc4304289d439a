/*
 * Collects a new passcode. A save with 3 or more characters writes Passcode, then sets SetPasscode
 * to "Yes", returns RESULT_OK and closes; anything shorter shows a toast and keeps the screen
 * open. Leaving with back sets no result, so the caller sees RESULT_CANCELED.
 */
package com.zalvabex.lockscreen;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.ios.screenlock.R;
import com.zalvabex.ads.AppPrefs;

public class SetCPasscodeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_passcode);
        final EditText passcodeInput = (EditText) findViewById(R.id.new_passcode);
        findViewById(R.id.save_passcode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // For example "12" is refused and "123" is saved.
                String passcode = passcodeInput.getText().toString();
                // The settings screen counts a passcode shorter than 3 characters as none.
                if (passcode.length() < 3) {
                    Toast.makeText(SetCPasscodeActivity.this, "Enter at least 3 digits", Toast.LENGTH_LONG).show();
                    return;
                }
                AppPrefs.putString(SetCPasscodeActivity.this, "Passcode", passcode);
                // The lock screen asks for Passcode only when this flag reads exactly "Yes".
                AppPrefs.putString(SetCPasscodeActivity.this, "SetPasscode", "Yes");
                setResult(RESULT_OK, new Intent());
                finish();
            }
        });
    }
}
