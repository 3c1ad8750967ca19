package com.raltaria.core;

import android.view.animation.AnimationUtils;

import java.util.ArrayList;

/**
 * An animation that runs for a fixed duration, after an optional start delay, on the thread that
 * queues it. Every animation of a thread is driven by that thread's AnimationFrameHandler.
 */
public class Animation {

	/** Running animations of this thread. */
	static final ThreadLocal<ArrayList<Animation>> activeAnimations = new AnimationList();
	/** Queued animations that the handler has not looked at yet. */
	static final ThreadLocal<ArrayList<Animation>> pendingAnimations = new AnimationList();
	/** Animations waiting out their start delay. */
	static final ThreadLocal<ArrayList<Animation>> delayedAnimations = new AnimationList();
	/** Scratch list of the handler: delayed animations whose delay has passed. */
	static final ThreadLocal<ArrayList<Animation>> readyAnimations = new AnimationList();
	/** Scratch list of the handler: running animations to be ended after a frame. */
	static final ThreadLocal<ArrayList<Animation>> endingAnimations = new AnimationList();

	/**
	 * One handler per thread, made on that thread's first queue(), so each thread's animations run
	 * on its own Looper.
	 */
	private static final ThreadLocal<AnimationFrameHandler> handler = new ThreadLocal<AnimationFrameHandler>() {
		@Override
		protected AnimationFrameHandler initialValue() {
			return new AnimationFrameHandler();
		}
	};

	/** Milliseconds between two frames. */
	static long frameDelay = 10;

	final long duration;
	final long startDelay;
	/** Set by the handler when it takes this animation off the delayed list to start it. */
	boolean removed;
	private long startTime;
	/**
	 * -1 means the delay has not started; the first frame after queue() sets it.
	 */
	private long delayStartTime = -1;

	public Animation(long duration, long startDelay) {
		this.duration = duration;
		this.startDelay = startDelay;
	}

	/**
	 * Puts this animation on the pending list and asks this thread's handler, which needs a
	 * Looper, to start it. A queued-again animation waits its whole delay again.
	 */
	public void queue() {
		delayStartTime = -1;
		pendingAnimations.get().add(this);
		// Message 0 is the only one this class sends to the handler.
		handler.get().sendEmptyMessage(0);
	}

	/** Makes this animation run from now. */
	void start() {
		// isFinished compares frame times against this, so frames must use the AnimationUtils
		// clock too.
		startTime = AnimationUtils.currentAnimationTimeMillis();
		activeAnimations.get().add(this);
	}

	/**
	 * One frame of a delayed animation: the first frame starts its delay; true once the delay has
	 * passed.
	 */
	static boolean doAnimationFrame(Animation anim, long frameTime) {
		// Even with startDelay 0, the first frame only starts the delay and never returns true.
		if (anim.delayStartTime < 0) {
			anim.delayStartTime = frameTime;
			return false;
		}
		// E.g. startDelay 300 with the delay started at 1000: a frame at 1290 gives false, a frame
		// at 1300 gives true.
		return frameTime - anim.delayStartTime >= anim.startDelay;
	}

	/** Whether this running animation has reached its duration at this frame. */
	boolean isFinished(long frameTime) {
		// Duration 0 finishes at the first frame at or after the start.
		return frameTime - startTime >= duration;
	}

	/** Ends the animation: it leaves every list of its thread. */
	static void notifyEnd(Animation anim) {
		// The ready and ending scratch lists are not touched; the handler empties those itself.
		activeAnimations.get().remove(anim);
		pendingAnimations.get().remove(anim);
		delayedAnimations.get().remove(anim);
	}

	/**
	 * Each thread gets its own empty list on its first get().
	 */
	private static class AnimationList extends ThreadLocal<ArrayList<Animation>> {
		@Override
		protected ArrayList<Animation> initialValue() {
			return new ArrayList<Animation>();
		}
	}
}
