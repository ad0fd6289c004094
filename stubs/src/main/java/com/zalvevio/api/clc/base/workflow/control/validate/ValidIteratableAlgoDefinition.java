// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.base.workflow.control.validate;

public class ValidIteratableAlgoDefinition {
    private final String algoClassKey;
    private final java.util.Set<String> channelClassKeys;
    private final boolean onlySimpleIterate;

    private ValidIteratableAlgoDefinition(String algoClassKey, java.util.Set<String> channelClassKeys,
                                          boolean onlySimpleIterate) {
        this.algoClassKey = algoClassKey;
        this.channelClassKeys = channelClassKeys;
        this.onlySimpleIterate = onlySimpleIterate;
    }

    public static Builder begin() {
        return new Builder();
    }

    /** Valid only with the simple (per object) iteration. */
    public boolean isOnlySimpleIterate() {
        return onlySimpleIterate;
    }

    public String getAlgoClassKey() {
        return algoClassKey;
    }

    // All channels count when none was named.
    public boolean isChannelIncluded(String channelClassKey) {
        return channelClassKeys.isEmpty() || channelClassKeys.contains(channelClassKey);
    }

    public static class Builder {
        private String algoClassKey;
        private final java.util.Set<String> channelClassKeys = new java.util.LinkedHashSet<>();
        private boolean onlySimpleIterate;

        public Builder onlySimpleIterate() {
            this.onlySimpleIterate = true;
            return this;
        }

        public Builder algoClassKey(String algoClassKey) {
            this.algoClassKey = algoClassKey;
            return this;
        }

        public Builder onlyChannelClassKey(String channelClassKey) {
            channelClassKeys.add(channelClassKey);
            return this;
        }

        public ValidIteratableAlgoDefinition finish() {
            return new ValidIteratableAlgoDefinition(algoClassKey, new java.util.LinkedHashSet<>(channelClassKeys), onlySimpleIterate);
        }
    }
}
