/*
 * Flips an alarm card to reveal the info card that sits in the same parent layout. On each click
 * it loads two flip animations. It aims the outgoing one at the card it was built with and the
 * incoming one at the sibling with id RowAlarmInfo, then raises that sibling and starts both
 * animations together.
 */
package com.elvadex.smartalarm;

import android.view.View;
import android.widget.RelativeLayout;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorInflater;

class AlarmCardFlipListener implements View.OnClickListener {

    private final View cardView;
    final MainActivity activity;

    AlarmCardFlipListener(MainActivity activity, View cardView) {
        this.activity = activity;
        this.cardView = cardView;
    }

    @Override
    public void onClick(View v) {
        View otherCard;
        // The parent must be a RelativeLayout or the cast throws. The info card is only looked up
        // here, never created, so it must already be in that parent.
        RelativeLayout holder = (RelativeLayout) cardView.getParent();
        otherCard = holder.findViewById(R.id.RowAlarmInfo);
        Animator flipToBackAnimator = AnimatorInflater.loadAnimator(activity.getApplicationContext(), R.anim.card_flip_right_out);
        flipToBackAnimator.setTarget(cardView);
        Animator flipToFrontAnimator = AnimatorInflater.loadAnimator(activity.getApplicationContext(), R.anim.card_flip_right_in);
        flipToFrontAnimator.setTarget(otherCard);
        // Raised before the animations start so the incoming card draws over the outgoing one.
        otherCard.bringToFront();
        flipToBackAnimator.start();
        flipToFrontAnimator.start();
    }

}
