/*
 * A wizard step for choosing where new elements are saved. It can be committed only when at least
 * one object is selected and every selected object's persistence model is a
 * ServerPersistenceModel.
 */
package com.zalvevio.progene.extapp.actions.clexe;

import com.zalvevio.api.base.persistence.model.PersistenceModel;
import com.zalvevio.api.base.persistence.model.ServerPersistenceModel;
import com.zalvevio.api.free.actions.framework.SaveInFolderStep;
import com.zalvevio.api.free.datatypes.ClcObject;

public class ServerAlgorithmSaveStepModel extends SaveInFolderStep
{
	
	public ServerAlgorithmSaveStepModel()
	{
		super();
	}

	public String getDescription()
	{
		return "Save location for new elements";
	}
	
	@Override
	public boolean isCommitable()
	{
		ClcObject[] currentSelectedObjects = super.getSelectedObjects();
		return selectionAccepted(currentSelectedObjects);
	}

	private boolean selectionAccepted(ClcObject[] currentSelectedObjects)
	{
		// Null or empty selections are rejected at once, and the loop stops at the first object
		// that is not stored on the server.
		boolean accepted = currentSelectedObjects != null && currentSelectedObjects.length > 0;
		for (int i = 0; accepted && i < currentSelectedObjects.length; i++)
		{
			ClcObject clcObject = currentSelectedObjects[i];
			PersistenceModel pm = clcObject.getPersistenceModel();
			accepted = accepted && (pm instanceof ServerPersistenceModel);
		}
		return accepted;
	}

}
