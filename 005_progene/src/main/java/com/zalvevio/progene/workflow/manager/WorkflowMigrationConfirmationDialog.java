/*
 * Asks the user to confirm workflow updates, unless an earlier never-show-again choice suppresses
 * the question, in which case the update goes ahead.
 */
package com.zalvevio.progene.workflow.manager;

import com.zalvevio.api.free.gui.dialog.ClcMessages;
import com.zalvevio.api.free.workbench.WorkbenchManager;

import java.awt.Component;

import javax.swing.JOptionPane;

public class WorkflowMigrationConfirmationDialog {
  /**
   * Returns true without asking when the stored setting says not to show the dialog. Otherwise it
   * shows a yes/no confirmation and stores the checkbox state, keeping the dialog on unless the
   * box was ticked. Ticking the box and answering No returns false now, but later calls skip the
   * question and return true.
   */
  static boolean doesTheUserAcceptTheUpdate(WorkbenchManager manager, Component parent) {
    String neverShowUpdateDialogAgainKey = "com.zalvevio.progene.workflow.manager.updateDialog.everShow";
    if (manager.getUserSettingsManager().shouldDialogShow(neverShowUpdateDialogAgainKey)) {
      String migrationText =
          "Outdated elements in the selected workflow(s) will be updated. This may affect analysis results.\n\n" +
              "Do you want to proceed with the update?";
      ClcMessages.NeverShowAgainResult neverShowDialogAgain = new ClcMessages.NeverShowAgainResult();
      int confirm = ClcMessages.showConfirm(parent, migrationText, "Confirmation", JOptionPane.YES_NO_OPTION, ClcMessages.getDimensionForLongMessage(), neverShowDialogAgain);
      manager.getUserSettingsManager().setDialogShouldShow(neverShowUpdateDialogAgainKey, !neverShowDialogAgain.isSet());
      // Only a result equal to YES goes ahead; any other result stops the update.
      if (confirm != ClcMessages.YES) {
        return false;
      }
    }
    return true;
  }
}
