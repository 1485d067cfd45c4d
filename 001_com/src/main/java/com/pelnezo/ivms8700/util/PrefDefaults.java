package com.pelnezo.ivms8700.util;

/**
 * Defaults of the settings kept through PrefUtils.
 */
public class PrefDefaults {
    /** The gesture track is drawn while the pattern is entered. */
    public static final boolean PATTERN_VISIBLE_DEFAULT = true;
}
