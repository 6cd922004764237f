/*
 * Builds a rating dialog from values given through chained setters and can show it only after a
 * persisted number of calls. On Ok it sends the whole-star rating to one of two listeners, split
 * by upperBound.
 */
package com.lanvilix.rmacreation.musicplayer.MyRateDialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.lanvilix.rmacreation.musicplayer.R;
import com.lanvilix.rmacreation.musicplayer.utils.PreferencesUtility;

/**
 * Five-star rating dialog. A rating under the upper bound goes to the NegativeReviewListener,
 * any other to the ReviewListener. "Later" marks the rate question as asked later.
 */
public class FiveStarsDialog implements DialogInterface.OnClickListener {

    private static final String PREFS = "five_stars_dialog";
    private static final String OPEN_COUNT = "open_count";
    private final Context context;
    private String title, rateText;
    private boolean forceMode;
    /**
     * -1 means no tint is applied; an upperBound of 4 sends 1 to 3 stars to the negative listener
     * and 4 or 5 to the review listener.
     */
    private int starColor = -1, upperBound = 4;
    private NegativeReviewListener negativeReviewListener;
    private ReviewListener reviewListener;
    private RatingBar ratingBar;

    public FiveStarsDialog(Context context, String supportEmail) {
        this.context = context;
    }

    public FiveStarsDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public FiveStarsDialog setRateText(String rateText) {
        this.rateText = rateText;
        return this;
    }

    public FiveStarsDialog setForceMode(boolean forceMode) {
        this.forceMode = forceMode;
        return this;
    }

    public FiveStarsDialog setStarColor(int color) {
        starColor = color;
        return this;
    }

    public FiveStarsDialog setUpperBound(int bound) {
        upperBound = bound;
        return this;
    }

    public FiveStarsDialog setNegativeReviewListener(NegativeReviewListener listener) {
        negativeReviewListener = listener;
        return this;
    }

    public FiveStarsDialog setReviewListener(ReviewListener listener) {
        reviewListener = listener;
        return this;
    }

    /** Counts this call as an open and shows the dialog once the count reaches numberOfAccess. */
    public void showAfter(int numberOfAccess) {
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // The count persists across launches and keeps growing: with numberOfAccess 3, the first
        // two calls show nothing, and the third and every later call shows the dialog.
        int count = sp.getInt(OPEN_COUNT, 0) + 1;
        sp.edit().putInt(OPEN_COUNT, count).apply();
        if (count >= numberOfAccess) show();
    }

    public void show() {
        View v = LayoutInflater.from(context).inflate(R.layout.dialog_five_stars, null);
        ((TextView) v.findViewById(R.id.rate_text)).setText(rateText);
        ratingBar = (RatingBar) v.findViewById(R.id.rating_bar);
        // Progress tinting needs API 21, so older devices keep the default star color.
        if (starColor != -1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            ratingBar.setProgressTintList(ColorStateList.valueOf(starColor));
        // Force mode makes the dialog impossible to dismiss with back or an outside tap, which
        // leaves only the buttons.
        new AlertDialog.Builder(context).setTitle(title).setView(v).setCancelable(!forceMode)
                .setPositiveButton("Ok", this).setNegativeButton("Later", this).show();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_NEGATIVE) {
            PreferencesUtility.getInstance(context).setaskLaterCalledValue(true);
            return;
        }
        // Truncates half stars, so 3.5 becomes 3; relies on show() having set ratingBar.
        int stars = (int) ratingBar.getRating();
        if (stars < upperBound) {
            if (negativeReviewListener != null) negativeReviewListener.onNegativeReview(stars);
        } else if (reviewListener != null) {
            reviewListener.onReview(stars);
        }
    }
}
