package com.zalvevio.progene.workflow.execution.control.distribute;

import com.zalvevio.api.clc.util.model.AbstractComboBoxModel;
import com.zalvevio.api.free.gui.icon.DefaultClcIcon;
import com.zalvevio.progene.base.workflow.control.distribute.CollectDefinition;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;

/**
 * A view element for use inside {@link DistributeStepModel} designed to handle <em>one</em> 
 * distribute node.
 * <p>
 * The element will contain:
 * <ul>
 *  <li>A label and a selection box for selecting the metadata column</li>
 *  <li>A table to map the groups to the output channels</li>
 *  <li>An appropriate error display</li>
 * </ul>
 * <p>
 * {@link #update()} needs to be called when the model is updated.
 */
class DistributeDefinitionView {
	/**
	 * A single shared placeholder instance. Items compare by caption, so it matches itself across
	 * list rebuilds.
	 */
	private static final MissingColumnSelectorItem NO_SUITABLE_COLUMNS = new MissingColumnSelectorItem("No suitable columns");
	private static final Icon WARNING_ICON = new DefaultClcIcon("messages/alert_or_warning_1");
	private static final Icon LOCK_ICON = new DefaultClcIcon("editors/lockclosed");
	private final DistributeStepModel model;
	private final CollectDefinition definition;
	private final JPanel top;
	private final JComboBox<ColumnSelectorItem> columnSelector;
	private final JComboBox<String> outputChannelSelector;
	private final ChannelMappingTableModel channelMappingTableModel;
	private final DefaultTableColumnModel channelMappingTableColumnModel;
	private final JTable channelMappingTable;
	private final JLabel validationLabel = new JLabel("");
	/**
	 * Greater than zero while the column selector listener is changing the model, so update() does
	 * not reinitialise the selector. It is a counter, so nested calls still balance.
	 */
	private int silenceColumnSelectorUpdateCount = 0;
	private static final int GROUP_NAME_COLUMN_INDEX = 0;
	private static final int OUTPUT_CHANNEL_COLUMN_INDEX = 1;
	private static final String SELECT_OUTPUT_CHANNEL = "Select...";
	private static final String NO_MATCH_OUTPUT_CHANNEL = "No match";
	
	public DistributeDefinitionView(DistributeStepModel model, CollectDefinition definition) {

		// -- outer/total view --
		this.model = model;
		this.definition = definition;
		this.top = new JPanel(new GridBagLayout());
		top.setBorder(BorderFactory.createTitledBorder(definition.getCaption()));
		
		// -- group-by column selector --

		this.columnSelector = new JComboBox<>(new ColumnSelectorModel());
		columnSelector.setToolTipText("<html>Values from the selected column will be used to assign each batch unit to a group.<br>"
				                                + "Different groups will be processed in different analysis paths in the workflow.</html>");
		columnSelector.addItemListener(new ColumnSelectorListener());
		boolean locked = model.isLocked(definition);
		// A locked definition offers only its locked column, so the selector is made read-only.
		if (locked) columnSelector.setEnabled(false);
		
		// -- group-name/channel-mapping table --
		
		this.channelMappingTableModel = new ChannelMappingTableModel();

		this.channelMappingTableColumnModel = new DefaultTableColumnModel();
		TableColumn groupNameColumn = new TableColumn(GROUP_NAME_COLUMN_INDEX);
		groupNameColumn.setHeaderValue("Metadata value");
		// we don't want group names to be editable
		JTextField metadataValueField = new JTextField();
		metadataValueField.setEditable(false);
		groupNameColumn.setCellEditor(new DefaultCellEditor(metadataValueField));
		channelMappingTableColumnModel.addColumn(groupNameColumn);
		
		boolean disableChannelMapping = isDisableChannelMapping();
		
		TableColumn outputChannelColumn = new TableColumn(OUTPUT_CHANNEL_COLUMN_INDEX);
		outputChannelColumn.setHeaderValue("Assign to");
		List<String> outputChannelNames = model.getOutputChannelNames(definition);
		// One extra slot holds the placeholder at index 0. For example, channels A and B give
		// [Select..., A, B], or [No match, A, B] when the mapping is disabled.
		String[] outputChannelOptions = new String[outputChannelNames.size() + 1];
		outputChannelOptions[0] = getUnselectedOption();
		for (int i=0; i<outputChannelNames.size(); i++)
			outputChannelOptions[i+1] = outputChannelNames.get(i);
		this.outputChannelSelector = new JComboBox<String>(outputChannelOptions);
		// the output channel can only be chosen when the channel mapping is not disabled
		if (!disableChannelMapping) {
			outputChannelColumn.setCellEditor(new DefaultCellEditor(outputChannelSelector));
		} else {
			// When the mapping is disabled, a disabled, non-editable text field replaces the combo
			// box, so the cells cannot be changed.
			JTextField fixedChannelMappingField = new JTextField();
			fixedChannelMappingField.setEditable(false);
			fixedChannelMappingField.setEnabled(false);
			outputChannelColumn.setCellEditor(new DefaultCellEditor(fixedChannelMappingField));
		}

		channelMappingTableColumnModel.addColumn(outputChannelColumn);
		this.channelMappingTable = new JTable(channelMappingTableModel, channelMappingTableColumnModel);
		channelMappingTable.setTableHeader(new JTableHeader(channelMappingTableColumnModel));
		if (disableChannelMapping) channelMappingTable.setEnabled(false);
		
		// -- do the layout --
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.weightx = 1.0;
        constraints.gridwidth = 2;
        constraints.gridwidth = 1;
        constraints.weightx = 0.9;
        // First row: the label goes in grid column 0 and the selector in grid column 1.
        JLabel columnLabel = new JLabel("Use metadata values from column");
        if (locked) columnLabel.setIcon(LOCK_ICON);
        top.add(columnLabel, constraints);
        constraints.gridx ++;
        top.add(columnSelector, constraints);
        
        // The following rows span both grid columns.
        constraints.gridy ++;
        constraints.gridx = 0;
        constraints.weightx = 1.0;
		constraints.gridwidth = 2;
		
		constraints.fill = GridBagConstraints.BOTH;
		JPanel tablePanel = new JPanel(new BorderLayout());
		// The table is not inside a scroll pane, so its header has to be added explicitly to be
		// shown.
		tablePanel.add(channelMappingTable.getTableHeader(), BorderLayout.NORTH);
		tablePanel.add(channelMappingTable, BorderLayout.CENTER);
		top.add(tablePanel, constraints);

		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.gridy++;
		top.add(validationLabel, constraints);

		constraints.gridy++;

	}

	/**
	 * The channel mapping is disabled when the definition is locked, unless
	 * redefining the output channel mapping of locked definitions is allowed.
	 * 
	 * @return true if the channel mapping should be disabled
	 */
	private boolean isDisableChannelMapping() {
		return model.isLocked(definition) && !DistributeStepModel.isAllowRedefineOutputChannelMappingWhenLocked();
	}

	/**
	 * The placeholder text depends on whether the mapping can be edited. setValueAt treats both
	 * texts as clearing the mapping.
	 */
	private String getUnselectedOption() {
		if (isDisableChannelMapping()) {
			return NO_MATCH_OUTPUT_CHANNEL;
		} else {
			return SELECT_OUTPUT_CHANNEL;
		}
	}
	
	/**
	 * Refreshes the column selector, the channel mapping table and the
	 * validation message from the model.
	 */
	public void update() {
		
		// -- changes to column-selector (except changes invoked by the column selector listener) --
		
		if (0 == silenceColumnSelectorUpdateCount) {
			// initialize combo items
			columnSelector.updateUI();
			
			// if no column has been selected, we need to initialize it based on the model
			int selectedIndex = columnSelector.getSelectedIndex();
			// The selector is initialised only while nothing is selected, so a choice already made
			// survives later updates.
			if (selectedIndex < 0) {
				// select the column that the model is going to use, or the first item if it is not found
				String selectedColumn = model.getColumnFromDefinition(definition);
				// The fallback is index 0, which may be the "No suitable columns" placeholder. It
				// is used when the model names no column or the column is not among the items.
				int indexToSelect = 0;
				if (selectedColumn != null) {
					// If several items match, the last matching index wins.
					for (int i=0; i<columnSelector.getItemCount(); i++) {
						ColumnSelectorItem item = columnSelector.getItemAt(i);
						if ((item instanceof RealColumnSelectorItem) && selectedColumn.equals(((RealColumnSelectorItem) item).getColumn())) {
							indexToSelect = i;
						}
					}
				}
				columnSelector.setSelectedIndex(indexToSelect);
			}
		}
		
		// The groups depend on the selected column, so the rows are refetched from the model.
		channelMappingTableModel.fireTableDataChanged();
		
		String validateMessage = model.validateReturnError(definition);
		// A null message means the definition is valid, and the label is cleared.
		if (validateMessage != null) {
			validationLabel.setIcon(WARNING_ICON);
			validationLabel.setText(validateMessage);
		} else {
			validationLabel.setIcon(null);
			validationLabel.setText(null);
		}
		
	}

	public JPanel getComponent() {
		return top;
	}

	// -- Helper model/view classes for the model --

	private static abstract class ColumnSelectorItem {
		/**
		 * This is the text the combo box displays, through toString.
		 */
		public abstract String getCaption();
		
		/**
		 * Subclasses must define equality, because getItems creates new item objects on every
		 * call. The combo box can then only match the selected item by equals, not by identity.
		 */
		public abstract int hashCode();
		public abstract boolean equals(Object o);
		
		public String toString() {
			return getCaption();
		}
	}

	private static class MissingColumnSelectorItem extends ColumnSelectorItem {
		private final String caption;

		public MissingColumnSelectorItem(String caption) {
			this.caption = caption;
		}

		@Override
		public int hashCode() {
			return caption.hashCode();
		}

		@Override
		public boolean equals(Object o) {
			if (o instanceof MissingColumnSelectorItem) {
				MissingColumnSelectorItem that = (MissingColumnSelectorItem) o;
				return caption.equals(that.caption);
			} else {
				return false;
			}
		}

		@Override
		public String getCaption() {
			return caption;
		}
	}

	private static class RealColumnSelectorItem extends ColumnSelectorItem {
		private final String column;

		public RealColumnSelectorItem(String column) {
			// A null column is rejected because equals and hashCode dereference it.
			if (column == null) {
				throw new IllegalArgumentException("The column cannot be null");
			} else {
				this.column = column;
			}
		}

		public String getCaption() {
			return column;
		}

		public String getColumn() {
			return column;
		}

		@Override
		public int hashCode() {
			return this.column.hashCode();
		}

		@Override
		public boolean equals(Object o) {
			if (o instanceof RealColumnSelectorItem) {
				RealColumnSelectorItem that = (RealColumnSelectorItem) o;
				return this.column.equals(that.column);
			} else {
				return false;
			}
		}
	}

	private class ColumnSelectorModel extends AbstractComboBoxModel<ColumnSelectorItem> {
		private static final long serialVersionUID = 1L;

		public int getSize() {
			return getItems().size();
		}

		public ColumnSelectorItem getElementAt(int index) {
			return getItems().get(index);
		}

		/**
		 * The list is rebuilt from the model on every getSize and getElementAt call, so it always
		 * reflects the current lock and column state.
		 */
		private List<ColumnSelectorItem> getItems() {
			// A locked definition offers exactly one item: its locked column, or the placeholder
			// if the definition names none.
			if (model.isLocked(definition)) {
				String lockedColumn = model.getColumnFromDefinition(definition);
				if (lockedColumn != null) {
					return Collections.<ColumnSelectorItem>singletonList(new RealColumnSelectorItem(lockedColumn));
				} else {
					// this behaviour is in line with what happens if the column is not locked and no columns
					// satisfy the metadata criterion
					return Collections.<ColumnSelectorItem> singletonList(NO_SUITABLE_COLUMNS);
				}
			} else {
				// when not locked, we find the available columns useing the model
				List<String> columns = model.getAvailableColumns(definition);
				if (columns.isEmpty()) {
					return Collections.<ColumnSelectorItem> singletonList(NO_SUITABLE_COLUMNS);
				} else {
					List<ColumnSelectorItem> items = new ArrayList<ColumnSelectorItem>(columns.size());
					for (String column : columns) {
						items.add(new RealColumnSelectorItem(column));
					}
					return items;
				}
			}
		}
	}

	private class ColumnSelectorListener implements ItemListener {

		public void itemStateChanged(ItemEvent e) {
			// suppress column selector initialization in update() while the
			// model is changed from here
			
			silenceColumnSelectorUpdateCount ++;
			try {
				// Selecting the placeholder clears the grouping instead of setting a column.
				ColumnSelectorItem selectedItem = (ColumnSelectorItem) columnSelector.getSelectedItem();

				if (selectedItem instanceof RealColumnSelectorItem) {
					String iterateAndColumn = ((RealColumnSelectorItem) selectedItem).getColumn();
					model.setGroupByColumn(definition, iterateAndColumn);
				} else {
					model.clearGroupByColumn(definition);
				}
			} finally {
				// This runs in finally so that an exception from the model cannot leave update()
				// silenced for good.
				silenceColumnSelectorUpdateCount--;
			}
		}
	}

	private class ChannelMappingTableModel extends DefaultTableModel {
		private static final long serialVersionUID = 1L;

		
		@Override
		public int getColumnCount() {
			// group name (fixed) + the output channel that this group is mapped to
			return 2;
		}

		@Override
		public int getRowCount() {
			// A null group list means no rows, so getValueAt is not expected to run. It throws if
			// it does.
			List<String> groups = model.getGroups(definition);
			if (groups != null) {
				return groups.size();
			} else {
				return 0;
			}
		}

		@Override
		public Object getValueAt(int row, int column) {
			
			List<String> groups = model.getGroups(definition);
			if (groups == null) throw new IllegalStateException("Did not expect this to be called");
			
			String groupName = groups.get(row);
			
			if (GROUP_NAME_COLUMN_INDEX == column) {
				return groupName;
			} else if (OUTPUT_CHANNEL_COLUMN_INDEX == column) {
				String outputChannelName = model.getMapToOutputChannel(definition, groupName);
				if (outputChannelName != null) {
					return outputChannelName;
				} else {
					return getUnselectedOption();
				}
			} else {
				throw new IllegalArgumentException("Unexpected column " + column);
			}
		}

		@Override
		public void setValueAt(Object aValue, int row, int column) {

			// Writes to the group name column are ignored.
			if (GROUP_NAME_COLUMN_INDEX == column){
				// the group name cannot be changed by the user
				return;
			} else if (OUTPUT_CHANNEL_COLUMN_INDEX == column) {
				// the user changed the output channel
				
				List<String> groups = model.getGroups(definition);
				// The group list can change between the start and the end of an edit. A missing
				// list or a stale row index is silently ignored.
				if (groups == null) return;
				
				if (row >= groups.size()) return;
				String groupName = groups.get(row);
				String outputChannelName = (String) aValue;
				
				// Either placeholder text clears the mapping rather than storing the text as a
				// channel name.
				if (SELECT_OUTPUT_CHANNEL.equals(outputChannelName) || NO_MATCH_OUTPUT_CHANNEL.equals(outputChannelName)) {
					model.clearMapToOutputChannel(definition, groupName);
				} else {
					model.setMapToOutputChannel(definition, groupName, outputChannelName);
				}
			} else {
				throw new IllegalArgumentException("Unexpected column " + column);
			}
		}	
	}
}
