/*
 * Stand-in for the Fabric crash-reporting service, which no registry here serves.
 * with() accepts the kits and starts nothing.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
	/**
	 * Unlike the real Fabric.with, which takes Kit arguments and returns a Fabric, this takes any
	 * objects and returns nothing.
	 */
	public static void with(Context context, Object... kits) {
	}
}
