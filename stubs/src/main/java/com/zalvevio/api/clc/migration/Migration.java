// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.migration;

import com.zalvevio.api.base.math.misc.DoubleString;
import com.zalvevio.api.base.math.misc.Target;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Migrates objects of type T from one version to the next; records history lines (text, detail). */
public abstract class Migration<T> {
    private final double from;
    private final double to;
    private final List<DoubleString> history = new ArrayList<>();

    protected Migration(double from, double to) {
        this.from = from;
        this.to = to;
    }

    public double from() {
        return from;
    }

    public double to() {
        return to;
    }

    /** Runs the migration on the object; true if it changed (or would change) something. */
    public boolean migrate(T object, Target<String> messages, Target<String> errors, MigrationAdditionApplicationHolder additionals) {
        history.clear();
        return doMigrate(object, messages, errors, additionals);
    }

    protected abstract boolean doMigrate(T object, Target<String> messages, Target<String> errors, MigrationAdditionApplicationHolder additionals);

    protected void addHistory(String text, String detail) {
        history.add(DoubleString.with(text, detail));
    }

    public List<DoubleString> getHistory() {
        return Collections.unmodifiableList(history);
    }
}
