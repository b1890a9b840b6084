package com.meldalio.joyn.common.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.meldalio.joyn.R;
import com.meldalio.rcslib.ui.widget.TintManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialog that lets the user rate the app with 1-5 stars. Depending on his
 * rating, the user will be asked to write an e-mail or not.
 */
public final class RatingDialog extends BaseDialog implements
        GestureDetector.OnGestureListener, View.OnTouchListener {

    /**
     * Stars in bind order; a star's index here equals its tag and its rating.
     */
    private List<ImageView> starViews;

    /**
     * The selected rating, ranging from 0 to 4.
     */
    private int rating;

    private GestureDetector gestureDetector;

    private TintManager tintManager;

    protected RatingDialog(Builder builder) {
        super(builder);
        tintManager = new TintManager(builder.context);
    }

    /**
     * Convenience method for binding a star as gesture-sensitive.
     * @param starId the view id of the star
     */
    private void bindStar(int starId) {
        // The star view must exist in dialog_rating, otherwise setOnTouchListener fails on null.
        ImageView image = (ImageView) findViewById(starId);
        image.setOnTouchListener(this);
        // tag the image with an ordinal that represents the rating
        // of the star
        image.setTag(Integer.valueOf(starViews.size()));
        // The tag is read before adding, so it equals this star's index: star 1 gets 0, star 5
        // gets 4.
        starViews.add(image);
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_rating);
        hideDivider();

        // Must exist before the bindStar calls, which use its size as the next tag.
        starViews = new ArrayList<ImageView>(5);

        // bind all stars as gesture-sensitive
        bindStar(R.id.dialog_rating_star_1);
        // The call order fixes each star's rating; reordering these lines changes which star
        // yields which value.
        bindStar(R.id.dialog_rating_star_2);
        bindStar(R.id.dialog_rating_star_3);
        bindStar(R.id.dialog_rating_star_4);
        bindStar(R.id.dialog_rating_star_5);

        // onTouch forwards star touches to this detector, which calls back into this dialog.
        this.gestureDetector = new GestureDetector(getContext(), this);
    }

    @Override
    public final boolean onDown(MotionEvent e) {
        // Only onShowPress and onLongPress act; the other callbacks report the event as not
        // consumed.
        return false;
    }

    @Override
    public final boolean onFling(MotionEvent e1, MotionEvent e2,
            float velocityX, float velocityY) {
        return false;
    }

    @Override
    public final void onLongPress(MotionEvent e) {
        // rating is zero-based, so rating < 3 means tags 0, 1 and 2, that is stars 1 to 3; stars 4
        // and 5 only dismiss.
        if (rating < 3) { // ratings of up to three stars lead to an e-mail
            // Posted on the container with a 50 ms delay, so the action runs after the current
            // touch dispatch returns.
            findViewById(R.id.dialog_rating_stars_container).postDelayed(
                    new SendRatingEmailRunnable(this), 50);
        } else {
            findViewById(R.id.dialog_rating_stars_container).postDelayed(
                    new DismissRunnable(this), 50);
        }
    }

    @Override
    public final boolean onScroll(MotionEvent e1, MotionEvent e2,
            float distanceX, float distanceY) {
        return false;
    }

    @Override
    public final void onShowPress(MotionEvent e) {
        // turn on the stars up to and including the rating
        for (int i = 0; i < starViews.size(); i++) {
            ImageView image = starViews.get(i);
            // rating 2 colours stars 1 to 3 green and stars 4 and 5 grey.
            if (i <= rating) {
                // turn a ready star green
                TintManager.applyColorFilter(image.getDrawable(), getContext().getResources()
                        .getColor(R.color.green070));
            } else {
                // turn a unstarred star grey
                TintManager.applyColorFilter(image.getDrawable(), getContext().getResources()
                        .getColor(R.color.grey));
            }
        }
    }

    @Override
    public final boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        // Only the five stars update the rating; touches on any other view are ignored.
        if (v.getId() == R.id.dialog_rating_star_1
                || v.getId() == R.id.dialog_rating_star_2
                || v.getId() == R.id.dialog_rating_star_3
                || v.getId() == R.id.dialog_rating_star_4
                || v.getId() == R.id.dialog_rating_star_5) {
            // use the numerical value of the image's tag to determine
            // the rating
            rating = (Integer) v.getTag();
            // rating is set before forwarding, so onShowPress and onLongPress see the star that
            // was just touched.
            gestureDetector.onTouchEvent(event);
        }
        // Returns false so the touch is never marked as consumed.
        return false;
    }

    /**
     * Builder for the RatingDialog
     */
    public static class Builder extends BaseDialog.Builder {
        public Builder(Context context) {
            super(context);
        }

        public final Dialog create() {
            // create overwrites title, subtitle and buttonOne, so values set earlier on this
            // builder are replaced.
            title = context.getString(R.string.rating_dialog_title);
            subtitle = new SpannableString(context
                    .getString(R.string.rating_dialog_subtitle));
            buttonOne = context
                    .getString(R.string.rating_dialog_dismiss_btn_label);
            return new RatingDialog(this);
        }

        /**
         * Set a listener for the dialog's buttons
         * 
         * @param listener
         *            - the callback
         * @return this builder for fluent notation
         */
        public final Builder setDismissListener(
                BaseDialog.DialogButtonListener listener) {
            // The listener receives the dismiss button's callback.
            this.listener = listener;
            return this;
        }
    }

}
