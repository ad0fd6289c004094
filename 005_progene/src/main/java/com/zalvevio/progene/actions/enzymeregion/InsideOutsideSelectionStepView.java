/*
 * Builds a wizard step that filters restriction enzymes by how often they cut inside and outside
 * the selected sequence regions, and previews the matching enzymes in a sortable, read-only table.
 * The first call to getUI builds the page, and later calls only ask the step model to update its
 * table. Six check boxes, three for inside and three for outside, set bits 0, 1 and 2 in the
 * model's inside and outside cutter bit sets. They also recompute whether the step may be
 * committed. fillTable rebuilds the rows from the model's up-to-date cutters, and commit stores
 * the check-box states under the same keys that getUI reads back; getUI must run before commit,
 * resetUI or redrawTable, since those use the widgets it creates.
 */
package com.zalvevio.progene.actions.enzymeregion;

import com.zalvevio.api.base.logging.ClcLogger;
import com.zalvevio.api.clc.datatypes.bioinformatics.sequencecutter.SequenceCutter;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.SequenceTypeEditor;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.info.RestrictionSiteInfoProviderModel;
import com.zalvevio.api.clc.plugins.editors.table.TableSorter;
import com.zalvevio.api.free.gui.StandardLayout;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepLayout;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepView;
import com.zalvevio.plugins.actions.wizards.restrictionsites.RestrictionSitesUniversalWizardModel;
import com.zalvevio.plugins.editors.graphics.newsequence.FreeSequenceEditorGuiProvider;
import com.zalvevio.plugins.editors.graphics.sequencelist.FreeSequenceListEditorGuiProvider;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

import org.slf4j.Logger;

public class InsideOutsideSelectionStepView extends ClcWizardStepView {
	private static final Logger LOGGER = ClcLogger.getLogger(ClcLogger.Core, "InsideOutsideSelectionStepView");

	/**
	 * Layout returned by getUI; fillTable also retitles its first component to show the enzyme
	 * count.
	 */
	private ClcWizardStepLayout secondStep = null;
	/**
	 * True until the first getUI call has built the widgets; later calls reuse them.
	 */
	private boolean uiInit = true;
	private StandardLayout leftPanel = null, rightPanel = null;
	private InsideOutsideSelectionStep currentModel = null;

	/**
	 * Fields ending in 1 belong to the "Inside selection" group and fields ending in 2 to the
	 * "Outside selection" group.
	 */
	private JCheckBox selectSingleCutters1 = null;
	private JCheckBox selectDoubleCutters1 = null;
	private JCheckBox selectNoCutters1 = null;
	private JCheckBox selectSingleCutters2 = null;
	private JCheckBox selectDoubleCutters2 = null;
	private JCheckBox selectNoCutters2 = null;
	private StandardLayout upperPanel = null;
	private JTextArea selectedRegions = null;
	private JTable resultTable = null;
	private StandardLayout tablePanel = null;
	private JScrollPane enzymeScrollPane;
	private SeocsTableModel seocsTableModel;

	public InsideOutsideSelectionStepView(InsideOutsideSelectionStep model) {
		super(model);
		currentModel = model;
	}

	/**
	 * Always returns true. Each key written here is read back by getUI when the page is first
	 * built, so the two sets of keys must stay identical.
	 */
	public boolean commit() {
		Map<String, Boolean> controlsStates = currentModel.getCurrentStepState();
		boolean res = true;

		controlsStates.put("checknocutters1", selectNoCutters1.isSelected());
		controlsStates.put("checksinglecutters1", selectSingleCutters1.isSelected());
		controlsStates.put("checkdoublecutters1", selectDoubleCutters1.isSelected());

		controlsStates.put("checknocutters2", selectNoCutters2.isSelected());
		controlsStates.put("checksinglecutters2", selectSingleCutters2.isSelected());
		controlsStates.put("checkdoublecutters2", selectDoubleCutters2.isSelected());

		// Clears the model's cancel flag on every commit, whatever the check-box states are.
		currentModel.setCancelFlag(false);
		return res;
	}

	// We shouldn't be able to commit this step unless at least one enzyme will be pre-selected
	private boolean allowCommit() {
		// Returns false only when all six boxes are unchecked; for example, ticking just "No cut
		// sites" outside makes it true.
		boolean res = false;

		// inside sel.: any of these can specify a suitable enzyme set:
		if (selectSingleCutters1.isSelected() || selectDoubleCutters1.isSelected() || selectNoCutters1.isSelected()) {
			res = true;
		}
		// outside sel.: any of these can specify a suitable enzyme set:
		if (selectSingleCutters2.isSelected() || selectDoubleCutters2.isSelected() || selectNoCutters2.isSelected()) {
			res = true;
		}

		return res;
	}

	@Override
	@SuppressWarnings("serial")
	public JComponent getUI() {
		if (uiInit) {
			// This map must already hold all six check-box keys, because calling booleanValue on a
			// missing entry throws a NullPointerException further down.
			Map<String, Boolean> controlsInitData = currentModel.getCurrentStepState();
			secondStep = new ClcWizardStepLayout();
			upperPanel = new StandardLayout(true);
			tablePanel = new StandardLayout();

			// Text area listing the selected regions:
			selectedRegions = new JTextArea(currentModel.getRegionStarts().length, 1);
			selectedRegions.setLineWrap(true);
			selectedRegions.setBackground(upperPanel.getBackground());

			// Reporting the preferred size as the minimum stops the grid-bag layout from
			// collapsing the scroll pane when space is short.
			JScrollPane regionScrollPane = new JScrollPane(selectedRegions) {
				public Dimension getMinimumSize() {
					return super.getPreferredSize();
				};
			};
			selectedRegions.setEditable(false);
			regionScrollPane.setPreferredSize(new Dimension(130, 30));

			// Appends every region except the last with a trailing newline, so the text has no
			// blank final line; with three regions, two lines end in "\n". At least one region is
			// required, because e below would otherwise be -1.
			for (int i = 0; i < (currentModel.getRegionStarts().length - 1); i++) {
				// Region starts are shifted by one for display.
				selectedRegions.append(
						currentModel.getCorrectRegion(currentModel.getRegionStarts()[i] + 1, currentModel.getRegionEnds()[i], 1) + "\n");
			}
			int e = currentModel.getRegionStarts().length - 1;

			selectedRegions.append(
					currentModel.getCorrectRegion(currentModel.getRegionStarts()[e] + 1, currentModel.getRegionEnds()[e], 1));

			// Add region component
			GridBagConstraints gbl = new GridBagConstraints();
			gbl.gridx = 0;
			gbl.gridy = 0;
			gbl.weightx = 1.0;
			gbl.weighty = 1.0;
			gbl.anchor = GridBagConstraints.CENTER;
			upperPanel.add(regionScrollPane, gbl);

			selectNoCutters1 = new JCheckBox("<html>No cut sites (<b>0</b>)</html>");
			selectSingleCutters1 = new JCheckBox("<html>One cut site (<b>1</b>)</html>");
			selectDoubleCutters1 = new JCheckBox("<html>Two cut sites (<b>2</b>)</html>");

			selectNoCutters2 = new JCheckBox("<html>No cut sites (<b>0</b>)</html>");
			selectSingleCutters2 = new JCheckBox("<html>One cut site (<b>1</b>)</html>");
			selectDoubleCutters2 = new JCheckBox("<html>Two cut sites (<b>2</b>)</html>");

			// The listeners only react to user clicks, because the setSelected calls below fire no
			// action events. Each listener writes one bit of the matching bit set, updates whether
			// the step can be committed and asks the model to refresh the table.
			selectNoCutters1.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent aev) {
					// Bit index 0, 1 or 2 stands for zero, one or two cuts, matching the box
					// labels.
					currentModel.getCutterBitsInsideSelection().set(0, selectNoCutters1.isSelected());
					currentModel.setCommitable(allowCommit());
					currentModel.updateTable();
				}
			});
			selectSingleCutters1.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent aev) {
					currentModel.getCutterBitsInsideSelection().set(1, selectSingleCutters1.isSelected());
					currentModel.setCommitable(allowCommit());
					currentModel.updateTable();
				}
			});
			selectDoubleCutters1.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent aev) {
					currentModel.getCutterBitsInsideSelection().set(2, selectDoubleCutters1.isSelected());
					currentModel.setCommitable(allowCommit());
					currentModel.updateTable();
				}
			});
			selectNoCutters2.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent aev) {
					currentModel.getCutterBitsOutsideSelection().set(0, selectNoCutters2.isSelected());
					currentModel.setCommitable(allowCommit());
					currentModel.updateTable();
				}
			});
			selectSingleCutters2.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent aev) {
					currentModel.getCutterBitsOutsideSelection().set(1, selectSingleCutters2.isSelected());
					currentModel.setCommitable(allowCommit());
					currentModel.updateTable();
				}
			});
			selectDoubleCutters2.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent aev) {
					currentModel.getCutterBitsOutsideSelection().set(2, selectDoubleCutters2.isSelected());
					currentModel.setCommitable(allowCommit());
					currentModel.updateTable();
				}
			});

			// Restores the states saved by commit, or the model's initial state.
			selectNoCutters1.setSelected(controlsInitData.get("checknocutters1").booleanValue());
			selectNoCutters1.setToolTipText("<html>Show enzymes which do <b>not</b> cut the selection</html>");
			selectSingleCutters1.setSelected(controlsInitData.get("checksinglecutters1").booleanValue());
			selectSingleCutters1.setToolTipText("<html>Show enzymes which cut the selection <b>once</b></html>");
			selectDoubleCutters1.setSelected(controlsInitData.get("checkdoublecutters1").booleanValue());
			selectDoubleCutters1.setToolTipText("<html>Show enzymes which cut the selection <b>twice</b></html>");

			selectNoCutters2.setSelected(controlsInitData.get("checknocutters2").booleanValue());
			selectNoCutters2.setToolTipText("<html>Show enzymes which do <b>not</b> cut outside the selection</html>");
			selectSingleCutters2.setSelected(controlsInitData.get("checksinglecutters2").booleanValue());
			selectSingleCutters2.setToolTipText("<html>Show enzymes which cut outside the selection <b>once</b></html>");
			selectDoubleCutters2.setSelected(controlsInitData.get("checkdoublecutters2").booleanValue());
			selectDoubleCutters2.setToolTipText("<html>Show enzymes which cut outside the selection <b>twice</b></html>");

			leftPanel = new StandardLayout();
			rightPanel = new StandardLayout();

			leftPanel.addComp(selectNoCutters1);
			leftPanel.addComp(selectSingleCutters1);
			leftPanel.addComp(selectDoubleCutters1);
			rightPanel.addComp(selectNoCutters2);
			rightPanel.addComp(selectSingleCutters2);
			rightPanel.addComp(selectDoubleCutters2);

			// One row of three cells: the inside frame at gridx 0, the "AND" label at 1 and the
			// outside frame at 2, each with 10-pixel side insets.
			GridBagConstraints pGBC = new GridBagConstraints();
			pGBC.anchor = GridBagConstraints.CENTER;
			pGBC.weightx = 1.0;
			pGBC.gridx = 0;
			pGBC.gridy = 0;
			pGBC.insets = new Insets(5, 10, 5, 10);

			StandardLayout jointPanel = new StandardLayout();
			StandardLayout leftPanelFrame = new StandardLayout();
			StandardLayout rightPanelFrame = new StandardLayout();

			leftPanelFrame.addComp(leftPanel, GridBagConstraints.EAST);
			leftPanelFrame.setBorder(BorderFactory.createTitledBorder("Inside selection"));
			rightPanelFrame.addComp(rightPanel, GridBagConstraints.WEST);
			rightPanelFrame.setBorder(BorderFactory.createTitledBorder("Outside selection"));

			pGBC.anchor = GridBagConstraints.WEST;
			jointPanel.add(leftPanelFrame, pGBC);
			pGBC.gridx++;
			pGBC.anchor = GridBagConstraints.CENTER;
			jointPanel.add(new JLabel("AND"), pGBC);
			pGBC.gridx++;
			pGBC.anchor = GridBagConstraints.EAST;
			jointPanel.add(rightPanelFrame, pGBC);


			// fillTable adds each row's values in this column order: name, inside-cut count,
			// outside-cut count.
			String[] colNames = {" Enzyme name", "# of cuts within selection", "# of cuts elsewhere"};
			seocsTableModel = new SeocsTableModel(colNames);
			// createTable must run first, because fillTable reads resultTable's model and the
			// table panel below needs enzymeScrollPane.
			createTable(seocsTableModel);
			fillTable();

			// Add resultTable component
			gbl.gridx = 0;
			gbl.gridy = 0;
			gbl.weightx = 1.0;
			gbl.weighty = 1.0;
			gbl.anchor = GridBagConstraints.CENTER;
			tablePanel.add(enzymeScrollPane, gbl);

			tablePanel.setToolTipText(
					"These enzymes will be added to the Side Panel when you click Finish.");
			enzymeScrollPane.setToolTipText(tablePanel.getToolTipText());

			// The groups are added only after the first fillTable call above, so that call skips
			// the preview title.
			secondStep.addComponentGroup("Preview", tablePanel, 2);
			secondStep.addComponentGroupAbove("Cut sites", jointPanel);
			secondStep.addComponentGroupAbove("Selected region", upperPanel);

			uiInit = false;

			// Sets the initial commit state from the restored boxes, because the listeners did not
			// fire for them.
			currentModel.setCommitable(allowCommit());
		} else {
			// Later visits keep the existing widgets and only ask the model to refresh.
			currentModel.updateTable();
		}

		return secondStep;
	}

	@SuppressWarnings("serial")
	private void createTable(TableModel tableModel) {
		// The TableSorter wraps the model so header clicks sort the rows; getActualRow and
		// fillTable both rely on this wrapper.
		resultTable = new JTable(new TableSorter(tableModel)) {

			// Overrides JTable's getToolTipText method to return contents to
			// tooltip
			@Override
			public String getToolTipText(MouseEvent mev) {
				String toolTip = null;
				Point p = mev.getPoint();
				int rowIndex = rowAtPoint(p);
				int colIndex = columnAtPoint(p);

				// columnAtPoint returns -1 outside any column, which matches no case and leaves
				// the tooltip null.
				switch (colIndex) {
					case 0:
						toolTip = resultTable.getValueAt(rowIndex, colIndex).toString();
						// fillTable brackets the names of cutters already on the side panel. Here
						// the brackets are stripped and a note is added, so "[X]" becomes "X
						// (already present at the side panel)".
						if (toolTip.indexOf("[") == 0) {
							toolTip = toolTip.replaceAll("\\[|\\]", "") + " (already present at the side panel)";
						}
						break;
					case 1:
						toolTip = resultTable.getValueAt(rowIndex, colIndex).toString();
						break;
					case 2:
						toolTip = resultTable.getValueAt(rowIndex, colIndex).toString();
						break;
				}
				return toolTip;
			}

			@Override
			protected JTableHeader createDefaultTableHeader() {
				return new JTableHeader(columnModel);
			}

			// Overrides JTable's getCellRenderer method to return the default
			// renderer for the column's class
			@Override
			public TableCellRenderer getCellRenderer(int row, int column) {
				// SeocsTableModel reports String for every column, so the count cells are drawn as
				// text through the String renderer.
				return getDefaultRenderer(resultTable.getColumnClass(column));
			}
		};


		resultTable.setPreferredScrollableViewportSize(new Dimension(500, 100));
		((TableSorter) resultTable.getModel()).setTableHeader(resultTable.getTableHeader());
		resultTable.getTableHeader().setReorderingAllowed(false);
		((TableSorter) resultTable.getModel()).setSortingStatus(0, 1);
		// The table is only a preview: it is disabled and has no cell selection.
		resultTable.setEnabled(false);
		resultTable.setCellSelectionEnabled(false);
		resultTable.setBackground(tablePanel.getBackground());

		enzymeScrollPane = new JScrollPane(resultTable) {
			public Dimension getMinimumSize() {
				return super.getPreferredSize();
			};
		};
	} // end createTable()

	/**
	 * Maps a sorted view row to its row in the underlying model. The table's model must be a
	 * TableSorter, otherwise the cast throws.
	 */
	public int getActualRow(JTable table, int rowIndex) {
		return ((TableSorter) table.getModel()).modelIndex(rowIndex);
	}

	private void fillTable() {
		// Unwraps the sorter to reach the SeocsTableModel created in getUI.
		SeocsTableModel updatedTableModel = (SeocsTableModel) ((TableSorter) resultTable.getModel()).getTableModel();

		updatedTableModel.clear();

		// Counted once and reused in the preview title.
		int numrows = currentModel.getUpToDateCutters().size();

		try {
			for (int n = 0; n < numrows; n++) {
				SequenceCutter currentCutter = currentModel.getUpToDateCutters().get(n);
				List<Object> newLine = new ArrayList<Object>();

				// Passes the same index n, because isPresentAtSidePanel looks the cutter up again
				// in the same list.
				if (isPresentAtSidePanel(n)) {
					newLine.add("[" + currentCutter.getName() + "]");
				} else {
					newLine.add(currentCutter.getName());
				}
				// The counts are the sizes of the cut lists the model returns for this cutter
				// name.
				newLine.add(currentModel.getCutsInsideSelections(currentCutter.getName()).size());
				newLine.add(currentModel.getCutsOutsideSelections(currentCutter.getName()).size());

				updatedTableModel.addRow(newLine);
			}
		} catch (IllegalArgumentException iae) {
			LOGGER.error("", iae);
		}

		// Shown only once the layout has components; the text uses numrows even if some rows
		// failed to be added.
		if (secondStep.getComponents().length > 0) {
			((JPanel) secondStep.getComponent(0)).setBorder(BorderFactory.createTitledBorder(
					"Preview (" + numrows + " enzymes will be added to Side Panel)"));
		}
		
		// Sends one full-change event after the per-row insert and delete events, so the sorter
		// refreshes as a whole.
		updatedTableModel.fireTableDataChanged();
	}


	/**
	 * Returns true when the cutter at this row is in the editor's side-panel cutter list, matched
	 * through the list's contains. It returns false when the editor's GUI provider is neither of
	 * the two handled types.
	 */
	private boolean isPresentAtSidePanel(int row) {
		boolean isPresent = false;
		SequenceTypeEditor edit = ((RestrictionSitesUniversalWizardModel) getModel().getModel()).getEditor();
		RestrictionSiteInfoProviderModel infoProviderModel = null;

		// Casting to Object lets instanceof and the cast compile, whatever the provider's declared
		// type is.
		if ((Object) edit.getGuiProvider() instanceof FreeSequenceEditorGuiProvider) {
			FreeSequenceEditorGuiProvider gui = (FreeSequenceEditorGuiProvider) (Object) edit.getGuiProvider();
			infoProviderModel = gui.getRestrictionSiteInfoProvider();
		} else if ((Object) edit.getGuiProvider() instanceof FreeSequenceListEditorGuiProvider) {
			FreeSequenceListEditorGuiProvider gui = (FreeSequenceListEditorGuiProvider) (Object) edit.getGuiProvider();
			infoProviderModel = gui.getRestrictionSiteInfoProviderModel();
		}

		if (infoProviderModel != null) {
			// Copies the cutter array into a list so contains can be used.
			List<SequenceCutter> panelCutters = new ArrayList<SequenceCutter>(Arrays.asList(infoProviderModel.getCutters())); // current cutters at sPanel
			SequenceCutter questionedCutter = currentModel.getUpToDateCutters().get(row); // currently examined cutter at results table

			if (panelCutters.contains(questionedCutter)) {
				isPresent = true;
			}
		}

		return isPresent;
	}

	/**
	 * A single JTextArea draws every cell, and its font is derived as bold each time it renders.
	 * Its background matches the table panel.
	 */
	protected class BoldRenderer extends JTextArea implements TableCellRenderer {
		private static final long serialVersionUID = -2091014359441027941L;

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			setText(value.toString());
			setFont(this.getFont().deriveFont(Font.BOLD));
			setBackground(tablePanel.getBackground());
			return this;
		}
	}

	/**
	 * Same as BoldRenderer, but derives an italic font.
	 */
	protected class ItaliqueRenderer extends JTextArea implements TableCellRenderer {
		private static final long serialVersionUID = 6132107286381038407L;

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			setText(value.toString());
			setFont(this.getFont().deriveFont(Font.ITALIC));
			setBackground(tablePanel.getBackground());
			return this;
		}
	}

	/**
	 * Stores rows as lists of objects and reports every column as String, whatever the values'
	 * real types are.
	 */
	public static class SeocsTableModel extends AbstractTableModel implements TableModel {
		private static final long serialVersionUID = -2204099367266123474L;

		private final String[] columnNames;
		private final List<List<Object>> rows = new ArrayList<List<Object>>();

		public SeocsTableModel(String[] columnNames) {
			this.columnNames = columnNames;
		}

		/**
		 * Copies a 2D string array row by row. Unlike addRow, it does not check the row lengths
		 * against the column count.
		 */
		public SeocsTableModel(String[] columnNames, String[][] table) {
			this.columnNames = columnNames;
			Object value = null;

			for (int i = 0; i < table.length; i++) {
				List<Object> tmpcols = new ArrayList<Object>();
				for (int j = 0; j < table[i].length; j++) {
					value = table[i][j];

					tmpcols.add(value);
				}

				rows.add(tmpcols);
			}

		}

		@Override
		public int getRowCount() {
			return rows.size();
		}

		@Override
		public int getColumnCount() {
			return columnNames.length;
		}

		@Override
		public String getColumnName(int column) {
			return columnNames[column];
		}

		public String[] getAllColumnNames() {
			return columnNames;
		}

		@Override
		public Class<?> getColumnClass(int c) {
			return String.class;
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			// Throws IndexOutOfBoundsException for a row or column outside the stored lists.
			return rows.get(rowIndex).get(columnIndex);
		}

		/*
		 * Appends a row; its size must match the column count.
		 */
		public void addRow(List<Object> newLine) throws IllegalArgumentException {
			// With three column names, a three-item row is appended and an insert event is fired
			// for just its new index; any other size throws.
			if (newLine.size() == getColumnCount()) {
				rows.add(newLine);
				fireTableRowsInserted(rows.size() - 1, rows.size() - 1);
			} else {
				throw new IllegalArgumentException("Number of row items does not match number of columns");
			}
		}

		public void removeRow(int rowIndex) throws IndexOutOfBoundsException {
			// Valid indices run from 0 to getRowCount() - 1; anything else throws.
			if (rowIndex < getRowCount() && rowIndex >= 0) {
				rows.remove(rowIndex);
				fireTableRowsDeleted(rowIndex, rowIndex);
			} else {
				throw new IndexOutOfBoundsException();
			}
		}

		/*
		 * Empties the table by making a call to fireTableRowsDeleted().
		 */
		public void clear() {
			// An empty table fires no event; clearing five rows fires one deletion event for rows
			// 0 to 4.
			if (rows.size() > 0) {
				int oldRowCount = rows.size();
				rows.clear();

				fireTableRowsDeleted(0, oldRowCount - 1);
			}
		}
	}

	public void updateUI() {
		return;
	}

	/**
	 * Restores the default filter: one cut inside and no cuts outside. It recomputes the commit
	 * state but does not itself refresh the table.
	 */
	public void resetUI() {
		selectNoCutters1.setSelected(false);
		selectSingleCutters1.setSelected(true);
		selectDoubleCutters1.setSelected(false);
		selectNoCutters2.setSelected(true);
		selectSingleCutters2.setSelected(false);
		selectDoubleCutters2.setSelected(false);
		currentModel.setCommitable(allowCommit());
	}

	/**
	 * Rebuilds the preview rows from the model's current cutter list.
	 */
	public void redrawTable() {
		fillTable();
	}
}
