/*
 * Wizard step for choosing, for each reference-data export of a workflow, how it is exported. The
 * UI is built on the first getUI call, where each export gets a combo box of its possible modes,
 * stored in map. updateUI preselects modes saved in the model, matched by key id. commit writes
 * each selected mode onto its export and passes the exports that have a combo box to the model.
 * map is filled only by init, so updateUI and commit act on an empty map until getUI has been
 * called.
 */
package com.zalvevio.progene.workflow.editor;

import com.zalvevio.api.base.math.misc.Predicate;
import com.zalvevio.api.base.persistence.model.PersistenceStructure;
import com.zalvevio.api.base.persistence.model.PersistenceUtil;
import com.zalvevio.api.base.util.CreateMap;
import com.zalvevio.api.base.util.StringTools;
import com.zalvevio.api.clc.workflow.util.WorkflowBaseTool;
import com.zalvevio.api.clc.workflow.util.WorkflowReferenceDataMode;
import com.zalvevio.api.clc.workflows.bean.WorkflowReferenceData;
import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.gui.StandardLayout;
import com.zalvevio.api.free.gui.components.MultiSelectClassRestrictor;
import com.zalvevio.api.free.gui.components.MultiSelectRestrictor;
import com.zalvevio.api.free.gui.components.PersistenceMultiStructureBrowser;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepLayout;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepModel;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepView;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.api.progene.workflow.refdata.WorkflowReferenceDataFlags;
import com.zalvevio.progene.base.workflow.export.WorkflowReferenceDataExport;

import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;

class WorkflowExportDataView extends ClcWizardStepView {

	private JScrollPane component; 
	private final Collection<WorkflowReferenceDataExport> referenceData;
	/**
	 * Its key set is exactly what commit hands to the model as exportables; an export without a
	 * combo box is never passed on.
	 */
	private final Map<WorkflowReferenceDataExport, JComboBox<WorkflowReferenceDataMode>> map;

	WorkflowExportDataView(ClcWizardStepModel model, Collection<WorkflowReferenceDataExport> referenceData) {
		super(model);
		this.referenceData = referenceData;
		map = CreateMap.of();
	}

	public boolean commit() {

		for (Map.Entry<WorkflowReferenceDataExport, JComboBox<WorkflowReferenceDataMode>> entry : map.entrySet()) {
			// A disabled box, used for an unresolvable value, still contributes its current
			// selection, which is its first item unless updateUI changed it.
			entry.getKey().setDataMode((WorkflowReferenceDataMode) entry.getValue().getSelectedItem());
		}

		((WorkflowInstallerModel.WorkflowExportDataModel) getModel()).setExportables(map.keySet());

		return true;
	}
	
	public void updateUI() {
		
		WorkflowInstallerModel.WorkflowExportDataModel m = (WorkflowInstallerModel.WorkflowExportDataModel) getModel();
		Map<WorkflowReferenceData, WorkflowReferenceDataMode> saved = m.getSavedExportables();

		for (Map.Entry<WorkflowReferenceDataExport, JComboBox<WorkflowReferenceDataMode>> workflowExportable : map.entrySet()) {
			// Compares the saved key id with the export key's unique key, and applies every saved
			// entry that matches. A saved mode that is not in the box leaves the selection
			// unchanged, because a non-editable JComboBox ignores unknown items.
			for (Map.Entry<WorkflowReferenceData, WorkflowReferenceDataMode> each : saved.entrySet()) {
				if (each.getKey().getKeyId().equals(workflowExportable.getKey().getKey().getUniqueKey())) {
					JComboBox<WorkflowReferenceDataMode> jComboBox = workflowExportable.getValue();
					jComboBox.setSelectedItem(each.getValue());
				}
			}
		}
		
	}
	
	@Override
	public JComponent getUI() {
		if(component == null) {
			init();
		}
		return component;
	}

	private void init() {

		ClcWizardStepLayout layout = new ClcWizardStepLayout();
		
		WorkbenchManager manager = getModel().getModel().getManager();
		
		boolean hasReferenceData = addReferenceComboboxes(layout, manager);

		// The count is taken over every export passed in, not over the rows actually added, so the
		// set-all row shows whenever more than three exports were given.
		if(referenceData.size() > 3) {
			layout.addComponentGroupAbove(null, createControllAllComponent( hasReferenceData ));
		}

		component = new JScrollPane( layout );
		component.getVerticalScrollBar().setUnitIncrement( 27 );
		component.getVerticalScrollBar().setBlockIncrement( 60 );

	}

	private boolean addReferenceComboboxes( ClcWizardStepLayout layout, WorkbenchManager manager ) {
		boolean hasReferenceData = false;
		for (WorkflowReferenceDataExport each : referenceData) {

			StandardLayout sl = new StandardLayout();
			List<ClcObject> clcObjects = each.getClcObjects();

			Vector<WorkflowReferenceDataMode> exportTypes = buildPossibleExportTypes(each);
			
			
			// Only exports that offer a choice of modes get a row and a map entry.
			if (exportTypes.size() > 1) {
				// Records whether any row offers REFERENCE, which decides whether the set-all row
				// gets a REFERENCE button.
				hasReferenceData |= exportTypes.contains(WorkflowReferenceDataMode.REFERENCE);

				JComboBox<WorkflowReferenceDataMode> exportTypeBox = new JComboBox<>(exportTypes);
				exportTypeBox.setRenderer(new ExportTypeRenderer());
				
				map.put(each, exportTypeBox);

				// A null object list means the value could not be resolved, so a red label and a
				// disabled box take the place of the browser.
				if (clcObjects == null) {
					addUnresolvableLabel(each, sl, exportTypeBox);
				} else {
					sl.addComps(new DisabledBrowser(manager, clcObjects), exportTypeBox, 2);
				}

				layout.addComponentGroup(each.getElement().getName(), sl);
			}
		}
		return hasReferenceData;
	}

	/**
	 * Lists the modes in display order. Downloaded reference data gives [REFERENCE, BUNDLE,
	 * IGNORE]. Reference data of type OTHER gives [REFERENCE_IGNORE, BUNDLE]. Any other case gives
	 * [BUNDLE, IGNORE]. The first entry becomes the box's initial selection.
	 */
	private Vector<WorkflowReferenceDataMode> buildPossibleExportTypes( WorkflowReferenceDataExport export ) {
		Vector<WorkflowReferenceDataMode> toShow = new Vector<>();

		List<ClcObject> clcObjects = export.getClcObjects();
		boolean refData = isReferenceData(clcObjects);
		WorkflowReferenceDataExport.ObjectsType objectsType = export.getObjectsType();
		if (refData)
		{
			switch( objectsType ) {
				case DOWNLOADED_REFERENCES:
					toShow.add(WorkflowReferenceDataMode.REFERENCE);
					break;
				case OTHER:
					WorkflowReferenceDataFlags.assertOnlyDownloadableReferenceDataInInstallableWorkflows();
					toShow.add(WorkflowReferenceDataMode.REFERENCE_IGNORE);
					break;
				default :
					break;
			}
		}
		toShow.add(WorkflowReferenceDataMode.BUNDLE);

		// IGNORE is left out only for reference data of type OTHER, where REFERENCE_IGNORE is
		// offered instead.
		if (!refData || objectsType != WorkflowReferenceDataExport.ObjectsType.OTHER) {
			toShow.add(WorkflowReferenceDataMode.IGNORE);
		}
		return toShow;
	}

	private void addUnresolvableLabel( WorkflowReferenceDataExport each, StandardLayout sl,
			JComboBox<WorkflowReferenceDataMode> box ) {
		JLabel label = new JLabel("Value of '" + each.getKey().getShortDescription() + "' can not be found");
		label.setForeground(Color.RED);
		label.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 5));
		box.setEnabled(false);
		sl.addComps(label, box);
	}

	private JComponent createControllAllComponent( boolean hasReferenceData ) {

		JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEADING, 5, 0));

		panel.add(new JLabel("Set all to: "));
		ButtonGroup bg = new ButtonGroup();

		// IGNORE and BUNDLE buttons are always shown, with REFERENCE between them only when some
		// row offers it. The ButtonGroup keeps just one of them selected at a time.
		JRadioButton ignoreButton = createChangeAllEntriesButton(WorkflowReferenceDataMode.IGNORE);
		bg.add(ignoreButton);
		panel.add(ignoreButton);

		if ( hasReferenceData ) {
			JRadioButton referenceButton = createChangeAllEntriesButton(WorkflowReferenceDataMode.REFERENCE);
			bg.add(referenceButton);
			panel.add(referenceButton);

		}
		JRadioButton bundleButton = createChangeAllEntriesButton(WorkflowReferenceDataMode.BUNDLE);
		bg.add(bundleButton);
		panel.add(bundleButton);

		return panel;
	}

	private JRadioButton createChangeAllEntriesButton( WorkflowReferenceDataMode dataMode ) {
		JRadioButton button = new JRadioButton(new AbstractAction(dataMode.toString() ) {
			
			private static final long serialVersionUID = 1L;
			
			@Override
			public void actionPerformed(ActionEvent e) {
				changeAllEntriesTo(dataMode);
			}
			
		});
		button.setToolTipText( StringTools.getTooltipText( dataMode.getDescription() ) );
		return button;
	}

	/**
	 * Boxes that lack the chosen mode keep their selection. For example, choosing REFERENCE leaves
	 * boxes offering only [BUNDLE, IGNORE] unchanged. Disabled boxes are changed too, since
	 * setSelectedItem does not check whether the box is enabled.
	 */
	private void changeAllEntriesTo( WorkflowReferenceDataMode dataMode ) {
		for (Map.Entry<WorkflowReferenceDataExport, JComboBox<WorkflowReferenceDataMode>> entry : map.entrySet()) {
			entry.getValue().setSelectedItem(dataMode);
		}
	}

	/**
	 * Each object's persistence path must start with CLC_References; the list-level handling is
	 * left to satisfyAllNonEmpty.
	 */
	private static boolean isReferenceData(List<ClcObject> clcObjects ) {
		return WorkflowBaseTool.satisfyAllNonEmpty(clcObjects, new Predicate<ClcObject>() {
			@Override
			public boolean isSatisfiedBy( ClcObject t ) {
				String path = PersistenceUtil.getPath(t);
				if (path.startsWith("CLC_References")) {
					return StringTools.splitAsList(path, '/').size() > 0;
				}
				return false;
			}
		});
	}

	/**
	 * Sets each list cell's tooltip to the mode's description, and clears it for any other value
	 * so a stale tooltip does not carry over to the next cell.
	 */
	private static final class ExportTypeRenderer extends DefaultListCellRenderer {

		private static final long serialVersionUID = 1L;

		@Override
		public Component getListCellRendererComponent( JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus ) {
			if( value instanceof WorkflowReferenceDataMode ) {
				setToolTipText(((WorkflowReferenceDataMode) value).getDescription());
			} else {
				setToolTipText(null);
			}
			return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		}
		
	}
	
	/**
	 * Read-only display of the export's objects: the selection is set once in the constructor, the
	 * component is disabled, and objectsSelected does nothing.
	 */
	private static final class DisabledBrowser extends PersistenceMultiStructureBrowser {
		
		private static final long serialVersionUID = 1L;
		
		private DisabledBrowser( WorkbenchManager manager, List<ClcObject> clcObjects ) {
			super(manager);
			setSelectedObjects( clcObjects.toArray(new ClcObject[clcObjects.size()]) );
			setEnabled(false);
		}
		
		public void objectsSelected( PersistenceStructure[] ps ) {
			
		}
		
		protected MultiSelectRestrictor getMultiSelector() {
			return new MultiSelectClassRestrictor( new Class[] { ClcObject.class }, "");
		}
		
	}
}
