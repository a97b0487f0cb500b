/*
 * until polls done up to 200 times, idling the main looper and sleeping 25 ms each round (about 5
 * s), then idles once more and fails with "timed out" if done is still false.
 */
package com.calnevan.bolid;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/**
 * Runs the main looper until the app's own threads (network requests, delayed setup) have given
 * the result a test waits for.
 */
public class Settle {
	public static void until(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("timed out", done.getAsBoolean());
	}
}
