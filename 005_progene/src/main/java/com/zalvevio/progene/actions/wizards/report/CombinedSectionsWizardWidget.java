/*
 * Swing wizard widget that edits a CombinedSectionsKey's exclusions through a tree-like table with
 * a checkbox column and a caption column. The constructor builds CombinedSectionItems from the
 * key's strategy, listens to it, and lays out the table with copy/paste, Select All and Deselect
 * All buttons. updateWidget loads report types and the key's exclude units into the items while a
 * counter mutes change notifications. updateParameters writes the items' exclude units back to the
 * key. Any other change to the items is reported to the wizard state through
 * itemSelectionsChanged.
 */
package com.zalvevio.progene.actions.wizards.report;

import com.zalvevio.api.base.math.misc.Pair;
import com.zalvevio.api.base.tools.ColorTools;
import com.zalvevio.api.clc.gui.components.tree.TreeKeyShortcuts;
import com.zalvevio.api.clc.gui.components.tree.TreeLikeLabels;
import com.zalvevio.api.clc.gui.wizard.WizardErrorHandler;
import com.zalvevio.api.clc.gui.wizard.WizardState;
import com.zalvevio.api.clc.gui.wizard.WizardWidgetContainer;
import com.zalvevio.api.clc.report.combine.SectionBuilder;
import com.zalvevio.api.clc.report.combine.SectionBuilderFactory;
import com.zalvevio.api.clc.report.combine.SectionBuilderFactoryInput;
import com.zalvevio.api.clc.report.combine.SectionBuilderRegistry;
import com.zalvevio.api.clc.util.NonNegativeCount;
import com.zalvevio.api.clc.util.string.StringSorter;
import com.zalvevio.api.free.actions.framework.DefaultClcAction;
import com.zalvevio.api.free.datatypes.report.identifier.ReportIdentifier;
import com.zalvevio.api.free.gui.CLCStyles;
import com.zalvevio.api.free.gui.components.ClcTable;
import com.zalvevio.framework.components.wizard.AbstractKeyWizardWidget;
import com.zalvevio.progene.base.algo.report.CombinableReportType;
import com.zalvevio.progene.base.algo.report.CombinedSectionExcludeUnit;
import com.zalvevio.progene.base.algo.report.CombinedSectionsKey;
import com.zalvevio.progene.base.algo.report.OrderedReportStrategy;
import com.zalvevio.progene.base.algo.report.ReportTypeOption;
import com.zalvevio.progene.base.algo.report.sectionitems.SectionBuildersCombinedSectionItemsStrategy;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.swing.ButtonModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

public class CombinedSectionsWizardWidget extends AbstractKeyWizardWidget<String, CombinedSectionsKey>{

	private final CombinedSectionItems items;
	private final JTable table;
	private final JPanel component;
	/**
	 * Non-zero while updateWidget pushes the key's values into the items. itemSelectionsChanged
	 * stays silent then, so loading the key is not reported as a user edit.
	 */
	private final NonNegativeCount updatingWidgetCount = new NonNegativeCount();
	
	public CombinedSectionsWizardWidget(final WizardState state, final CombinedSectionsKey key) {
		super(state, key);
		this.items = new CombinedSectionItems(key.getItemsStrategy());
		// The listener is registered before the first update, so the counter alone decides whether
		// a change is reported.
		items.addListener(this::itemSelectionsChanged);
		
		this.table = new CombinedSectionsTable(items.getAsTableModel());
		initializeTable();

		final JScrollPane scrollTable = new JScrollPane(table);
		// The preferred width of 1 leaves the width to the GridBagLayout; only the height of 250
		// matters.
		scrollTable.setPreferredSize(new Dimension(1, 250));
		// The viewport takes the table's background, so empty space below the last row looks like
		// the table.
		scrollTable.getViewport().setBackground(table.getBackground());
		component = new JPanel(new GridBagLayout());
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.fill = GridBagConstraints.BOTH;
		constraints.weightx = 1;
		constraints.weighty = 1;
		component.add(scrollTable, constraints);
		
		final JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		final CombinedSectionsCopyPasteHelper copyPasteHelper = new CombinedSectionsCopyPasteHelperImpl();
		copyPasteHelper.addToButtonsPanel(buttonPanel);
		buttonPanel.add(new JButton(new SelectAllAction()));
		buttonPanel.add(new JButton(new DeselectAllAction()));
		
		constraints.gridy++;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.weighty = 0;
		component.add(buttonPanel, constraints);
	}

	private void initializeTable() {
		table.setShowGrid(false);
		table.getTableHeader().setReorderingAllowed(false);
		table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		table.setTableHeader(null);
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.setColumnSelectionAllowed(false);
		TableColumnModel columnModel = table.getColumnModel();

		// Equal minimum, preferred and maximum widths pin the checkbox column at 25 pixels.
		final TableColumn selectionColumn = columnModel.getColumn(0);
		final int selectionColumnWidth = 25;
		selectionColumn.setMinWidth(selectionColumnWidth);
		selectionColumn.setPreferredWidth(selectionColumnWidth);
		selectionColumn.setMaxWidth(selectionColumnWidth);
		
		final TableColumn nameColumn = columnModel.getColumn(1);
		nameColumn.setPreferredWidth(500);

		// Uses the selected cell rather than the click point. Only a click in the caption column
		// (1) on an expandable row toggles expansion; clicks on the checkbox do not.
		table.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				int rowIndex = table.getSelectedRow();
				int columnIndex = table.getSelectedColumn();
				if(rowIndex >= 0 && 1 == columnIndex && items.isRowExpandable(rowIndex)){
					toggleNodeExpanded(rowIndex);
				}
			}
		});

		table.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				super.keyPressed(e);
				int rowIndex;
				final int keyCode = e.getKeyCode();
				// Space flips the selected row's checkbox, and the event is consumed so the table
				// does not handle it too.
				if(KeyEvent.VK_SPACE == keyCode){
					rowIndex = table.getSelectedRow();
					if(rowIndex >= 0){
						boolean selected = items.isSelected(rowIndex);
						boolean newSelected = !selected;
						items.setSelected(rowIndex, newSelected);
						e.consume();
					}
				}
				// Expand acts only on a collapsed row and collapse only on an expanded one, so
				// these keys never toggle the wrong way; all three checks run on each key press.
				if(TreeKeyShortcuts.isExpand(e)){
					rowIndex = table.getSelectedRow();
					if(rowIndex >= 0 && items.isRowExpandable(rowIndex) && !items.isRowExpanded(rowIndex)){
						toggleNodeExpanded(rowIndex);
					}
				}
				if(TreeKeyShortcuts.isCollapse(e)){
					rowIndex = table.getSelectedRow();
					if(rowIndex >= 0 && items.isRowExpandable(rowIndex) && items.isRowExpanded(rowIndex)){
						toggleNodeExpanded(rowIndex);
					}
				}
			}
		});
	}

	/**
	 * The selection is captured before the expansion change. When the toggled row was the selected
	 * one, that index is selected again afterwards.
	 */
	private void toggleNodeExpanded(int rowIndex) {
		int oldSelectedRowIndex = table.getSelectedRow();
		boolean expanded = items.isRowExpanded(rowIndex);
		boolean newExpanded = !expanded;
		items.setRowExpanded(rowIndex, newExpanded);
		if(oldSelectedRowIndex == rowIndex){
			// Refresh selection.
			table.getSelectionModel().setSelectionInterval(rowIndex, rowIndex);
		}
	}

	private class CombinedSectionsTable extends JTable{

		private static final long serialVersionUID = 1L;
		/**
		 * A darker version of the second stripe color, used to set section-type rows apart.
		 */
		private static final Color GROUP_COLOR = ColorTools.getDarker(CLCStyles.COLOR_TABLE_BACKGROUND_2);
		
		private final Font defaultFont;
		private final Font sectionFont;
		private final Font subSectionFont;
		private final Font sectionElementFont;

		/**
		 * All fonts derive from a new JLabel's default font: section rows are bold, the others
		 * plain.
		 */
		public CombinedSectionsTable(final TableModel dm) {
			super(dm);
			JLabel label = new JLabel();
			defaultFont = label.getFont();
			sectionFont = defaultFont.deriveFont(Font.BOLD);
			subSectionFont = defaultFont;
			sectionElementFont = defaultFont;
		}

		/**
		 * Each row's enabled state is applied to every cell. Column 0 shows a partial state, and
		 * column 1 gets a font by row type and a caption indented by depth with an expanded or
		 * collapsed marker.
		 */
		public Component prepareRenderer(final TableCellRenderer renderer, final int rowIndex, final int columnIndex) {
			final CombinedSectionItems.Row row = items.getRow(rowIndex);
			JComponent component = (JComponent) super.prepareRenderer(renderer, rowIndex, columnIndex);
			component.setEnabled(row.isEnabled());
			
			if(0 == columnIndex){
				final JCheckBox checkBox = (JCheckBox) component;
				final ButtonModel model = checkBox.getModel();
				// Example: a selected section with one deselected descendant renders its checkbox
				// armed and pressed, unlike a fully selected one.
				if(items.isSelected(rowIndex) && items.isAnyDescendantDeselected(rowIndex)){
					model.setArmed(true);
					model.setPressed(true);
				}else{
					model.setArmed(false);
					model.setPressed(false);
				}
			}

			if(1 == columnIndex){
				JLabel label = (JLabel) component;
				if(row instanceof CombinedSectionItems.SectionRow){
					label.setFont(sectionFont);
				}else if(row instanceof CombinedSectionItems.SubSectionRow){
					label.setFont(subSectionFont);
				}else if(row instanceof CombinedSectionItems.SectionElementRow){
					label.setFont(sectionElementFont);
				}else{
					label.setFont(defaultFont);
				}
				String text = label.getText();
				int depth = items.getDepth(rowIndex);
				final String newText;
				if(items.isRowExpandable(rowIndex)){
					if(items.isRowExpanded(rowIndex)){
						newText = TreeLikeLabels.formatNodeCaptionExpanded(text, depth);
					}else{
						newText = TreeLikeLabels.formatNodeCaptionCollapsed(text, depth);
					}
				}else{
					newText = TreeLikeLabels.formatNodeCaption(text, depth);
				}
				label.setText(newText);
			}
			final Color backgroundColor = getBackgroundColor(row, rowIndex);

			component.setBackground(backgroundColor);
			component.setBorder(ClcTable.RENDERED_BORDER);
			return component;
		}

		/**
		 * Selected rows use a focus-dependent color. Section, subsection and section-element rows
		 * use GROUP_COLOR. Other rows alternate by their index within the parent (0 gives
		 * background 1, 1 gives background 2), so the striping restarts under each parent.
		 */
		private Color getBackgroundColor(final CombinedSectionItems.Row row, final int rowIndex) {
			if(table.isRowSelected(rowIndex)){
				if(table.hasFocus()){
					return CLCStyles.COLOR_TABLE_SELECTED;
				}else{
					return CLCStyles.COLOR_TABLE_SELECTED_INACTIVE;
				}
			}else{
				if(row instanceof CombinedSectionItems.SectionRow || row instanceof CombinedSectionItems.SubSectionRow || row instanceof CombinedSectionItems.SectionElementRow){
					return GROUP_COLOR;
				}else{
					final int indexInParent = items.getIndexInParentRow(rowIndex);
					if(indexInParent % 2 == 0){
						return CLCStyles.COLOR_TABLE_BACKGROUND_1;
					}else{
						return CLCStyles.COLOR_TABLE_BACKGROUND_2;
					}
				}
			}
		}
		
	}

	@Override
	public void addTo(WizardWidgetContainer wwc) {
		wwc.add(component, WizardWidgetContainer.Modifier.BOTH_EXPAND);
	}

	@Override
	public void updateWidget() {
		// The try/finally keeps the counter balanced when loading throws; a counter left raised
		// would mute every later change notification.
		updatingWidgetCount.increment();
		try {
			List<? extends CombinableReportType> reportTypesByInput = tryGetRelevantReportTypesFromInput();
			SectionBuildersCombinedSectionItemsStrategy.assertCannotMixSpecificsAndWildcards();
			final List<? extends ReportTypeOption> reportTypes;
			// Null means the report types of the selected input could not be found. The options
			// are then all specific (from the input) or all wildcard (the fallback), never a mix.
			if(reportTypesByInput != null){
				reportTypes = ReportTypeOption.specifics(reportTypesByInput);
			}else{
				reportTypes = getRelevantReportTypesWhenInputNotKnown();
			}
			items.setReportTypes(reportTypes);
			// The key's exclude units are applied after the report types are set.
			final Collection<? extends CombinedSectionExcludeUnit> excludeUnits = key.getExcludeUnits();
			items.setExcludeUnits(excludeUnits);
		} finally {
			updatingWidgetCount.decrement();
		}
	}

	private List<? extends CombinableReportType> tryGetRelevantReportTypesFromInput() {
		final OrderedReportStrategy orderedReportStrategy = key.getOrderedReportStrategy();
		return ReportWidgetCommons.tryGetReportTypesFromSelectedInputExpandCombined(state, orderedReportStrategy);
	}

	/**
	 * Dry-instantiates each registered section builder factory for its caption and collects its
	 * valid report identifiers. The identifiers are merged in caption order into a LinkedHashSet,
	 * so each appears once, at its first position. Example: Alpha {R2} and Beta {R1, R2} give R2,
	 * R1.
	 */
	static List<? extends ReportTypeOption.Wildcard> getRelevantReportTypesWhenInputNotKnown() {
		Collection<? extends SectionBuilderFactory> factories = SectionBuilderRegistry.getSectionBuilderFactories();
		List<Pair<String, Set<ReportIdentifier>>> sectionCaptionAndReportIdentifiers = new ArrayList<>(factories.size());
		final SectionBuilderFactoryInput factoryInput = SectionBuilderFactoryInput.forDryInstantiate();
		for(SectionBuilderFactory factory : factories){
			SectionBuilder builder = factory.createInstance(factoryInput);
			String caption = builder.getCaption();
			Set<ReportIdentifier> reportIdentifiers = SectionBuilderRegistry.getValidReportsIdentifiers(factory);
			sectionCaptionAndReportIdentifiers.add(Pair.of(caption, reportIdentifiers));
		}
		Collection<Pair<String, Set<ReportIdentifier>>> sorted = StringSorter.getSorted(sectionCaptionAndReportIdentifiers, Pair::left);
		Set<ReportIdentifier> reportIdentifiers = new LinkedHashSet<ReportIdentifier>();
		for(Pair<String, Set<ReportIdentifier>> pair : sorted){
			reportIdentifiers.addAll(pair.right());
		}
		List<ReportTypeOption.Wildcard> result = new ArrayList<>(reportIdentifiers.size());
		for(ReportIdentifier reportIdentifier : reportIdentifiers){
			result.add(ReportTypeOption.wildcard(reportIdentifier));
		}
		return new ArrayList<>(result);
	}
	
	/**
	 * Copies the items' current exclusions into the key; any validation is not done here.
	 */
	@Override
	public void updateParameters(WizardErrorHandler errorHandler) {
		final Collection<? extends CombinedSectionExcludeUnit> excludeUnits = items.getExcludeUnits();
		key.setExcludeUnits(excludeUnits);
	}
	
	private void itemSelectionsChanged() {
		// Forwards only changes made outside updateWidget.
		if(updatingWidgetCount.isZero()){
			state.widgetChanged(this);
		}
	}
	
	private class SelectAllAction extends DefaultClcAction {

		private static final long serialVersionUID = 1L;

		@Override
		public String getName() {
			return "Select All";
		}

		protected void execute(ActionEvent e) {
			// Selects every item in one call; the items' listener then reports the change once the
			// widget is not updating.
			items.setSelectedOnAll(true);
		}
	}
	
	private class DeselectAllAction extends DefaultClcAction {

		private static final long serialVersionUID = 1L;

		@Override
		public String getName() {
			return "Deselect All";
		}

		protected void execute(ActionEvent e) {
			items.setSelectedOnAll(false);
		}
	}
	
	/**
	 * Binds the copy/paste helper to this widget's items and panel, so a paste edits the table
	 * directly.
	 */
	private class CombinedSectionsCopyPasteHelperImpl extends CombinedSectionsCopyPasteHelper {
		
		@Override
		protected CombinedSectionItems getItems() {
			return items;
		}

		public JComponent getComponent(){
			return component;
		}
	}
}
