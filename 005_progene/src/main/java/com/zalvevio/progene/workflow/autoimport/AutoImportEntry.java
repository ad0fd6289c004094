/*
 * Wraps an action and an algorithm as an auto-importer for workflow input filtering. Import types,
 * the files key, the exclude keys and the all-types flag are all read by casting the algorithm to
 * ImportAlgo, so an algorithm of another kind makes those calls throw ClassCastException. Identity
 * comes from the algorithm's class key and the display name from the action.
 */
package com.zalvevio.progene.workflow.autoimport;

import com.zalvevio.api.base.algorithm.Algo;
import com.zalvevio.api.clc.base.algo.ImportAlgo;
import com.zalvevio.api.clc.base.workflow.control.input.AutoImportFiltering;
import com.zalvevio.api.free.actions.framework.ClcAction;
import com.zalvevio.api.free.datatypes.ClcObject;

import java.util.Collection;

public class AutoImportEntry implements AutoImportFiltering.AutoImporter {

    /**
     * May be null, in which case getName yields an empty string, and so does toString.
     */
    private final ClcAction action;
    private final Algo algo;
    
    public AutoImportEntry(ClcAction action, Algo algo) {
        this.action = action;
        this.algo = algo;
    }

    public Algo getAlgo() {
        return algo;
    }

    @Override
    public Collection<? extends Class<? extends ClcObject>> getImportTypes() {
        return ((ImportAlgo) algo).getImportTypes();
    }

    @Override
    public String getFilesKey() {
        return ((ImportAlgo) algo).getFilesKey();
    }

    @Override
    public Collection<? extends String> getAutoImportExcludeKeys() {
        return ((ImportAlgo) algo).getAutoImportExcludeKeys();
    }

    public ClcAction getAction() {
        return action;
    }
    
    @Override
    public String getCommandId() {
        return algo.getClassKey();
    }

    @Override
    public boolean canImportAllTypes() {
        return ((ImportAlgo) algo).canImportAllTypes();
    }
    
    @Override
    public String getName() {
        return (action == null) ? "" : action.getName();
    }

    @Override
    public int hashCode() {
        // Hash and equality both use only the command id, so two entries with different actions
        // but the same algorithm class key are equal.
        return getCommandId().hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        // An exact class check, so an instance of a subclass is never equal to a plain
        // AutoImportEntry.
        if (obj == null || obj.getClass() != this.getClass()) {
            return false;
        }
        final AutoImportEntry other = (AutoImportEntry) obj;
        final String thisAlgoCommand = this.getCommandId();
        final String thatAlgoCommand = other.getCommandId();
        return thisAlgoCommand.equals(thatAlgoCommand);
    }

    @Override
    public String toString() {
        return getName();
    }

}
