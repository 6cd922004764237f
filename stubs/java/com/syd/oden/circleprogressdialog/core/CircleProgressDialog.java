// Stand-in for CircleProgressDialog: a dialog showing a progress spinner and a text.
package com.syd.oden.circleprogressdialog.core;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Shows a platform ProgressBar above the text in a title-less dialog, in place of the library's
 * own animated circle. Settings made after showDialog do not reach the open dialog.
 */
public class CircleProgressDialog {
    private final Context context;
    private Dialog dialog;
    private boolean cancelable = true;
    private String text = "";
    private int textColor = Color.WHITE;

    public CircleProgressDialog(Context context) {
        this.context = context;
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public void showDialog() {
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        box.setPadding(40, 40, 40, 40);
        box.setBackgroundColor(0xCC000000);
        box.addView(new ProgressBar(context));
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setTextColor(textColor);
        box.addView(tv);
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(box);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(cancelable);
        dialog.show();
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void dismiss() {
        if (dialog != null) dialog.dismiss();
    }
}
