package com.zalvevio.progene.base.algo.report;

/**
 * Keys of retyped reports. A report given another type by Modify Report Type is keyed
 * "retyped:" + its own type key + "->" + the type it now stands for (the forward-to key).
 */
public final class ReportRetypingTools {

    private static final String PREFIX = "retyped:";
    private static final String ARROW = "->";

    private ReportRetypingTools() {
    }

    /** The key of a report of type {@code ownKey} given the type {@code forwardToKey}. */
    public static String createRetypedKey(String ownKey, String forwardToKey) {
        return PREFIX + ownKey + ARROW + forwardToKey;
    }

    public static boolean isKeyForRetyped(String key) {
        return key != null && key.startsWith(PREFIX) && key.indexOf(ARROW, PREFIX.length()) >= 0;
    }

    /**
     * @throws IllegalArgumentException if the key is not a retyped key
     */
    public static ParsedRetypedKey parseRetyped(String key) {
        if (!isKeyForRetyped(key)) {
            throw new IllegalArgumentException("Not a key for a retyped report: " + key);
        }
        int arrow = key.lastIndexOf(ARROW);
        return new ParsedRetypedKey(key.substring(arrow + ARROW.length()));
    }

    public static final class ParsedRetypedKey {
        private final String forwardToKey;

        private ParsedRetypedKey(String forwardToKey) {
            this.forwardToKey = forwardToKey;
        }

        public String getForwardToKey() {
            return forwardToKey;
        }
    }
}
