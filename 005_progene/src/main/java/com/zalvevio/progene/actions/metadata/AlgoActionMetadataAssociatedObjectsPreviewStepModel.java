/*
 * Builds a wizard step that previews metadata rows together with the objects associated with each
 * row. The view calls getPreviewTable, which asks the source for its current associated objects
 * and returns a cached PreviewTable, rebuilding it only when the source hands back a different
 * instance. Each preview row pairs one metadata row's string cells with that row's objects. next()
 * returns the step given to the constructor, so the order of steps is fixed when this step is
 * created.
 */
package com.zalvevio.progene.actions.metadata;

import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.MetadataColumn;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.MetadataRow;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.bridge.MetadataBridge;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.bridge.MetadataTableObject;
import com.zalvevio.api.clc.gui.metadata.MetadataAssociatedObjectsImpl;
import com.zalvevio.api.free.algorithm.AlgoAction;
import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.gui.components.metadata.MetadataAssociatedObjects;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepModel;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public class AlgoActionMetadataAssociatedObjectsPreviewStepModel extends ClcWizardStepModel implements AlgoAction.AlgoMetadataAssociatedObjectsStep {

	private final MetadataAssociatedObjectsSource metadataAssociatedObjectsSource;
	/**
	 * Step returned by next(); stored as given, with no check on it.
	 */
	private final ClcWizardStepModel nextStep;
	private final AlgoActionMetadataAssociatedObjectsPreviewStepView view;

	private static final String STEP_ID = "metadata_associated_objects_preview";

	private static final String DESCRIPTION = "Associated elements";

	public AlgoActionMetadataAssociatedObjectsPreviewStepModel(MetadataAssociatedObjectsSource metadataAssociatedObjectsSource, ClcWizardStepModel nextStep) {
		this.metadataAssociatedObjectsSource = metadataAssociatedObjectsSource;
		this.nextStep = nextStep;
		// The view is built here with a reference to this model, and it reads the preview table
		// back through getPreviewTable.
		this.view = new AlgoActionMetadataAssociatedObjectsPreviewStepView(this);
		setDescription(DESCRIPTION);
	}

	@Override
	public ClcWizardStepModel next() {
		return nextStep;
	}

	public ClcWizardStepModel getStepModel() {
		return this;
	}

	public Predicate<ClcObject> getClcObjectIncludePredicate() {
		return null;
	}

	@Override
	public String getUniqueStepID() {
		return STEP_ID;
	}

	@Override
	public ClcWizardStepView getView() {
		return view;
	}

	@Override
	public String getShortDescription() {
		return DESCRIPTION;
	}

	@Override
	protected void stepExited() {
		super.stepExited();
	}

	/**
	 * Both fields start as null, so the first call to getPreviewTable builds the table.
	 */
	private PreviewTable previewTable;
	private MetadataAssociatedObjects previewTableIsFor;

	public PreviewTable getPreviewTable() {
		// Rebuild the preview only when the associated objects have changed
		final MetadataAssociatedObjectsImpl metadataAssociatedObjects = (MetadataAssociatedObjectsImpl) metadataAssociatedObjectsSource.getMetadataAssociatedObjects();
		// This compares identity, not equals, so an instance that changes in place keeps its old
		// preview table.
		if (previewTableIsFor != metadataAssociatedObjects) {
			previewTable = createPreviewTable(metadataAssociatedObjects);
			previewTableIsFor = metadataAssociatedObjects;
		}
		return previewTable;
	}

	/**
	 * Column names and cells both follow the order of columnsOf, so cell i of every row belongs to
	 * column i. For example, 3 metadata columns and 2 associated rows give 3 columns and 2 rows of
	 * 3 cells each.
	 */
	private PreviewTable createPreviewTable(MetadataAssociatedObjectsImpl metadataAssociatedObjects) {
		final MetadataTableObject metadataTableObject = metadataAssociatedObjects.getMetadataTableObject();
		final List<MetadataAssociatedObjectsImpl.RowImpl> associatedRows = metadataAssociatedObjects.getRows();
		final MetadataBridge metadataBridge = MetadataBridge.instance();
		final List<MetadataColumn<?>> metadataColumns = metadataBridge.columnsOf(metadataTableObject);
		final List<PreviewTable.Column> columns = new ArrayList<>(metadataColumns.size());
		for (final MetadataColumn<?> metadataColumn : metadataColumns) {
			columns.add(new PreviewTable.Column(metadataColumn.name()));
		}
		final List<PreviewTable.Row> rows = new ArrayList<>(associatedRows.size());
		for (final MetadataAssociatedObjectsImpl.RowImpl associatedRow : associatedRows) {
			final long rowId = associatedRow.getRowId();
			final MetadataRow metadataRow = metadataBridge.row(metadataTableObject, rowId);
			// A row id missing from the table makes the whole build fail rather than produce a
			// partial row.
			if (metadataRow == null) {
				throw new IllegalStateException("Unexpectedly did not find row " + rowId + " in table");
			}
			final List<String> cells = new ArrayList<>(metadataColumns.size());
			for (final MetadataColumn<?> metadataColumn : metadataColumns) {
				String cell = metadataRow.stringAt(metadataColumn);
				cells.add(cell);
			}
			// The row keeps the associated row's object collection as returned, for display and
			// tooltips.
			rows.add(new PreviewTable.Row(cells, associatedRow.getObjects()));
		}
		return new PreviewTable(columns, rows);
	}
}
