/*
 * Restricts which objects and folders can be chosen for a server-side parameter. Every chosen
 * object must live in the server persistence model. When an export output with a preset exporter
 * key is given, the object must also be suitable for that exporter. canAddObject and
 * verifySelection combine the superclass checks with acceptSelection, and
 * persistenceStructureSelected applies the type-based variant to structures.
 */
package com.zalvevio.progene.extapp.actions.clexe;

import com.zalvevio.api.base.io.ExportPlugin;
import com.zalvevio.api.base.persistence.model.PersistenceModel;
import com.zalvevio.api.base.persistence.model.PersistenceStructure;
import com.zalvevio.api.base.persistence.model.ServerPersistenceModel;
import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.gui.icon.ClcIcon;
import com.zalvevio.api.free.gui.icon.DefaultClcIcon;
import com.zalvevio.api.free.gui.icon.SimpleClcIcon;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.api.server.ServerModelRestrictor;
import com.zalvevio.client.thin.model.command.clexe.types.TypeExportCommandOutput;

import java.util.List;

public class ServerParameterRestrictor extends ServerModelRestrictor {

	private final TypeExportCommandOutput commandExportObject;
	private final WorkbenchManager manager;
	private final ExportPlugin presetExporter;
	private final String description;

	public ServerParameterRestrictor(WorkbenchManager manager, TypeExportCommandOutput commandExportObject, ExportPlugin presetExporter, String description) {
		this.commandExportObject = commandExportObject;
		this.manager = manager;
		this.presetExporter = presetExporter;
		this.description = description;
	}

	@Override
	public boolean canAddObject(ClcObject[] currentSelectedObjects, ClcObject candidateObject) {
		// The superclass check runs first; the candidate is tested only if it passes.
		return super.canAddObject(currentSelectedObjects, candidateObject) && acceptSelection(candidateObject, currentSelectedObjects);
	}

	@Override
	public boolean verifySelection(ClcObject[] selectedObjects) {
		boolean accepted = true;
		// An empty array leaves accepted true, so the result then rests on the superclass alone.
		// After the first rejection, && skips further acceptSelection calls.
		for (int j = 0; j < selectedObjects.length; j++) {
			accepted = accepted && acceptSelection(selectedObjects[j], null);
		}

		return super.verifySelection(selectedObjects) && accepted;
	}

	/**
	 * The current-selection argument is not used. The object must be a ClcObject for the cast to
	 * succeed.
	 */
	private boolean acceptSelection(final Object object, ClcObject[] currentSelectedObjects) {
		boolean canBeExported = true;
		final ClcObject selectedObject = (ClcObject) object;
		if (commandExportObject != null) {
			canBeExported = objectCanBeExportedByPreseltedExporter(selectedObject, commandExportObject);
		}

		// should be at server
		PersistenceModel pm = selectedObject.getPersistenceModel();
		boolean isAtServerModel = pm instanceof ServerPersistenceModel;

		return canBeExported && isAtServerModel;
	}

	/**
	 *
	 * @param typeOfObject the type of the objects to check
	 * @return true if no preselected exporter applies, or the preselected exporter is suitable for this type
	 */
	private boolean objectCanBeExportedByPreseltedExporter(Class<?> typeOfObject, TypeExportCommandOutput commandExportObject) {
		if (commandExportObject == null) {
			return true;
		}

		String preseltedExportKey = commandExportObject.getExportPluginClassKey();
		if (preseltedExportKey == null || preseltedExportKey.length() == 0) {
			return true;
		} else {
			ExportPlugin exporterForParameter = manager.getExportPluginManager().getExportPlugin(preseltedExportKey);
			if (exporterForParameter == null) {
				return true;
			}
			boolean match = false;
			List<ExportPlugin> suitExporters = manager.getExportPluginManager().getSuitablePlugins(new Class[] { typeOfObject });
			for (ExportPlugin exporter : suitExporters) {
				if (exporter.getClassKey().equals(preseltedExportKey)) {
					match = true;
					break;
				}
			}
			return match;
		}
	}

	/**
	 * This is the same rule as the type-based variant, but suitability is asked for the object
	 * instance. The caller guarantees that commandExportObject is non-null.
	 */
	private boolean objectCanBeExportedByPreseltedExporter(ClcObject selectedObject, TypeExportCommandOutput commandExportObject) {

		String preseltedExportKey = commandExportObject.getExportPluginClassKey();
		if (preseltedExportKey == null || preseltedExportKey.length() == 0) {
			return true;
		} else {
			ExportPlugin exporterForParameter = manager.getExportPluginManager().getExportPlugin(preseltedExportKey);
			if (exporterForParameter == null) {
				return true;
			}
			boolean match = false;
			List<ExportPlugin> suitExporters = manager.getExportPluginManager().getSuitablePlugins(new ClcObject[] { selectedObject });
			for (ExportPlugin exporter : suitExporters) {
				if (exporter.getClassKey().equals(preseltedExportKey)) {
					match = true;
					break;
				}
			}
			return match;
		}
	}

	public ClcIcon getIcon() {
		return new SimpleClcIcon(new DefaultClcIcon("restrictors/filter"));
	}

	public String getRestrictionDescription() {
		// Without a preset exporter the text is "Select " plus the stored description; with one,
		// the exporter's own description is used.
		if(presetExporter == null) {
			return "Select " + description;
		}
		return presetExporter.getDescription();
	}

	@Override
	public boolean persistenceStructureSelected(PersistenceStructure persistenceStructure) {
		boolean isInServerPersistence = super.persistenceStructureSelected(persistenceStructure);
		Class<?> type = persistenceStructure.getType();
		// The structure's type is checked against the preset exporter only after the superclass
		// has accepted the structure as server-persisted.
		return isInServerPersistence && objectCanBeExportedByPreseltedExporter(type, commandExportObject);
	}
}
