/*
 * Wizard step model holding a single role string that defaults to DEFAULT_ROLE and is saved and
 * loaded under the "role" state key. The step can be committed only while the role is non-blank.
 */
package com.zalvevio.progene.metadata.associate;

import com.zalvevio.api.base.util.State;
import com.zalvevio.api.free.actions.framework.FactoryRestorable;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepModel;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepView;

import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

class MetadataRoleStepModel extends ClcWizardStepModel implements FactoryRestorable {
  private static final String ID = "MetadataRoleStepModel";
  private static final String ROLE_UKEY = "role";
  public static final String DEFAULT_ROLE = "Sample data";

  private final MetadataRoleStepView view = new MetadataRoleStepView(this);
  private String role;
  
  public MetadataRoleStepModel() {
    setDescription("Set data role");
    // Sets the default directly, so building the model fires no change event.
    restoreToFactory();
  }

  @Override
  public boolean isCommitable() {
    // A null role, an empty role or a whitespace-only role blocks the commit.
    return StringUtils.isNotBlank(role);
  }

  @Override
  public String getUniqueStepID() {
    return ID;
  }

  @Override
  public ClcWizardStepView getView() {
    return view;
  }

  public String getRole() {
    return role;
  }

  public void setRole(String role) {
    // Fires a change only when the value really differs. This also ends any round trip between the
    // view and the model.
    if (!Objects.equals(this.role, role)) {
      this.role = role;
      fireModelChanged();
    }
  }

  @Override
  public void restoreToFactory() {
    role = DEFAULT_ROLE;
  }

  @Override
  public State saveState() {
    State state = super.saveState();
    state.put(ROLE_UKEY, role);
    return state;
  }

  @Override
  public void loadState(State state) {
    super.loadState(state);
    String roleByState = state.get(ROLE_UKEY, String.class);
    // If the state has no role entry, the current role is kept.
    if (roleByState != null) {
      role = roleByState;
    }
  }
}
