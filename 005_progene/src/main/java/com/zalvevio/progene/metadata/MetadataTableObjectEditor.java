/*
 * Hosts a metadata table in a workbench editor, with a button bar for editing rows and columns,
 * associating data, filtering and building sub-tables, plus an optional lower pane that shows the
 * data elements linked to the rows. Initialization runs in a fixed order: initEditorInstance
 * creates the state handler and row-selection adapters, then createModelView builds the nested
 * element editor and the shared edit action before the buttons that use them. Actions that must be
 * refreshed on selection changes or cleaned up on close are collected in lists and walked by
 * refreshButtons and cleanupInner. Two flags, selection-only and unassociated-only, feed an extra
 * filter inside the search model, and each filter action reruns the search after changing them.
 */
package com.zalvevio.progene.metadata;

import com.zalvevio.api.base.misc.Cleanupable;
import com.zalvevio.api.base.util.ArrayTools;
import com.zalvevio.api.base.util.CreateSet;
import com.zalvevio.api.base.util.State;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.MetadataColumn;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.MetadataQueryService;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.MetadataRowReference;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.MetadataServiceProvider;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.MetadataTable;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.bridge.MetadataBridge;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.bridge.MetadataTableObject;
import com.zalvevio.api.clc.gui.TruncatingFlowLayoutManager;
import com.zalvevio.api.clc.gui.components.PopupMenuButtonBuilder;
import com.zalvevio.api.clc.plugins.editors.table.AdditionalFilter;
import com.zalvevio.api.clc.plugins.editors.table.GeneralTableEditor;
import com.zalvevio.api.clc.plugins.editors.table.SearchTableModel;
import com.zalvevio.api.clc.plugins.editors.table.TableResizeSidePanelModel;
import com.zalvevio.api.clc.plugins.editors.table.TableResizeSidePanelView;
import com.zalvevio.api.clc.plugins.editors.table.TableSidePanelModel;
import com.zalvevio.api.clc.plugins.editors.table.TableSidePanelView;
import com.zalvevio.api.free.actions.framework.ClcAction;
import com.zalvevio.api.free.actions.framework.DefaultClcAction;
import com.zalvevio.api.free.actions.framework.DefaultClcModeAction;
import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.datatypes.framework.history.HistoryEntry;
import com.zalvevio.api.free.editors.framework.RepaintableTableModel;
import com.zalvevio.api.free.framework.currentobject.CurrentObjectsContainer;
import com.zalvevio.api.free.framework.workspace.Workspace;
import com.zalvevio.api.free.gui.icon.DefaultClcIcon;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.progene.metadata.associate.AssociateDataWithRowsAction;
import com.zalvevio.progene.metadata.importtotable.ImportToTableAction;
import com.zalvevio.progene.metadata.row.AddRowAction;
import com.zalvevio.progene.metadata.row.AddRowsAction;
import com.zalvevio.progene.metadata.row.EditRowDialog;
import com.zalvevio.progene.metadata.subtable.CreateSubMetadataTableAction;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;

/**
 * Editor for a single metadata table object; it also acts as the TableWithElementEditor that lets
 * row actions read selection, row references and key values.
 */
@SuppressWarnings("serial")
public final class MetadataTableObjectEditor extends GeneralTableEditor implements TableWithElementEditor {

	/**
	 * Callback run by refreshButtons, used to resync enabled state after a selection or pane
	 * change.
	 */
	public interface Refreshable {
		void refresh();
	}

	public static final String PLUGIN_GROUP = "progene"; //$NON-NLS-1$

	final static String METADATA_IMPORT_LOCATION = "METADATA_IMPORT_LOCATION"; //$NON-NLS-1$

	/**
	 * State child keys under which the nested element editor's side-panel settings are stored in
	 * the saved editor state.
	 */
	private static final String ELEMENT_RESIZE_SIDE_PANEL_UKEY = "elementResizeSidePanel"; //$NON-NLS-1$

	private static final String ELEMENT_COLUMN_SIDE_PANEL_UKEY = "elementColumnSidePanel"; //$NON-NLS-1$

	public static final String EDITOR_NAME = "Metadata Table"; //$NON-NLS-1$

	public static final String ASSOCIATE_DATE_BUTTON_LABEL = "Associate Data";

	private MetadataTableObject tableObject;

	private MetadataElementSearcherImpl metadataElementSearcher;

	/**
	 * Filled while the button bar is built: the edit, add-row and find-associated actions plus the
	 * sub-table button's enable hook.
	 */
	private final Collection<Refreshable> refreshables = new ArrayList<Refreshable>();

	/**
	 * Same three actions as in refreshables, cleaned up last in cleanupInner.
	 */
	private final Collection<Cleanupable> cleanupables = new ArrayList<Cleanupable>();

	/**
	 * Actions registered with the workbench action manager, deregistered by class key in
	 * cleanupInner.
	 */
	private final List<ClcAction> registeredClcActions = new ArrayList<ClcAction>();

	/**
	 * Top holds the table and buttons; a non-null bottom component is what marks the element pane
	 * as shown.
	 */
	private final JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);

	private MetadataElementEditor elementEditor = null;

	private JPanel elementEditorWrapper;

	private EditRowsAction editRowsAction = null;

	private AdditionalFilter additionalFilter;

	/**
	 * Row reference strings kept by the selection filter; it is only read while
	 * selectionFilterIsActive is set.
	 */
	private Set<String> filterIds = null;

	private MetadataSearchTableModel ourSearchModel;

	/**
	 * Handle that refreshes the filter menu button's highlight after either filter flag changes.
	 */
	private PopupMenuButtonBuilder.PopupHandler anyFilteringRefreshTrigger;

	private boolean unassociatedFilterIsActive;

	private boolean selectionFilterIsActive;

	private EditorMetadataTableStateHandler stateHandler;

	private RowSelectionSource rowSelectionSource;

	private RowSelectionConsumer rowSelectionConsumer;

	private RowReferenceLookup rowReferenceLookup;

	public MetadataTableObjectEditor() {
		super(false);
	}

	@Override
	public boolean canEdit(Class<?>[] types) {
		// Accepts exactly one type, and only if it is MetadataTableObject or a subtype.
		return types != null && types.length == 1 && MetadataTableObject.class.isAssignableFrom(types[0]);
	}

	@Override
	protected boolean validateInit(WorkbenchManager manager, ClcObject[] models) {

		// Keeps the first model as the edited table and accepts any input.
		tableObject = (MetadataTableObject) models[0];
		return true;
	}

	@Override
	protected void initEditorInstance(WorkbenchManager manager, ClcObject[] models, Workspace ws, boolean showColumnSidepanel, boolean resizeColumnSidepanel) {

		// These helpers are created before delegating, so createTableModel and createModelView
		// find them set if the base initialization calls them.
		stateHandler = new EditorMetadataTableStateHandler();

		rowSelectionSource = new EditorRowSelectionSource();
		rowSelectionConsumer = new EditorRowSelectionConsumer();
		rowReferenceLookup = new EditorRowReferenceLookup();

		super.initEditorInstance(manager, models, ws, showColumnSidepanel, resizeColumnSidepanel);
	}

	@Override
	public String getClassKey() {
		return "com.zalvevio.progene.metadata.MetadataTableObjectEditor"; //$NON-NLS-1$
	}

	@Override
	public String getName() {
		return EDITOR_NAME;
	}

	@Override
	public String getClcHelpId() {
		return "metadata_table_editor";
	}

	@Override
	public boolean isDefaultEditor() {
		return true;
	}

	@Override
	public ClcObject[] getCurrentObjects(final CurrentObjectsContainer.Modifier modifier) {
		// For SELECTED with the element pane visible, the selection comes from the element editor;
		// otherwise control falls through to the base table selection.
		switch (modifier) {
		case SELECTED:
			if (showsElements()) {
				return elementEditor.getCurrentObjects(modifier);
			}
		default:
			return super.getCurrentObjects(modifier);
		}
	}

	@Override
	public Class<?>[] getCurrentObjectTypes(final CurrentObjectsContainer.Modifier modifier) {
		switch (modifier) {
		case SELECTED:
			if (showsElements()) {
				return elementEditor.getCurrentObjectTypes(modifier);
			}
		default:
			return super.getCurrentObjectTypes(modifier);
		}
	}

	@Override
	protected JComponent createModelView() {

		// Order matters: the element editor setup creates metadataElementSearcher, which the
		// find-associated button needs, and initCommonActions creates editRowsAction, which the
		// Edit Table menu adds.
		initializeElementsEditor();
		initCommonActions();

		final JPanel mainPanel = new JPanel();
		mainPanel.setLayout(new BorderLayout());
		mainPanel.add(super.createModelView(), BorderLayout.CENTER);

		final JPanel buttonPanel = createButtonPanel();
		mainPanel.add(buttonPanel, BorderLayout.SOUTH);

		// The top pane receives 15% of any extra height when the split pane is resized.
		splitPane.setResizeWeight(0.15);
		splitPane.setTopComponent(mainPanel);
		// Start with the element pane hidden, so showsElements() is false.
		splitPane.setBottomComponent(null);

		// Sets each button's enabled state to match the starting selection.
		refreshButtons();

		final JPanel outerPanel = new JPanel();
		outerPanel.setLayout(new BorderLayout());
		outerPanel.add(splitPane, BorderLayout.CENTER);

		return outerPanel;
	}

	private JPanel createButtonPanel() {

		JPanel buttonPanel = new JPanel(new TruncatingFlowLayoutManager(5));

		addEditTableButton(buttonPanel);
		addFindAssociatedDataButton(buttonPanel);
		addAssociateDataButton(buttonPanel);
		addFilterMenu(buttonPanel);
		addCreateSubTableMenu(buttonPanel);

		return buttonPanel;
	}

	private void initCommonActions() {

		// Created once and shared by the Edit Table menu and double-click handling.
		editRowsAction = EditRowsAction.newInstance(tableObject, getMetadataTableModel(), rowSelectionSource, rowSelectionConsumer);
		editRowsAction.init(manager);

		registerAbstractMetadataAction(editRowsAction);
	}

	private void registerAbstractMetadataAction(MetadataAbstractAction action) {
		refreshables.add(action);
		cleanupables.add(action);
	}

	private void addEditTableButton(JPanel buttonPanel) {
		PopupMenuButtonBuilder builder = PopupMenuButtonBuilder.begin();

		builder.setCaption("Edit Table");
		builder.setToolTip("Create, populate or extend the CLC Metadata Table");
		builder.setIcon(new DefaultClcIcon("actions/edit"));

		ImportToTableAction importToTableAction = new ImportToTableAction(tableObject, stateHandler);
		importToTableAction.init(manager);
		builder.addAction(importToTableAction);

		MetadataAbstractAction addRowAction;
		// A static setting chooses the multi-row or single-row add action; either one selects the
		// new row through rowSelectionConsumer.
		if (AddRowsAction.isAddRowsFromEditorButtonMenu()) {
			addRowAction = new AddRowsAction(tableObject, rowSelectionConsumer);
		} else {
			addRowAction = new AddRowAction(tableObject, rowSelectionConsumer);
		}
		addRowAction.init(manager);
		registerAbstractMetadataAction(addRowAction);
		// Event handling is wired after init and registration so the action is already tracked for
		// refresh and cleanup.
		addRowAction.initEventHandling();
		builder.addAction(addRowAction);

		builder.addAction(editRowsAction);

		ClcAction editColumnsAction = new EditColumnsAction(tableObject);
		editColumnsAction.init(manager);
		builder.addAction(editColumnsAction);

		JComponent popupButton = builder.finish();

		buttonPanel.add(popupButton);
	}

	private void addFindAssociatedDataButton(JPanel buttonPanel) {

		// Shares the lazily created searcher with the element editor, so both see the same
		// associated-data lookups.
		ElementAbstractAction findAssociatedDataAction = FindAssociatedDataAction.newInstance(tableObject, this, metadataElementSearcher);
		findAssociatedDataAction.init(manager);

		registerAbstractMetadataAction(findAssociatedDataAction);

		buttonPanel.add(new JButton(findAssociatedDataAction));

	}

	private void addAssociateDataButton(JPanel buttonPanel) {

		PopupMenuButtonBuilder builder = PopupMenuButtonBuilder.begin();

		builder.setCaption(ASSOCIATE_DATE_BUTTON_LABEL);
		builder.setToolTip("Table must be saved and have either a single row selected, or a key column present, to associate data.");
		builder.setToolTipWhenDisabled("Table must be saved and have either a single row selected, or a key column present, to associate data.");
		builder.setIcon(new DefaultClcIcon("actions/associate_data"));

		AssociateDataEditorAction associateDataAction = AssociateDataEditorAction.newInstance(tableObject);
		associateDataAction.init(manager);
		// Only this action is registered with the action manager, so cleanupInner has to
		// deregister it.
		manager.getActionManager().registerAction(associateDataAction);
		registeredClcActions.add(associateDataAction);
		builder.addAction(associateDataAction);

		AssociateDataWithRowsAction associateDataRowAction = new AssociateDataWithRowsAction(tableObject, rowSelectionSource, rowReferenceLookup, stateHandler);
		associateDataRowAction.init(manager);
		builder.addAction(associateDataRowAction);

		JComponent associateDataPopup = builder.finish();
		buttonPanel.add(associateDataPopup);
	}

	private void addFilterMenu(JPanel buttonPanel) {
		PopupMenuButtonBuilder builder = PopupMenuButtonBuilder.begin();

		builder.setCaption("Additional Filtering");
		builder.setIcon(new DefaultClcIcon("clcobjects/search"));
		// The menu button is highlighted while either extra filter is on.
		builder.highlightable(this::isAnyFiltering);

		anyFilteringRefreshTrigger = builder.getPopupHandler();

		RestrictToSelectedRowsAction restrictToSelectedRowsAction = new RestrictToSelectedRowsAction();
		restrictToSelectedRowsAction.init(manager);
		builder.addAction(restrictToSelectedRowsAction);

		ClearSelectionFilterAction clearSelectionFilterAction = new ClearSelectionFilterAction();
		clearSelectionFilterAction.init(manager);
		builder.addAction(clearSelectionFilterAction);

		builder.addSeparator();

		OnlyUnassociatedFilterAction onlyUnassociatedFilterAction = new OnlyUnassociatedFilterAction();
		onlyUnassociatedFilterAction.init(manager);
		builder.addAction(onlyUnassociatedFilterAction);

		JComponent button = builder.finish();

		buttonPanel.add(button);
	}

	private boolean isAnyFiltering() {
		return unassociatedFilterIsActive || selectionFilterIsActive;
	}

	private void addCreateSubTableMenu(JPanel buttonPanel) {

		CreateSubMetadataTableAction action = new CreateSubMetadataTableAction(tableObject, getMetadataTableModel(), stateHandler, rowSelectionSource);
		action.init(manager);

		JButton button = new JButton(action);
		button.setText(action.getName() + "...");
		button.setToolTipText(action.getToolTip());

		buttonPanel.add(button);

		// The button's enabled state follows action.isEnabled() each time refreshButtons runs.
		refreshables.add(() -> button.setEnabled(action.isEnabled()));
	}

	@Override
	protected RepaintableTableModel createTableModel() {
		// The model gets rowSelectionConsumer and stateHandler, so the initEditorInstance order
		// must hold.
		return MetadataRepaintableTableModel.newInstance(tableObject, rowSelectionConsumer, stateHandler);
	}

	@Override
	public MetadataElementEditor getElementEditor() {
		// Creates the element editor on first use, so callers never get null.
		initializeElementsEditor();
		return elementEditor;
	}

	private void initializeElementsEditor() {

		MetadataRepaintableTableModel tblModel = getMetadataTableModel();
		int keyColumn = tblModel.getKeyColumn();

		// A negative index means the table has no key column, and both the name and class passed
		// on become null.
		boolean noKeyColumn = keyColumn < 0;

		final String keyColumnName = noKeyColumn ? null : tblModel.getColumnName(keyColumn);
		final Class<?> keyColumnClass = noKeyColumn ? null : tblModel.getColumnClass(keyColumn);

		// The element editor is built only once; later calls just push the current key column name
		// and class, which may have changed after column edits.
		if (elementEditor == null) {

			if (metadataElementSearcher == null) {
				metadataElementSearcher = new MetadataElementSearcherImpl(manager, this);
			}

			elementEditor = new MetadataElementEditor(keyColumnName, keyColumnClass, tableObject, this, metadataElementSearcher);

			elementEditor.init(manager, new ClcObject[] { tableObject }, manager.getWorkspaceManager().getCurrentWorkspace());

			// Called right after init on the nested editor, which shares tableObject with this
			// editor.
			elementEditor.decreaseObjectUsage();

			TableResizeSidePanelModel elementResizeSidePanelModel = elementEditor.getResizeSidePanelModel();
			// The element editor's resize and column-visibility side panels are added to this
			// editor's side panels.
			addSidePanelView(new TableResizeSidePanelView(elementResizeSidePanelModel));

			TableSidePanelModel elementShowColumnSidePanelModel = elementEditor.getShowColumnSidePanelModel();
			addSidePanelView(new TableSidePanelView(elementShowColumnSidePanelModel));

			elementEditorWrapper = new JPanel(new BorderLayout());
			// Each rigid area is 24 wide and 12 high; in the BorderLayout the north and south
			// areas add 12 pixels of height and the side areas add 24 pixels of width around the
			// element view.
			Dimension padding = new Dimension(24, 12);
			elementEditorWrapper.add(Box.createRigidArea(padding), BorderLayout.NORTH);
			elementEditorWrapper.add(Box.createRigidArea(padding), BorderLayout.LINE_START);
			elementEditorWrapper.add(Box.createRigidArea(padding), BorderLayout.LINE_END);
			elementEditorWrapper.add(Box.createRigidArea(padding), BorderLayout.SOUTH);

			final JComponent editor = elementEditor.getModelView();

			elementEditorWrapper.add(editor, BorderLayout.CENTER);

		} else {
			elementEditor.setKeyColumnNameAndClass(keyColumnName, keyColumnClass);
		}

	}

	@Override
	public void setShowsElements(boolean shows) {

		// The element editor is created or updated first so elementEditorWrapper exists before it
		// is put into the split pane.
		initializeElementsEditor();

		if (shows) {
			// Installs the wrapper only when it is not already the bottom component.
			if (!showsElements()) {
				splitPane.setBottomComponent(elementEditorWrapper);
			}
		} else {
			splitPane.setBottomComponent(null);
		}
		// Buttons are refreshed because getCurrentObjects now answers from a different editor.
		refreshButtons();
	}

	@Override
	public boolean showsElements() {
		return splitPane.getBottomComponent() != null;
	}

	@Override
	public Set<Integer> getSelectedModelRowsAsSet() {
		// Copies the selected model rows into a set, so duplicates collapse and order is dropped.
		Set<Integer> result = CreateSet.of();
		for (final int i : getSelectedModelRows()) {
			result.add(i);
		}
		return result;
	}

	@Override
	protected void cleanupInner() {
		// Teardown runs as: base cleanup, deregistering action-manager entries, the element
		// editor, then the tracked metadata actions.
		super.cleanupInner();

		if (manager != null) {
			for (ClcAction action : registeredClcActions) {
				manager.getActionManager().deRegisterAction(action.getClassKey());
			}
		}

		if (elementEditor != null) {
			elementEditor.cleanup();
		}

		for (Cleanupable cleanupable : cleanupables) {
			cleanupable.cleanup();
		}
	}

	@Override
	public int getSelectedRowCount() {
		// Returns 0 before the table component has been built.
		return table != null ? table.getSelectedRowCount() : 0;
	}

	private void refreshButtons() {
		for (Refreshable refreshable : refreshables) {
			refreshable.refresh();
		}
	}

	@Override
	protected void selectionMade() {
		refreshButtons();
	}

	@Override
	protected boolean canDeleteModelRows(int[] rows) {
		// Deleting is allowed for any non-empty row array.
		return rows != null && 0 < rows.length;
	}

	@Override
	protected void deleteModelRows(int[] rows) {
		deleteMetadataRows(rows, getMetadataTableModel(), tableObject, getManager());
	}

	@Override
	protected void handleDoubleClick(int viewRow, int viewColumn) {
		// The branch is chosen by a static switch.
		if (isDoubleClickEditsOnlyGivenRow()) {
			int modelRow = getModelRow(viewRow);
			final int modelColumn;
			if (-1 != viewColumn) {
				modelColumn = getModelCol(viewColumn);
			} else {
				modelColumn = -1;
			}
			EditRowDialog dialog = new EditRowDialog(manager, tableObject, modelRow, modelColumn);
			dialog.setVisible(true);
		} else {
			// A click outside any column (viewColumn -1) opens the row editor with no column
			// focus; otherwise the clicked column is converted to its model index and passed on.
			if (viewColumn != -1) {
				int modelColumn = getModelCol(viewColumn);
				editRowsAction.editRows(modelColumn);
			} else {
				editRowsAction.editRows();
			}
		}
	}

	private static boolean isDoubleClickEditsOnlyGivenRow() {
		return false;
	}

	/**
	 * Deletes the given model rows as one undoable step and records a history entry describing
	 * them.
	 */
	public static void deleteMetadataRows(int[] rows, MetadataRepaintableTableModel tableModel, MetadataTableObject tableObject, WorkbenchManager manager) {

		if (rows.length == 0) {
			return;
		}

		// Sorts the caller's array in place, so the history lists rows in ascending order.
		Arrays.sort(rows);

		HistoryEntry historyEntry = new HistoryEntry("Delete metadata rows", manager);

		int keyColumn = tableModel.getKeyColumn();
		String parameterKey;
		String parameterValue;

		// Up to 10 rows are listed one by one, by key column value when there is a key column and
		// by row index otherwise, e.g. rows {7, 2} with no key give "Rows" = "2, 7". More rows
		// record only the count, e.g. 1234 rows give "1,234" in an English locale.
		if (rows.length <= 10) {

			if (keyColumn < 0) {
				parameterKey = "Rows";
				parameterValue = ArrayTools.toList(rows).stream().map(String::valueOf).collect(Collectors.joining(", "));
			} else {
				parameterKey = tableModel.getColumnName(keyColumn);
				parameterValue = ArrayTools.toList(rows).stream().map(r -> tableModel.getValueAt(r, keyColumn)).map(String::valueOf).collect(Collectors.joining(", "));
			}
		} else {
			parameterKey = "Row count";
			parameterValue = String.format("%,d", rows.length);
		}

		// Row indices are turned into stable row ids before the delete, because indices shift once
		// rows are removed.
		final long[] rowIds = new long[rows.length];
		for (int i = 0; i < rows.length; i++) {
			rowIds[i] = tableModel.toRowId(rows[i]);
		}

		// The removal and the history entry sit in one undo and event block, so undo reverts both
		// together.
		tableObject.startUndoAndEventBlock("delete rows");

		MetadataBridge.instance().removeRows(tableObject, rowIds);

		historyEntry.addParameterEntry(parameterKey, parameterValue);
		tableObject.addHistory(historyEntry);

		tableObject.endUndoAndEventBlock();
	}

	@Override
	public MetadataRowReference rowReferenceAt(int row) {
		return getMetadataTableModel().rowReference(row);
	}

	private MetadataRepaintableTableModel getMetadataTableModel() {
		return (MetadataRepaintableTableModel) getTableModel();
	}

	@Override
	public Object keyValueFor(MetadataRowReference rowRef) {

		// Resolves the reference to a table through the query service and reads the key column
		// value of that table's first row. It returns null when the reference does not resolve or
		// the table has no key column.
		final MetadataQueryService qs = MetadataServiceProvider.instance().queryService(getManager());

		final MetadataTable table = qs.resolve(rowRef);
		if (table == null) {
			return null;
		}

		final MetadataColumn<?> keyColumn = table.keyColumn();
		if (keyColumn == null) {
			return null;
		}

		return table.rows().get(0).valueAt(keyColumn);
	}

	@Override
	protected SearchTableModel createSearchTableModel() {

		// A row passes only if it satisfies every active filter. For example, with the selection
		// filter on for references {A} and the unassociated filter off, row A is kept and row B is
		// dropped; with both on, A is also dropped if it has associated data.
		additionalFilter = new AdditionalFilter() {

			@Override
			public boolean shouldInclude(int row) {

				MetadataRowReference rowReference = MetadataTableObjectEditor.this.rowReferenceAt(row);

				return (!selectionFilterIsActive || filterIds.contains(rowReference.asString()))
						&& (!unassociatedFilterIsActive || !metadataElementSearcher.hasAssociatedData(rowReference));
			}

			@Override
			public boolean isActive() {
				return isAnyFiltering();
			}
		};

		ourSearchModel = new MetadataSearchTableModel(additionalFilter, getTableModel(), tableObject);
		return ourSearchModel;
	}

	@Override
	protected State getEditorState() {

		State editorState = super.getEditorState();
		// Stores the shared table state root under its own child key in the editor state.
		stateHandler.saveTo(editorState);

		// Element side-panel settings are saved only if the element editor has been created.
		if (elementEditor != null) {
			final TableResizeSidePanelModel elementResizeSidePanelModel = elementEditor.getResizeSidePanelModel();
			final State elementResizeSidePanelModelState = elementResizeSidePanelModel.save();
			editorState.putChild(ELEMENT_RESIZE_SIDE_PANEL_UKEY, elementResizeSidePanelModelState);

			final TableSidePanelModel elementShowColumnSidePanelModel = elementEditor.getShowColumnSidePanelModel();
			final State elementShowColumnSidePanelModelState = elementShowColumnSidePanelModel.save();
			editorState.putChild(ELEMENT_COLUMN_SIDE_PANEL_UKEY, elementShowColumnSidePanelModelState);
		}

		return editorState;
	}

	@Override
	protected void setEditorState(final State editorState) {

		super.setEditorState(editorState);
		// Replaces the handler's root with the stored child, so later getState calls read the
		// restored values.
		stateHandler.loadFrom(editorState);

		// Restoring element side-panel settings is skipped while the element editor has not been
		// created.
		if (elementEditor != null) {
			final TableResizeSidePanelModel elementResizeSidePanelModel = elementEditor.getResizeSidePanelModel();
			final State elementResizeSidePanelModelState = editorState.getChild(ELEMENT_RESIZE_SIDE_PANEL_UKEY);
			elementResizeSidePanelModel.load(elementResizeSidePanelModelState);

			final TableSidePanelModel elementShowColumnSidePanelModel = elementEditor.getShowColumnSidePanelModel();
			final State elementShowColumnSidePanelModelState = editorState.getChild(ELEMENT_COLUMN_SIDE_PANEL_UKEY);
			elementShowColumnSidePanelModel.load(elementShowColumnSidePanelModelState);
		}
	}

	/**
	 * Keeps one State tree that actions read and write by key, and moves it in and out of the
	 * editor state under "tableState".
	 */
	private static class EditorMetadataTableStateHandler implements MetadataTableStateHandler {

		private static final String EDITOR_UKEY = "tableState";

		/**
		 * Starts empty so getState and putState work before any saved state is loaded.
		 */
		private State rootState = new State();

		public void saveTo(State editorState) {
			editorState.putChild(EDITOR_UKEY, rootState);
		}

		public void loadFrom(State editorState) {
			rootState = editorState.getChild(EDITOR_UKEY);
		}

		@Override
		public State getState(String key) {
			return rootState.getChild(key);
		}

		@Override
		public void putState(String key, State state) {
			rootState.put(key, state);
		}
	}

	/**
	 * Exposes the table's selected rows as model indices, independent of sorting and filtering.
	 */
	private class EditorRowSelectionSource implements RowSelectionSource {

		@Override
		public int[] getSelectedRowIndices() {
			return getSelectedModelRows();
		}
	}

	private class EditorRowSelectionConsumer implements RowSelectionConsumer {

		@Override
		public void selectRow(int rowIndex) {
			// Converts the model index to a view index; a negative result or one past the visible
			// rows, as for a filtered-out row, clears the selection instead.
			int viewRow = MetadataTableObjectEditor.this.getViewRow(rowIndex);
			if (viewRow >= 0 && table.getRowCount() > viewRow) {
				table.setRowSelectionInterval(viewRow, viewRow);
			} else {
				table.clearSelection();
			}
		}

		@Override
		public void deselectRow() {
			table.clearSelection();
		}
	}

	/**
	 * Maps a model row index to its metadata row reference through the table model.
	 */
	private class EditorRowReferenceLookup implements RowReferenceLookup {

		@Override
		public MetadataRowReference getRowReference(int rowIndex) {
			return rowReferenceAt(rowIndex);
		}
	}

	private class RestrictToSelectedRowsAction extends DefaultClcAction {

		private static final long serialVersionUID = 1L;

		@Override
		public String getClassKey() {
			return "RestrictToSelectedRowsAction";
		}

		@Override
		public String getName() {
			return "Filter to Selected Rows";
		}

		@Override
		public String getToolTip() {
			return "Show only the selected rows in table";
		}

		@Override
		protected void execute(final ActionEvent e) throws Exception {
			// Any running search is aborted before the filter inputs change.
			if (isAnyFiltering()) {
				ourSearchModel.abortSearch();
			}

			selectionFilterIsActive = true;
			anyFilteringRefreshTrigger.refresh();

			// Each run replaces the kept set with the references of the rows selected now.
			filterIds = new HashSet<String>();

			for (final int i : getSelectedModelRows()) {
				filterIds.add(rowReferenceAt(i).asString());
			}

			// Runs the search later on the event thread, after this action has finished and
			// filterIds is filled.
			SwingUtilities.invokeLater(() -> ourSearchModel.update());
		}
	}

	private class ClearSelectionFilterAction extends DefaultClcAction {

		private static final long serialVersionUID = 1L;

		@Override
		public String getClassKey() {
			return "ClearSelectionFilterAction";
		}

		@Override
		public String getName() {
			return "Clear Selection Filter";
		}

		@Override
		public boolean isEnabled() {
			// The menu entry is enabled only while a selection filter is in effect.
			return selectionFilterIsActive;
		}

		@Override
		protected void execute(final ActionEvent e) throws Exception {

			// Clearing the flag makes shouldInclude ignore filterIds; the update re-shows all rows
			// the other filter allows.
			selectionFilterIsActive = false;
			anyFilteringRefreshTrigger.refresh();

			SwingUtilities.invokeLater(() -> ourSearchModel.update());
		}
	}

	private class OnlyUnassociatedFilterAction extends DefaultClcModeAction {

		private static final long serialVersionUID = 1L;

		@Override
		public String getClassKey() {
			return "OnlyUnassociatedFilterAction";
		}

		@Override
		public String getName() {
			return "Show Only Unassociated Rows";
		}

		@Override
		public String getToolTip() {
			return "Show only the rows without associated data";
		}

		/**
		 * Each run toggles the unassociated-only filter on or off.
		 */
		@Override
		protected void execute(final ActionEvent e) throws Exception {
			if (isAnyFiltering()) {
				ourSearchModel.abortSearch();
			}

			unassociatedFilterIsActive = !unassociatedFilterIsActive;
			// The menu entry's checked mode mirrors the new flag value.
			setMode(unassociatedFilterIsActive);

			anyFilteringRefreshTrigger.refresh();
			SwingUtilities.invokeLater(() -> ourSearchModel.update());
		}
	}
}
