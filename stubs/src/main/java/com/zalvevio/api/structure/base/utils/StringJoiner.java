// Stand-in for the absent workbench host.
package com.zalvevio.api.structure.base.utils;

// Joins the parts appended to it with a separator.
public class StringJoiner {
    private final String separator;
    private final StringBuilder sb = new StringBuilder();
    private boolean empty = true;

    public StringJoiner(String separator) {
        this.separator = separator;
    }

    public StringJoiner append(String part) {
        if (!empty) {
            sb.append(separator);
        }
        sb.append(part);
        empty = false;
        return this;
    }

    @Override
    public String toString() {
        return sb.toString();
    }
}
