/*
 * Menu action that opens the guide dialog from the workbench's applications action group. It is
 * never placed in the toolbar. init must run first: it hooks the action into the menu and sets up
 * the inherited manager that execute passes on. One state holder lives as long as the action and
 * is handed to every dialog it opens. Through UserSettingsStateable, that holder's State is saved
 * and restored as a Serializable, so dialog state outlasts both the dialog and the session.
 */
package com.zalvevio.progene.workflow.guide;

import com.zalvevio.api.base.util.State;
import com.zalvevio.api.free.actions.framework.ActionGroup;
import com.zalvevio.api.free.actions.framework.ActionManager;
import com.zalvevio.api.free.actions.framework.DefaultClcAction;
import com.zalvevio.api.free.actions.publickeys.PublicActionGroupKeys;
import com.zalvevio.api.free.framework.usersettings.UserSettingsStateable;
import com.zalvevio.api.free.gui.icon.ClcIcon;
import com.zalvevio.api.free.gui.icon.DefaultClcIcon;
import com.zalvevio.api.free.workbench.WorkbenchManager;

import java.awt.event.ActionEvent;
import java.io.Serializable;

public class WorkflowGuideAction extends DefaultClcAction implements UserSettingsStateable {
	
	public static final String CLASS_KEY = "com.zalvevio.progene.workflow.guide.WorkflowGuideAction";

	public static final String CAPTION = "QIAseq Panel Analysis Assistant";

	private static final long serialVersionUID = 1L;
	
	public static final String PLUGIN_GROUP = "progene";
	
	/**
	 * Shared by every dialog this action opens. The dialog and the settings save/restore both read
	 * and write it.
	 */
	private final WorkflowGuideUserStateHolder userStateHolder = new WorkflowGuideUserStateHolder();

	@Override
	public String getName() {
		return CAPTION;
	}

	@Override
	public String getToolTip() {
		return "Analyze data generated with QIAseq panels and kits";
	}

	@Override
	public String getClassKey() {
		return CLASS_KEY;
	}

	public boolean isInToolBar() {
		return false;
	}

	public boolean isInMenu() {
		return true;
	}

	@Override
	public void init(WorkbenchManager manager) {
		super.init(manager);
		ActionManager actionManager = manager.getActionManager();
		// Assumes the applications group exists. If findActionGroup returned null, the addAction
		// call would throw.
		ActionGroup workflowGroup = actionManager.findActionGroup(PublicActionGroupKeys.APPLICATIONS_ACTIONGROUP_KEY);
		workflowGroup.addAction(this);
	}

	protected void execute(ActionEvent e) {
		// Each invocation builds a new dialog, but they all share the same userStateHolder.
		WorkflowGuideDialog dialog = new WorkflowGuideDialog(manager, userStateHolder);
		dialog.open();
	}
	
    public ClcIcon createIcon() {
        return new DefaultClcIcon("actions/qiaseq_panel_guide");
    }
	
	public Serializable getUserState() {
		State state = userStateHolder.getState();
		return state.asSerializable();
	}
	
	public void setUserState(Serializable serializable) {
		// Replaces the holder's whole state with the restored one. This state is what the next
		// opened dialog receives.
		State state = State.fromSerializable(serializable);
		userStateHolder.setState(state);
	}
	
}
