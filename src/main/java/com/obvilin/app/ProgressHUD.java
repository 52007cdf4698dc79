/*
 * A dialog with an animated spinner and an optional message, used as a blocking wait indicator.
 * show() looks up the "ProgressHUD" style by name, sets the progress_hud layout, and hides the
 * message when it is null or empty. It then applies the cancel settings, centres and dims the
 * window, shows it and returns it for the caller to cancel later. onWindowFocusChanged starts the
 * spinner, which needs spinnerImageView's background to be an AnimationDrawable. setMessage can
 * change the text afterwards.
 */
package com.obvilin.app;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

public class ProgressHUD extends Dialog {


    public ProgressHUD(Context context) {
        super(context);
        }

    public ProgressHUD(Context context, int theme) {
        super(context, theme);
        }

    /**
     * Runs whenever the dialog window gains or loses focus, starting the spinner each time; the
     * event is not passed on to Dialog's own handler.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
            ImageView imageView = (ImageView) findViewById(R.id.spinnerImageView);
            AnimationDrawable spinner = (AnimationDrawable) imageView.getBackground();
            spinner.start();
            }
    
    /**
     * Null or empty input changes nothing. Non-empty text also makes the message visible, even
     * when show() had hidden it.
     */
    public void setMessage(CharSequence message) {
        if (message != null && message.length() > 0) {
            findViewById(R.id.message).setVisibility(View.VISIBLE);
            TextView txt = (TextView) findViewById(R.id.message);
            txt.setText(message);
            txt.invalidate();
            }
        }
    
    public static ProgressHUD show(Context context, CharSequence message, boolean indeterminate, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        // getIdentifier returns 0 when no style has that name; with theme 0 the dialog falls back
        // to the context's default dialog theme.
        ProgressHUD dialog = new ProgressHUD(context, context.getResources().getIdentifier("ProgressHUD", "style",context.getPackageName()));
        dialog.setTitle("");
        dialog.setContentView(R.layout.progress_hud);
        if (message == null || message.length() == 0) {
                dialog.findViewById(R.id.message).setVisibility(View.GONE);
     
        } else {
            TextView txt = (TextView) dialog.findViewById(R.id.message);
            txt.setText(message);
            }
        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(cancelListener);
        // The gravity is written straight into the window's attribute object; the setAttributes
        // call below applies it together with the dim amount.
        dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // Dims what lies behind the dialog by 20 percent.
        lp.dimAmount = 0.2f;
        dialog.getWindow().setAttributes(lp);

        dialog.show();

        return dialog;
        }
}
