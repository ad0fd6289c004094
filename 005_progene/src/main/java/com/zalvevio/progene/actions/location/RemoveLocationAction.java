/*
 * Removes one selected location after the user confirms. appliesTo rules the action out while the
 * current objects container is a PersistenceNavigator showing a server or reference persistence
 * model; otherwise it needs exactly one type that is a LocationObject. init registers the action
 * in the file-location group and leaves it disabled. execute takes the single current object's
 * persistence model, refuses server models, defers models whose objects are in use, and otherwise
 * asks the model's parent to remove it, cleaning up afterwards or showing a failure dialog.
 */
package com.zalvevio.progene.actions.location;

import com.zalvevio.api.base.misc.Cleanupable;
import com.zalvevio.api.base.persistence.PersistenceException;
import com.zalvevio.api.base.persistence.UsageCache;
import com.zalvevio.api.base.persistence.model.PersistenceModel;
import com.zalvevio.api.base.persistence.model.ServerPersistenceModel;
import com.zalvevio.api.base.persistence.model.VoidResultHandlerEventThread;
import com.zalvevio.api.clc.referencedata.ReferencePersistenceModel;
import com.zalvevio.api.free.actions.framework.DefaultClcAction;
import com.zalvevio.api.free.actions.framework.StaticActionGroupDefinitions;
import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.datatypes.project.LocationObject;
import com.zalvevio.api.free.framework.currentobject.CurrentObjectsContainer;
import com.zalvevio.api.free.framework.navigation.PersistenceNavigator;
import com.zalvevio.api.free.gui.dialog.ClcMessages;
import com.zalvevio.api.free.gui.dialog.GuiExceptionHandler;
import com.zalvevio.api.free.workbench.WorkbenchManager;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

/**
 * Removes a single selected location. Not available while the current persistence model
 * is a {@link ServerPersistenceModel} or a {@link ReferencePersistenceModel}.
 */
public class RemoveLocationAction extends DefaultClcAction {

	private static final long serialVersionUID = 6469275948052364753L;

	/** the class key */
	public static final String CLASSKEY = "remove location";

	/** Plugin group */
	public static final String PLUGIN_GROUP = "progene";

	@Override
	public String getName() {
		return "Remove Location";
	}

	/**
	 * The persistence-model checks run first, so a server or reference model returns false
	 * whatever types are passed. Otherwise a null array, an empty one or two location types all
	 * return false.
	 */
	public boolean appliesTo(final Class<?>[] typeList){
		CurrentObjectsContainer currentObjectsContainer = manager.getWorkspaceManager().getCurrentObjectsContainer();

		if (currentObjectsContainer instanceof PersistenceNavigator){
			PersistenceModel currentPersistenceModel = ((PersistenceNavigator)currentObjectsContainer).getCurrentPersistenceModel();
			if (currentPersistenceModel instanceof ServerPersistenceModel)
				return false;

			if (currentPersistenceModel instanceof ReferencePersistenceModel)
				return false;

		}
			
		return typeList != null && typeList.length == 1 &&  LocationObject.class.isAssignableFrom(typeList[0]);
	}

	public double getVersion() {
		return 1.0;
	}

	@Override
	public String getClassKey() {
		return CLASSKEY;
	}

	public int getPreferredMenuLocation() {
		return 20;
	}
	
	@Override
    public void init(WorkbenchManager manager) {
        super.init(manager);
        putValue("MnemonicKey", KeyEvent.VK_M);
        StaticActionGroupDefinitions.FILE_LOCATION_ACTIONS_GROUP.addAction(this);
        setEnabled(false);
    }

	protected void execute(ActionEvent e){

		// The current objects are read again here rather than relying on appliesTo. Nothing
		// happens with no selection, with more than one object, or with an object that has no
		// persistence model.
		ClcObject[] curObj = manager.getWorkspaceManager().getCurrentObjectsContainer().getCurrentObjects();
		if (curObj != null && curObj.length == 1) {
			PersistenceModel pModel = curObj[0].getPersistenceModel();
			if (pModel != null) {
				// The selected object's own model is tested, so a server location still gets this
				// message even when the navigator check in appliesTo did not rule it out.
				if (pModel instanceof ServerPersistenceModel){
					ClcMessages.showInformation(manager.getCurrentMainFrame(), "Cannot remove server location. Use logoff instead.",
							"Could not remove location");

				}else if (!UsageCache.getInstance().objectsInUse(pModel)){
					int ans = ClcMessages.showConfirm(manager.getCurrentMainFrame(), "Are you sure you want to remove location: " + pModel.getName(),
							"Confirm Remove Location", 0, manager, "removelocationaction");
					// Only an answer of 3 goes on to removal; any other answer leaves the location
					// in place.
					if (ans == 3) {

						// Removal reports back through this handler. On success a Cleanupable
						// model is cleaned up. A PersistenceException goes to the handler
						// registered for its class, which is cast to GuiExceptionHandler to show
						// the failure dialog.
						VoidResultHandlerEventThread remHandler = new VoidResultHandlerEventThread(){

							protected void handleResult(){
								if (pModel instanceof Cleanupable)
									((Cleanupable)pModel).cleanup();
							}

							protected void handleException(PersistenceException e){
								((GuiExceptionHandler)manager.getExceptionHandlerRegister().getHandler(e.getClass())).showOperationFailedDialog(manager.getCurrentMainFrame(), e, "Remove failed", "Could not remove location");
							}
						};

						// Removing the location
						pModel.getParent().remove(remHandler, pModel, null);
					}
				} else {
					// Reached when UsageCache reports objects of this model in use; nothing is
					// removed.
					ClcMessages.showInformation(manager.getCurrentMainFrame(), "Location cannot be removed since elements from this location " +
							"are in use by processes or views.", "Remove location deferred");
				}
			}
		}
	}
}
