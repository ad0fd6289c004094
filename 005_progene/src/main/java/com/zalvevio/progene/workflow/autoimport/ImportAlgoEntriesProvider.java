/*
 * Builds the list of auto-import entries from the registered import algorithm actions, creating a
 * fresh algorithm for each action on every call and sorting the entries by name. A static override
 * list, set through either setter, replaces that lookup entirely until it is cleared.
 */
package com.zalvevio.progene.workflow.autoimport;

import com.zalvevio.api.base.algorithm.Algo;
import com.zalvevio.api.free.algorithm.AlgoAction;
import com.zalvevio.api.free.algorithm.RemoteAlgoAction;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class ImportAlgoEntriesProvider {

    public static List<AutoImportEntry> getImportAlgoEntries() {
        if (ImportAlgoEntriesProvider.overrideImportAlgoEntries != null) {
            // The override is returned as is, neither copied nor sorted.
            return overrideImportAlgoEntries;
        }
        List<AutoImportEntry> result = new ArrayList<>();
        List<AlgoAction> importAlgoActions = RemoteAlgoAction.getImportAlgoActions();
        for (AlgoAction clcAction : importAlgoActions) {
            Algo algo = clcAction.createAlgo();
            AutoImportEntry entry = new AutoImportEntry(clcAction, algo);
            result.add(entry);
        }
        // Sorted by display name, so the order does not depend on the order the actions are found
        // in.
        result.sort(Comparator.comparing(AutoImportEntry::getName));
        return result;
    }
    
    private static List<AutoImportEntry> overrideImportAlgoEntries = null;

    public static void setOverrideImportAlgoEntries(List<AutoImportEntry> overrideImportAlgoEntries) {
        ImportAlgoEntriesProvider.overrideImportAlgoEntries = overrideImportAlgoEntries;
    }
    
    public static void setOverrideImportAlgoEntries(AutoImportEntry ... overrideImportAlgoEntries) {
        // Arrays.asList gives a fixed-size list backed by the given array, so later changes to
        // that array show in the override.
        setOverrideImportAlgoEntries(Arrays.asList(overrideImportAlgoEntries));
    }
    
    public static void clearOverrideImportAlgoEntries() {
        overrideImportAlgoEntries = null;
    }
}
