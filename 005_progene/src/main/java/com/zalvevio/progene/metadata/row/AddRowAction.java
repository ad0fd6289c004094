/*
 * Menu action that opens the single-entry AddRowDialog for a metadata table and passes along the
 * consumer that selects the added row. It is enabled only while the table has at least one column,
 * and the disablement explanation states that same condition.
 */
package com.zalvevio.progene.metadata.row;

import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.MetadataColumn;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.bridge.MetadataBridge;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.bridge.MetadataTableObject;
import com.zalvevio.api.free.gui.icon.ClcIcon;
import com.zalvevio.api.free.gui.icon.DefaultClcIcon;
import com.zalvevio.progene.metadata.MetadataAbstractAction;
import com.zalvevio.progene.metadata.MetadataTableObjectEditor;
import com.zalvevio.progene.metadata.RowSelectionConsumer;

import java.awt.event.ActionEvent;
import java.util.List;

public class AddRowAction extends MetadataAbstractAction implements MetadataTableObjectEditor.Refreshable {

	private static final long serialVersionUID = 1L;

	public static final String ID = "AddRowAction";
	
	public static final String CAPTION = "Add Entry";
	
	private final RowSelectionConsumer rowSelectionConsumer;

	public AddRowAction(MetadataTableObject tableObject, RowSelectionConsumer rowSelectionConsumer) {
		super(tableObject);
		this.rowSelectionConsumer = rowSelectionConsumer;
		// refresh() is called last, after the selection consumer is stored, so every field is
		// assigned before it runs.
		refresh();
	}

	@Override
	public void initEventHandling() {
		super.initEventHandling();
	}
	
	@Override
	protected String getID() {
		return ID;
	}

	@Override
	public String getName() {
		return CAPTION;
	}

	public boolean invokesDialog() {
		return true;
	}

	@Override
	public String getToolTip() {
		return "Add a single row";
	}

	@Override
	public boolean isEnabled() {
		// Columns are read from the bridge on each call, so the enabled state follows column
		// changes. A table with no columns disables the action.
		final List<MetadataColumn<?>> columns = MetadataBridge.instance().columnsOf(tableObject);
		return columns.size() > 0;
	}

	@Override
	public boolean isInMenu() {
		return true;
	}

	public ClcIcon createIcon() {
		return new DefaultClcIcon("actions/insert_row_after");
	}

	/**
	 * Returns an explanation for why the action is disabled.
	 * 
	 * @return a short explanation as to why the action is disabled, when it is
	 */
	@Override
	protected String getExplanationForDisablement() {
		return "Set up table columns before adding rows";
	}

	protected void execute(ActionEvent e) throws Exception {
		// manager is the inherited workbench manager. The dialog receives the consumer so the new
		// row can be selected once it is added.
		final AddRowDialog dialog = new AddRowDialog(manager, tableObject, rowSelectionConsumer);
		dialog.setVisible(true);
	}

}
