/*
 * Shows a modal dialog with one tab per named action tree, where each tree's UI sits in a scroll
 * pane. A single search field feeds a search filter, and every edit rebuilds all tabs' tree views.
 * On each tab change the field moves into the newly selected tab. The selected tab's name is
 * stored in user settings and restored the next time the dialog is built. getSelectedActions shows
 * the dialog and blocks, then returns what confirmPressed took from the current tree, or an empty
 * list after Cancel.
 */
package com.zalvevio.progene.workflow.editor;

import com.zalvevio.api.base.framework.ClcPlugin;
import com.zalvevio.api.base.misc.ExplainedBoolean;
import com.zalvevio.api.base.tools.Platform;
import com.zalvevio.api.base.util.StringTools;
import com.zalvevio.api.clc.gui.events.AnyChangeDocumentListener;
import com.zalvevio.api.free.framework.usersettings.UserSettingsManager;
import com.zalvevio.api.free.gui.dialog.ClcDialog;
import com.zalvevio.framework.general.WorkbenchManagerImpl;
import com.zalvevio.progene.workflow.editor.DefaultEditableWorkflowManager.NameAndTree;
import com.zalvevio.progene.workflow.editor.actionFilter.WorkflowActionFilterFactory;
import com.zalvevio.progene.workflow.editor.actionFilter.WorkflowActionFilterTakingSearchText;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * A dialog for selecting workflow actions.
 */
class WorkflowActionsDialog extends ClcDialog
{
	/**
	 * Holds the selected tab's name; it is read while the tabs are built and written on every tab
	 * change.
	 */
	private static final String SELECTED_TAB_KEY = "WorkflowActionsDialog.selected_tab";
	private static final String DIALOG_NAME = "workflow action dialog";
private static final long serialVersionUID = 1L;
private static final String MULTIPLE_TEXT = "You can select multiple entries by holding down the " + Platform.getControlOrCommandName()+" key";
/**
 * Shared empty result for Cancel and for a dialog that was never confirmed.
 */
private static final ClcPlugin[] EMPTY_ACTIONS = new ClcPlugin[0];
/**
 * Set only by confirmPressed or cancelPressed and read by getSelectedActions once the modal dialog
 * returns.
 */
private ClcPlugin[] selectedActions;
private final List<NameAndTree> actionTrees;
private UserSettingsManager userSettingsManager;
/**
 * Tree of the selected tab, set by tabChanged; confirmPressed reads the selection from it, so
 * tabChanged must run before OK can be pressed.
 */
private WorkflowActionTree currentTree;

WorkflowActionsDialog(Frame parent, List<NameAndTree> actionTrees,
		boolean allowMultipleSelection, Collection<ClcPlugin> previousSelected,
		UserSettingsManager userSettingsManager)
{
	super(parent,"OK","Cancel", null);
	// Until OK or Cancel is pressed, getSelectedActions returns an empty list.
	selectedActions = EMPTY_ACTIONS;
	this.actionTrees = actionTrees;
	this.userSettingsManager = userSettingsManager;
	initDialog(allowMultipleSelection, previousSelected);
	setName(DIALOG_NAME);
}

private void initDialog(boolean allowMultipleSelection, Collection<ClcPlugin> previousSelected)
{
	JPanel mainPanel = new JPanel(new BorderLayout());
	
	JPanel toolsPanel = new JPanel(new BorderLayout());
	
	WorkflowActionFilterTakingSearchText searchFilter = WorkflowActionFilterFactory.getSearchFilter();
	// Resets the filter to no text, so the trees are built unfiltered before anything is typed.
	searchFilter.setSearchText(null);
	
	JTabbedPane tabs = new JTabbedPane();
	WorkbenchManagerImpl.restoreTabbedPaneNavigationKeys(tabs);
	// Index i here matches index i in actionTrees and tab i, and both listeners below rely on that
	// alignment.
	List<JScrollPane> scrollPanes = new ArrayList<JScrollPane>();
	// When nothing is stored this is null, equals never matches and the first added tab stays
	// selected.
	String defaultTab = (String) userSettingsManager.getObject(SELECTED_TAB_KEY);
	for(final NameAndTree nameAndTree : actionTrees)
	{
		WorkflowActionTree tree = nameAndTree.tree;
		tree.setParentDialog(this);
		JPanel tabPanel = new JPanel(new BorderLayout());
		JScrollPane treeScrollPane = new JScrollPane(tree.createUI(allowMultipleSelection, false,
				previousSelected));
		tabPanel.add(treeScrollPane, BorderLayout.CENTER);
		
		scrollPanes.add(treeScrollPane);

		tabs.add(nameAndTree.name, tabPanel);
		
		// If several trees share the stored name, the last one added ends up selected.
		if(nameAndTree.name.equals(defaultTab)) {
			tabs.setSelectedIndex(tabs.getTabCount()-1);
		}
	}
	
	toolsPanel.add(tabs, BorderLayout.CENTER);
	
	final JTextField searchField = new JTextField(40);
	
	searchField.setName("searchField");
	searchField.setToolTipText("Enter a search term to filter the workflow tools");

	// Pressing Down in the search field selects the first child of the current tree's root and
	// moves focus out of the field. The work is deferred with invokeLater so it runs after the key
	// event.
	searchField.addKeyListener(new KeyAdapter() {
		@Override
		public void keyPressed(KeyEvent e) {
			if (e.getKeyCode()==KeyEvent.VK_DOWN) {
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						// The view is looked up at run time because the document listener replaces
						// each viewport's view on every edit.
						JViewport viewport = scrollPanes.get(tabs.getSelectedIndex()).getViewport();
						Component view = viewport.getView();
						if (view instanceof JTree) {
							JTree tree = (JTree) view;
							DefaultMutableTreeNode root =
								(DefaultMutableTreeNode)tree.getModel().getRoot();
							// With an empty or missing root nothing is selected and focus stays in
							// the field.
							if (root != null && root.getChildCount()>0) {
								TreeNode firstChild = root.getChildAt(0);
								TreePath path = new TreePath(((DefaultTreeModel)tree.getModel()).getPathToRoot(firstChild));
								tree.setSelectionPath(path);
								tree.scrollPathToVisible(path);
								viewport.transferFocus();
							}
						}
					}
				});
			}
		}
	});
	
	// Every edit rebuilds the views of all tabs, not only the visible one, so a tab shows filtered
	// content as soon as it is switched to. Non-empty text expands the trees so matches are
	// visible, and clearing the text rebuilds them collapsed.
	searchField.getDocument().addDocumentListener(new AnyChangeDocumentListener() {

		@Override
		protected void update()
		{
			String text = searchField.getText();
			searchFilter.setSearchText(text);
			boolean expandAll = !StringTools.isEmptyOrNull(text);
			for(int i=0; i<actionTrees.size(); ++i)
			{
				JScrollPane scrollPane = scrollPanes.get(i);
				JComponent newView = actionTrees.get(i).tree.createUI(allowMultipleSelection, expandAll, previousSelected);
				
				scrollPane.setViewportView(newView);
				scrollPane.validate();
			}
		}
	});
	// Called once by hand because the selection made in the loop happened before the change
	// listener was registered.
	tabChanged(tabs, searchField);
	tabs.addChangeListener(e -> tabChanged(tabs, searchField));
	mainPanel.add(toolsPanel, BorderLayout.CENTER);

	if (allowMultipleSelection)
	{
		mainPanel.add(new JLabel(MULTIPLE_TEXT), BorderLayout.SOUTH);
	}
	
	setComponent(mainPanel);
	setModal(true);
	setTitle("Add Elements");
	pack();
}

/**
 * A Swing component has only one parent, so adding the search field here takes it out of the
 * previous tab's panel. Focus is requested later so it lands after the tab switch completes.
 */
private void tabChanged(JTabbedPane tabs, JTextField searchField) {
	NameAndTree nameAndTree = actionTrees.get(tabs.getSelectedIndex());
	currentTree = nameAndTree.tree;
	userSettingsManager.putObject(SELECTED_TAB_KEY, nameAndTree.name);
	// Lets the new tree refresh the OK button for its own selection.
	currentTree.updateOkState();
	JComponent tabPanel = (JComponent) tabs.getSelectedComponent();
	tabPanel.add(searchField, BorderLayout.NORTH);
	SwingUtilities.invokeLater(searchField::requestFocusInWindow);
}

@Override
protected final void confirmPressed()
{
	// Read before super closes the dialog, which is what unblocks getSelectedActions.
	selectedActions = currentTree.getSelectedActions();
	super.confirmPressed();
}


@Override
protected final void cancelPressed()
{
	selectedActions = EMPTY_ACTIONS;
	super.cancelPressed();
}

final Collection<ClcPlugin> getSelectedActions()
{
	setLocationRelativeTo(getParent());
	// Blocks here because the dialog is modal, so the return sees the value set by confirmPressed
	// or cancelPressed.
	setVisible(true);
	return Arrays.asList(selectedActions);
}

void enableOkButton(ExplainedBoolean explainedBoolean)
{
	JButton confirmButton = getConfirmButton();
	confirmButton.setEnabled(explainedBoolean.getValue());
	// The reason becomes the button's tooltip, so a disabled OK button can explain itself.
	confirmButton.setToolTipText(explainedBoolean.getReason());
}

boolean isOkButtonEnabled() {
	return getConfirmButton().isEnabled();
}
}
