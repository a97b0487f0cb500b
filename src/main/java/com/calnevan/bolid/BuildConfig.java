package com.calnevan.bolid;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
