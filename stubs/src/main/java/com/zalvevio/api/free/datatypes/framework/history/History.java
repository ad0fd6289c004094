// Stand-in for the absent workbench host.
package com.zalvevio.api.free.datatypes.framework.history;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

// The list of history entries of one object.
public class History implements java.io.Serializable {
    private final List<HistoryEntry> entries = new ArrayList<>();
    private HistoryEntry constructEntry;

    public void addEntry(HistoryEntry entry) {
        entries.add(entry);
    }

    public List<HistoryEntry> getEntries() {
        return Collections.unmodifiableList(entries);
    }

    public void clear() {
        entries.clear();
        constructEntry = null;
    }

    public HistoryEntry getConstructEntry() {
        return constructEntry;
    }

    public void setConstructEntry(HistoryEntry entry) {
        this.constructEntry = entry;
    }

    public Date getLastModified() {
        return entries.isEmpty() ? null : entries.get(entries.size() - 1).getDate();
    }

    public String getLastModifiedBy() {
        return entries.isEmpty() ? null : entries.get(entries.size() - 1).getUser();
    }
}
