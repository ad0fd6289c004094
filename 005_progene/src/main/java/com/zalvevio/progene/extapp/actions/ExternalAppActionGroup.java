/*
 * Defines the External Applications submenu, placed under the toolbox top group, and builds the
 * matching ActionGroup at runtime. createActionGroup feeds the key, name, type, parent and icons
 * from the getters into a new group, keeps it off the toolbar, applies the menu position, and
 * registers it with the action manager before returning it. The group counts itself as part of the
 * toolbox only while it contains actions at some depth.
 */
package com.zalvevio.progene.extapp.actions;

import com.zalvevio.api.base.icon.IconLoader;
import com.zalvevio.api.free.actions.framework.ActionGroup;
import com.zalvevio.api.free.actions.framework.ActionGroupPlugin;
import com.zalvevio.api.free.actions.framework.StaticActionGroupDefinitions;
import com.zalvevio.api.free.gui.icon.ClcIcon;
import com.zalvevio.api.free.gui.icon.SimpleClcIcon;
import com.zalvevio.api.free.workbench.WorkbenchManager;

public class ExternalAppActionGroup extends ActionGroupPlugin {

	public static final String PLUGIN_GROUP = "free";
	/**
	 * This key is used both as the plugin's class key and as the key of the group it creates.
	 */
	public static final String CLASSKEY = "external_applications_group";

	@Override
	public String getName() {
		return "External Applications";
	}

	@Override
	public ActionGroup getParent() {
		return StaticActionGroupDefinitions.TOOLBOX_TOP_GROUP;
	}

	@Override
	public ActionGroup.GroupType getType() {
		return ActionGroup.SUBMENUTYPE;
	}

	

	@Override
	public double getVersion() {
		return 1.0;
	}

	@Override
	public String getClassKey() {
		return CLASSKEY;
	}

	@Override
	public ClcIcon getOpenIcon() {
		return new SimpleClcIcon(IconLoader.loadIcon("actions/server_location_open_16_n_p.png"));
	}

	@Override
	public ClcIcon getCloseIcon() {
		return new SimpleClcIcon(IconLoader.loadIcon("actions/server_location_closed_16_n_p.png"));
	}

	@Override
	public int getPreferredMenuLocation() {
		return 155;
	}

	@Override
	public ActionGroup createActionGroup(WorkbenchManager manager) 
	{
		// The anonymous subclass makes toolbox visibility depend on content, counting actions in
		// nested subgroups as well as direct ones, so an empty group stays out of the toolbox.
		ActionGroup actionGroup = new ActionGroup(manager, getClassKey(), getName(), getType(), getParent(), 
				getOpenIcon(), getCloseIcon()) {
					@Override
					public boolean isInToolbox() {
						// We want to hide any action group without content
						return ! getContainedActionsDeep().isEmpty();
					}
					

		};
		actionGroup.setIsInToolBar(false);
		actionGroup.setPreferredMenuLocation(getPreferredMenuLocation());
		// Each call builds and registers a new group instance under the same class key.
		getManager().getActionManager().registerActionGroup(actionGroup);
		return actionGroup;
	}

}
