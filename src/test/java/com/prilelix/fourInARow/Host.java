package com.prilelix.fourInARow;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Hosts the game for the tests as the start does: the activity built by Robolectric, its main looper run. */
public abstract class Host {
	protected ActivityController<fourInARow> controller;
	protected fourInARow game;

	protected fourInARow launch() {
		controller = Robolectric.buildActivity(fourInARow.class).create().start().resume().visible();
		game = controller.get();
		idle();
		return game;
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds, for at most the given milliseconds. */
	protected static boolean waitFor(long millis, BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			idle();
			if (condition.getAsBoolean()) return true;
			Thread.sleep(20);
		}
		idle();
		return condition.getAsBoolean();
	}

	@After
	public void close() {
		if (controller != null && !controller.get().isDestroyed()) controller.pause().stop().destroy();
	}
}
