/*
 * Wizard step model that remembers, per workflow group unique id, whether that group should use
 * the same configuration. GroupStepView writes choices through updateSettings when it commits and
 * reads them back through getSettings. saveState and loadState store the whole map under one state
 * key, so the choices return when the wizard state is loaded again.
 */
package com.zalvevio.progene.workflow.editor;

import com.zalvevio.api.base.util.CreateMap;
import com.zalvevio.api.base.util.State;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepModel;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepView;
import com.zalvevio.progene.base.workflow.editor.EditableWorkflowGroup;

import java.util.List;
import java.util.Map;

final class GroupStepModel extends ClcWizardStepModel {
  /**
   * Key under which the choice map is saved in and read from the wizard State.
   */
  private final static String STEP_ID= "groupsCheckedConfiguration"; 
  private final ClcWizardStepModel next;
  private final List<EditableWorkflowGroup> otherGroups;
  private GroupStepView groupStepView;
  private final DefaultConfigurationListener listener; 
  /**
   * Starts empty; loadState replaces it with whatever map the state holds under STEP_ID, and the
   * view treats an empty map as no saved choices.
   */
  private Map<String, Boolean> groupsChecked= CreateMap.of(); 

  GroupStepModel(ClcWizardStepModel next, List<EditableWorkflowGroup> otherGroups, DefaultConfigurationListener listener) {
    this.next = next;
    this.otherGroups = otherGroups;
    this.listener= listener;
  }

  @Override
  public ClcWizardStepModel next() {
    return next;
  }
  @Override
    public void loadState(State state) {
        super.loadState(state);
        groupsChecked= (Map)state.get(STEP_ID, Map.class );
   }
  @Override
  public State saveState() {
  
      State state = super.saveState();
      state.put(STEP_ID, groupsChecked);
      return state;
  }


  public String getDescription() {
    return "Use configuration";
  }

  @Override
  public String getShortDescription() {
    return "Select groups";
  }

  @Override
  public String getUniqueStepID() {
    return "group-configure-id";
  }

  @Override
  public ClcWizardStepView getView() {
    // The view is built on first request and the same instance is returned afterwards.
    if (groupStepView == null) {
      groupStepView = new GroupStepView(this, otherGroups, listener);
    }
    return groupStepView;
  }
  /**
   * Keyed by the group's unique id, so a repeated call for the same group overwrites the earlier
   * choice.
   */
  void updateSettings(boolean selected, EditableWorkflowGroup next) {
    groupsChecked.put(next.getUniqueId(), selected);
  }

  Map<String, Boolean> getSettings() {
 
    return groupsChecked;
  }
}
