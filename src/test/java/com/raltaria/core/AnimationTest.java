package com.raltaria.core;

import static android.os.Looper.getMainLooper;
import static java.time.Duration.ofMillis;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AnimationTest {
	static boolean active(Animation a) {
		return Animation.activeAnimations.get().contains(a);
	}

	static void idle(long ms) {
		shadowOf(getMainLooper()).idleFor(ofMillis(ms));
	}

	@Test public void queuedAnimationRunsForItsDuration() {
		Animation a = new Animation(100, 0);
		a.queue();
		idle(0);
		assertTrue(active(a));
		idle(90);
		assertTrue(active(a));
		idle(20);
		assertFalse(active(a));
	}

	@Test public void delayedAnimationStartsAfterItsDelay() {
		Animation a = new Animation(100, 50);
		a.queue();
		idle(40);
		assertFalse(active(a));
		idle(20);
		assertTrue(active(a));
		idle(80);
		assertTrue(active(a));
		idle(20);
		assertFalse(active(a));
		assertTrue(Animation.delayedAnimations.get().isEmpty());
		a.queue();
		idle(40);
		assertFalse(active(a));
		idle(120);
	}

	@Test public void animationEndedDuringFrameDoesNotSkipNext() {
		Animation a = new Animation(100, 0) {
			@Override boolean isFinished(long t) {
				Animation.notifyEnd(this);
				return true;
			}
		}, b = new Animation(0, 0);
		a.queue();
		b.queue();
		shadowOf(getMainLooper()).runOneTask();
		assertFalse(active(a));
		assertFalse(active(b));
	}
}
