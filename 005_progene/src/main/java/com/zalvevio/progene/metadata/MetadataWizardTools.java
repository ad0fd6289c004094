/*
 * Shared wizard helpers: a starting set of GridBag constraints and a way to pick the save
 * destination chosen in a save-in-folder step.
 */
package com.zalvevio.progene.metadata;

import com.zalvevio.api.base.persistence.model.PersistenceContainer;
import com.zalvevio.api.base.persistence.model.PersistenceStructure;
import com.zalvevio.api.free.actions.framework.SaveInFolderStep;

import java.awt.GridBagConstraints;

public class MetadataWizardTools {

  /**
   * Standard constraints for GridBagLayout. Do not forget to adjust weighty as needed
   */
  public static GridBagConstraints newConstraints() {
    // Fills horizontally with weightx 1 at cell (0, 0). Callers move gridy and set weighty
    // themselves.
    GridBagConstraints constraints = new GridBagConstraints();
    constraints.fill = GridBagConstraints.HORIZONTAL;
    constraints.weightx = 1;
    constraints.gridx = 0;
    constraints.gridy = 0;
    return constraints;
  }

  public static PersistenceContainer getDestination(SaveInFolderStep saveInFolderStep) {
    // Only the first selected structure matters. A selected container is used as is, and any other
    // structure resolves to its parent. An empty selection throws IllegalStateException.
    PersistenceStructure[] persistenceStructures = saveInFolderStep.getCurrentPersistenceStructures();
    if (persistenceStructures.length == 0) {
      throw new IllegalStateException("No destination selected");
    }
    PersistenceStructure ps = persistenceStructures[0];
    if (ps instanceof PersistenceContainer) {
      return (PersistenceContainer) ps;
    }
    return ps.getParent();
  }

}
