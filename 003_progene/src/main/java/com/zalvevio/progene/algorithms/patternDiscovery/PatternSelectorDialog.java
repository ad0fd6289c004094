/*
 * An object selector dialog that, on confirm, passes the chosen object's id to its
 * PatternDiscoveryOwner to load as a pattern.
 */
package com.zalvevio.progene.algorithms.patternDiscovery;

import com.zalvevio.api.base.persistence.PersistenceException;
import com.zalvevio.api.free.gui.components.MultiSelectRestrictor;
import com.zalvevio.api.free.gui.components.ObjectSelectorDialog;
import com.zalvevio.api.free.workbench.WorkbenchManager;

import java.awt.Frame;
import java.io.IOException;

class PatternSelectorDialog extends ObjectSelectorDialog {
   private static final long serialVersionUID = 9006618370321054892L;
   /**
    * Receives the selected id, and is separate from the Frame passed to the superclass.
    */
   final PatternDiscoveryOwner owner;

   PatternSelectorDialog(PatternDiscoveryOwner owner, Frame owner2, String title, String description, WorkbenchManager manager, MultiSelectRestrictor restrictor) {
      super(owner2, title, description, manager, restrictor);
      this.owner = owner;
   }

   @Override
   protected void confirmPressed() {
      try {
         // Only the first selected object is loaded. Load failures are printed and swallowed, and
         // the dialog still confirms.
         this.owner.loadPattern(this.getSelectedObjects()[0].getId());
      } catch (PersistenceException e) {
         e.printStackTrace();
      } catch (IOException e) {
         e.printStackTrace();
      }

      super.confirmPressed();
   }
}
