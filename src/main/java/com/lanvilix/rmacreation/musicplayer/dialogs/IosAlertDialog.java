/*
 * Builds a two-button alert from dialog_ios_alert: the setters fill title, message and buttons and
 * return the same object for chaining, and show displays it. The setters only change views, so
 * they run before show.
 */
package com.lanvilix.rmacreation.musicplayer.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lanvilix.rmacreation.musicplayer.R;

/** A small two-button alert; either button closes it, then runs its listener (if any). */
public class IosAlertDialog {

    private final Dialog dialog;
    private final TextView title, msg;
    private final Button left, right;

    public IosAlertDialog(Context context) {
        // Inflating against a throwaway FrameLayout without attaching creates the root's layout
        // params from the layout file, which setContentView then uses.
        View v = LayoutInflater.from(context).inflate(R.layout.dialog_ios_alert, new FrameLayout(context), false);
        title = (TextView) v.findViewById(R.id.ios_title);
        msg = (TextView) v.findViewById(R.id.ios_msg);
        left = (Button) v.findViewById(R.id.bt_left);
        right = (Button) v.findViewById(R.id.bt_right);
        dialog = new Dialog(context);
        // Must come before setContentView, because window features cannot be requested once
        // content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(v, v.getLayoutParams()); // keeps the layout's width
    }

    public IosAlertDialog setTitle(String text) {
        title.setText(text);
        return this;
    }

    public IosAlertDialog setMsg(String text) {
        msg.setText(text);
        return this;
    }

    public IosAlertDialog setLeftButton(String text, View.OnClickListener listener) {
        bind(left, text, listener);
        return this;
    }

    public IosAlertDialog setRightButton(String text, View.OnClickListener listener) {
        bind(right, text, listener);
        return this;
    }

    private void bind(Button button, String text, final View.OnClickListener listener) {
        button.setText(text);
        // A button is made visible once configured, so one never set keeps the visibility the
        // layout gives it.
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first lets the listener open another dialog without this one staying
                // on screen.
                dialog.dismiss();
                if (listener != null) listener.onClick(v);
            }
        });
    }

    public void show() {
        dialog.show();
    }
}
