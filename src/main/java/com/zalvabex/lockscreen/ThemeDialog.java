/*
 * Inflates exit_dialog and wires both buttons before show(), so the listeners are in place when it
 * appears. The Activity argument is the one Exit finishes, after the dialog is dismissed.
 */
package com.zalvabex.lockscreen;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.ios.screenlock.R;

/**
 * The exit dialog: it builds and shows itself; Exit finishes the activity, Cancel only closes it.
 */
public class ThemeDialog extends Dialog {

    public ThemeDialog(final Activity activity, int theme) {
        super(activity, theme);
        setContentView(R.layout.exit_dialog);
        findViewById(R.id.exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                activity.finish();
            }
        });
        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        show();
    }
}
