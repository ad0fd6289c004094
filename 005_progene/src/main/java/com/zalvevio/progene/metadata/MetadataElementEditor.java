/*
 * Shows, as a table, the data items and external references that are associated with a metadata
 * table, and lets the user open, locate, download or unassociate them. Rows are ElementInfo
 * objects added through addElement, and the table model reads them through an ordered list of
 * ColumnDefinition objects, which is rebuilt whenever the key column changes. Every selection
 * change goes through selectionMade, which enables buttons and actions depending on whether the
 * selected rows hold local objects or external references. Local objects are fetched lazily from
 * persistence, and any that fail to load are reported in an error dialog instead of being acted
 * on. createModelView must run before selectionMade, because it creates the download button.
 */
package com.zalvevio.progene.metadata;

import com.zalvevio.api.base.algorithm.Edt;
import com.zalvevio.api.base.persistence.PersistenceException;
import com.zalvevio.api.base.persistence.PersistenceExceptionUnchecked;
import com.zalvevio.api.base.persistence.model.PersistenceModelManager;
import com.zalvevio.api.base.persistence.model.PersistenceStructure;
import com.zalvevio.api.base.persistence.model.PersistenceUtil;
import com.zalvevio.api.base.persistence.model.SearchResult;
import com.zalvevio.api.base.process.GeneralActivity;
import com.zalvevio.api.base.tools.FileSizeString;
import com.zalvevio.api.base.util.CreateList;
import com.zalvevio.api.base.util.Null;
import com.zalvevio.api.base.util.StringTools;
import com.zalvevio.api.base.util.clcurl.ClcFileUrl;
import com.zalvevio.api.base.util.clcurl.ClcUrl;
import com.zalvevio.api.base.util.clcurl.ClcUrlFactory;
import com.zalvevio.api.base.util.clcurl.InvalidClcUrlException;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.MetadataRowExternalReference;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.bridge.MetadataBridge;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.bridge.MetadataTableObject;
import com.zalvevio.api.clc.plugins.editors.table.GeneralTableEditor;
import com.zalvevio.api.clc.plugins.editors.table.TableResizeMode;
import com.zalvevio.api.clc.plugins.editors.table.TableResizeSidePanelModel;
import com.zalvevio.api.clc.plugins.editors.table.TableSidePanelModel;
import com.zalvevio.api.free.actions.framework.ActionGroup;
import com.zalvevio.api.free.actions.framework.ClcAction;
import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.datatypes.framework.history.History;
import com.zalvevio.api.free.editors.framework.RepaintableTableModel;
import com.zalvevio.api.free.framework.currentobject.CurrentObjectsContainer;
import com.zalvevio.api.free.framework.navigation.Navigator;
import com.zalvevio.api.free.framework.navigation.PersistenceNavigator;
import com.zalvevio.api.free.framework.workspace.Workspace;
import com.zalvevio.api.free.gui.components.ClcTable;
import com.zalvevio.api.free.gui.dialog.BusyDialog;
import com.zalvevio.api.free.gui.dialog.ClcMessages;
import com.zalvevio.api.free.gui.icon.ClcIcon;
import com.zalvevio.api.free.gui.icon.DefaultClcIcon;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.plugins.actions.FindObjectAction;
import com.zalvevio.progene.metadata.association.AssociatedObjectsSearcher;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.OptionalLong;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * The editor for the data items that have been associated with a metadata table.
 * 
 */
final class MetadataElementEditor extends GeneralTableEditor implements TableWithElements {
	/**
	 * Titles given to the resize and show-column side panel models that the two create methods
	 * below build.
	 */
	private static final String RESIZE_SIDE_PANEL_TITLE = "Column width (associations)";
	private static final String COLUMN_SIDE_PANEL_TITLE = "Show column (associations)";
	/**
	 * Column titles returned by the matching column definitions; the key column instead takes its
	 * title from keyColumnName.
	 */
	static final String ROLE_COLUMN_NAME = "Role";
	static final String TYPE_COLUMN_NAME = "Type";
	static final String NAME_COLUMN_NAME = "Name";
	static final String DATE_COLUMN_NAME = "Date";
	static final String PATH_COLUMN_NAME = "Path";
	static final String SIZE_COLUMN_NAME = "Size";

	/**
	 * Table rows in model order: a model row index from getSelectedModelRows is used directly as
	 * an index into this list. addElement fills it and clear empties it.
	 */
	private final List<ElementInfo> elements = CreateList.of();

	/**
	 * When keyColumnName is null, setupColumnDefinitions adds no key column; both fields can be
	 * replaced later by setKeyColumnNameAndClass.
	 */
	private String keyColumnName;
	private Class<?> keyClass;
	private final MetadataTableObject tableObject;
	private final TableWithElementEditor tableWithElementEditor;
	private final MetadataElementSearcher metadataElementSearcher;

	/**
	 * Filled in createModelView, refreshed on every selection change, and cleaned up in
	 * cleanupInner.
	 */
	private final List<ElementAbstractAction> elementActions = CreateList.of();

	private final JButton openElementsBtn = new JButton("Show");

	/**
	 * Not final because it is only created in createModelView; it stays null until then, and
	 * selectionMade dereferences it.
	 */
	private JButton downloadElementsBtn;

	private final RemoveAssociationAction removeAssociationAction = new RemoveAssociationAction();

	private final FindInNavigatorAction findInNavigatorAction = new FindInNavigatorAction();

	/**
	 * Reads the current selection through a method reference, so it always downloads the rows
	 * selected at the moment it runs.
	 */
	private final ImportMetadataExternalReferenceAction downloadExternalReferenceAction;

	/**
	 * Built on the first call to getContextGroup and cached for all later calls.
	 */
	private ActionGroup contextGroup;

	/**
	 * Position in this list is the model column index; the table model reads it live, so it is
	 * refilled in place rather than replaced.
	 */
	private final List<ColumnDefinition> columnDefinitions = new ArrayList<>();

	MetadataElementEditor(String keyColumnName, Class<?> keyClass, MetadataTableObject tableObject,
			TableWithElementEditor tableWithElementEditor, MetadataElementSearcher metadataElementSearcher) {
		super();
		this.keyColumnName = keyColumnName;
		this.keyClass = keyClass;
		this.tableObject = tableObject;
		this.tableWithElementEditor = tableWithElementEditor;
		this.metadataElementSearcher = metadataElementSearcher;
		MetadataBridge metadataBridge = MetadataBridge.instance();
		this.downloadExternalReferenceAction = new ImportMetadataExternalReferenceAction(
				this::getSelectedExternalReferences, metadataBridge.tableReferenceFrom(tableObject));

		// Runs last, so the key column is included only if the keyColumnName just assigned is
		// non-null.
		setupColumnDefinitions();
	}

	@Override
	protected void initEditorInstance(WorkbenchManager manager, ClcObject[] models, Workspace ws) {
		// The download action is initialised only after the superclass set-up, using the manager
		// passed in here.
		super.initEditorInstance(manager, models, ws);
		this.downloadExternalReferenceAction.init(manager);
	}

	/**
	 * The full list is built first and then swapped into the final field. The key column, if
	 * present, always comes first, for example seven columns with a key column and six without.
	 */
	private void setupColumnDefinitions() {
		List<ColumnDefinition> newColumnDefinitions = new ArrayList<>();
		if (keyColumnName != null) {
			newColumnDefinitions.add(new KeyColumnDefinition());
		}
		newColumnDefinitions.add(new RoleColumnDefinition());
		newColumnDefinitions.add(new TypeColumnDefinition());
		newColumnDefinitions.add(new NameColumnDefinition());
		newColumnDefinitions.add(new LastModifiedColumnDefinition());
		newColumnDefinitions.add(new PathColumnDefinition());
		newColumnDefinitions.add(new SizeColumnDefinition());
		columnDefinitions.clear();
		columnDefinitions.addAll(newColumnDefinitions);
	}

	protected TableResizeSidePanelModel createTableResizeSidePanelModel() {
		return new AssociatedTableResizeSidePanelModel();
	}

	protected TableSidePanelModel createTableSidePanelModel() {
		return new AssociatedTableSidePanelModel();
	}

	public TableResizeSidePanelModel getResizeSidePanelModel() {
		return this.resizeSidePanelModel;
	}

	public TableSidePanelModel getShowColumnSidePanelModel() {
		return this.showColumnSidePanelModel;
	}

	void setKeyColumnNameAndClass(String keyColumnName, Class<?> keyClass) {
		// Null.equals copes with null on either side, so going from (null, null) to a named key
		// column counts as a change, while passing the same values again does nothing.
		if (!Null.equals(this.keyColumnName, keyColumnName) || !Null.equals(this.keyClass, keyClass)) {
			this.keyColumnName = keyColumnName;
			this.keyClass = keyClass;
			setupColumnDefinitions();
			// The structure event makes the table query column count, names and classes again,
			// because a key column may have appeared or disappeared.
			getTableModel().fireTableStructureChanged();
		}
	}

	@Override
	public ClcObject[] getCurrentObjects(CurrentObjectsContainer.Modifier modifier) {
		switch (modifier) {
		case SELECTED: {
			List<ClcObject> result = new ArrayList<>();
			List<String> objectsNotFound = new ArrayList<>();
			elementsFromModelRows(getSelectedModelRows(), result, objectsNotFound);
			if (!objectsNotFound.isEmpty()) {
				showObjectsNotFoundErrorMessage(objectsNotFound);
				result.clear();
			}
			return result.toArray(new ClcObject[result.size()]);
		}
		default:
			return super.getCurrentObjects(modifier);
		}
	}

	@Override
	public Class<?>[] getCurrentObjectTypes(CurrentObjectsContainer.Modifier modifier) {
		switch (modifier) {
		case SELECTED: {
			List<Class<?>> results = CreateList.of();
			return results.toArray(new Class[results.size()]);
		}
		default:
			return super.getCurrentObjectTypes(modifier);
		}
	}

	protected TableResizeMode getFactoryResizeMode() {
		return TableResizeMode.MANUAL;
	}

	public String getClassKey() {
		return MetadataElementEditor.class.getName();
	}

	public String getName() {
		return "Metadata Element";
	}

	@Override
	protected JComponent createModelView() {
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 5, 5));
		buttonPanel.setBorder(BorderFactory.createEmptyBorder(1, 0, 0, 0));

		buttonPanel.add(new JButton(findInNavigatorAction));

		openElementsBtn.addActionListener(e -> openSelectedObjects());
		openElementsBtn.setIcon(new DefaultClcIcon("actions/open_file_or_folder"));
		buttonPanel.add(openElementsBtn);
		downloadElementsBtn = new JButton(downloadExternalReferenceAction);
		downloadElementsBtn.setVisible(hasTableExternalReferences());
		buttonPanel.add(downloadElementsBtn);

		// The refresh and close actions share the table object, editor and searcher, and each one
		// is initialised with the manager before a button is made from it.
		elementActions.add(
				RefreshElementsAction.newInstance(tableObject, tableWithElementEditor, metadataElementSearcher));
		elementActions
				.add(CloseElementsAction.newInstance(tableObject, tableWithElementEditor, metadataElementSearcher));
		for (MetadataAbstractAction action : elementActions) {
			action.init(manager);
		}
		for (MetadataAbstractAction action : elementActions) {
			buttonPanel.add(new JButton(action));
		}

		JPanel mainPanel = new JPanel();
		mainPanel.setLayout(new BorderLayout());

		JComponent mainView = super.createModelView();
		mainPanel.add(mainView, BorderLayout.CENTER);
		mainPanel.add(buttonPanel, BorderLayout.SOUTH);

		// Sets the starting enabled states and tooltips; this must come after downloadElementsBtn
		// is assigned above.
		selectionMade();
		return mainPanel;
	}

	private boolean hasTableExternalReferences() {
		MetadataBridge metadataBridge = MetadataBridge.instance();
		return metadataBridge.hasExternalReferences(tableObject);
	}

	private void findSelectedInNavigationArea() {
		List<String> selectedPersistenceIds = getSelectedPersistenceIds();
		findInNavigationArea(selectedPersistenceIds);
	}

	/**
	 * An empty list does nothing. A persistence navigator expands every id and reports those it
	 * cannot find. Any other navigator only gets the first id fetched and selected, and a failed
	 * fetch is reported under that id.
	 */
	private void findInNavigationArea(List<String> selectedPersistenceIds) {
		if (!selectedPersistenceIds.isEmpty()) {
			Navigator navigator = manager.getWorkspaceManager().getCurrentWorkspace().getCurrentNavigator();
			if (navigator instanceof PersistenceNavigator pNavigator) {
				List<String> notFoundIds = pNavigator.expandIds(selectedPersistenceIds);
				if (!notFoundIds.isEmpty()) {
					showObjectsNotFoundErrorMessage(notFoundIds);
				}
			} else {
				// Other navigators: select only the first element
				try {
					PersistenceStructure firstSelectedStructure = PersistenceModelManager.getInstance()
							.fetch(selectedPersistenceIds.get(0));
					manager.getWorkspaceManager().getCurrentWorkspace().getCurrentNavigator()
							.setSelectedStructure(firstSelectedStructure);
				} catch (PersistenceException e) {
					showObjectsNotFoundErrorMessage(Collections.singletonList(selectedPersistenceIds.get(0)));
				}
			}
		}
	}

	private void openSelectedObjects() {
		// getSelectedElements returns an empty list when any selected object failed to load, so in
		// that case nothing is opened.
		List<ClcObject> elements = getSelectedElements();
		if (!elements.isEmpty()) {
			manager.getWorkspaceManager().getCurrentWorkspace()
					.editMixedObjects(elements.toArray(new ClcObject[elements.size()]));
		}
	}

	/**
	 * Keeps only the external-reference rows, in selection order, and serves as the supplier for
	 * the download action.
	 */
	private List<ExternalReferenceElementInfo> getSelectedExternalReferences() {
		return Arrays.stream(getSelectedModelRows()).mapToObj(elements::get)
				.filter(ExternalReferenceElementInfo.class::isInstance).map(ExternalReferenceElementInfo.class::cast)
				.collect(Collectors.toList());
	}

	protected boolean canAddRows() {
		return false;
	}

	protected boolean canCutModelRows(int[] rows) {
		return false;
	}

	protected boolean canDeleteModelRows(int[] rows) {
		// Any non-empty selection counts as deletable here; the confirmation dialog in
		// deleteModelRows makes the final decision.
		return rows.length > 0;
	}

	protected void deleteModelRows(int[] rows) {
		// With three rows selected, for example, the message names three data elements and the
		// title uses the counted form of "association". The dialog runs on the event thread, and
		// this call waits for it.
		if (canDeleteModelRows(rows)) {
			String message = ("Associations to this metadata table will be removed from "
					+ StringTools.getCountString(rows.length, "data element") + ".\n\nDo you wish to proceed?");
			String title = "Remove " + StringTools.getCountedForm(rows.length, "association");
			try {
				Edt.executeAndWait(() -> {
					// Associations are removed only when showConfirmWarn returns 3.
					if (ClcMessages.showConfirmWarn(WorkbenchManager.getSharedInstance().getCurrentMainFrame(), message,
							title, 0, ClcMessages.getDimensionForShortMessage(),
							null) == 3) {
						ArrayList<ClcObject> elements = new ArrayList<>();
						ArrayList<String> errors = new ArrayList<>();
						// External-reference rows are skipped by elementsFromModelRows, so only
						// local objects have their association removed.
						elementsFromModelRows(rows, elements, errors);
						// If any selected object cannot be loaded, no association is removed at
						// all, and the objects that could not be loaded are reported.
						if (errors.isEmpty()) {
							GeneralActivity removeActivity = new GeneralActivity();
							// The removal runs behind a busy dialog with its own activity, and
							// then the searcher is refreshed so the rows reflect what was removed.
							BusyDialog.showBusyMessage("Removing associations", getManager().getCurrentMainFrame(),
									true,
									() -> MetadataTools.removeMetadataAssociation(getManager(), removeActivity,
											tableObject, elements.toArray(new ClcObject[elements.size()])),
									true);
							metadataElementSearcher.refresh();
						} else {
							showObjectsNotFoundErrorMessage(errors);
						}
					}
				});
			} catch (InterruptedException e) {
			}
		}
	}

	protected RepaintableTableModel createTableModel() {
		return new SearchResultsTableModel();
	}

	@Override
	public void addElement(SearchResult entry, String role, Object keyColumnData) {
		elements.add(new ClcObjectElementInfo(entry, role, keyColumnData));
	}

	@Override
	public void addElement(MetadataRowExternalReference externalReference) {
		elements.add(new ExternalReferenceElementInfo(externalReference));
	}

	/**
	 * Context-menu action placed in the Data Item group by getContextGroup. It removes the
	 * associations of the selected rows, and selectionMade enables it only when a local object is
	 * selected.
	 */
	private final class RemoveAssociationAction extends ClcAction {
		private static final long serialVersionUID = 105536213553969530L;

		RemoveAssociationAction() {
			super.init(getManager());
		}

		public double getVersion() {
			return 1.0;
		}

		@Override
		public String getClassKey() {
			return MetadataElementEditor.class.getName() + ".RemoveAssociationAction";
		}

		public boolean appliesTo(Class<?>[] typeList) {
			return true;
		}

		@Override
		public String getName() {
			return "Remove Association(s)";
		}

		public int getPreferredMenuLocation() {
			return 20;
		}

		public boolean invokesDialog() {
			return true;
		}

		public boolean isInMenu() {
			return true;
		}

		public boolean isInToolBar() {
			return false;
		}

		protected ClcIcon createIcon() {
			return new DefaultClcIcon("actions/delete_row");
		}

		protected void execute(ActionEvent e) throws Exception {
			deleteModelRows(getSelectedModelRows());
		}
	}

	/**
	 * Starts disabled. It replaces every FindObjectAction in the context group and is also used as
	 * the find button.
	 */
	private final class FindInNavigatorAction extends ClcAction {

		private static final long serialVersionUID = 8453108427191137537L;

		FindInNavigatorAction() {
			super.init(getManager());
			setEnabled(false);
		}

		public double getVersion() {
			return 1.0;
		}

		@Override
		public String getClassKey() {
			return MetadataElementEditor.class.getName() + ".FindInNavigatorAction";
		}

		public boolean appliesTo(Class<?>[] typeList) {
			return true;
		}

		@Override
		public String getName() {
			return "Find in Navigation Area";
		}

		@Override
		public void setEnabled(boolean enabled) {
			// Every enabled-state change also rewrites the tooltip, so the text always explains
			// why the action is unavailable.
			super.setEnabled(enabled);
			putValue("ShortDescription", enabled ? "Locates the selected data items in the navigator"
					: "At least one element needs to be selected for this option to be enabled");
		}

		public int getPreferredMenuLocation() {
			return 20;
		}

		public boolean isInMenu() {
			return true;
		}

		public boolean isInToolBar() {
			return false;
		}

		protected ClcIcon createIcon() {
			return new DefaultClcIcon("actions/browse");
		}

		protected void execute(ActionEvent e) throws Exception {
			findSelectedInNavigationArea();
		}
	}

	/**
	 * Rows come from elements and columns from columnDefinitions; both are read on every call, so
	 * a cell always reflects the current lists.
	 */
	private final class SearchResultsTableModel extends RepaintableTableModel {
		private static final long serialVersionUID = 1L;

		@Override
		public Object getValueAt(int row, final int col) {
			ColumnDefinition columnDefinition = columnDefinitions.get(col);
			ElementInfo elementInfo = elements.get(row);
			return columnDefinition.getValue(elementInfo);
		}

		/**
		 * Gives the text form of a cell by delegating to the column's getDescription, which for
		 * some columns differs from the displayed value.
		 */
		public String getDescription(int row, int col) {
			ColumnDefinition columnDefinition = columnDefinitions.get(col);
			ElementInfo elementInfo = elements.get(row);
			return columnDefinition.getDescription(elementInfo);
		}

		@Override
		public int getRowCount() {
			return elements.size();
		}

		@Override
		public int getColumnCount() {
			return columnDefinitions.size();
		}

		@Override
		public String getColumnName(int col) {
			ColumnDefinition columnDefinition = columnDefinitions.get(col);
			return columnDefinition.getTitle();
		}

		@Override
		public Class<?> getColumnClass(int col) {
			ColumnDefinition columnDefinition = columnDefinitions.get(col);
			return columnDefinition.getColumnClass();
		}

		public String getHeaderText() {
			return "Metadata Elements";
		}

		public Color getBackgroundColor(int modelRow, int modelCol, int viewRow, int viewCol) {
			ColumnDefinition columnDefinition = columnDefinitions.get(modelCol);
			// Key column cells alternate colours by view row, so the striping follows the sorted
			// order: view row 4 gets the even colour and view row 5 the odd one. A null result
			// leaves other columns with the default colour.
			if (columnDefinition instanceof KeyColumnDefinition) {
				return (viewRow % 2 == 0) ? MetadataRepaintableTableModel.KEY_EVEN_COLOR
						: MetadataRepaintableTableModel.KEY_ODD_COLOR;
			} else {
				return null;
			}
		}
	}

	/**
	 * Fields shared by both row kinds and shown directly by the role, name, path and key columns.
	 */
	abstract static class ElementInfo {
		private final String name;
		private final String role;
		private final String path;
		private final Object keyColumnData;

		public ElementInfo(String name, String role, String path, Object keyColumnData) {
			super();
			this.name = name;
			this.role = role;
			this.path = path;
			this.keyColumnData = keyColumnData;
		}

		public String getName() {
			return name;
		}

		public String getRole() {
			return role;
		}

		public String getPath() {
			return path;
		}

		public Object getKeyColumnData() {
			return keyColumnData;
		}
	}

	/**
	 * A row for a local data object. Its persistence structure is fetched from the search result
	 * only when a column or action first needs it.
	 */
	static class ClcObjectElementInfo extends ElementInfo {
		private final SearchResult entry;
		private PersistenceStructure persistenceStructure;
		private boolean hasTryFetched = false;

		public ClcObjectElementInfo(SearchResult entry, String role, Object keyColumnData) {
			super(entry.name, role, entry.path, keyColumnData);
			this.entry = entry;
		}

		/**
		 * Makes at most one fetch attempt. After a failure, hasTryFetched stays true and later
		 * calls return null without fetching again, which keeps repeated cell rendering from
		 * retrying.
		 */
		public PersistenceStructure tryGetPersistenceStructure() {
			if (!hasTryFetched) {
				if (persistenceStructure == null) {
					try {
						persistenceStructure = AssociatedObjectsSearcher.fetch(entry);
					} catch (PersistenceException e) {
					}
				}
				hasTryFetched = true;
			}
			return persistenceStructure;
		}

		/**
		 * Unlike tryGetPersistenceStructure, this fetches again on every call while nothing is
		 * cached, and it passes the failure on to the caller. A successful fetch here also serves
		 * later calls to tryGetPersistenceStructure.
		 */
		public PersistenceStructure getPersistenceStructure() throws PersistenceException {
			if (persistenceStructure == null) {
				persistenceStructure = AssociatedObjectsSearcher.fetch(entry);
			}
			return persistenceStructure;
		}

		public String getPersistenceId() {
			return entry.id;
		}

		public ClcObject getClcObject() throws PersistenceException {
			return getPersistenceStructure().getObject();
		}
	}

	/**
	 * A row for an external reference. It has no persistence structure, so the type, date and size
	 * columns stay empty for it.
	 */
	static class ExternalReferenceElementInfo extends ElementInfo {
		private final String url;
		private final long rowId;
		private final String[] relativePath;

		public ExternalReferenceElementInfo(MetadataRowExternalReference externalRef) {
			super(externalRef.getName(), externalRef.getRole(), pathToShow(externalRef.getUrl()),
					externalRef.getKeyColumnData());
			this.url = externalRef.getUrl();
			this.rowId = externalRef.getRowId();
			this.relativePath = externalRef.getRelativePath();
		}

		/**
		 * For a file URL this shows only its resource part; any other URL, or a string that fails
		 * to parse, is shown as given.
		 */
		private static String pathToShow(String url) {
			try {
				ClcUrl<?> clcUrl = ClcUrlFactory.createClcUrl(url);
				if (!(clcUrl instanceof ClcFileUrl)) {
					return url;
				}
				return ((ClcFileUrl) clcUrl).getResource();
			} catch (InvalidClcUrlException e) {
				return url;
			}
		}

		public String getUrl() {
			return url;
		}

		public long getRowId() {
			return rowId;
		}

		public String[] getRelativePath() {
			return relativePath;
		}
	}

	@Override
	public void clear() {
		// The search is aborted first, then the rows and selection are emptied, and finally
		// setUpdated fires the event so the table shows no rows.
		abortSearch();
		elements.clear();
		// Selected indices would otherwise point past the emptied list.
		table.clearSelection();
		setUpdated();
	}

	@Override
	public void setUpdated() {
		getTableModel().fireTableDataChanged();
	}

	private boolean selectionContainsLocalElements() {
		// These two checks feed selectionMade; a mixed selection makes both true.
		return Arrays.stream(getSelectedModelRows()).anyMatch(row -> elements.get(row) instanceof ClcObjectElementInfo);
	}

	private boolean selectionContainsExternalReferences() {
		return Arrays.stream(getSelectedModelRows())
				.anyMatch(row -> elements.get(row) instanceof ExternalReferenceElementInfo);
	}

	private List<ClcObject> getSelectedElements() {
		List<ClcObject> result = new ArrayList<>();
		List<String> objectsNotFound = new ArrayList<>();
		elementsFromModelRows(getSelectedModelRows(), result, objectsNotFound);
		if (!objectsNotFound.isEmpty()) {
			showObjectsNotFoundErrorMessage(objectsNotFound);
			result.clear();
		}
		return result;
	}

	/**
	 * Only local-object rows are loaded. Each failure, checked or unchecked, is recorded as "path
	 * / name", for example "/Samples / reads1", and the other rows are still processed. The caller
	 * decides what to do with a partial result.
	 */
	private void elementsFromModelRows(int[] modelRows, List<ClcObject> result, List<String> errors) {
		for (int row : modelRows) {
			ElementInfo elementInfo = elements.get(row);
			if (elementInfo instanceof ClcObjectElementInfo) {
				try {
					ClcObject clcObject = ((ClcObjectElementInfo) elementInfo).getClcObject();
					clcObject.increaseUsage();
					clcObject.decreaseUsage();
					result.add(clcObject);
				} catch (PersistenceExceptionUnchecked | PersistenceException e) {
					errors.add(elementInfo.getPath() + " / " + elementInfo.getName());
				}
			}
		}
	}

	private List<String> getSelectedPersistenceIds() {
		return getPersistenceIdsFromModelRows(getSelectedModelRows());
	}

	/**
	 * Returns the persistence ids of local-object rows only, in the given row order; external
	 * references are left out.
	 */
	private List<String> getPersistenceIdsFromModelRows(int[] modelRows) {
		return Arrays.stream(modelRows).mapToObj(elements::get).filter(ClcObjectElementInfo.class::isInstance)
				.map(ClcObjectElementInfo.class::cast).map(ClcObjectElementInfo::getPersistenceId)
				.collect(Collectors.toList());
	}

	/**
	 * Shows the count of missing objects and asks the user to refresh, followed by the missing
	 * entries joined by newlines.
	 */
	private static void showObjectsNotFoundErrorMessage(List<String> objectsNotFound) {
		JFrame parent = WorkbenchManager.getSharedInstance().getCurrentMainFrame();
		ClcMessages.showError(parent, "Error",
				StringTools.getCountString(objectsNotFound.size(), "data object")
						+ " could not be found.\nPlease refresh the list.\n\n"
						+ StringTools.asString(objectsNotFound, "\n", 5, 6));
	}

	@Override
	protected void cleanupInner() {
		super.cleanupInner();
		// Cleans up the actions created in createModelView, after the superclass cleanup.
		for (MetadataAbstractAction action : elementActions) {
			action.cleanup();
		}
	}

	private void refreshButtons() {
		for (MetadataAbstractAction action : elementActions) {
			action.refresh();
		}
	}

	@Override
	protected void handleDoubleClick(int viewRow, int viewColumn) {
		openSelectedObjects();
	}

	/**
	 * Find, Show and Remove are enabled only when at least one local object is selected, and
	 * Download only when at least one external reference is selected. Selecting a single
	 * external-reference row, for example, enables Download alone.
	 */
	protected void selectionMade() {
		refreshButtons();
		boolean containsLocalElements = selectionContainsLocalElements();
		boolean containsExternalReferences = selectionContainsExternalReferences();
		findInNavigatorAction.setEnabled(containsLocalElements);
		openElementsBtn.setEnabled(containsLocalElements);
		downloadElementsBtn.setEnabled(containsExternalReferences);
		removeAssociationAction.setEnabled(containsLocalElements);
		if (openElementsBtn.isEnabled()) {
			openElementsBtn.setToolTipText("Open the selected elements");
		} else {
			openElementsBtn.setToolTipText(
					"At least one element needs to be selected for this option to be enabled");
		}
		downloadElementsBtn.setToolTipText(downloadElementsBtn.isEnabled() ? "Download the selected elements"
				: "Select an external reference to download it");
	}

	@Override
	public ActionGroup getContextGroup() {
		// Copies the superclass group, disables its file and show subgroups, swaps any
		// FindObjectAction for this editor's find action, and adds a Data Item group at menu
		// location 0 holding the remove action.
		if (contextGroup == null) {
			contextGroup = new ActionGroup(super.getContextGroup(), false);
			contextGroup.getChildGroup("editorarea.file").setEnabled(false);
			for (ClcAction action : contextGroup.getContainedActionsDeep()) {
				if (action instanceof FindObjectAction) {
					contextGroup.deepReplaceAction(action, findInNavigatorAction);
				}
			}
			contextGroup.getChildGroup("editorarea.show").setEnabled(false);

			ActionGroup dataItemGroup = new ActionGroup(getManager(), "editorarea.dataitem",
					"Data Item", ActionGroup.AREATYPE, contextGroup);
			dataItemGroup.setPreferredMenuLocation(0);
			dataItemGroup.addAction(removeAssociationAction);
		}
		return contextGroup;
	}

	private static class AssociatedTableResizeSidePanelModel extends TableResizeSidePanelModel {
		public AssociatedTableResizeSidePanelModel() {
			super(RESIZE_SIDE_PANEL_TITLE);
		}

		public String getId() {
			return "AssociatedTableResizeSidePanelModel";
		}
	}

	private static class AssociatedTableSidePanelModel extends TableSidePanelModel {
		public AssociatedTableSidePanelModel() {
			super(COLUMN_SIDE_PANEL_TITLE);
		}

		public String getId() {
			return "AssociatedTableSidePanelModel";
		}
	}

	/**
	 * External references give null, so the columns built on this show nothing for them.
	 */
	private static PersistenceStructure tryGetPersistenceStructure(ElementInfo info) {
		if (info instanceof ClcObjectElementInfo objectInfo) {
			return objectInfo.tryGetPersistenceStructure();
		}
		return null;
	}

	/**
	 * One table column: its title, cell class, cell value and a text form that by default is the
	 * value's toString, or null when the value is null.
	 */
	private interface ColumnDefinition {
		String getTitle();

		Class<?> getColumnClass();

		Object getValue(ElementInfo info);

		default String getDescription(ElementInfo info) {
			Object value = getValue(info);
			if (value == null) {
				return null;
			} else {
				return value.toString();
			}
		}
	}

	/**
	 * Base class for text columns: it fixes the cell class to String and narrows getValue to
	 * match.
	 */
	private abstract static class StringColumnDefinition implements ColumnDefinition {
		@Override
		public Class<?> getColumnClass() {
			return String.class;
		}

		@Override
		public abstract String getValue(ElementInfo info);
	}

	/**
	 * Not static, so its title and class follow the current keyColumnName and keyClass after
	 * setKeyColumnNameAndClass.
	 */
	private class KeyColumnDefinition implements ColumnDefinition {
		@Override
		public String getTitle() {
			return keyColumnName;
		}

		@Override
		public Class<?> getColumnClass() {
			return keyClass;
		}

		@Override
		public Object getValue(ElementInfo info) {
			return info.getKeyColumnData();
		}
	}

	private static class RoleColumnDefinition extends StringColumnDefinition {
		@Override
		public String getTitle() {
			return ROLE_COLUMN_NAME;
		}

		@Override
		public String getValue(ElementInfo info) {
			return info.getRole();
		}
	}

	/**
	 * Shows the object's icon. Its description is the object's type name, or "Cannot determine
	 * type" when no structure is available, as for external references or failed fetches.
	 */
	private static class TypeColumnDefinition implements ColumnDefinition {
		@Override
		public String getTitle() {
			return TYPE_COLUMN_NAME;
		}

		@Override
		public Class<?> getColumnClass() {
			return Icon.class;
		}

		@Override
		public Object getValue(ElementInfo info) {
			PersistenceStructure ps = tryGetPersistenceStructure(info);
			if (ps != null) {
				return ps.getIcon();
			} else {
				return null;
			}
		}

		@Override
		public String getDescription(ElementInfo info) {
			PersistenceStructure ps = tryGetPersistenceStructure(info);
			if (ps != null) {
				ClcObject object = ps.getObject();
				return object.getTypeName();
			} else {
				return "Cannot determine type";
			}
		}
	}

	private static class NameColumnDefinition extends StringColumnDefinition {
		@Override
		public String getTitle() {
			return NAME_COLUMN_NAME;
		}

		@Override
		public String getValue(ElementInfo info) {
			return info.getName();
		}
	}

	/**
	 * Shows the last-modified time converted in the system default zone. It is null when there is
	 * no structure, no history or no date.
	 */
	private static class LastModifiedColumnDefinition implements ColumnDefinition {
		@Override
		public String getTitle() {
			return DATE_COLUMN_NAME;
		}

		@Override
		public Class<?> getColumnClass() {
			return LocalDateTime.class;
		}

		@Override
		public Object getValue(ElementInfo info) {
			History history = tryGetHistory(info);
			if (history != null) {
				Date lastModified = history.getLastModified();
				if (lastModified != null) {
					return toLocalDateTime(lastModified);
				}
			}
			return null;
		}

		@Override
		public String getDescription(ElementInfo info) {
			History history = tryGetHistory(info);
			if (history != null) {
				Date lastModified = history.getLastModified();
				if (lastModified != null) {
					LocalDateTime lastModifiedDateTime = toLocalDateTime(lastModified);
					// Gives text such as "Last modified" followed by the time formatted with the
					// table's date-time formatter and then "by" and the modifying user.
					return "Last modified " + ClcTable.DATE_TIME_FORMATTER.format(lastModifiedDateTime)
							+ " by " + history.getLastModifiedBy();
				}
			}
			return null;
		}

		/**
		 * Goes through an Instant to the system default zone, so the shown time depends on the
		 * machine's time zone.
		 */
		private static LocalDateTime toLocalDateTime(Date date) {
			return date.toInstant().atZone(ZoneId.systemDefault()).toLocalDateTime();
		}

		private static History tryGetHistory(ElementInfo info) {
			PersistenceStructure ps = tryGetPersistenceStructure(info);
			if (ps != null) {
				ClcObject object = ps.getObject();
				return object.getHistory();
			} else {
				return null;
			}
		}
	}

	private static class PathColumnDefinition extends StringColumnDefinition {
		@Override
		public String getTitle() {
			return PATH_COLUMN_NAME;
		}

		@Override
		public String getValue(ElementInfo info) {
			return info.getPath();
		}
	}

	/**
	 * Shows a FileSizeString when PersistenceUtil reports a size, and null when there is no
	 * structure or no size.
	 */
	private static class SizeColumnDefinition implements ColumnDefinition {
		@Override
		public String getTitle() {
			return SIZE_COLUMN_NAME;
		}

		@Override
		public Class<?> getColumnClass() {
			return FileSizeString.class;
		}

		@Override
		public FileSizeString getValue(ElementInfo info) {
			PersistenceStructure ps = tryGetPersistenceStructure(info);
			if (ps != null) {
				OptionalLong fileSize = PersistenceUtil.getFileSize(ps);
				if (fileSize.isPresent()) {
					return new FileSizeString(fileSize.getAsLong());
				} else {
					return null;
				}
			} else {
				return null;
			}
		}

		@Override
		public String getDescription(ElementInfo info) {
			PersistenceStructure ps = tryGetPersistenceStructure(info);
			if (ps != null) {
				OptionalLong fileSize = PersistenceUtil.getFileSize(ps);
				if (fileSize.isPresent()) {
					// Builds text such as the human-readable size, then " (compressed)" when the
					// structure is compressed, then " - " and the object's size description when
					// it has one.
					StringBuilder sb = new StringBuilder();
					sb.append(StringTools.humanReadableSizeFromBytes(fileSize.getAsLong()));
					if (PersistenceUtil.isCompressed(ps)) {
						sb.append(" (compressed)");
					}
					ClcObject object = ps.getObject();
					String sizeDescription = object.getSizeDescription();
					if (sizeDescription != null) {
						sb.append(" - ").append(sizeDescription);
					}
					return sb.toString();
				} else {
					return null;
				}
			} else {
				return null;
			}
		}
	}
}
