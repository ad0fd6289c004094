/*
 * Holds the checkbox tree a report wizard uses to choose which sections, subsections, elements and
 * table columns a combined report keeps. setReportTypes has a strategy append Row objects to a
 * flat list through an input object, always adding each child after the parent it names. buildTree
 * then mirrors that list as CollapsableRowNode objects that store only a flat index and expansion
 * state. Callers use flat indices into rows or visible indices into a cached preorder list of
 * shown nodes, which the inner table model exposes. Deselected rows become exclude units, and
 * listeners hear of selection changes.
 */
package com.zalvevio.progene.actions.wizards.report;

import com.zalvevio.api.clc.datatypes.report.table.ReportTableColumnIdentifier;
import com.zalvevio.api.free.datatypes.report.identifier.ReportElementIdentifier;
import com.zalvevio.api.free.editors.framework.RepaintableTableModel;
import com.zalvevio.progene.base.algo.report.CombinedSectionExcludeUnit;
import com.zalvevio.progene.base.algo.report.CombinedSectionExcludeUnit.WildcardMode;
import com.zalvevio.progene.base.algo.report.ReportTypeOption;
import com.zalvevio.progene.base.algo.report.sectionitems.CombinedSectionItemsStrategy;
import com.zalvevio.progene.base.algo.report.sectionitems.CombinedSectionItemsStrategyInput;
import com.zalvevio.progene.base.algo.report.sectionitems.SectionBuildersCombinedSectionItemsStrategy;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.function.Consumer;

public class CombinedSectionItems {
	/**
	 * Column indices of the table model: the checkbox column and the caption column, which
	 * getValueAt, isCellEditable and getColumnClass switch on.
	 */
	public static final int SELECTED_INDEX = 0;
	public static final int NAME_INDEX = 1;
	private static final int COLUMN_COUNT = 2;

	private final CombinedSectionItemsStrategy itemsStrategy;
	private List<? extends ReportTypeOption> reportTypes = Collections.emptyList();
	/**
	 * Flat list in the order the strategy added rows; CollapsableRowNode stores positions in it,
	 * so it is replaced only together with topNodes.
	 */
	private List<? extends Row> rows = Collections.emptyList();

	private List<? extends CollapsableRowNode> topNodes = Collections.emptyList();
	/**
	 * Cache of the visible nodes in display order; null means stale, and getVisibleNodes rebuilds
	 * it on the next read.
	 */
	private List<? extends CollapsableRowNode> visibleNodes;

	private final List<Listener> listeners = new ArrayList<Listener>();

	private final CombinedSectionItemsTreeTableModel treeTableModel = new CombinedSectionItemsTreeTableModel();

	public CombinedSectionItems(CombinedSectionItemsStrategy itemsStrategy) {
		this.itemsStrategy = itemsStrategy;
	}

	public CombinedSectionItems() {
		// Falls back to the shared section-builder strategy when none is given.
		this(SectionBuildersCombinedSectionItemsStrategy.INSTANCE);
	}

	public RepaintableTableModel getAsTableModel() {
		return treeTableModel;
	}

	public void setReportTypes(List<? extends ReportTypeOption> reportTypes) {
		// An equal list skips the rebuild, so expansion state and selections survive a repeated
		// call with the same report types.
		if (!this.reportTypes.equals(reportTypes)) {
			// The snapshot must be taken before rows and topNodes are replaced, because it reads
			// the old tree against the old rows.
			Set<String> expandedExcludeUnitKeys = getExpandedExcludeUnitKeys();

			List<Row> newRows = new ArrayList<Row>();
			// The strategy fills newRows through this input; each add returns a reference the
			// strategy passes back when it adds children under that row.
			CombinedSectionItemsStrategyInput itemsStrategyInput = new CombinedSectionItemsStrategyInputImpl(reportTypes, newRows);
			this.itemsStrategy.populate(itemsStrategyInput);

			this.reportTypes = reportTypes;
			// rows must be assigned before buildTree, since buildTree walks the rows field; the
			// new rows all start selected, so earlier selections are not carried over here.
			this.rows = newRows;

			topNodes = buildTree(newRows);
			invalidateVisibleNodes();

			// Expansion is matched by exclude unit string, so a node reopens only if a row with
			// the same string was expanded before; every other node is set collapsed.
			restoreExpandedExcludeUnitKeys(expandedExcludeUnitKeys);
		}
	}

	/**
	 * Builds the node tree in one pass; a child's parent node must already be in rowToNode, which
	 * holds because the input only lets a child name a parent through a reference returned when
	 * that parent was added earlier.
	 */
	private List<? extends CollapsableRowNode> buildTree(List<? extends Row> newRows) {
		List<CollapsableRowNode> newTopLevel = new ArrayList<CollapsableRowNode>();
		Map<Row, CollapsableRowNode> rowToNode = new HashMap<Row, CollapsableRowNode>();

		for (int rowIndex = 0; rowIndex < rows.size(); rowIndex++) {
			Row row = rows.get(rowIndex);

			Row parentRow = row.getParent();
			CollapsableRowNode rowNode;

			if (parentRow != null) {
				// Row and its subclasses do not override equals or hashCode, so this lookup
				// matches the very parent object.
				CollapsableRowNode parentNode = rowToNode.get(parentRow);
				rowNode = new CollapsableRowNode(rowIndex, parentNode);
				parentNode.addChild(rowNode);
			} else {
				rowNode = new CollapsableRowNode(rowIndex);
				newTopLevel.add(rowNode);
			}

			rowToNode.put(row, rowNode);
		}

		return newTopLevel;
	}

	/**
	 * Collects the exclude unit strings of every expanded node in the current tree.
	 */
	private Set<String> getExpandedExcludeUnitKeys() {
		Set<String> result = new HashSet<String>();
		forEachNode(node -> {
			if (node.isExpanded()) {
				int rowIndex = node.getRowIndex();
				Row row = rows.get(rowIndex);
				result.add(row.asExcludeUnit().getAsString());
			}
		});
		return result;
	}

	private void restoreExpandedExcludeUnitKeys(Collection<? extends String> snapshot) {
		forEachNode(node -> {
			int rowIndex = node.getRowIndex();
			Row row = rows.get(rowIndex);
			String excludeUnitString = row.asExcludeUnit().getAsString();
			node.setExpanded(snapshot.contains(excludeUnitString));
		});
	}

	/**
	 * Visits every node breadth first, top nodes in order and then their children; a node's
	 * children are queued before the closure sees it.
	 */
	private void forEachNode(Consumer<CollapsableRowNode> closure) {
		Queue<CollapsableRowNode> toVisit = new LinkedList<CollapsableRowNode>();
		toVisit.addAll(topNodes);

		while (!toVisit.isEmpty()) {
			CollapsableRowNode node = toVisit.poll();
			toVisit.addAll(node.getChildren());
			closure.accept(node);
		}
	}

	List<? extends ReportTypeOption> getReportTypes() {
		return reportTypes;
	}

	/**
	 * A row ends up selected exactly when its exclude unit string is absent from the given
	 * collection. Example: with a unit for section "A" only, the row for section A is deselected
	 * and every row whose string differs is selected. Listeners fire once, and only if some row
	 * flipped.
	 */
	public void setExcludeUnits(Collection<? extends CombinedSectionExcludeUnit> excludeUnits) {
		Set<String> excludeUnitStrings = new HashSet<String>();

		for (CombinedSectionExcludeUnit excludeUnit : excludeUnits) {
			excludeUnitStrings.add(excludeUnit.getAsString());
		}

		boolean anyChange = false;

		for (int rowIndex = 0; rowIndex < rows.size(); rowIndex++) {
			Row row = rows.get(rowIndex);
			boolean wasSelected = row.isSelected();
			String excludeUnitString = row.asExcludeUnit().getAsString();
			boolean shouldSelect = !excludeUnitStrings.contains(excludeUnitString);

			if (shouldSelect != wasSelected) {
				row.setSelected(shouldSelect);
				anyChange = true;
			}
		}

		if (anyChange) {
			fireSelectionsChanged();
		}
	}

	/**
	 * Compares with isSameContentsAs rather than by string; returns true at the first matching row
	 * and false when there are no rows.
	 */
	public boolean isRecognized(CombinedSectionExcludeUnit excludeUnit) {
		for (int rowIndex = 0; rowIndex < rows.size(); rowIndex++) {
			Row row = rows.get(rowIndex);

			CombinedSectionExcludeUnit testExcludeUnit = row.asExcludeUnit();
			if (excludeUnit.isSameContentsAs(testExcludeUnit)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * One exclude unit per deselected row, in flat order; a deselected parent does not add its
	 * children's units.
	 */
	public Collection<? extends CombinedSectionExcludeUnit> getExcludeUnits() {
		Collection<CombinedSectionExcludeUnit> result = new ArrayList<CombinedSectionExcludeUnit>();

		for (Row row : rows) {
			if (!row.isSelected()) {
				result.add(row.asExcludeUnit());
			}
		}

		return result;
	}

	/**
	 * Flat accessors take indices into rows and are not affected by expansion.
	 */
	public int getFlatRowCount() {
		return rows.size();
	}

	public Row getFlatRow(int rowIndex) {
		return rows.get(rowIndex);
	}

	/**
	 * Visible-index accessors: index 0 is the first node shown in the table, and indices shift
	 * whenever a node is expanded or collapsed.
	 */
	public int getRowCount() {
		return getVisibleNodes().size();
	}

	public Row getRow(int visibleNodeIndex) {
		CollapsableRowNode node = getVisibleNodes().get(visibleNodeIndex);
		int rowIndex = node.getRowIndex();
		return rows.get(rowIndex);
	}

	/**
	 * Fires listeners even when the value does not change, unlike setSelectedOnAll and
	 * setExcludeUnits.
	 */
	public void setSelectedOnFlat(int rowIndex, boolean selected) {
		Row row = rows.get(rowIndex);
		row.setSelected(selected);
		fireSelectionsChanged();
	}

	public boolean isSelectedOnFlat(int rowIndex) {
		Row row = rows.get(rowIndex);
		return row.isSelected();
	}

	public void setSelected(int visibleNodeIndex, boolean selected) {
		Row row = getRow(visibleNodeIndex);
		row.setSelected(selected);
		fireSelectionsChanged();
	}

	public boolean isSelected(int visibleNodeIndex) {
		Row row = getRow(visibleNodeIndex);
		return row.isSelected();
	}

	/**
	 * Checks the row's whole subtree of Row children, not only the direct ones.
	 */
	public boolean isAnyDescendantDeselected(int visibleNodeIndex) {
		Row row = getRow(visibleNodeIndex);
		return row.isAnyDescendentDeselected();
	}

	public boolean isAnyDescrendantDeselectedOnFlat(int rowIndex) {
		Row row = rows.get(rowIndex);
		return row.isAnyDescendentDeselected();
	}

	public void setSelectedOnAll(boolean selected) {
		boolean anyChanged = false;

		for (Row row : rows) {
			if (row.isSelected() != selected) {
				row.setSelected(selected);
				anyChanged = true;
			}
		}

		if (anyChanged) {
			fireSelectionsChanged();
		}
	}

	/**
	 * Only a real change invalidates the cache and fires a full data change, because the number of
	 * visible rows shifts.
	 */
	public void setRowExpanded(int visibleNodeIndex, boolean expanded) {
		CollapsableRowNode node = getVisibleNodes().get(visibleNodeIndex);
		if (expanded != node.isExpanded()) {
			node.setExpanded(expanded);
			invalidateVisibleNodes();
			treeTableModel.fireTableDataChanged();
		}
	}

	public boolean isRowExpanded(int visibleNodeIndex) {
		CollapsableRowNode node = getVisibleNodes().get(visibleNodeIndex);
		return node.isExpanded();
	}

	public boolean isRowExpandable(int visibleNodeIndex) {
		CollapsableRowNode node = getVisibleNodes().get(visibleNodeIndex);
		return node.isExpandable();
	}

	public int getDepth(int visibleNodeIndex) {
		CollapsableRowNode node = getVisibleNodes().get(visibleNodeIndex);
		return node.getDepth();
	}

	public int getIndexInParentRow(int visibleNodeIndex) {
		CollapsableRowNode node = getVisibleNodes().get(visibleNodeIndex);
		return node.getIndexInParent();
	}

	/**
	 * Expands or collapses every node, including those under collapsed ancestors, then rebuilds
	 * the view once.
	 */
	public void setExpandedOnAll(boolean expanded) {
		forEachNode(node -> node.setExpanded(expanded));

		invalidateVisibleNodes();
		treeTableModel.fireTableDataChanged();
	}

	/**
	 * True when parent is otherRow or is itself grouped under it, which recurses up the chain.
	 * Example: for a column under an element under section S, column.isGroupedUnder(S) calls this
	 * with the element, which is not S, so element.isGroupedUnder(S) calls it with S and gets
	 * true.
	 */
	private static boolean isGroupedUnderRecursive(Row parent, Row otherRow) {
		if (parent == otherRow) {
			return true;
		}

		if (parent.isGroupedUnder(otherRow)) {
			return true;
		}

		return false;
	}

	private void invalidateVisibleNodes() {
		visibleNodes = null;
	}

	/**
	 * Builds the visible list lazily in preorder, descending only into expanded nodes. Example:
	 * top node A, expanded, with children B and C, where B is collapsed with child D, gives A, B,
	 * C; D appears once B is expanded.
	 */
	private List<? extends CollapsableRowNode> getVisibleNodes() {
		if (visibleNodes == null) {
			List<CollapsableRowNode> result = new ArrayList<CollapsableRowNode>();

			for (CollapsableRowNode topNode : topNodes) {
				addVisibleNodesRecur(topNode, result);
			}

			visibleNodes = result;
		}

		return visibleNodes;
	}

	private void addVisibleNodesRecur(CollapsableRowNode rowNode, List<CollapsableRowNode> result) {
		result.add(rowNode);

		if (rowNode.isExpanded()) {
			List<? extends CollapsableRowNode> children = rowNode.getChildren();

			for (CollapsableRowNode child : children) {
				addVisibleNodesRecur(child, result);
			}
		}
	}

	/**
	 * Returns true if any row was created in wildcard mode; with no rows it returns false without
	 * calling the strategy's assertion.
	 */
	public boolean isWildcard() {
		if (!rows.isEmpty()) {
			SectionBuildersCombinedSectionItemsStrategy.assertCannotMixSpecificsAndWildcards();

			for (Row row : rows) {
				if (row.wildcardMode == CombinedSectionExcludeUnit.WildcardMode.WILDCARD) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Repaints the table's rows, then notifies listeners in the order they were added.
	 */
	private void fireSelectionsChanged() {
		treeTableModel.fireTableRowsUpdated(0, treeTableModel.getRowCount());
		for (Listener listener : listeners) {
			listener.onSelectionsChanged();
		}
	}

	public void addListener(Listener listener) {
		listeners.add(listener);
	}

	public void removeListener(Listener listener) {
		listeners.remove(listener);
	}

	/**
	 * Selectable item; selected starts true, so a fresh row contributes no exclude unit. children
	 * holds Row children for descendant checks only, separate from the node tree used for display.
	 */
	public static abstract class Row {
		protected final WildcardMode wildcardMode;
		private boolean selected = true;
		private final Collection<Row> children = new ArrayList<Row>();

		public Row(WildcardMode wildcardMode) {
			this.wildcardMode = wildcardMode;
		}

		boolean isSelected() {
			return selected;
		}

		private void setSelected(boolean selected) {
			this.selected = selected;
		}

		/**
		 * Depth-first search that stops at the first deselected descendant.
		 */
		boolean isAnyDescendentDeselected() {
			for (Row row : children) {
				if (!row.isSelected()) {
					return true;
				}

				if (row.isAnyDescendentDeselected()) {
					return true;
				}
			}

			return false;
		}

		public abstract String getCaption();

		public abstract boolean isEnabled();

		public abstract boolean isGroupedUnder(Row otherRow);

		public abstract Row getParent();

		void addChild(Row child) {
			children.add(child);
		}

		@Override
		public abstract String toString();

		/**
		 * Getting this mapping right matters: getExcludeUnits reports it, and setExcludeUnits and
		 * expansion restore compare rows by its string.
		 */
		abstract CombinedSectionExcludeUnit asExcludeUnit();
	}

	/**
	 * Top-level row with no parent, always enabled.
	 */
	public static class SectionRow extends Row {
		private final String key;
		private final String caption;

		public SectionRow(WildcardMode wildcardMode, String key, String caption) {
			super(wildcardMode);
			this.key = key;
			this.caption = caption;
		}

		public String getKey() {
			return key;
		}

		@Override
		public String getCaption() {
			return caption;
		}

		@Override
		public boolean isEnabled() {
			return true;
		}

		@Override
		public boolean isGroupedUnder(Row otherRow) {
			return false;
		}

		@Override
		public Row getParent() {
			return null;
		}

		@Override
		public String toString() {
			return caption + " (section " + key + ")";
		}

		@Override
		CombinedSectionExcludeUnit asExcludeUnit() {
			return CombinedSectionExcludeUnit.forSection(wildcardMode, key);
		}
	}

	public static class SectionElementRow extends Row {
		private final ReportElementIdentifier elementIdentifier;
		private final String caption;
		private final Row parent;

		public SectionElementRow(WildcardMode wildcardMode, ReportElementIdentifier elementIdentifier, String caption, Row parent) {
			super(wildcardMode);
			this.elementIdentifier = elementIdentifier;
			this.caption = caption;
			this.parent = parent;
		}

		public ReportElementIdentifier getElementIdentifier() {
			return elementIdentifier;
		}

		@Override
		public String getCaption() {
			return caption;
		}

		@Override
		public boolean isEnabled() {
			// Recursive: the row is editable only if its parent is selected and the parent is
			// itself enabled, so deselecting any ancestor disables the whole branch below it.
			return parent.isEnabled() && parent.isSelected();
		}

		@Override
		public boolean isGroupedUnder(Row otherRow) {
			return isGroupedUnderRecursive(parent, otherRow);
		}

		@Override
		public Row getParent() {
			return parent;
		}

		@Override
		public String toString() {
			return caption + " (element " + elementIdentifier + ")";
		}

		@Override
		CombinedSectionExcludeUnit asExcludeUnit() {
			return CombinedSectionExcludeUnit.forSectionElement(wildcardMode, elementIdentifier.getAsString());
		}
	}

	/**
	 * Its parent is always a SectionRow; it is enabled whenever that section is selected. Its
	 * exclude unit is built by forSection from its own key, the same way a section's is.
	 */
	public static class SubSectionRow extends Row {
		private final String key;
		private final String caption;
		private final SectionRow parent;

		public SubSectionRow(WildcardMode wildcardMode, String key, String caption, SectionRow parent) {
			super(wildcardMode);
			this.key = key;
			this.caption = caption;
			this.parent = parent;
		}

		public String getKey() {
			return key;
		}

		@Override
		public String getCaption() {
			return caption;
		}

		@Override
		public boolean isEnabled() {
			return parent.isSelected();
		}

		@Override
		public boolean isGroupedUnder(Row otherRow) {
			return parent == otherRow;
		}

		@Override
		public SectionRow getParent() {
			return parent;
		}

		@Override
		public String toString() {
			return caption + " (subsection " + key + ")";
		}

		@Override
		CombinedSectionExcludeUnit asExcludeUnit() {
			return CombinedSectionExcludeUnit.forSection(wildcardMode, key);
		}
	}

	public static class TableColumnRow extends Row {
		private final ReportTableColumnIdentifier columnIdentifier;
		private final String caption;
		private final Row parent;

		public TableColumnRow(WildcardMode wildcardMode, ReportTableColumnIdentifier columnIdentifier, String caption, Row parent) {
			super(wildcardMode);
			this.columnIdentifier = columnIdentifier;
			this.caption = caption;
			this.parent = parent;
		}

		public ReportTableColumnIdentifier getColumnIdentifier() {
			return columnIdentifier;
		}

		@Override
		public String getCaption() {
			return caption;
		}

		@Override
		public boolean isEnabled() {
			// Same recursive rule as element rows: deselecting any ancestor disables the column.
			return parent.isEnabled() && parent.isSelected();
		}

		@Override
		public boolean isGroupedUnder(Row otherRow) {
			return isGroupedUnderRecursive(parent, otherRow);
		}

		@Override
		public Row getParent() {
			return parent;
		}

		@Override
		public String toString() {
			return caption + " (column " + columnIdentifier + ")";
		}

		@Override
		CombinedSectionExcludeUnit asExcludeUnit() {
			// The column's parent key is the parent's key or identifier string; a parent of any
			// other row type throws IllegalStateException.
			String parentKey;
			if (parent instanceof SectionRow) {
				SectionRow sectionRow = (SectionRow) parent;
				parentKey = sectionRow.getKey();
			} else if (parent instanceof SectionElementRow) {
				SectionElementRow sectionElementRow = (SectionElementRow) parent;
				parentKey = sectionElementRow.getElementIdentifier().getAsString();
			} else if (parent instanceof SubSectionRow) {
				SubSectionRow subSectionRow = (SubSectionRow) parent;
				parentKey = subSectionRow.getKey();
			} else {
				throw new IllegalStateException("Unexpected parent " + parent);
			}

			return CombinedSectionExcludeUnit.forColumn(wildcardMode, parentKey, columnIdentifier.getAsString());
		}
	}

	/**
	 * Display node for one row, holding its flat index, parent node and expansion state; expanded
	 * starts false, so a freshly built tree shows only top nodes.
	 */
	private static class CollapsableRowNode {
		private final int rowIndex;
		private final CollapsableRowNode parentNode;
		private final List<CollapsableRowNode> children = new ArrayList<CollapsableRowNode>();
		private boolean expanded;
		private Integer indexInParent;

		public CollapsableRowNode(int rowIndex, CollapsableRowNode parentNode) {
			this.rowIndex = rowIndex;
			this.parentNode = parentNode;
		}

		public CollapsableRowNode(int rowIndex) {
			this(rowIndex, null);
		}

		public int getRowIndex() {
			return rowIndex;
		}

		public boolean isExpanded() {
			return expanded;
		}

		private void setExpanded(boolean expanded) {
			this.expanded = expanded;
		}

		public boolean isExpandable() {
			return children.size() > 0;
		}

		public List<? extends CollapsableRowNode> getChildren() {
			return children;
		}

		private void addChild(CollapsableRowNode child) {
			children.add(child);
		}

		/**
		 * Counts parent links: a top node gives 0, and a column under an element under a section
		 * gives 2.
		 */
		public int getDepth() {
			if (parentNode == null) {
				return 0;
			}

			return 1 + parentNode.getDepth();
		}

		/**
		 * Caches the position among siblings on first call; children are added only in buildTree,
		 * before the table asks, so the cached value stays current. Top nodes always return 0.
		 */
		public int getIndexInParent() {
			if (indexInParent == null) {
				indexInParent = determineIndexInParent();
			}

			return indexInParent;
		}

		private int determineIndexInParent() {
			if (parentNode == null) {
				return 0;
			}

			return parentNode.getChildren().indexOf(this);
		}
	}

	/**
	 * Table view over the visible nodes: the row indices it receives are visible indices, and it
	 * reads and writes the outer object's state directly.
	 */
	private class CombinedSectionItemsTreeTableModel extends RepaintableTableModel {
		private static final long serialVersionUID = 1L;

		public CombinedSectionItemsTreeTableModel() {
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			CollapsableRowNode node = getVisibleNodes().get(rowIndex);
			Row row = rows.get(node.getRowIndex());

			switch (columnIndex) {
			case SELECTED_INDEX:
				return row.isSelected();
			case NAME_INDEX:
				return row.getCaption();
			default:
				throw new IllegalArgumentException("Unexpected column " + columnIndex);
			}
		}

		@Override
		public int getRowCount() {
			return getVisibleNodes().size();
		}

		@Override
		public int getColumnCount() {
			return COLUMN_COUNT;
		}

		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			// Only the checkbox column is editable, and only for enabled rows.
			if (CombinedSectionItems.SELECTED_INDEX == columnIndex) {
				Row row = getRow(rowIndex);
				return row.isEnabled();
			} else {
				return false;
			}
		}

		@Override
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			// A checkbox edit goes through setSelected, which fires listeners; the value must be a
			// Boolean, as getColumnClass declares.
			super.setValueAt(aValue, rowIndex, columnIndex);

			if (CombinedSectionItems.SELECTED_INDEX == columnIndex) {
				Boolean newValue = (Boolean) aValue;
				setSelected(rowIndex, newValue);
			}
		}

		@Override
		public Class<?> getColumnClass(int columnIndex) {
			switch (columnIndex) {
			case SELECTED_INDEX:
				return Boolean.class;
			case NAME_INDEX:
				return String.class;
			default:
				throw new IllegalArgumentException("Unexpected column " + columnIndex);
			}
		}
	}

	/**
	 * Collects rows for one strategy run; each row takes the wildcard mode current when it is
	 * created, starting at SPECIFIC, so setWildcardMode only affects rows added afterwards.
	 */
	private static class CombinedSectionItemsStrategyInputImpl implements CombinedSectionItemsStrategyInput {
		private final List<? extends ReportTypeOption> reportTypes;
		private final List<Row> target;
		private WildcardMode wildcardMode = WildcardMode.SPECIFIC;

		public CombinedSectionItemsStrategyInputImpl(List<? extends ReportTypeOption> reportTypes, List<Row> target) {
			this.reportTypes = reportTypes;
			this.target = target;
		}

		@Override
		public List<? extends ReportTypeOption> getReportTypes() {
			return reportTypes;
		}

		@Override
		public void setWildcardMode(WildcardMode wildcardMode) {
			this.wildcardMode = wildcardMode;
		}

		@Override
		public ItemReference addSection(String key, String caption) {
			SectionRow sectionRow = new SectionRow(wildcardMode, key, caption);
			return addReturnReference(sectionRow);
		}

		@Override
		public ItemReference addSubSection(String key, String caption, ItemReference sectionReference) {
			// The reference must come from addSection; otherwise the cast throws
			// ClassCastException.
			SectionRow sectionRow = (SectionRow) getRow(sectionReference);
			SubSectionRow subSectionRow = new SubSectionRow(wildcardMode, key, caption, sectionRow);
			sectionRow.addChild(subSectionRow);
			return addReturnReference(subSectionRow);
		}

		@Override
		public ItemReference addSectionElement(ReportElementIdentifier elementIdentifier, String caption, ItemReference parentReference) {
			Row parentRow = getRow(parentReference);
			SectionElementRow sectionElementRow = new SectionElementRow(wildcardMode, elementIdentifier, caption, parentRow);
			parentRow.addChild(sectionElementRow);
			return addReturnReference(sectionElementRow);
		}

		@Override
		public ItemReference addTableColumn(ReportTableColumnIdentifier columnIdentifier, String caption, ItemReference parentReference) {
			Row parentRow = getRow(parentReference);
			TableColumnRow tableColumnRow = new TableColumnRow(wildcardMode, columnIdentifier, caption, parentRow);
			parentRow.addChild(tableColumnRow);
			return addReturnReference(tableColumnRow);
		}

		/**
		 * Appending before the reference is handed back keeps every parent ahead of its children
		 * in the flat list, which buildTree relies on.
		 */
		private ItemReference addReturnReference(Row row) {
			target.add(row);
			return new RowAsItemReference(row);
		}

		private Row getRow(ItemReference itemReference) {
			// Only works for references this class created; any other ItemReference implementation
			// throws ClassCastException.
			return ((RowAsItemReference) itemReference).getRow();
		}

		private static class RowAsItemReference implements ItemReference {
			private final Row row;

			public RowAsItemReference(Row row) {
				this.row = row;
			}

			public Row getRow() {
				return row;
			}
		}
	}

	/**
	 * Called after selections change through this object, once per change call.
	 */
	public interface Listener {
		public void onSelectionsChanged();
	}
}
