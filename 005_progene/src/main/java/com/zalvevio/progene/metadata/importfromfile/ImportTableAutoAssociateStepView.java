/*
 * Swing view for the auto-associate step of a table import. It adds a "Location of data" group
 * holding a multi-select persistence browser, then lets the superclass build the rest of the step.
 * Each selection made in the browser goes straight to the model's setInputObjects. In turn,
 * updateUI pushes the model's current objects back into the browser, so model and browser share
 * one selection. The browser accepts only ClcObject instances that are not folders.
 */
package com.zalvevio.progene.metadata.importfromfile;

import com.zalvevio.api.base.persistence.model.PersistenceStructure;
import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.datatypes.project.FolderObject;
import com.zalvevio.api.free.gui.components.MultiSelectClassRestrictor;
import com.zalvevio.api.free.gui.components.MultiSelectRestrictor;
import com.zalvevio.api.free.gui.components.PersistenceMultiStructureBrowser;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.progene.metadata.associate.AutoAssociateStepView;

import java.awt.BorderLayout;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A view for the step of auto-associating rows to data elements
 */
public class ImportTableAutoAssociateStepView extends AutoAssociateStepView {
    private final ImportTableAutoAssociateStepModel tableStepModel;
    private PersistenceMultiStructureBrowser persistenceBrowser;

    /**
     * Creates the view
     *
     * @param tableStepModel The model for this step
     */
    public ImportTableAutoAssociateStepView(ImportTableAutoAssociateStepModel tableStepModel) {
        super(tableStepModel);
        this.tableStepModel = tableStepModel;
    }

    @Override
    protected void initContents() {

        // Horizontal gap of 3 between the label and the browser, with no vertical gap.
        JPanel dataLocationPanel = new JPanel(new BorderLayout(3,0));
        dataLocationPanel.add(new JLabel("Location of data"), BorderLayout.WEST);
        WorkbenchManager wbManager = WorkbenchManager.getSharedInstance();
        // The field must be set here, because updateUI uses it afterwards to show the model's
        // selection.
        persistenceBrowser = new InputObjectsBrowser(wbManager, (selectedObjects) -> tableStepModel.setInputObjects(selectedObjects));
        dataLocationPanel.add(persistenceBrowser, BorderLayout.CENTER);
        dataLocationPanel.add(new JLabel("Associations from data elements can be added later."), BorderLayout.SOUTH);

        contents.addComponentGroup("Add associations (optional)", dataLocationPanel, 2);

        super.initContents();
    }

    @Override
    public void updateUI() {
        super.updateUI();
        List<? extends ClcObject> inputObjects = tableStepModel.getInputObjects();
        // Converts the list to the array form the browser expects; the model's empty default gives
        // an empty selection.
        ClcObject[] inputObjectsArray = inputObjects.toArray(new ClcObject[inputObjects.size()]);
        persistenceBrowser.setSelectedObjects(inputObjectsArray);
    }

    /**
     * Browser that reports every selection change to the supplied consumer, which here is the
     * model.
     */
    private static class InputObjectsBrowser extends PersistenceMultiStructureBrowser {
        private static final long serialVersionUID = 1L;

        /**
         * Marked transient, so the restrictor is left out when the browser is serialized.
         */
        private transient final MultiSelectClassRestrictor restrictor = new InputObjectsRestrictor();
        private final Consumer<List<ClcObject>> objectSelectionConsumer;

        public InputObjectsBrowser(WorkbenchManager manager, Consumer<List<ClcObject>> objectSelectionConsumer) {
            super(manager);
            this.objectSelectionConsumer = objectSelectionConsumer;
        }

        protected MultiSelectRestrictor getMultiSelector() {
            return restrictor;
        }

        /**
         * Ignores the structures argument and sends the browser's whole current selection, wrapped
         * in a fixed-size list backed by the array.
         */
        public void objectsSelected(PersistenceStructure[] structures) {
            List<ClcObject> selectedObjects = Arrays.asList(getSelectedObjects());
            objectSelectionConsumer.accept(selectedObjects);
        }
    }

    private static class InputObjectsRestrictor extends MultiSelectClassRestrictor {
        public InputObjectsRestrictor() {
            super(new Class[]{ClcObject.class}, "Select data elements (not folders)");
        }

        @Override
        public boolean canAddObject(ClcObject[] currentSelectedObjects, ClcObject candidateObject) {
            // Rejects only folders and ignores what is already selected, so any other object can
            // be added.
            return !(candidateObject instanceof FolderObject);
        }
    }
}
