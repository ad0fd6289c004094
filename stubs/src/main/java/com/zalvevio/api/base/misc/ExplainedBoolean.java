// Stand-in for the absent workbench host.
package com.zalvevio.api.base.misc;

/** A truth value with the reason when it is false. */
public final class ExplainedBoolean {
    public static final ExplainedBoolean TRUE = new ExplainedBoolean(true, null);

    private final boolean value;
    private final String reason;

    public ExplainedBoolean(boolean value, String reason) {
        this.value = value;
        this.reason = reason;
    }

    public static ExplainedBoolean falseWithReason(String reason) {
        return new ExplainedBoolean(false, reason);
    }

    public boolean getValue() {
        return value;
    }

    public String getReason() {
        return reason;
    }

    @Override
    public String toString() {
        return value ? "true" : "false: " + reason;
    }
}
