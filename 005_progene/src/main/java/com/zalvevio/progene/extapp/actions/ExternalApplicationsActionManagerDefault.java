/*
 * Installs server-configured external applications as workbench actions and removes them again, as
 * one shared instance. Installing an application registers an ExternalAppAlgoAction with the
 * action manager and adds it to the root action group or to a sub-group named after the
 * application's custom group name. It also records the action with its group id in extAppActions
 * and, outside limited mode, adds it to a workflow action group. Uninstalling walks extAppActions,
 * undoes those steps for entries under a given root id, and keeps each action's user state in
 * userStates by class key. Install reapplies that state, and the map is saved and restored through
 * the user-settings methods at the end.
 */
package com.zalvevio.progene.extapp.actions;

import com.zalvevio.api.base.logging.ClcLogger;
import com.zalvevio.api.base.util.FileUtil;
import com.zalvevio.api.base.util.Null;
import com.zalvevio.api.base.util.State;
import com.zalvevio.api.clientserver.transformation.ExternalApplicationContextProvider;
import com.zalvevio.api.extapp.ExternalApplicationsActionManager;
import com.zalvevio.api.free.actions.framework.ActionGroup;
import com.zalvevio.api.free.actions.framework.ActionManager;
import com.zalvevio.api.free.actions.framework.ClcAction;
import com.zalvevio.api.free.framework.usersettings.UserSettingsSupport;
import com.zalvevio.api.free.workbench.DefaultWorkflowActionGroup;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.api.free.workbench.WorkflowActionFacade;
import com.zalvevio.client.thin.model.admin.configuration.subsystem.templatecommand.InstalledTemplateCommand;
import com.zalvevio.client.thin.model.command.ServerCommandParameters;
import com.zalvevio.client.thin.model.command.ServerCommandReference;
import com.zalvevio.client.thin.model.command.clexe.CommandLineExecuterParameters;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.slf4j.Logger;

public class ExternalApplicationsActionManagerDefault implements ExternalApplicationsActionManager, UserSettingsSupport {
    
	private static final Logger LOGGER = ClcLogger.getLogger(ClcLogger.Plugin, ExternalApplicationsActionManagerDefault.class);
	private final List<ExternalAppAction> extAppActions;
    /**
     * Keyed by action class key; entries outlive uninstall, so an application installed again gets
     * its earlier state back.
     */
    private Map<String, Serializable> userStates = new HashMap<>();
    /**
     * Set once in the constructor: empty in limited mode, otherwise the workflow group that was
     * registered.
     */
    private Optional<WorkflowExtAppActionGroup> wfActionGroup;
    private WorkbenchManager manager;
	private static ExternalApplicationsActionManager instance = null;
    
	/**
	 * Only the first call creates the instance; the manager passed on later calls is ignored.
	 */
	public static synchronized ExternalApplicationsActionManager getInstance(WorkbenchManager manager) throws InstantiationException, IllegalAccessException,
			IllegalArgumentException, InvocationTargetException, NoSuchMethodException, SecurityException,
			ClassNotFoundException {
		if (instance == null) {
			instance = new ExternalApplicationsActionManagerDefault(manager);
		}

		return instance;
	}
	
    private ExternalApplicationsActionManagerDefault(WorkbenchManager manager) {
        this.extAppActions = new ArrayList<>();
        this.userStates = new HashMap<>();
        this.manager = manager;
        // Registering with the user-settings manager makes getUserState and setUserState carry
        // userStates across sessions under the key from getUserStateKey.
        manager.getUserSettingsManager().addUserSettingsSupportObj(ExternalApplicationsActionManagerDefault.this);
        if (manager.getLicenseManager().isLimited()) {
        	this.wfActionGroup = Optional.empty();
        } else {
        	this.wfActionGroup = Optional.of(new WorkflowExtAppActionGroup());
        	WorkflowActionFacade.getInstance().registerWorkflowActionGroup(wfActionGroup.get());
        }
    }
    
    
    @Override
    public List<InstalledTemplateCommand> installExternalApplicationActions(List<InstalledTemplateCommand> externalApplicationConfigurations, String rootActionGroupId, ExternalApplicationContextProvider.ExtAppExecutionContext executionContext) {
        List<InstalledTemplateCommand> nonInstalledExternalApps = new ArrayList<>();
    	// Entries whose parameters are not CommandLineExecuterParameters are skipped without being
    	// added to the returned list.
    	for (InstalledTemplateCommand ref : externalApplicationConfigurations) {
            ServerCommandReference externalAppCommand = ref.getNewTemplateCommand();

                ServerCommandParameters params = externalAppCommand.getCommandParameters();
                if (params instanceof CommandLineExecuterParameters) {
                    CommandLineExecuterParameters eaParams = (CommandLineExecuterParameters) params;
                    try {
                        ActionManager actionManager = this.manager.getActionManager();
                        ExternalAppAlgoAction extAppWfAction = new ExternalAppAlgoAction(ref, executionContext); 
                        // Clashes are checked by class key before init, so an existing action is
                        // never replaced. A second entry in the same list with the same key is
                        // also returned as not installed.
                        ClcAction existingAction = actionManager.getAction(extAppWfAction.getClassKey());
                        if (existingAction != null) {
                        	nonInstalledExternalApps.add(ref);
                            continue;
                        }
                        extAppWfAction.init(this.manager);
                        // State saved at an earlier uninstall or loaded from user settings is
                        // applied before the action is registered.
                        Serializable userState = this.userStates.get(extAppWfAction.getClassKey());
                        if (userState != null) {
                            extAppWfAction.setUserState(userState);
                        }
	
	                   extAppWfAction.createAlgo().createNewDefaultParameterObject();
	                    
                        // An IllegalArgumentException thrown before this call leaves the action
                        // unregistered; after it, the action stays registered but may lack its
                        // group entries.
                        actionManager.registerAction(extAppWfAction);
	                    
                        String customActionGroupName = eaParams.getUserParameterActionGroupName();
                        String actionGroupId;
                        // An empty custom group name puts the action straight into the root group.
                        if (Null.isEmpty(customActionGroupName)) {
                        	 actionGroupId = rootActionGroupId;
                        } else {
                        	 // The derived id always starts with the root id, which
                        	 // unInstallExternalAppActions relies on to find these entries by
                        	 // prefix.
                        	 actionGroupId = createCustomActionGroupIdFrom(rootActionGroupId, customActionGroupName);
                        }
                        this.extAppActions.add(new ExternalAppAction(actionGroupId, extAppWfAction));
	                    
                        // A sub-group is created only by the first application that names it;
                        // later ones with the same custom name reuse it.
                        ActionGroup externalAppActionGroup = actionManager.findActionGroup(actionGroupId);
	                    if (externalAppActionGroup == null) {
                            externalAppActionGroup = createSubActionGroup(rootActionGroupId, actionManager,
                                    actionGroupId, customActionGroupName);
                        }
	                    externalAppActionGroup.addAction(extAppWfAction);
                        
                        if (this.wfActionGroup.isPresent()) {
                        	this.wfActionGroup.get().add(extAppWfAction);
                        }
                    }catch(IllegalArgumentException e) {
                    	// A failed entry is logged and skipped; it is not added to the returned
                    	// list, so the caller's dialog does not mention it.
                    	LOGGER.error("The external application '"+externalAppCommand.getName()+"' was not installed in the workbench due to this error: "+e.getMessage()+". Please review all the parameters of the server installed external application.");
                    }
	                    
                }
            
        }
        return nonInstalledExternalApps;
    }

    /**
     * Builds a submenu group that is kept out of the toolbar and menu bar. If the parent is
     * missing, the group is still returned and used but is not attached anywhere.
     */
    private ActionGroup createSubActionGroup(String parentActionGroupId, ActionManager actionManager,
                                             String actionGroupId, String actionGroupName) {
        ActionGroup externalAppActionGroup = new ActionGroup(this.manager, actionGroupId, actionGroupName, ActionGroup.SUBMENUTYPE, null) {
            @Override
            public boolean isInToolBar() {
                return false;
            }

            @Override
            public boolean isInMenuBar() {
                return false;
            }
        };
        ActionGroup parentExternalAppActionGroup = actionManager.findActionGroup(parentActionGroupId);
        if (parentExternalAppActionGroup == null) {
            LOGGER.info("Action group not found: " + parentActionGroupId);
        } else {
            parentExternalAppActionGroup.addActionGroup(externalAppActionGroup);
        }
        return externalAppActionGroup;
    }

    /**
     * Joins the root id and the custom name, cleaned by FileUtil.removeIllegalCharacters, with "_"
     * in between.
     */
    private String createCustomActionGroupIdFrom(String baseActionGroupId,
            String customActionGroupName) {
        return baseActionGroupId + "_" + FileUtil.removeIllegalCharacters(customActionGroupName);
    }

    /**
     * Workflow menu group for the installed actions, titled "External Applications" and asking for
     * menu position 490.
     */
    private static class WorkflowExtAppActionGroup extends DefaultWorkflowActionGroup {
        public WorkflowExtAppActionGroup() {
            super("External Applications");
        }

        @Override
        public int getPreferredMenuLocation() {
            return 490;
        }


    }

    /**
     * Pairs an installed action with the id of the group it was added to, so uninstall can find
     * that group again.
     */
    private static final class ExternalAppAction {
        public String actionGroupId;
        public ExternalAppAlgoAction externalAppAction;
			
        public ExternalAppAction(final String actionGroupId, final ExternalAppAlgoAction externalAppAction) {
            this.actionGroupId = actionGroupId;
            this.externalAppAction = externalAppAction;
        }
    }

    
	
	/**
	 * @see com.zalvevio.api.extapp.ExternalApplicationsActionManager#unInstallExternalAppActions(java.lang.String)
	 */
    @Override
	public void unInstallExternalAppActions(String rootActionGroupId) {
		// Prefix matching means that passing the root id also removes actions placed in its custom
		// sub-groups.
		ActionManager actionManager = this.manager.getActionManager();
		for (Iterator<ExternalAppAction> iterator = this.extAppActions.iterator(); iterator.hasNext();) {
			ExternalAppAction extAppAction = iterator.next();
			if (extAppAction.actionGroupId.startsWith(rootActionGroupId)) {
				if (this.wfActionGroup.isPresent()) {
					this.wfActionGroup.get().remove(extAppAction.externalAppAction);
				}
				
				ActionGroup actionGroup = actionManager.findActionGroup(extAppAction.actionGroupId);
				if (actionGroup != null) {
					actionGroup.removeAction(extAppAction.externalAppAction);
				}
				actionManager.deRegisterAction(extAppAction.externalAppAction.getClassKey());
				// The user state is read before deInitInner runs, while the action is still
				// initialised. A later install with the same class key restores it.
				this.userStates.put(extAppAction.externalAppAction.getClassKey(), extAppAction.externalAppAction.getUserState());
				extAppAction.externalAppAction.deInitInner();
				
				// The root group is shared by other installs and stays; only a custom sub-group is
				// removed.
				if (!rootActionGroupId.equals(extAppAction.actionGroupId)) {
					actionManager.removeGroupById(extAppAction.actionGroupId);
				}
				// Removing through the iterator keeps the loop valid while the list shrinks.
				iterator.remove();
			}
		}
	}

	@Override
    public Serializable getUserState() {
        // Copies every saved action state into one State so user settings can store it as a single
        // value.
        State state = new State();
        for (Map.Entry<String, Serializable> setting : this.userStates.entrySet()) {
            state.put(setting.getKey(), setting.getValue());
        }
        return state.asSerializable();
    }

    @Override
    public void setUserState(Serializable s) {
        // Merges the loaded states into userStates: keys present in the loaded State overwrite
        // existing entries and others are kept.
        State state = State.fromSerializable(s);
        this.userStates.putAll(state.asMap());
    }

    @Override
    public Serializable getUserStateKey() {
        // Fixed key under which the user-settings manager stores this object's state.
        return "external_app_wf_plugin";
    }

}
