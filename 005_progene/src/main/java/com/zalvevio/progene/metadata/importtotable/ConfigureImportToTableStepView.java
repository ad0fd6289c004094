/*
 * Builds the Swing form for the import wizard's configure step and keeps it in step with
 * ConfigureImportToTableStepModel. The constructor lays out three groups: the row-handling check
 * boxes, a scrollable list of source columns with Select All and Deselect All buttons, and the
 * association check box, followed by a warning label. Listeners push each user change straight
 * into the model. updateUI pulls state the other way, setting selection, enabled state and
 * tooltips from the model. It rebuilds the column rows only when the model's column entries no
 * longer match them, and it shows the model's reason why the step cannot be committed.
 */
package com.zalvevio.progene.metadata.importtotable;

import com.zalvevio.api.clc.editors.sidepanel.SidePanelTools;
import com.zalvevio.api.clc.gui.components.WarningLabel;
import com.zalvevio.api.free.gui.components.ScrollPaneTools;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepLayout;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepView;
import com.zalvevio.progene.metadata.importtotable.ConfigureImportToTableStepModel.ColumnEntry;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

@SuppressWarnings("serial")
class ConfigureImportToTableStepView extends ClcWizardStepView {
	public static final String UPDATE_EXISTING_ROWS_CAPTION = "Add information to existing entries";
	public static final String OVERWRITE_EXISTING_CELLS_CAPTION = "Overwrite existing information";
	public static final String ADD_ROWS_CAPTION = "Append rows for new entries";
	
	private final ClcWizardStepLayout contents = new ClcWizardStepLayout();
	
	private final JCheckBox updateExistingRowsCheckBox = new JCheckBox(UPDATE_EXISTING_ROWS_CAPTION);
	private final JCheckBox overwriteExistingCellsCheckBox = new JCheckBox(OVERWRITE_EXISTING_CELLS_CAPTION);
	private final JCheckBox addRowsCheckBox = new JCheckBox(ADD_ROWS_CAPTION);
	
	/**
	 * Grid with one row per column entry. It is filled by rebuildColumnWidgetsIfNecessary and
	 * shown through columnsScrollPane.
	 */
	private final JPanel columnsContents;
	private final JScrollPane columnsScrollPane;
	/**
	 * Kept in the same order as the model's column entries, because areColumnWidgetsUpToDate
	 * compares the two lists index by index.
	 */
	private final List<ColumnEntryWidget> columnEntryWidgets = new ArrayList<>();
	
	/**
	 * Unlike the other three option boxes, this one uses an action listener. Its model setter
	 * therefore runs only on user clicks, not when updateUI calls setSelected.
	 */
	private final JCheckBox associateCheckBox = new JCheckBox("Include associations (saves changes and cannot be undone)");
	
	/**
	 * Shows the model's not-commitable reason, or is cleared when that reason is null.
	 */
	private final WarningLabel notCommitableReasonLabel = WarningLabel.create();
	
	public ConfigureImportToTableStepView(ConfigureImportToTableStepModel model) {
		super(model);
		
		JPanel whatToImportPanel = new JPanel(new GridBagLayout());
		GridBagConstraints whatToImportConstraints = new GridBagConstraints();
		whatToImportConstraints.gridx = 0;
		whatToImportConstraints.gridy = 0;
		whatToImportConstraints.fill = GridBagConstraints.HORIZONTAL;
		whatToImportConstraints.weightx = 1.0;
		// Item listeners also fire when updateUI changes the selection, but they then write back
		// the value just read from the model.
		updateExistingRowsCheckBox.addItemListener(e -> model.setUpdateExistingRows(updateExistingRowsCheckBox.isSelected()));
		whatToImportPanel.add(updateExistingRowsCheckBox, whatToImportConstraints);
		whatToImportConstraints.gridy++;
		overwriteExistingCellsCheckBox.addItemListener(e -> model.setOverwriteExistingCells(overwriteExistingCellsCheckBox.isSelected()));
		// The 20-pixel strut indents the overwrite option beneath the update-existing-rows option.
		JPanel overwriteExistingCellsIndentPanel = new JPanel();
		overwriteExistingCellsIndentPanel.setLayout(new BoxLayout(overwriteExistingCellsIndentPanel, BoxLayout.X_AXIS));
		overwriteExistingCellsIndentPanel.add(Box.createHorizontalStrut(20));
		overwriteExistingCellsIndentPanel.add(overwriteExistingCellsCheckBox);
		whatToImportPanel.add(overwriteExistingCellsIndentPanel, whatToImportConstraints);
		whatToImportConstraints.gridy++;
		addRowsCheckBox.addItemListener(e -> model.setAddRows(addRowsCheckBox.isSelected()));
		whatToImportPanel.add(addRowsCheckBox, whatToImportConstraints);
		whatToImportConstraints.gridy++;
		contents.addComponentGroup("Information handling", whatToImportPanel, 2);
		
		columnsContents = new JPanel(new GridBagLayout());
		columnsScrollPane = new JScrollPane(columnsContents);
		ScrollPaneTools.speedUpVerticalScrolling(columnsScrollPane);
		JPanel columnsPanel = new JPanel(new GridBagLayout());
		GridBagConstraints columnsConstraints = new GridBagConstraints();
		columnsConstraints.gridx = 0;
		columnsConstraints.gridy = 0;
		// BOTH fill with weighty 1.0 lets the scroll pane take all spare height. The button row
		// below is reset to weighty 0.0 and horizontal fill so it keeps its natural height.
		columnsConstraints.fill = GridBagConstraints.BOTH;
		columnsConstraints.weightx = 1.0;
		columnsConstraints.weighty = 1.0;
		columnsPanel.add(columnsScrollPane, columnsConstraints);
		columnsConstraints.gridy++;
			JButton selectAllColumnsButton = new JButton("Select All");
			// Both buttons change only the model; the row check boxes show the new selection once
			// updateUI runs.
			selectAllColumnsButton.addActionListener(e -> model.selectAllColumns());
			JButton deselectAllColumnsButton = new JButton("Deselect All");
			deselectAllColumnsButton.addActionListener(e -> model.deselectAllColumns());
			JComponent columnsButtonsPanel = SidePanelTools.createHorizontalButtonPanel(selectAllColumnsButton, deselectAllColumnsButton);
			columnsConstraints.weighty = 0.0;
			columnsConstraints.fill = GridBagConstraints.HORIZONTAL;
			columnsPanel.add(columnsButtonsPanel, columnsConstraints);
		contents.addComponentGroup("Columns handling", columnsPanel, 1);
		
		JPanel associationPanel = new JPanel();
		associationPanel.setLayout(new BoxLayout(associationPanel, BoxLayout.Y_AXIS));
		associateCheckBox.addActionListener(e -> model.setAssociate(associateCheckBox.isSelected()));
		associationPanel.add(associateCheckBox);
		contents.addComponentGroup("Data associations", associationPanel, GridBagConstraints.HORIZONTAL);
		
		contents.addSingleComponent(notCommitableReasonLabel);
	}
	
	/**
	 * Nothing is left to transfer here, since every control has already written its value to the
	 * model through its listener.
	 */
	@Override
	public boolean commit() {
		return true;
	}

	/**
	 * Rebuilding comes before the per-row update loop, so that update() runs only on widgets built
	 * for the current entries.
	 */
	@Override
	public void updateUI() {
		ConfigureImportToTableStepModel configureModel = getConfigureModel();
		
		updateWhatToImportCheckBoxes(configureModel);
		rebuildColumnWidgetsIfNecessary(configureModel);
		for (ColumnEntryWidget columnEntryWidget : columnEntryWidgets) {
			columnEntryWidget.update();
		}
		updateAssociateCheckBox(configureModel);
		updateNotCommitableReason(configureModel);
	}

	/**
	 * Each check box follows one pattern: a non-null disabled reason disables the box and becomes
	 * its tooltip, while null enables it and shows a fixed description instead.
	 */
	private void updateWhatToImportCheckBoxes(ConfigureImportToTableStepModel configureModel) {
		updateExistingRowsCheckBox.setSelected(configureModel.isUpdateExistingRows());
		String updateExistingRowsDisabledReason = configureModel.getUpdateExistingRowsDisabledReason();
		if (updateExistingRowsDisabledReason != null) {
			updateExistingRowsCheckBox.setEnabled(false);
			updateExistingRowsCheckBox.setToolTipText(updateExistingRowsDisabledReason);
		} else {
			updateExistingRowsCheckBox.setEnabled(true);
			updateExistingRowsCheckBox.setToolTipText("Append new information to an existing row when an incoming value matches a key column value. Matching is done for values in a column with the same name as the key column.");
		}
		
		overwriteExistingCellsCheckBox.setSelected(configureModel.isOverwriteExistingCells());
		String overwriteExistingColumnsDisabledReason = configureModel.getOverwriteExistingColumnsDisabledReason();
		if (overwriteExistingColumnsDisabledReason != null) {
			overwriteExistingCellsCheckBox.setEnabled(false);
			overwriteExistingCellsCheckBox.setToolTipText(overwriteExistingColumnsDisabledReason);
		} else {
			overwriteExistingCellsCheckBox.setEnabled(true);
			overwriteExistingCellsCheckBox.setToolTipText("Replace existing information in the CLC Metadata Table with new information. Columns are matched based on their headers.");
		}
		
		addRowsCheckBox.setSelected(configureModel.isAddRows());
		String addRowsDisabledReason = configureModel.getAddRowsDisabledReason();
		if (addRowsDisabledReason != null) {
			addRowsCheckBox.setEnabled(false);
			addRowsCheckBox.setToolTipText(addRowsDisabledReason);
		} else {
			addRowsCheckBox.setEnabled(true);
			addRowsCheckBox.setToolTipText("Append a row for each new entry. When unchecked, no new rows will be added.");
		}
	}

	private void updateAssociateCheckBox(ConfigureImportToTableStepModel configureModel) {
		associateCheckBox.setSelected(configureModel.isAssociate());
		String associateDisabledReason = configureModel.getAssociateDisabledReason();
		if (associateDisabledReason != null) {
			associateCheckBox.setEnabled(false);
			associateCheckBox.setToolTipText(associateDisabledReason);
		} else {
			associateCheckBox.setEnabled(true);
			associateCheckBox.setToolTipText("For data elements associated with rows being added from a CLC Metadata Table, add associations to this CLC Metadata table. If these data elements already have associations to this CLC Metadata table, those associations will be updated.");
		}
	}
	
	/**
	 * The component-count test forces a first build. With zero entries and zero widgets,
	 * areColumnWidgetsUpToDate would report true, and the "no columns" label would never appear.
	 */
	private void rebuildColumnWidgetsIfNecessary(ConfigureImportToTableStepModel configureModel) {
		List<? extends ColumnEntry> columnEntries = configureModel.getColumnEntries();
		if (columnsContents.getComponentCount() == 0 || !areColumnWidgetsUpToDate(columnEntries)) {
			// The widget list is cleared along with the components, so the two stay in step for
			// the next comparison.
			columnsContents.removeAll();
			
			GridBagConstraints constraints = new GridBagConstraints();
			constraints.gridx = 0;
			constraints.gridy = 0;
			constraints.fill = GridBagConstraints.HORIZONTAL;
			constraints.insets = new Insets(0, 5, 5, 5);
			columnEntryWidgets.clear();
			// Each entry fills one grid row: check box in column 0, caption in 1, warning in 2,
			// and in column 3 a glue with weightx 1.0 that takes the spare width so the first
			// three stay left-aligned.
			if (columnEntries.size() > 0) {
				for (ColumnEntry columnEntry : columnEntries) {
					ColumnEntryWidget columnEntryWidget = new ColumnEntryWidget(columnEntry);
					columnsContents.add(columnEntryWidget.getCheckBox(), constraints);
					constraints.gridx++;
					columnsContents.add(columnEntryWidget.getCaptionLabel(), constraints);
					constraints.gridx++;
					columnsContents.add(columnEntryWidget.getWarningLabel(), constraints);
					constraints.gridx++;
					constraints.weightx = 1.0;
					columnsContents.add(Box.createHorizontalGlue(), constraints);
					constraints.weightx = 0.0;
					constraints.gridx++;
					constraints.gridx = 0;
					constraints.gridy++;
					columnEntryWidgets.add(columnEntryWidget);
				}
			} else {
				columnsContents.add(new JLabel("The selected table has no columns"), constraints);
				constraints.gridy++;
			}

			// A final cell with weighty 1.0 soaks up the leftover height, keeping the rows packed
			// at the top of the scroll pane.
			constraints.weighty = 1.0;
			columnsContents.add(Box.createHorizontalGlue(), constraints);
			
			// The components change after the panel may already be on screen, so layout and
			// painting must be redone explicitly.
			columnsContents.revalidate();
			columnsContents.repaint();
		}
	}
	
	private void updateNotCommitableReason(ConfigureImportToTableStepModel configureModel) {
		String notCommitableReason = configureModel.getNotCommitableReason();
		notCommitableReasonLabel.setOrClearMessage(notCommitableReason);
	}
	
	/**
	 * Returns true only if both lists are the same length and each widget's entry is equivalent to
	 * the entry at the same index. For example, three entries against two widgets fails on size
	 * alone, and a reordered list fails at the first mismatch.
	 */
	private boolean areColumnWidgetsUpToDate(List<? extends ColumnEntry> columnEntries) {
		if (columnEntries.size() != columnEntryWidgets.size()) {
			return false;
		}
		
		for (int i = 0; i < columnEntries.size(); i++) {
			ColumnEntry columnEntry = columnEntries.get(i);
			ColumnEntryWidget widget = columnEntryWidgets.get(i);
			if (!widget.matches(columnEntry)) {
				return false;
			}
		}
		
		return true;
	}
	
	@Override
	public JComponent getUI() {
		return contents;
	}
	
	/**
	 * The cast assumes that getModel returns the model passed to the constructor.
	 */
	private ConfigureImportToTableStepModel getConfigureModel() {
		return (ConfigureImportToTableStepModel)getModel();
	}

	/**
	 * Holds the check box, caption and warning label for one column entry, and remembers that
	 * entry for later matching and model lookups.
	 */
	private class ColumnEntryWidget {
		private final ColumnEntry columnEntry;
		private final JCheckBox checkBox;
		private final JLabel captionLabel;
		private final WarningLabel warningLabel;
		
		public ColumnEntryWidget(ColumnEntry columnEntry) {
			this.columnEntry = columnEntry;
			checkBox = new JCheckBox();
			// Selection is keyed by the entry object this widget was built with.
			checkBox.addItemListener(e -> {
				ConfigureImportToTableStepModel configureModel = getConfigureModel();
				configureModel.setColumnSelected(columnEntry, checkBox.isSelected());				
			});
			captionLabel = new JLabel(columnEntry.getCaption());
			warningLabel = WarningLabel.begin().messageInTooltip().finish();
		}
		
		public JCheckBox getCheckBox() {
			return checkBox;
		}

		public JLabel getCaptionLabel() {
			return captionLabel;
		}

		public WarningLabel getWarningLabel() {
			return warningLabel;
		}

		/**
		 * An error message takes precedence over an info message. If neither is present, the
		 * warning label is cleared.
		 */
		public void update() {
			ConfigureImportToTableStepModel configureModel = getConfigureModel();
			
			checkBox.setSelected(configureModel.isColumnSelected(columnEntry));
			checkBox.setEnabled(configureModel.isColumnSelectable(columnEntry));
			
			String errorMessage = configureModel.getErrorMessage(columnEntry);
			if (errorMessage != null) {
				warningLabel.setMessage(errorMessage);
			} else {
				String infoMessage = configureModel.getInfoMessage(columnEntry);
				if (infoMessage != null) {
					warningLabel.setInfoMessage(infoMessage);
				} else {
					warningLabel.clear();
				}
			}
			
			captionLabel.setToolTipText(configureModel.getColumnDetails(columnEntry));
		}

		/**
		 * Equivalence is delegated to ColumnEntry.isEquivalentTo rather than object identity, so
		 * rebuilt but equivalent entries keep their existing widgets.
		 */
		public boolean matches(ColumnEntry columnEntry) {
			return this.columnEntry.isEquivalentTo(columnEntry);
		}
	}
}
