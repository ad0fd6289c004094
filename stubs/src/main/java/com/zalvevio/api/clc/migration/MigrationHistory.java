// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.migration;

import com.zalvevio.api.base.math.misc.DoubleString;
import com.zalvevio.api.base.util.Named;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/** What migration did to one element: from and to version, and history lines. */
public class MigrationHistory {
    private final Named element;
    private final double from;
    private final double to;
    private final Set<DoubleString> entries = new LinkedHashSet<>();

    public MigrationHistory(Named element, double from, double to) {
        this.element = element;
        this.from = from;
        this.to = to;
    }

    public Named getElement() {
        return element;
    }

    public double getFrom() {
        return from;
    }

    public double getTo() {
        return to;
    }

    public void addEntries(Set<DoubleString> newEntries) {
        entries.addAll(newEntries);
    }

    public Set<DoubleString> getEntries() {
        return Collections.unmodifiableSet(entries);
    }
}
