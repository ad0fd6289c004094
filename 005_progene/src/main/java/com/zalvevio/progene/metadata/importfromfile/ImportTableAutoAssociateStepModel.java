/*
 * Model for a wizard step that matches the rows of one importable table against a list of selected
 * data objects. The list starts as a shared empty default and is replaced only through
 * setInputObjects, which refreshes row associations and then notifies listeners. Key sources and
 * input snapshots are both built from the table that the table source holds at the time of the
 * call. A snapshot therefore counts as unchanged only if the table is the same as well as the
 * objects and matching scheme that the superclass compares.
 */
package com.zalvevio.progene.metadata.importfromfile;

import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepModel;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepView;
import com.zalvevio.base.algo.metadata.AutoAssociateMatchingDeterminer;
import com.zalvevio.base.algo.metadata.MatchingScheme;
import com.zalvevio.progene.base.metadata.importsource.ImportableTable;
import com.zalvevio.progene.base.metadata.importsource.ImportableTableAsKeySource;
import com.zalvevio.progene.metadata.associate.AutoAssociateStepModel;
import com.zalvevio.progene.metadata.importsource.ImportableTableSource;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * The model for the step of auto-associating rows to data
 */
public class ImportTableAutoAssociateStepModel extends AutoAssociateStepModel {
    /**
     * One immutable empty list, used both as the initial value and as the value after a factory
     * reset; callers replace it rather than change it.
     */
    private final static List<ClcObject> INPUT_OBJECTS_DEFAULT = Collections.emptyList();

    private final ImportableTableSource tableSource;
    private List<ClcObject> inputObjects = INPUT_OBJECTS_DEFAULT;

    /**
     * Creates the model
     *
     * @param tableSource The source of import data
     * @param nextStep The next step in the wizard after auto-associate
     */
    public ImportTableAutoAssociateStepModel(ImportableTableSource tableSource, ClcWizardStepModel nextStep) {
        super(nextStep);
        this.tableSource = tableSource;
    }

    @Override
    protected ClcWizardStepView createView() {
        return new ImportTableAutoAssociateStepView(this);
    }

    @Override
    public boolean isCommitable() {
        // This screen does not have anything that prevents continuing to the next step
        boolean superCommitable = super.isCommitable();
        if ( !superCommitable ) {
            return false;
        }
        else {
            return true;
        }
    }

    @Override
    public void restoreToFactory() {
        // Clears the selection first, so the superclass reset runs with the empty default list in
        // place.
        inputObjects = INPUT_OBJECTS_DEFAULT;
        super.restoreToFactory();
    }

    @Override
    public List<? extends ClcObject> getInputObjects() {
        return inputObjects;
    }

    /**
     * Sets the (optional) selected objects
     *
     * @param inputObjects The selected objects
     */
    public void setInputObjects(List<ClcObject> inputObjects) {
        // Compares list contents, so passing a list equal to the current one leaves the model as
        // it is and fires no change event.
        if ( !this.inputObjects.equals(inputObjects) ) {
            this.inputObjects = inputObjects;
            // Associations are brought up to date before the change event fires, so listeners see
            // the state for the new list.
            ensureRowAssociationsUpToDate();
            fireModelChanged();
        }
    }

    @Override
    protected Collection<? extends AutoAssociateMatchingDeterminer.KeySource> createKeySources() {
        // Exactly one key source per call, wrapping the table the source holds right now.
        ImportableTable importableTable = tableSource.getImportableTable();
        return Collections.singleton(new ImportableTableAsKeySource(importableTable));
    }

    @Override
    protected ImportInputSnapshot createInputSnapshot() {
        // Copies the current list so that later changes to the selection cannot alter this
        // snapshot.
        List<? extends ClcObject> inputObjects = new ArrayList<>(getInputObjects());
        MatchingScheme matchingScheme = getMatchingScheme();
        ImportableTable importableTable = tableSource.getImportableTable();
        return new ImportInputSnapshot(inputObjects, matchingScheme, importableTable);
    }

    /**
     * Adds the importable table to what the base snapshot records, so that a change of table
     * counts as changed input.
     */
    private class ImportInputSnapshot extends InputSnapshot {
        private final ImportableTable importableTable;

        public ImportInputSnapshot(List<? extends ClcObject> inputObjects, MatchingScheme matchingScheme, ImportableTable importableTable) {
            super(inputObjects, matchingScheme);
            this.importableTable = importableTable;
        }

        @Override
        public boolean sameAs(InputSnapshot that) {
            // Any snapshot of another kind counts as different. Otherwise the tables must match
            // through isSameAs before the superclass comparison is even reached.
            if ( that instanceof ImportInputSnapshot ) {
                ImportInputSnapshot importSnapshot = (ImportInputSnapshot) that;
                if ( !this.importableTable.isSameAs(importSnapshot.importableTable) ) {
                    return false;
                }
            }
            else {
                return false;
            }
            return super.sameAs(that);
        }

    }
}
