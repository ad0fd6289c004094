package com.zalvevio.progene;

/**
 * Constants class.
 */
public class Constants {
    /**
     * The group this progene belongs to.
     */
    public final static String PLUGIN_GROUP = "progene";
    /**
     * Alternative group name to PLUGIN_GROUP. None of the classes here refer to it.
     */
    public static final String PLUGIN_GROUP_FREE = "free";
}
