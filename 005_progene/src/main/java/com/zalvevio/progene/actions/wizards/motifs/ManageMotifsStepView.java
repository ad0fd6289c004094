/*
 * Shows a persistence browser that accepts only MotifList objects above a SelectionComponent of
 * motifs. Picking lists in the browser refills the component's left side with every motif from
 * those lists. Each getUI call reloads the right side from the model's input list, restores the
 * browser selection from the model and rebuilds the left side. commit passes the component's
 * selected items to the model as output, and also passes the browser selection if the user changed
 * it. The constructor builds the components, so getUI and commit depend on it.
 */
package com.zalvevio.progene.actions.wizards.motifs;

import com.zalvevio.api.base.persistence.model.PersistenceStructure;
import com.zalvevio.api.base.util.CreateList;
import com.zalvevio.api.clc.datatypes.bioinformatics.motif.Motif;
import com.zalvevio.api.clc.datatypes.bioinformatics.motif.MotifList;
import com.zalvevio.api.clc.gui.ColumnInfo;
import com.zalvevio.api.clc.gui.SelectionComponent;
import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.gui.components.MultiSelectClassRestrictor;
import com.zalvevio.api.free.gui.components.MultiSelectRestrictor;
import com.zalvevio.api.free.gui.components.PersistenceMultiStructureBrowser;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepLayout;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepView;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

public class ManageMotifsStepView extends ClcWizardStepView {
	
	private SelectionComponent<Motif> selectionComponent;
	private final ManageMotifsStepModel model;
	private final JComponent ui;
	
	/**
	 * Shared by every instance and used for both sides of the selection component. The name column
	 * is built per call instead, because its header is a parameter.
	 */
	private static final ColumnInfo<Motif> MOTIF_COLUMN_INFO =
		new ColumnInfo<Motif>() {

			public String getColumnName() {
				return "Motif";
			}

			@Override
			public Object getValue(Motif r) {
				return r.getMotif();
			}
		};
	
	private static final ColumnInfo<Motif> TYPE_COLUMN_INFO =
		new ColumnInfo<Motif>() {

			public String getColumnName() {
				return "Type";
			}

			@Override
			public Object getValue(Motif r) {
				return r.getType();
			}
		};

	private static final ColumnInfo<Motif> DESCRIPTION_COLUMN_INFO =
		new ColumnInfo<Motif>() {

			public String getColumnName() {
				return "Description";
			}

			@Override
			public Object getValue(Motif r) {
				return r.getDescription();
			}
		};

	private PersistenceMultiStructureBrowser browser;
	/**
	 * Stays null until the browser reports a selection. While it is null, commit leaves the
	 * model's persistence selection as it was.
	 */
	private PersistenceStructure[] selectableMotifList = null;
	
	public ManageMotifsStepView(ManageMotifsStepModel model) {
		super(model);
		this.model = model;
		// createUI also assigns selectionComponent and browser, which getUI and commit
		// dereference.
		ui = createUI();
	}

	public boolean commit() {
		List<Motif> selectedItems = selectionComponent.getSelectedItems();
		
		model.setOutputMotifList(selectedItems);
		if (selectableMotifList != null) {
			model.setSelectedFromPersistenceModel(selectableMotifList);
		}
		
		return true;
	}

	public void updateUI() {
		
	}

	@Override
	public JComponent getUI() {
		ClcObject[] selectedMotifLists = model.getSelectedMotifLists();
		selectionComponent.setRightData(model.getInputMotifList());
		// The browser's selection is restored before the left side is rebuilt from it. The
		// explicit refresh below updates the left side even if setting the selection fires no
		// objectsSelected callback.
		browser.setSelectedObjects(selectedMotifLists);
		
		updateLeftSelectionFromBrowser(browser);
		return ui;
	}

	private void updateLeftSelectionFromBrowser(PersistenceMultiStructureBrowser browser) {
		ClcObject[] selectedObjects = browser.getSelectedObjects();
		// The left side is cleared first, so motifs from lists that are no longer selected do not
		// remain. Motifs from each MotifList are then appended, and other objects are skipped. For
		// example, two lists with 3 and 2 motifs give 5 rows.
		selectionComponent.setLeftData(new ArrayList<Motif>());
		
		for (int i = 0; i < selectedObjects.length; i++) {
			ClcObject currentClcObject = selectedObjects[i];
			
			if (currentClcObject instanceof MotifList) {
				selectionComponent.addLeftData(((MotifList) currentClcObject).getMotifObjects());
			}
		}
	}

	private JComponent createUI() {
		ClcWizardStepLayout outer = new ClcWizardStepLayout();
		
		// Separate lists hold the same four columns, one list for each side of the component.
		List<ColumnInfo<Motif>> motifsToSelectFrom =
			CreateList.of(createNameColumnInfo("Motif name"),
						  MOTIF_COLUMN_INFO,
						  DESCRIPTION_COLUMN_INFO,
						  TYPE_COLUMN_INFO);
		List<ColumnInfo<Motif>> motifsToSelectTo =
			CreateList.of(createNameColumnInfo("Motif name"),
					  	  MOTIF_COLUMN_INFO,
					      DESCRIPTION_COLUMN_INFO,
					      TYPE_COLUMN_INFO);
		
		
		selectionComponent = new SelectionComponent<Motif>(new ArrayList<Motif>(), motifsToSelectFrom, motifsToSelectTo);

		browser = new PersistenceMultiStructureBrowser(model.getManager()) {
			private static final long serialVersionUID = 1L;
			
			public void objectsSelected(PersistenceStructure[] ps) {
				// The pick is kept for commit and the left side is refreshed at once.
				selectableMotifList = ps;
				updateLeftSelectionFromBrowser(this);
			}
			
			protected MultiSelectRestrictor getMultiSelector() {
				// Limits multi-selection in the browser to MotifList objects.
				return new MultiSelectClassRestrictor(
					new Class[] {MotifList.class}, 
					"Select motif lists"
				);
			}
		};
		
		outer.addComponentGroup("Select motif lists", browser, 2);
		outer.addComponentGroup("", selectionComponent, 1);
		
		return outer;
	}
	
	/**
	 * Builds a column under the given header that shows each motif's name.
	 */
	private ColumnInfo<Motif> createNameColumnInfo(final String columnName) {
		ColumnInfo<Motif> createNameColumn = new ColumnInfo<Motif>() {

			public String getColumnName() {
				return columnName;
			}

			@Override
			public Object getValue(Motif r) {
				return r.getName();
			}
		};
		return createNameColumn;
	}
	
}
