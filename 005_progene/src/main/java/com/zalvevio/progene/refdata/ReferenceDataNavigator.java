/*
 * Shows reference data as a Swing tree inside a navigator and routes double-click, Enter, popup
 * menus and toolbar actions to the selected items. The panel, its listeners, the transfer handler
 * and the reference-data listener are built once, lazily, by getComponent; until that call,
 * navigatorPanel is null. The navigator avoids work while it is hidden: refreshes and restoring
 * the saved expand/select state are recorded in pendingRefresh and pendingExpandSelectMap, then
 * carried out by setNavigatorSelected(true). Tree selection changes feed updateCurrentObjectTypes,
 * so the set of types seen by the rest of the framework follows the selection.
 */
package com.zalvevio.progene.refdata;

import com.zalvevio.api.base.persistence.model.PersistenceStructure;
import com.zalvevio.api.base.persistence.model.PersistenceUtil;
import com.zalvevio.api.clc.referencedata.EmptyReferenceDataGroupedEventListener;
import com.zalvevio.api.clc.referencedata.ReferenceDataEventGroup;
import com.zalvevio.api.clc.referencedata.ReferenceDataFacade;
import com.zalvevio.api.clc.referencedata.ReferenceDataFacadeManager;
import com.zalvevio.api.free.actions.framework.ActionGroup;
import com.zalvevio.api.free.actions.framework.ActionManager;
import com.zalvevio.api.free.actions.framework.ClcAction;
import com.zalvevio.api.free.actions.framework.DefaultClcAction;
import com.zalvevio.api.free.actions.framework.StaticActionGroupDefinitions;
import com.zalvevio.api.free.actions.publickeys.PublicActionGroupKeys;
import com.zalvevio.api.free.actions.publickeys.PublicActionKeys;
import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.editors.framework.Editor;
import com.zalvevio.api.free.editors.framework.EditorArea;
import com.zalvevio.api.free.editors.framework.EditorManager;
import com.zalvevio.api.free.framework.navigation.Navigator;
import com.zalvevio.api.free.framework.navigation.NavigatorToolbar;
import com.zalvevio.api.free.framework.navigation.NavigatorUsageContext;
import com.zalvevio.api.free.framework.navigation.NavigatorUsageContexts;
import com.zalvevio.api.free.framework.navigation.PersistenceModelNavigatorImportableClipboardSource;
import com.zalvevio.api.free.framework.navigation.PersistenceModelNavigatorImportableNode;
import com.zalvevio.api.free.framework.role.RoleFromObjectTranslator;
import com.zalvevio.api.free.framework.workspace.Workspace;
import com.zalvevio.api.free.framework.workspace.WorkspaceManager;
import com.zalvevio.api.free.framework.workspace.WorkspaceView;
import com.zalvevio.api.free.gui.components.TypeRestrictor;
import com.zalvevio.api.free.gui.icon.ClcIcon;
import com.zalvevio.api.free.gui.icon.DefaultClcIcon;
import com.zalvevio.api.free.gui.tree.SerializableExpandSelectState;
import com.zalvevio.api.free.workbench.MainFrame;
import com.zalvevio.plugins.actions.OpenWithEditorAction;
import com.zalvevio.progene.navigator.ProgeneNavigatorUsageContexts;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

/**
 * The Navigator showing reference data.
 */
public class ReferenceDataNavigator extends Navigator implements RoleFromObjectTranslator, PersistenceModelNavigatorImportableClipboardSource {

	/**
	 * The class key for this navigator.
	 */
	public static final String CLASS_KEY = "reference_data_navigator";
	public static final String PLUGIN_GROUP = "free";

	/**
	 * Key under which getUserState stores the tree's expand/select record, and under which
	 * setUserState looks for it.
	 */
	private static final String EXPAND_SELECT_KEY = "expandSelect";

	private static final Collection<NavigatorUsageContext> DONT_USE_IN_NAVIGATOR_CONTEXTS  = new HashSet<NavigatorUsageContext>();

	static {
		DONT_USE_IN_NAVIGATOR_CONTEXTS.add(NavigatorUsageContexts.ALGO_INPUT);
		DONT_USE_IN_NAVIGATOR_CONTEXTS.add(NavigatorUsageContexts.WORKFLOW_INPUT_NOT_REFERENCE_DATA);
	}

	/**
	 * Static, so it is shared by every instance; registerUseInContext can add to it at runtime,
	 * and isUseInContext consults this set alone.
	 */
	private static final Collection<NavigatorUsageContext> USE_IN_NAVIGATOR_CONTEXTS = new HashSet<NavigatorUsageContext>();

	static {
		USE_IN_NAVIGATOR_CONTEXTS.add(NavigatorUsageContexts.WIZARD_CLC_OBJECT);
		USE_IN_NAVIGATOR_CONTEXTS.add(NavigatorUsageContexts.WORKFLOW_INPUT_POTENTIAL_REFERENCE_DATA);
		USE_IN_NAVIGATOR_CONTEXTS.add(NavigatorUsageContexts.TRACK_LIST);
		USE_IN_NAVIGATOR_CONTEXTS.add(ProgeneNavigatorUsageContexts.WORKFLOW_BATCH_GROUPING_PARAMETER);
		USE_IN_NAVIGATOR_CONTEXTS.add(ProgeneNavigatorUsageContexts.BROWSER_RESOLVING_TO_REFERENCE);
		USE_IN_NAVIGATOR_CONTEXTS.add(ProgeneNavigatorUsageContexts.IMPORT_TRACK_REFERENCE);
	}

	/**
	 * Stays null until getComponent runs. getRole, repaintTree, getSelectedNodes and the mouse and
	 * popup code dereference it without a check, so they need getComponent to have been called
	 * first.
	 */
	private ReferenceDataNavigatorPanel navigatorPanel;

	/**
	 * Created in getComponent together with the panel; getClipboardNodes reads it without a null
	 * check.
	 */
	private ReferenceDataTransferHandler transferHandler;

	private final UpdateNavigationReferenceDataListener referenceDataListener = new UpdateNavigationReferenceDataListener();
	/**
	 * Set only once the listener is registered with the facade, so cleanup removes it at most once
	 * and skips removal if the panel was never built.
	 */
	private boolean addedListener = false;

	/**
	 * Mirrors the last value passed to setNavigatorSelected and decides whether a refresh or state
	 * restore runs now or is deferred.
	 */
	private boolean thisSelected = false;

	/**
	 * Starts true, so the first selection of the navigator always triggers a refresh.
	 */
	private boolean pendingRefresh = true; //If set, then refresh will be performed at next Selection.
	private boolean silenceRefresh = false; //If set, then refresh will be silenced.

	/**
	 * Expand/select state received while the navigator was hidden; it is applied on the next
	 * selection and then cleared.
	 */
	private Map<String, Collection<List<String>>> pendingExpandSelectMap;

	/**
	 * Records the tree's expanded and selected paths, using ReferenceDataNodeKeySource for the
	 * node keys. Before the panel exists the map comes back empty, and setUserState then finds no
	 * entry and does nothing.
	 */
	@Override
	public Serializable getUserState() {
		Map<String, Serializable> map = new HashMap<String, Serializable>();
		if (navigatorPanel != null) {
			ReferenceDataTree selector = navigatorPanel.getSelector();
			HashMap<String, Collection<List<String>>> expandSelectMap = SerializableExpandSelectState.record(selector, ReferenceDataNodeKeySource.INSTANCE);
			map.put(EXPAND_SELECT_KEY, expandSelectMap);
		}
		return (Serializable) map;
	}

	@Override
	public void setUserState(final Serializable state) {
		if (state == null) {
			return;
		}
		@SuppressWarnings("unchecked")
		Map<String, Serializable> map = (Map) state;
		@SuppressWarnings("unchecked")
		final Map<String, Collection<List<String>>> expandSelectMap = (Map) map.get(EXPAND_SELECT_KEY);


		// State that arrives before getComponent has built the panel is not kept, not even as
		// pending state.
		if (navigatorPanel != null && expandSelectMap != null) {
			//Can do this now:
			if (thisSelected) {
				// Deferred to the event queue so the restore runs after the current event has been
				// handled.
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						expandSelect(expandSelectMap);
					}
				});
			}
			//Remember for later:
			else {
				pendingExpandSelectMap = expandSelectMap;
			}
		}
	}

	@Override
	public void setTypeRestrictor(TypeRestrictor restrictor) {
		// If the super call triggers refresh() while the navigator is hidden, that refresh returns
		// at once because silenceRefresh is set. The finally block then lifts the silence and
		// marks pendingRefresh, so the next selection refreshes with the new restrictor even if
		// the super call throws.
		boolean postponeRefresh = !thisSelected;

		//Silence the refresh until the navigator is selected.
		if (postponeRefresh) {
			silenceRefresh = true;
		}
		try {
			super.setTypeRestrictor(restrictor);
		} finally {
			if (postponeRefresh) {
				silenceRefresh = false;
				pendingRefresh = true;
			}
		}
	}

	@Override
	public void setNavigatorSelected(boolean selected) {
		super.setNavigatorSelected(selected);
		thisSelected = selected;
		if (selected) {
			// Runs the refresh that was skipped or flagged while the navigator was hidden.
			if (pendingRefresh) {
				refresh();
			}
			if (pendingExpandSelectMap != null) {
				// Copied to a local because the field is cleared below, before the queued runnable
				// gets to run.
				final Map<String, Collection<List<String>>> expandSelectMap = pendingExpandSelectMap;
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						expandSelect(expandSelectMap);
					}
				});
				pendingExpandSelectMap = null;
			}
		}
	}

	@Override
	public boolean isUseInContext(NavigatorUsageContext usageContext) {
		return USE_IN_NAVIGATOR_CONTEXTS.contains(usageContext);
	}

	public boolean canDeleteSelection() {
		return false;
	}

	public void deleteSelection() {
		//Do nothing.
	}

	public double getVersion() {
		return 0.0;
	}

	public String getClassKey() {
		return CLASS_KEY;
	}

	public PersistenceStructure[] getCurrentPersistenceStructures() {
		return getCurrentObjects();
	}

	public String getName() {
		return "Reference Data";
	}

	/**
	 * Register a usagecontext which this navigator will be able to respond to.
	 * @param usageContext the usage context
	 */
	public static void registerUseInContext(NavigatorUsageContext usageContext) {
		// Takes effect for every instance, because the set is static.
		USE_IN_NAVIGATOR_CONTEXTS.add(usageContext);
	}

	public JComponent getComponent() {
		// Listeners and the transfer handler are attached before the panel is stored. The facade
		// listener is then registered and addedListener set, which cleanup relies on.
		if (navigatorPanel == null) {
			ReferenceDataFacade referenceDataFacade = getReferenceDataFacade();
			ReferenceDataNavigatorPanel newPanel = new ReferenceDataNavigatorPanel(referenceDataFacade, new NavigatorReferenceDataTreeSettings());
			ReferenceDataTree selector = newPanel.getSelector();

			selector.addMouseListener(new ReferenceDataTreeMouseListener());
			selector.addKeyListener(new ReferenceDataTreeKeyListener());
			selector.addTreeSelectionListener(new ReferenceDataTreeSelectionListener());

			transferHandler = new ReferenceDataTransferHandler(getManager(), this);
			selector.setTransferHandler(transferHandler);

			navigatorPanel = newPanel;
			referenceDataFacade.addReferenceDataGroupedEventListener(referenceDataListener);
			addedListener = true;

			// Nothing is selected in a freshly built tree, so the current object types start as an
			// empty array.
			Class<?>[] types = new Class<?>[0];
			setCurrentObjectTypes(types);
		}
		return navigatorPanel;
	}

	public ClcObject[] getCurrentObjects() {
		Collection<ClcObject> currentItems = getCurrentItems();
		return currentItems.toArray(new ClcObject[currentItems.size()]);
	}

	public void refresh() {
		// A silenced refresh leaves pendingRefresh as it was, so a refresh flagged earlier still
		// runs later.
		if (silenceRefresh) {
			return;
		}
		super.refresh();
		refreshTree();
		// Cleared only after the refresh has run, so a refresh that throws stays pending.
		pendingRefresh = false;
	}

	private void refreshTree() {
		if (navigatorPanel != null) {
			navigatorPanel.refresh();
		}
	}

	public void cleanup() {
		// Removes the facade listener only if getComponent registered it.
		if (addedListener) {
			ReferenceDataFacade referenceDataFacade = getReferenceDataFacade();
			referenceDataFacade.removeReferenceDataGroupedEventListener(referenceDataListener);
			addedListener = false;
		}
		super.cleanup();
	}

	public String getRole(ClcObject clcObject) {
		return navigatorPanel.getRole(clcObject);
	}

	@Override
	public List<? extends PersistenceModelNavigatorImportableNode> getClipboardNodes() {
		return transferHandler.getClipBoardNodes();
	}

	public void initToolbar() {
		// Adds a collapse action and an update action, initialised with the manager, then a filler
		// after them.
		NavigatorToolbar navigatorToolbar = getNavigatorToolbar();

		CollapseAllAction collapseAllAction = new CollapseAllAction();
		collapseAllAction.init(manager);
		navigatorToolbar.addAction(collapseAllAction);

		UpdateAllAction updateAllAction = new UpdateAllAction();
		updateAllAction.init(manager);
		navigatorToolbar.addAction(updateAllAction);

		navigatorToolbar.addFiller();
	}

	void repaintTree() {
		navigatorPanel.repaintTree();
	}

	Collection<ReferenceDataNode<?>> getSelectedNodes() {
		ReferenceDataTree selector = navigatorPanel.getSelector();
		return selector.getSelectedNodes();
	}

	/**
	 * Returns the ClcObjects currently selected in the navigator.
	 *
	 * @return A collection of {@link ClcObject}s, empty if nothing is selected.
	 */
	private Collection<ClcObject> getCurrentItems() {

		// Only ReferenceDataItemForTree nodes contribute. An item whose object is not loaded yet
		// returns null, starts loading and is skipped. Example: three selected paths, one folder
		// node, one loaded item and one still loading, give a result of one object.
		ReferenceDataTree selector = navigatorPanel.getSelector();
		TreePath[] paths = selector.getSelectionPaths();
		if (paths == null) {
			return Collections.emptySet();
		}
		Collection<ClcObject> result = new ArrayList<ClcObject>(paths.length);
		for (TreePath path : paths) {
			Object node = path.getLastPathComponent();
			if (node instanceof ReferenceDataItemForTree) {
				ReferenceDataItemForTree item = (ReferenceDataItemForTree) node;
				ClcObject o = item.getClcObjectOrStartLoading();
				if (o != null) {
					result.add(o);
				}
			}
		}
		return result;
	}

	/**
	 * One array slot per loaded selected object, in selection order; if several objects share a
	 * type, that type appears more than once.
	 */
	private void updateCurrentObjectTypes() {
		Collection<ClcObject> currentItems = getCurrentItems();
		Class<?>[] objectTypes = new Class<?>[currentItems.size()];
		int i = 0;
		for (ClcObject each : currentItems) {
			objectTypes[i] = each.getType();
			i++;
		}
		setCurrentObjectTypes(objectTypes);
	}

	private void handlePopup(MouseEvent e) {
		//Either going to popup the context menu for the selected objects (if clicking in bounds of one),
		//or for a new object if clicking outside.
		ReferenceDataTree selector = navigatorPanel.getSelector();
		selector.requestFocus();

		if (inBoundsOfSelectedNodes(e)) {
			popupContextMenu(e);
		} else {
            int x = e.getX();
            int y = e.getY();
			// getClosestPathForLocation returns the nearest row even for a click below the last
			// row, so the row is selected only if y lies within its bounds. The popup is shown
			// either way, for whatever is then selected.
			TreePath tp = selector.getClosestPathForLocation(x, y);
			if (tp != null) {
				Rectangle bounds = selector.getPathBounds(tp);
				// Row edges count as inside here, whereas inBoundsOfSelectedNodes excludes them.
				if (bounds.getMinY() <= y && y <= bounds.getMaxY()) {
					selector.setSelectionPath(tp);
				}
			}
            popupContextMenu(e);
		}
	}

	private void popupContextMenu(MouseEvent e) {
		// No popup when the navigator is used inside a dialog.
		if (isDialogContext()) {
			//We don't want to have a context menu when in a dialog.
			return;
		}
		// Queued so that any selection change made in handlePopup has been processed before the
		// menu is built.
		SwingUtilities.invokeLater(new PopupContextMenuRunnable(e));
	}

	private class PopupContextMenuRunnable implements Runnable {

        private final MouseEvent e;

		public PopupContextMenuRunnable(MouseEvent e) {
			this.e = e;
		}

		public void run() {
			// Root group of the popup. Groups created with contextGroup as parent become its
			// areas, and the toolbox submenu hangs under objectGroup.
			ActionGroup contextGroup = new ActionGroup(getManager(), "dontcare", "dontcare", ActionGroup.AREATYPE, null);
			ActionGroup objectGroup = new ActionGroup(manager, "openstuff", "object stuff", ActionGroup.AREATYPE, contextGroup);

			ActionManager actionManager = getManager().getActionManager();
			objectGroup.addAction(actionManager.getAction(PublicActionKeys.OPEN_ACTION));

            ActionGroup openWithGroup = actionManager.findActionGroup(PublicActionGroupKeys.OPEN_WITH_ACTIONGROUP_KEY);
            ActionGroup copyOfOpenWithGroup = new ActionGroup(openWithGroup, true); //We have a copy to avoid messing up the background version.
			// Fills the copied open-with group with one entry per editor suited to the first
			// selected object.
			updateShowGroup(copyOfOpenWithGroup);
            objectGroup.addActionGroup(copyOfOpenWithGroup);

			ActionGroup toolBoxGroup = new ActionGroup(manager, "toolbox", "Toolbox", ActionGroup.SUBMENUTYPE, objectGroup);
			toolBoxGroup.addActionGroup(StaticActionGroupDefinitions.TOOLBOX_TOP_GROUP);

			ActionGroup clipGroup = new ActionGroup(manager, "clip", "Clipboard", ActionGroup.AREATYPE, contextGroup);
			clipGroup.addAction(actionManager.getCopyAction());

			ActionGroup importExportGroup = new ActionGroup(manager, "io", "Import-Export", ActionGroup.AREATYPE, contextGroup);
			importExportGroup.addAction(actionManager.getExportAction());

			//Make sure editor area is set:
			WorkspaceManager workspaceManager = manager.getWorkspaceManager();
			// If the current editor area's window is not the main frame, the workspace view's
			// editor area is made current, so editors opened from this menu use that area.
			Workspace currentWorkspace = workspaceManager.getCurrentWorkspace();
			EditorArea currentEditorArea = currentWorkspace.getCurrentEditorArea();
			JFrame editorFrame = currentEditorArea.getFrame();
			MainFrame mainFrame = manager.getMainFrame();
			if (editorFrame != mainFrame) {
				WorkspaceView workspaceView = currentWorkspace.getWorkspaceView();
				EditorArea editorArea = workspaceView.getEditorArea();
				editorArea.setCurrentArea();
			}


			//It is important that the editor frame is set
			JPopupMenu popup = contextGroup.getPopup();
			ReferenceDataTree selector = navigatorPanel.getSelector();
            int x = e.getX();
            int y = e.getY();
			popup.show(selector, x, y);
		}
	}

	private void updateShowGroup(ActionGroup group) {
		// Cleared first so entries copied from the shared group, or left from an earlier popup, do
		// not remain.
		group.clearActions();
		group.clearChildGroups();
		EditorManager editorManager = manager.getEditorManager();

		Collection<ClcObject> currentItems = getCurrentItems();
		if (currentItems.isEmpty()) {
			return;
		}
		// Only the first selected object is offered; a recycled object, or an empty selection,
		// leaves the group empty.
		ClcObject selectedObject = currentItems.iterator().next();
		if (PersistenceUtil.isRecycled(selectedObject)) {
			return;
		}
		// Editors are looked up by the object's runtime class, and each one becomes an enabled
		// OpenWithEditorAction for that single object.
		Collection<Editor> editorCol = editorManager.getSuitableEditors(new Class[]{selectedObject.getClass()});
		for (Editor editor : editorCol) {
			ClcAction action = new OpenWithEditorAction(editor, new ClcObject[]{selectedObject}, false);
			action.init(manager);
			action.setEnabled(true);
			group.addAction(action);
		}
	}

	private class ReferenceDataTreeMouseListener extends MouseAdapter {

		@Override
		public void mouseClicked(MouseEvent e) {
			if (SwingUtilities.isLeftMouseButton(e)) {
				// A double left click launches the selection, but only if it lands on a selected
				// row, so double-clicking empty space does nothing.
				if (e.getClickCount() > 1) {
					if (inBoundsOfSelectedNodes(e)) {
						Collection<ClcObject> currentItems = getCurrentItems();
						ClcObject[] asArray = currentItems.toArray(new ClcObject[currentItems.size()]);
						launchObjects(asArray);
					}
				}
			}
		}

		public void mousePressed(MouseEvent e) {
			// The popup trigger is checked in both mousePressed and mouseReleased, because
			// platforms differ on which event reports it.
			if (e.isPopupTrigger()) {
				handlePopup(e);
			}
		}

		public void mouseReleased(MouseEvent e) {
			if (e.isPopupTrigger()) {
				handlePopup(e);
			}
		}
	}

	/**
	 * Checks if a mouse-pressed, -clicked etc. occur inside the bounds of selected nodes in the navigator tree.
	 *
	 * @param e The mouse event.
	 *
	 * @return true if e occurred inside of selected nodes, false otherwise.
	 */
	private boolean inBoundsOfSelectedNodes(MouseEvent e) {
		// Only the vertical position is compared, since tree rows span the width. The inequalities
		// are strict, so the boundary pixel of a row does not count, and paths without bounds are
		// skipped.
		int y = e.getY();
		ReferenceDataTree selector = navigatorPanel.getSelector();
		TreePath[] tp = selector.getSelectionPaths();
		if (tp == null) {
			return false;
		}
		for (TreePath element : tp) {
			Rectangle r = selector.getPathBounds(element);
			if (r != null) {
				if (y > r.getMinY() && y < r.getMaxY()) {
					return true;
				}
			}
		}
		return false;
	}

	private class ReferenceDataTreeKeyListener extends KeyAdapter {

		@Override
		public void keyPressed(KeyEvent e) {
			// Enter launches the current objects, the keyboard equivalent of a double click.
			int keyCode = e.getKeyCode();
			if (KeyEvent.VK_ENTER == keyCode) {
				launchCurrentObjects();
			}
		}
	}

	private class ReferenceDataTreeSelectionListener implements TreeSelectionListener {

		public void valueChanged(TreeSelectionEvent e) {
			// Keeps the current object types in step with every selection change.
			updateCurrentObjectTypes();
		}

	}

	private class UpdateNavigationReferenceDataListener extends EmptyReferenceDataGroupedEventListener {
		@Override
		public void onEventGroupEnd(ReferenceDataEventGroup eventGroup) {
			// Once a group of reference data events has ended, a visible tree is rebuilt later on
			// the event queue. A hidden one is only flagged; this calls refreshTree, not refresh,
			// so super.refresh is not invoked here.
			if (thisSelected) {
				SwingUtilities.invokeLater(new RefreshTreeRunnable());
			} else {
				pendingRefresh = true;
			}
		}
	}

	private void expandSelect(final Map<String, Collection<List<String>>> expandSelectMap) {

		ReferenceDataTree selector = navigatorPanel.getSelector();
		// Restores expansion and selection from the keys, then scrolls to the first selected path
		// so it is visible.
		SerializableExpandSelectState.restore(selector, expandSelectMap, ReferenceDataNodeKeySource.INSTANCE);

		//Ensure that selected path is scrolled into view:
		TreePath selectionPath = selector.getSelectionPath();
		if (selectionPath != null) {
			selector.scrollPathToVisible(selectionPath);
		}
	}

	private class RefreshTreeRunnable implements Runnable {
		public RefreshTreeRunnable() {
		}

		public void run() {
			refreshTree();
		}
	}

	private class NavigatorReferenceDataTreeSettings implements ReferenceDataTreeSettings {
		public ReferenceDataLeafLevel getLeafLevel() {
			//Only show single leafs
			return ReferenceDataLeafLevel.ITEM;
		}

		public boolean isOnlyAvailable() {
			return true;
		}

		public TypeRestrictor getRestrictor() {
			// Reads the restrictor on each call, so the tree follows later setTypeRestrictor
			// calls.
			return ReferenceDataNavigator.this.getTypeRestrictor();
		}
	}

	private class CollapseAllAction extends DefaultClcAction {
		private static final long serialVersionUID = 1L;

		public String getClassKey() {
			return "dontcare-collapseall";
		}

		public String getName() {
			return "Collapse All";
		}

		public ClcIcon createIcon() {
			return new DefaultClcIcon("navigator/collapse");
		}

		protected void execute(ActionEvent e) throws Exception {
			ReferenceDataTree selector = navigatorPanel.getSelector();
			selector.collapseAll();
		}
	}

	private class UpdateAllAction extends DefaultClcAction {
		private static final long serialVersionUID = 1L;

		public String getClassKey() {
			return "dontcare-updateall";
		}

		public String getName() {
			return "Update All";
		}

		public ClcIcon createIcon() {
			return new DefaultClcIcon("navigator/refresh");
		}

		protected void execute(ActionEvent e) throws Exception {
			ReferenceDataFacade referenceDataFacade = getReferenceDataFacade();
			// Forces the facade to reload, then rebuilds the tree at once, whether or not the
			// navigator is selected.
			referenceDataFacade.forceRefresh();
			refreshTree();
		}
	}

	private ReferenceDataFacade getReferenceDataFacade() {
		// Looked up on every call rather than cached in a field.
		return ReferenceDataFacadeManager.getReferenceDataFacade();
	}

	private static class ReferenceDataNodeKeySource implements SerializableExpandSelectState.NodeKeySource {
		static final ReferenceDataNodeKeySource INSTANCE = new ReferenceDataNodeKeySource();

		/**
		 * Items are keyed by caption and location, for example caption "hg38" and location "main"
		 * give "hg38-main". Other nodes are keyed by caption alone, and any other object yields
		 * null. Two items with the same caption and location get the same key.
		 */
		public String getKey(Object node) {
			if (node instanceof ReferenceDataItemForTree) {
				ReferenceDataItemForTree item = (ReferenceDataItemForTree) node;
				return item.getCaption() + "-" + item.getLocation();
			} else if (node instanceof ReferenceDataNode) {
				return ((ReferenceDataNode<?>) node).getCaption();
			}
			return null;
		}
	}

}
