package com.raltaria.core;

import android.os.Handler;
import android.os.Message;
import android.view.animation.AnimationUtils;

import java.util.ArrayList;

/**
 * Drives every Animation on this thread from one message loop: what 0 moves pending animations in
 * before a frame, what 1 runs a frame, and any other what is ignored.
 */
class AnimationFrameHandler extends Handler {
	
	@Override public void handleMessage(Message msg) {
        ArrayList<Animation> animations = Animation.activeAnimations.get();
        ArrayList<Animation> delayedAnims = Animation.delayedAnimations.get();
        // Whether another frame should be scheduled after this one
        boolean noDelayedMsgs;
        switch (msg.what) {
        case 0:
        	ArrayList<Animation> pendingAnims = Animation.pendingAnimations.get();
        	// Only schedule a frame from this message if nothing was already running, so a second
        	// kick does not double the frame rate.
        	noDelayedMsgs = animations.size() <= 0 && delayedAnims.size() <= 0;
        
	        	// See if any of the pending animations need to be started
	        	while (pendingAnims.size() > 0) {
	        		// The list is copied and cleared before the loop because start() may queue
	        		// more pending animations; the outer while picks those up in the next pass.
	        		ArrayList<Animation> pending = (ArrayList<Animation>) pendingAnims.clone();
	        		pendingAnims.clear();
                	int count = pending.size();
                	for (int i = 0; i < count; ++i) {
                	    Animation anim = pending.get(i);
                	    // If the animation has a startDelay, place it on the delayed list
                	    if (anim.startDelay == 0) {
                	        anim.start();
                	    } else {
                	        delayedAnims.add(anim);
                	    }
                	}
	        	}
	        	break;
        case 1:
        	noDelayedMsgs = true;
        	break;
        default:
        	return;
        }

        long frameTime = AnimationUtils.currentAnimationTimeMillis();
        ArrayList<Animation> ready = Animation.readyAnimations.get();
        ArrayList<Animation> ending = Animation.endingAnimations.get();

        // Start the delayed animations whose delay has elapsed
        int numAnims = delayedAnims.size();
        for (int i = 0; i < numAnims; ++i) {
            Animation anim = delayedAnims.get(i);
            if (Animation.doAnimationFrame(anim, frameTime)) {
                ready.add(anim);
            }
        }
        // Started only after the scan over the delayed list, since removing from delayedAnims
        // inside that loop would shift the indices.
        int numReadyAnims = ready.size();
        if (numReadyAnims > 0) {
            for (int i = 0; i < numReadyAnims; ++i) {
                Animation anim = ready.get(i);
                anim.start();
                anim.removed = true;
                delayedAnims.remove(anim);
            }
            ready.clear();
        }

        // Now process all active animations. The return value from isFinished()
        // tells the handler whether it should now be ended
        numAnims = animations.size();
        int i = 0;
        while (i < numAnims) {
            Animation anim = animations.get(i);

            if (anim.isFinished(frameTime)) {
                ending.add(anim);
            }
            // A shrunken list means the current item was removed, so the same index now holds the
            // next animation and it must not be marked ending.
            if (animations.size() == numAnims) {
                ++i;
            } else {
                // An animation might be canceled or ended by client code
                // during the frame, which shrinks the active list. When that
                // happens, the index should not be incremented.
                --numAnims;
                ending.remove(anim);
            }
        }

        if (ending.size() > 0) {
            for (i = 0; i < ending.size(); ++i) {
                Animation.notifyEnd(ending.get(i));
            }
            ending.clear();
        }

        // Schedule next frame
        if (noDelayedMsgs && (!animations.isEmpty() || !delayedAnims.isEmpty())) {
            // The time spent on this frame is taken off the next delay; with a frameDelay of 10
            // and 4 ms of work the next frame is sent after 6 ms, never below 0.
            long jank = AnimationUtils.currentAnimationTimeMillis() - frameTime;
            sendEmptyMessageDelayed(1, Math.max(0L, Animation.frameDelay - jank));
        }
    }
}
