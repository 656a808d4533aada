package com.evritix.reader;

/**
 * What the Android build writes for this debug build.
 */
public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("true");
}
