/*
 * Wizard step view that shows one checkbox per other workflow group, each checked at first. getUI
 * builds the boxes once, in the order of otherGroups. updateUI restores their states from the
 * model's saved settings. commit writes every box back to the model and tells the listener to add
 * or remove the matching group. Boxes and groups are paired by list index, so otherGroups must
 * keep its order after the boxes are built.
 */
package com.zalvevio.progene.workflow.editor;

import com.zalvevio.api.base.util.CreateList;
import com.zalvevio.api.base.util.Null;
import com.zalvevio.api.free.gui.StandardLayout;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepLayout;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepModel;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepView;
import com.zalvevio.progene.base.workflow.editor.EditableWorkflowGroup;

import java.util.List;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.JComponent;

final class GroupStepView extends ClcWizardStepView {
  private ClcWizardStepLayout stepLayout;
  private final List<EditableWorkflowGroup> otherGroups;
  private final List<JCheckBox> useConfigurationBoxes;
  private final DefaultConfigurationListener listener;

  GroupStepView(ClcWizardStepModel model, List<EditableWorkflowGroup> otherGroups, DefaultConfigurationListener listener) {
    super(model);
    this.otherGroups = otherGroups;
    this.listener= listener;
    this.useConfigurationBoxes = CreateList.of();
  }

  public void updateUI() {
    Map<String, Boolean> settings= ((GroupStepModel)getModel()).getSettings();
    // With no saved settings, the boxes keep whatever state they already show.
    if(Null.isEmpty(settings))
      return; 
    
    // The loop is bounded by the number of boxes, so nothing is updated before init has built
    // them.
    for (int i = 0; i < useConfigurationBoxes.size(); i++) {
        EditableWorkflowGroup group = otherGroups.get(i);
        Boolean useConfiguration = settings.get(group.getUniqueId());
        // Boxes are matched by index, in the order of otherGroups.
        JCheckBox box = useConfigurationBoxes.get(i);
        // A group with no saved entry counts as selected, matching the checked default; only an
        // explicit FALSE clears a box.
        boolean selected = useConfiguration==null || useConfiguration.equals(Boolean.TRUE);
        box.setSelected(selected);
    }
  }
  
  @Override
  public JComponent getUI() {
    if (stepLayout == null) {
      init();
    }
    return stepLayout;
  }

  private void init() {
    stepLayout = new ClcWizardStepLayout();
    StandardLayout layout = new StandardLayout();

    for (EditableWorkflowGroup each : otherGroups) {
      JCheckBox box = new JCheckBox(each.getName(), true);
      layout.addCompWithIndent(box, 1);
      useConfigurationBoxes.add(box);
    }
    stepLayout.addComponentGroup("Use same configuration for: ", layout);
  }

  /**
   * Always returns true, so this step never keeps the wizard from moving on.
   */
  public boolean commit() {
    // save in the model - so the settings are remembered if user loads the model again
    
    int i=0; 
    for (JCheckBox each : useConfigurationBoxes) {
      EditableWorkflowGroup group=  otherGroups.get(i);
      ((GroupStepModel) getModel()).updateSettings(each.isSelected(), group);
      // Every group is reported on each commit, not only the changed ones: checked groups are
      // added and unchecked ones removed.
      if(each.isSelected())
          listener.addAdditionalGroup(group);
      else 
          listener.removeAdditionalGroup(group);
      i++;
    }
   
    return true;
  }
}
