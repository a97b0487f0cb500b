/*
 * Stand-in for the Crashlytics crash-reporting kit, which no registry here serves.
 * It reports nothing; it only lets StartActivity hand a kit to Fabric.with.
 */
package com.crashlytics.android;

public class Crashlytics {
}
