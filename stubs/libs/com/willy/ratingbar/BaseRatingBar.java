// Stand-in for SimpleRatingBar (com.willy.ratingbar 1.4.x): a row of five platform star images rated by tap or drag.
package com.willy.ratingbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class BaseRatingBar extends LinearLayout {

    public interface OnRatingChangeListener {
        void onRatingChange(BaseRatingBar ratingBar, float rating);
    }

    private static final int NUM_STARS = 5;

    private float rating;
    private boolean scrollable = true;
    private OnRatingChangeListener listener;

    public BaseRatingBar(Context context) {
        this(context, null);
    }

    public BaseRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        for (int i = 0; i < NUM_STARS; i++) {
            ImageView star = new ImageView(context);
            star.setImageResource(android.R.drawable.star_big_off);
            addView(star, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
    }

    /** Shows the rating in whole stars; the listener hears only changes made by touch. */
    public void setRating(float rating) {
        this.rating = rating;
        for (int i = 0; i < NUM_STARS; i++) {
            ((ImageView) getChildAt(i)).setImageResource(i + 1 <= rating
                    ? android.R.drawable.star_big_on : android.R.drawable.star_big_off);
        }
    }

    /** false stops dragging across the stars; a tap on a star still rates, as in the library. */
    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }

    public void setOnRatingChangeListener(OnRatingChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return true;
            case MotionEvent.ACTION_MOVE:
                if (scrollable) {
                    rateAt(event.getX());
                }
                return true;
            case MotionEvent.ACTION_UP:
                rateAt(event.getX());
                return true;
        }
        return super.onTouchEvent(event);
    }

    // The rating becomes the number of the star under x.
    private void rateAt(float x) {
        float newRating = NUM_STARS;
        for (int i = 0; i < NUM_STARS; i++) {
            if (x < getChildAt(i).getRight()) {
                newRating = i + 1;
                break;
            }
        }
        if (newRating != rating) {
            setRating(newRating);
            if (listener != null) {
                listener.onRatingChange(this, newRating);
            }
        }
    }
}
