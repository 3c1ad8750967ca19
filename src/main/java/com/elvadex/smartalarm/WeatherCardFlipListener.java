/*
 * Flips the weather card at a stored list position to its back, a weather info card that is built
 * on the first click and reused afterward. That card is inflated from weather_card, filled by
 * bindWeatherCard for the position, sized to the front card and added to the same parent. Both
 * flip animations then start together, as with the alarm card.
 */
package com.elvadex.smartalarm;

import android.view.View;
import android.widget.RelativeLayout;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorInflater;

class WeatherCardFlipListener implements View.OnClickListener {

    private final int position;
    private final View cardView;
    final MainActivity activity;

    WeatherCardFlipListener(MainActivity activity, View cardView, int position) {
        this.activity = activity;
        this.cardView = cardView;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        View otherCard;
        RelativeLayout holder = (RelativeLayout) cardView.getParent();
        // The lookup by RowWeatherInfo decides between build and reuse, so the bound card must
        // carry that id for later clicks to find it.
        if (holder.findViewById(R.id.RowWeatherInfo) == null) {
            otherCard = activity.bindWeatherCard(MainActivity.inflater.inflate(R.layout.weather_card, null), position);
            // The back card takes the front card's current size, so a 300 by 120 pixel card gets a
            // 300 by 120 back.
            RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(cardView.getWidth(), cardView.getHeight());
            // The back card is pinned to the parent's top edge.
            rp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            holder.addView(otherCard, rp);
        } else otherCard = holder.findViewById(R.id.RowWeatherInfo);
        Animator flipToBackAnimator = AnimatorInflater.loadAnimator(activity.getApplicationContext(), R.anim.card_flip_left_out);
        flipToBackAnimator.setTarget(cardView);
        Animator flipToFrontAnimator = AnimatorInflater.loadAnimator(activity.getApplicationContext(), R.anim.card_flip_left_in);
        flipToFrontAnimator.setTarget(otherCard);
        // Raised before animating so the back card draws over the front one.
        otherCard.bringToFront();
        flipToBackAnimator.start();
        flipToFrontAnimator.start();
    }

}
