/*
 * Supplies the persistence structures chosen in a save wizard: the objects selected in a
 * multi-select step when saving in place, or the save folder step's current structures when saving
 * in a new location.
 */
package com.zalvevio.progene.workflow.execution;

import com.zalvevio.api.base.math.misc.Source;
import com.zalvevio.api.base.persistence.model.PersistenceStructure;
import com.zalvevio.api.free.algorithm.wizard.AlgoSaveWizardStepModel;
import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.gui.components.MultiSelectStep;

final class WorkbenchPersistenceStructureCallback implements Source<PersistenceStructure[]> {

    /**
     * Shared empty array returned when there is no save step model, so callers get an empty array
     * rather than null.
     */
    private static final PersistenceStructure[] NONE = new PersistenceStructure[0];
    private final MultiSelectStep multiSelectStep;
    private final AlgoSaveWizardStepModel saveStepModel;

    WorkbenchPersistenceStructureCallback(MultiSelectStep multiSelectStep, AlgoSaveWizardStepModel saveStepModel) {
      this.multiSelectStep = multiSelectStep;
      this.saveStepModel = saveStepModel;
    }

    @Override
    public PersistenceStructure[] get() {
      if (saveStepModel == null) {
        return NONE;
      }
      // Saving in place copies each selected object into a new array of the same length and order;
      // e.g. two selected objects give a two-element array.
      if (!saveStepModel.saveInNewLocation()) {
        ClcObject[] selectedObjects = multiSelectStep.getSelectedObjects();
        PersistenceStructure[] ps = new PersistenceStructure[selectedObjects.length];
        for (int i = 0; i < selectedObjects.length; i++) {
          ps[i] = selectedObjects[i];
        }
        return ps;
      } else {
        return saveStepModel.getSaveInFolderStep().getCurrentPersistenceStructures();
      }
    }
  }
