/*
 * Swing view for MetadataRoleStepModel: a titled group holding a label and a stretching text
 * field. Every document change pushes the field's text into the model. updateUI writes the model's
 * role back into the field unless the change came from the field itself, and updatingCount records
 * whether it did.
 */
package com.zalvevio.progene.metadata.associate;

import com.zalvevio.api.clc.gui.events.AnyChangeDocumentListener;
import com.zalvevio.api.clc.util.NonNegativeCount;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepView;
import com.zalvevio.progene.metadata.MetadataWizardTools;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

class MetadataRoleStepView extends ClcWizardStepView {
  public static final String ROLE_GROUP_LABEL = "Role assignment";
  public static final String ROLE_LABEL = "Role of input data";
  public static final String ROLE_DESCRIPTION = "Role of input data with respect to the metadata";

  private final JPanel panel = new JPanel(new GridBagLayout());
  private final JTextField roleTextField = new JTextField();
  // Non-zero while the text field is pushing its value to the model
  private final NonNegativeCount updatingCount = new NonNegativeCount();
  
  public MetadataRoleStepView(MetadataRoleStepModel model) {
    super(model);

    GridBagConstraints rootConstraints = MetadataWizardTools.newConstraints();

    JPanel roleGroup = new JPanel(new GridBagLayout());
    roleGroup.setBorder(BorderFactory.createTitledBorder(ROLE_GROUP_LABEL));
    GridBagConstraints roleGroupConstraints = MetadataWizardTools.newConstraints();
    // The label keeps its natural width. The text field placed after it gets weightx 1 and takes
    // the extra space.
    roleGroupConstraints.weightx = 0;
    roleGroup.add(new JLabel(ROLE_LABEL + ": "), roleGroupConstraints);
    roleTextField.setToolTipText(ROLE_DESCRIPTION);
    roleTextField.getDocument().addDocumentListener(new AnyChangeDocumentListener() {
      @Override
      protected void update() {
        // The count is raised before setRole. If the model's change event brings updateUI back
        // during this call, updateUI skips setText, because Swing forbids changing a document from
        // inside its own listener.
        updatingCount.increment();
        try {
          String role = roleTextField.getText();
          model.setRole(role);
        } finally {
          updatingCount.decrement();
        }
      }
    });
    ++roleGroupConstraints.gridx;
    roleGroupConstraints.weightx = 1;
    roleGroup.add(roleTextField, roleGroupConstraints);
    panel.add(roleGroup, rootConstraints);
  }

  @Override
  public boolean commit() {
    // Always succeeds, because the role was already written to the model on every keystroke.
    return true;
  }

  @Override
  public void updateUI() {
    MetadataRoleStepModel model = (MetadataRoleStepModel) getModel();
    String role = model.getRole();
    // A setText call here is not counted, so its remove and insert events both reach the listener.
    // Replacing "A" with "B" passes "" and then "B" to setRole.
    if (updatingCount.isZero()) {
      roleTextField.setText(role);
    }
  }

  @Override
  public JComponent getUI() {
    return panel;
  }
}
