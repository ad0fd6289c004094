/*
 * Shows a modal dialog that lists guided analyses and lets the user pick one and run it. A left
 * menu holds one entry per top-level group from WorkflowGuideContentsCreator plus a fixed "Add
 * Analyses" entry. Changing the left selection swaps the right-hand panel between the selected
 * group's item list, a list of plugins to install, or a prompt text. Each change of selection in
 * the item list refreshes the enabled state of the Run button and of the actions in the "More"
 * popup; running resolves the item to an algorithm or a workflow, checks licenses and starts a
 * launcher wizard. A search line above both lists indexes every item of every group, and choosing
 * a hit selects its group and item. The expansion and selection state of both lists is saved into
 * the user state holder on dispose and read back in the constructor.
 */
package com.zalvevio.progene.workflow.guide;

import com.zalvevio.api.base.license.LicenseOperationException;
import com.zalvevio.api.base.plugin.PluginManager;
import com.zalvevio.api.base.util.State;
import com.zalvevio.api.base.workflow.Workflow;
import com.zalvevio.api.clc.gui.components.MultiLineLabels;
import com.zalvevio.api.clc.gui.components.PopupMenuButtonBuilder;
import com.zalvevio.api.clc.gui.components.list.ExpandableListItem;
import com.zalvevio.api.clc.gui.components.list.ExpandableListWidget;
import com.zalvevio.api.clc.gui.components.list.StyledList;
import com.zalvevio.api.clc.gui.components.tooltip.TooltipHandler;
import com.zalvevio.api.clc.gui.components.tree.TreeLikeLabels;
import com.zalvevio.api.clc.gui.palette.PaletteTools;
import com.zalvevio.api.clc.gui.search.MultiTermSearchWidget;
import com.zalvevio.api.clc.gui.search.MultiTermSearchable;
import com.zalvevio.api.clc.workflow.guide.WorkflowGuideAlgo;
import com.zalvevio.api.clc.workflow.guide.WorkflowGuideExecutable;
import com.zalvevio.api.clc.workflow.guide.WorkflowGuideWorkflow;
import com.zalvevio.api.clc.workflow.guide.caption.WorkflowGuideStructuredCaption;
import com.zalvevio.api.clc.workflow.guide.dialogaddon.AbstractWorkflowGuideDialogAction;
import com.zalvevio.api.clc.workflow.guide.dialogaddon.WorkflowGuideDialogAction;
import com.zalvevio.api.clc.workflow.guide.dialogaddon.WorkflowGuideDialogActionAddOn;
import com.zalvevio.api.clc.workflow.guide.dialogaddon.WorkflowGuideDialogActionInput;
import com.zalvevio.api.clc.workflow.guide.dialogaddon.WorkflowGuideDialogAddOnRegistry;
import com.zalvevio.api.clc.workflow.guide.dialogaddon.WorkflowGuideDialogLeftSideAddOn;
import com.zalvevio.api.clc.workflow.guide.dialogaddon.WorkflowGuideDialogLeftSideAddOnInput;
import com.zalvevio.api.clc.workflow.guide.link.WorkflowGuideInformationLink;
import com.zalvevio.api.clc.workflow.guide.search.WorkflowGuideSearchableTerms;
import com.zalvevio.api.free.actions.framework.ActionGroup;
import com.zalvevio.api.free.actions.framework.ActionManager;
import com.zalvevio.api.free.actions.framework.AliasProvider;
import com.zalvevio.api.free.actions.framework.ClcAction;
import com.zalvevio.api.free.actions.framework.DefaultClcAction;
import com.zalvevio.api.free.algorithm.AlgoAction;
import com.zalvevio.api.free.framework.help.HelpFetcher;
import com.zalvevio.api.free.gui.components.HyperLinkLabel;
import com.zalvevio.api.free.gui.dialog.ClcDialog;
import com.zalvevio.api.free.gui.dialog.ClcMessages;
import com.zalvevio.api.free.gui.icon.ClcIcon;
import com.zalvevio.api.free.gui.icon.ClcIconSize;
import com.zalvevio.api.free.gui.icon.ClcIconType;
import com.zalvevio.api.free.gui.icon.DefaultClcIcon;
import com.zalvevio.api.free.gui.icon.EmptyIcon;
import com.zalvevio.api.free.help.HelpUser;
import com.zalvevio.api.free.util.BrowserLauncher;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.plugins.actions.pluginaction.PluginMaintenanceToolbarAction;
import com.zalvevio.plugins.manager.WorkbenchManagerDialog;
import com.zalvevio.plugins.manager.components.DownloadableListEntry;
import com.zalvevio.progene.workflow.execution.WorkflowLicenseChecker;
import com.zalvevio.progene.workflow.guide.launch.WorkflowLauncher;
import com.zalvevio.progene.workflow.guide.launchalgo.AlgoLauncher;
import com.zalvevio.progene.workflow.guide.opencopy.WorkflowGuideCopyOfWorkflowOpener;
import com.zalvevio.progene.workflow.guide.pluginreference.WorkflowGuidePluginReference;
import com.zalvevio.progene.workflow.guide.pluginreference.WorkflowGuidePluginReferences;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.help.HelpBroker;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

/**
 * The superclass gets "Close" and "Help" as its own buttons; the constructor adds a "More" popup
 * button and a "Run..." button next to them.
 */
public class WorkflowGuideDialog extends ClcDialog {

	private static final long serialVersionUID = 1L;
	/**
	 * Child key under the user state for everything this dialog stores; dispose writes a fresh
	 * child under it and the constructor reads it back.
	 */
	private static final String DIALOG_STATE_KEY = "dialog";
	/**
	 * Key of the left menu's saved widget state inside the dialog state child.
	 */
	private static final String LEFT_MENU_UKEY = "leftList";
	/**
	 * Key of the item list's saved widget state inside the dialog state child.
	 */
	private static final String ITEMS_MENU_UKEY = "guideItemsList";
	public static final String TITLE = "QIAseq Panel Analysis Assistant";
	/**
	 * Initial dialog size in pixels, applied with setSize in the constructor.
	 */
	public static final Dimension SIZE = new Dimension(930, 666);
	/**
	 * Initial split pane divider location in pixels, which sets how wide the left menu starts out.
	 */
	private static final int GROUP_LIST_PREFERRED_WIDTH = 200;
	/**
	 * Shown beside a plugin's name in the plugin list when the plugin manager reports it as
	 * installed.
	 */
	private static final ClcIcon PLUGIN_INSTALLED_ICON = new DefaultClcIcon(
			"buttons/green_checkmark");
	/**
	 * Used in place of the checkmark for plugins that are not installed.
	 */
	private static final ClcIcon PLUGIN_NOT_INSTALLED_ICON = EmptyIcon
			.getInstance();
	private static final String MORE_CAPTION = "More";

	/**
	 * Source of the main frame, help broker, action manager, workflow manager and plugin manager
	 * used throughout the dialog.
	 */
	private final WorkbenchManager manager;
	private final PanelGuideSearchWidget searchWidget = new PanelGuideSearchWidget();
	/**
	 * Holds the State that outlives this dialog; it is also handed to the launchers and, through a
	 * child key, to the left-side add-ons.
	 */
	private final WorkflowGuideUserStateHolder userStateHolder;
	/**
	 * Built once per dialog by a field initialiser; the left menu entries and the search index are
	 * both derived from this same list, and since the field is final the cached search index stays
	 * valid.
	 */
	private final List<? extends GroupNode> topLevelNodes = WorkflowGuideContentsCreator
			.createGuideContents();
	private final LeftMenuWidget leftMenuWidget = new LeftMenuWidget();
	private final JList<ExpandableListWidget.ExpandableListNode> leftMenuList = leftMenuWidget
			.getList();
	private final JScrollPane leftMenuListScrollPane = new JScrollPane(
			leftMenuList, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
			JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
	/**
	 * Right-hand panel whose children are removed and replaced whenever the left selection
	 * changes: the item list scroll pane, a centred message label, or the rows of the plugin list.
	 */
	private final JPanel guideContents = new JPanel(new GridBagLayout());
	private final WorkflowItemsWidget guideItemsWidget = new WorkflowItemsWidget();
	private final JList<ExpandableListWidget.ExpandableListNode> guideList = guideItemsWidget
			.getList();
	/**
	 * Compared by identity with the first child of guideContents to decide whether the list is
	 * already installed there.
	 */
	private final JScrollPane guideListScrollPane;

	/**
	 * Shows the info-icon tooltip over guideList; the mouse listeners installed in setupGuideList
	 * show and clear it.
	 */
	private final WorkflowGuideItemTooltipHandler guideListTooltipHandler = new WorkflowGuideItemTooltipHandler();
	/**
	 * One instance serves both the Run button and the right-click menu, so enabling it in
	 * onGuideItemSelectionChanged updates both.
	 */
	private final RunWorkflowAction runAction = new RunWorkflowAction();
	/**
	 * Built-in and add-on actions for the "More" popup, sorted ascending by getOrder in the
	 * constructor; each one is refreshed on every item selection change.
	 */
	private final List<WorkflowGuideDialogAction> popupActions;
	/**
	 * Used to ask whether the "More" popup is open, to close it in dispose, and to refresh it
	 * after the actions' enabled states change.
	 */
	private final PopupMenuButtonBuilder.PopupHandler popupHandler;
	/**
	 * Kept as a field so that Ctrl+Enter in the item list can open the popup by clicking it.
	 */
	private final JButton popupButton;
	/**
	 * Root of the right-click menu on the item list; it has two child groups, one with the run
	 * action and one with those popup actions that are ClcActions.
	 */
	private final ActionGroup guideListActionGroup;

	/**
	 * The order of steps matters: the popup actions, popup handler and run action must exist
	 * before setupLeftMenuList registers the selection listener, because that listener ends up in
	 * onGuideItemSelectionChanged, which reads all three.
	 */
	public WorkflowGuideDialog(WorkbenchManager manager,
			WorkflowGuideUserStateHolder userStateHolder) {
		// The title is passed as null here and set with setTitle below.
		super(manager.getCurrentMainFrame(), (String) null, "Close", "Help");
		this.manager = manager;
		this.userStateHolder = userStateHolder;

		this.guideListScrollPane = new JScrollPane(guideList,
				JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
				JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

		setSize(SIZE);
		setTitle(TITLE);
		setLocationRelativeTo(manager.getCurrentMainFrame());
		// Application-modal, so setVisible(true) in open blocks the caller and input to the
		// application's other windows until the dialog is closed.
		setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
		HelpBroker helpBroker = manager.getHelpBroker();
		// Binds the inherited Help button to this dialog's help topic in the manager's help set.
		helpBroker.enableHelpOnButton(getHelpButton(),
				WorkflowGuideHelpIds.DIALOG_HELP_ID, helpBroker.getHelpSet());

		// A single input object is shared by every popup action; it reads the current selection
		// whenever an action asks, so it does not need replacing when the selection changes.
		WorkflowGuideDialogActionInput actionInput = new WorkflowGuideDialogActionInputImpl();
		popupActions = new ArrayList<>();
		popupActions.add(new NavigateToExecutableAction(actionInput));
		popupActions.add(new OpenWorkflowAction(actionInput));
		popupActions.add(new HelpForExecutableAction(actionInput));
		// Add-on actions are appended after the three built-ins and then everything is sorted by
		// order; the built-ins use 20, 30 and 40, so an add-on with order 25 lands between "Open
		// Copy of Workflow" and "Find in Toolbox". Collections.sort is stable, so an add-on with
		// the same order as a built-in keeps its place after it.
		Collection<? extends WorkflowGuideDialogActionAddOn> actionAddOns = WorkflowGuideDialogAddOnRegistry
				.getActionAddOns();
		for (WorkflowGuideDialogActionAddOn addOn : actionAddOns) {
			WorkflowGuideDialogAction action = addOn.instantiate(actionInput);
			popupActions.add(action);
		}
		Collections.sort(popupActions,
				Comparator.comparingInt(WorkflowGuideDialogAction::getOrder));
		// The tooltip given here is shown on the "More" button while it is disabled.
		PopupMenuButtonBuilder popupMenuButtonBuilder = PopupMenuButtonBuilder
				.begin().setCaption(MORE_CAPTION).noIcon()
				.setToolTipWhenDisabled("An analysis must be selected");
		for (WorkflowGuideDialogAction popupAction : popupActions) {
			popupMenuButtonBuilder.addAction(popupAction);
		}
		popupHandler = popupMenuButtonBuilder.getPopupHandler();
		popupButton = (JButton) popupMenuButtonBuilder.finish();
		addButton(popupButton);
		addButton(new JButton(runAction));
		// An ActionGroup created with a null parent is used as the root; the two groups below are
		// created with it as their parent.
		guideListActionGroup = new ActionGroup(manager, "", "",
				ActionGroup.AREATYPE, null);
		ActionGroup guideListMainActionGroup = new ActionGroup(manager, "", "",
				ActionGroup.AREATYPE, guideListActionGroup);
		guideListMainActionGroup.addAction(runAction);
		ActionGroup guideListMoreActionGroup = new ActionGroup(manager, "", "",
				ActionGroup.AREATYPE, guideListActionGroup);
		// Only popup actions that are also ClcActions can go into the right-click menu; any other
		// add-on action is reachable only through the "More" button.
		for (WorkflowGuideDialogAction popupAction : popupActions) {
			if (popupAction instanceof ClcAction) {
				ClcAction clcAction = (ClcAction) popupAction;
				guideListMoreActionGroup.addAction(clcAction);
			}
		}

		// Both lists get their items and listeners before the saved state is applied, so if
		// restoring the state changes the left menu's selection, the listener already updates the
		// right-hand panel.
		setupLeftMenuList();
		setupGuideList();

		State state = userStateHolder.getState();
		State dialogState = state.getChild(DIALOG_STATE_KEY);

		State leftMenuState = dialogState.getChild(LEFT_MENU_UKEY);
		leftMenuWidget.setState(leftMenuState);

		State guideItemsState = dialogState.getChild(ITEMS_MENU_UKEY);
		guideItemsWidget.setState(guideItemsState);

		// The root component is built only after the lists are set up, because
		// createCenterComponent places the left menu scroll pane and guideContents into the split
		// pane.
		JComponent rootComponent = createRootComponent();
		setComponent(rootComponent);

		// Makes sure something is selected, then syncs the right panel explicitly, which covers
		// the case where the restored state changed no selection and no listener fired.
		selectGroupAndItemIfNoSelection();
		ensureWorkflowItemsListUpToDate();
	}

	/**
	 * Because the dialog is modal, this call returns only after the dialog has been closed.
	 */
	public void open() {
		setVisible(true);
	}

	/**
	 * Runs both when the user closes the dialog and when a launcher calls it through the
	 * this::dispose callback. While the "More" popup is open, a close request only hides the popup
	 * and gives focus back to the item list; the dialog stays open and nothing is saved.
	 */
	@Override
	public void dispose() {
		if (popupHandler.isPopupVisible()) {
			popupHandler.setPopupVisible(false);
			focusOnGuideList();
		} else {
			// A new State replaces the previous dialog child, so only the two list states written
			// here are kept between openings.
			State dialogState = new State();
			dialogState.putChild(LEFT_MENU_UKEY, leftMenuWidget.getState());
			dialogState.putChild(ITEMS_MENU_UKEY, guideItemsWidget.getState());
			State state = userStateHolder.getState();
			state.putChild(DIALOG_STATE_KEY, dialogState);

			super.dispose();
		}
	}

	/**
	 * Search line and search results go on top, the split pane with the two lists fills the rest.
	 */
	private JComponent createRootComponent() {
		JPanel rootComponent = new JPanel(new BorderLayout());

		JComponent topComponent = createTopComponent();
		rootComponent.add(topComponent, BorderLayout.NORTH);

		JComponent centerComponent = createCenterComponent();
		rootComponent.add(centerComponent, BorderLayout.CENTER);

		return rootComponent;
	}

	/**
	 * Stacks, in one column, the search line, the search result component and a 5 pixel gap, each
	 * stretched to the full width.
	 */
	private JComponent createTopComponent() {
		JPanel panel = new JPanel(new GridBagLayout());
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.weightx = 1;
		constraints.gridx = 0;
		constraints.gridy = 0;

		panel.add(searchWidget.getSearchLine(), constraints);
		constraints.gridy++;

		panel.add(searchWidget.getSearchResultComponent(), constraints);
		constraints.gridy++;

		panel.add(Box.createVerticalStrut(5), constraints);
		constraints.gridy++;

		return panel;
	}

	/**
	 * Without registered left-side add-ons the left menu scroll pane goes directly into the split
	 * pane; with add-ons it is wrapped in a panel that puts their components below it.
	 */
	private JComponent createCenterComponent() {
		JComponent leftComponent;
		Collection<? extends WorkflowGuideDialogLeftSideAddOn> addOns = WorkflowGuideDialogAddOnRegistry
				.getLeftSideAddOns();
		if (addOns.size() > 0) {
			leftComponent = createLeftComponentWithAddOns(addOns);
		} else {
			leftComponent = leftMenuListScrollPane;
		}
		JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,
				leftComponent, guideContents);
		splitPane.setDividerLocation(GROUP_LIST_PREFERRED_WIDTH);
		return splitPane;
	}

	/**
	 * The left menu takes all extra height (weighty 1) while each add-on row gets weighty 0, so
	 * add-on components keep their preferred height below it. Add-ons are placed in ascending
	 * getOrder, and an add-on that returns null gets no row, so no empty row is left in its place.
	 */
	private JComponent createLeftComponentWithAddOns(
			Collection<? extends WorkflowGuideDialogLeftSideAddOn> addOns) {
		JPanel panel = new JPanel(new GridBagLayout());
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.weightx = 1;
		constraints.weighty = 1;
		constraints.fill = GridBagConstraints.BOTH;

		panel.add(leftMenuListScrollPane, constraints);
		constraints.gridy++;

		constraints.weighty = 0;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		List<WorkflowGuideDialogLeftSideAddOn> orderedAddOns = new ArrayList<>(
				addOns);
		Collections.sort(orderedAddOns,
				Comparator.comparingInt(WorkflowGuideDialogLeftSideAddOn::getOrder));
		WorkflowGuideDialogLeftSideAddOnInput addOnInput = new WorkflowGuideDialogLeftSideAddOnInputImpl();
		for (WorkflowGuideDialogLeftSideAddOn addOn : orderedAddOns) {
			JComponent component = addOn.createComponent(addOnInput);
			if (component != null) {
				panel.add(component, constraints);
				constraints.gridy++;
			}
		}

		return panel;
	}

	/**
	 * Group entries come first, in the order of topLevelNodes, followed by the static entries; the
	 * list is sized for both up front. Each left selection change re-syncs the right panel.
	 */
	private void setupLeftMenuList() {
		StaticMenuItem[] staticMenuItems = StaticMenuItem.values();
		List<ExpandableListItem> topItems = new ArrayList<>(topLevelNodes.size()
				+ staticMenuItems.length);
		for (GroupNode topLevelNode : topLevelNodes) {
			topItems.add(new GroupMenuItem(topLevelNode));
		}
		for (StaticMenuItem staticMenuItem : staticMenuItems) {
			topItems.add(staticMenuItem);
		}
		leftMenuWidget.setTopItems(topItems);

		leftMenuList
				.addListSelectionListener(e -> ensureWorkflowItemsListUpToDate());
	}

	/**
	 * Existing mouse listeners are removed and added back after the custom one, so that it runs
	 * first and can consume presses on info icons and links before the list's own handling sees
	 * them.
	 */
	private void setupGuideList() {
		MouseListener[] oldMouseListeners = guideList.getMouseListeners();
		for (MouseListener mouseListener : oldMouseListeners) {
			guideList.removeMouseListener(mouseListener);
		}
		// installed ahead of the existing listeners so that presses on info
		// icons and links can be consumed before they reach them
		guideList.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				// A press on a row's info icon opens the dialog that lists the item's info
				// messages; the tooltip is cleared first so it does not stay over the new dialog.
				ExpandableListWidget.ExpandableListNode nodeWithInfos = tryGetNodeWithInfosUnderMouse(e);
				if (nodeWithInfos != null) {
					e.consume();
					ExpandableListItem item = nodeWithInfos.getItem();
					WorkflowGuideItem guideItem = WorkflowItemsWidget
							.getGuideItem(item);
					guideListTooltipHandler.clearTooltip();

					showChangesToWorkflow(guideItem);
				}

				// The link check runs even after an info icon was handled; a press on the link
				// area opens the URL in the browser, and a failure to open it is shown as an error
				// instead of propagating.
				String link = tryGetLinkUnderMouse(e);
				if (link != null) {
					try {
						e.consume();
						BrowserLauncher.openURL(link);
					} catch (IOException e1) {
						ClcMessages.showError(guideList,
								"Failed to open link", "Failed to open: "
										+ link);
					}
					return;
				}
			}

			@Override
			public void mouseClicked(MouseEvent e) {
				// A double click runs the selected item, but not when it landed on an info icon or
				// a link, and only when the selection is an executable item.
				if (e.getClickCount() > 1) {
					ExpandableListWidget.ExpandableListNode nodeWithInfos = tryGetNodeWithInfosUnderMouse(e);
					String link = tryGetLinkUnderMouse(e);
					if (nodeWithInfos == null && link == null) {
						if (isExecutableGuideSelected()) {
							runSelectedExecutable();
						}
					}
				}
			}
		});
		for (MouseListener mouseListener : oldMouseListeners) {
			guideList.addMouseListener(mouseListener);
		}

		// Tracks the hovered row so the info tooltip is shown once when the pointer enters an
		// icon, not on every move within it; leaving the icon resets the tracker and clears the
		// tooltip. The pointer becomes a hand cursor over an info icon or a link.
		guideList.addMouseMotionListener(new MouseAdapter() {
			// Last row whose info tooltip was shown; null while the pointer is not over any info
			// icon.
			ExpandableListWidget.ExpandableListNode prevNodeWithInfos = null;

			@Override
			public void mouseMoved(MouseEvent e) {
				ExpandableListWidget.ExpandableListNode nodeWithInfos = tryGetNodeWithInfosUnderMouse(e);
				if (nodeWithInfos != null) {
					if (nodeWithInfos != prevNodeWithInfos) {
						guideListTooltipHandler.setHasMessages(e);
						prevNodeWithInfos = nodeWithInfos;
					}
				} else {
					prevNodeWithInfos = null;
					guideListTooltipHandler.clearTooltip();
				}

				String url = tryGetLinkUnderMouse(e);
				Cursor cursor;
				if (nodeWithInfos != null || url != null) {
					cursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
				} else {
					cursor = Cursor.getDefaultCursor();
				}
				guideList.setCursor(cursor);
			}
		});
		// Clears the info tooltip when the pointer leaves the list, since no further mouseMoved
		// event arrives to clear it.
		guideList.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseExited(MouseEvent e) {
				guideListTooltipHandler.clearTooltip();
			}
		});

		// A right click first selects the row under the pointer, so the popup's actions work on
		// that row, then shows the right-click menu at the pointer. JList.locationToIndex returns
		// the nearest cell, so a click below the last row selects the last row.
		guideList.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				if (SwingUtilities.isRightMouseButton(e)) {
					Point point = e.getPoint();
					int clickedIndex = guideList.locationToIndex(point);
					guideList.setSelectedIndex(clickedIndex);
					JPopupMenu popupMenu = guideListActionGroup.getPopup();
					popupMenu.show(guideList, e.getX(), e.getY());
				}
			}
		});
		guideList
				.addListSelectionListener(e -> onGuideItemSelectionChanged());
	}

	/**
	 * Returns the row whose info icon is under the pointer, or null. The cached hasAnyInfos flag
	 * short-circuits groups without any messages; the row's own messages must be non-empty, and
	 * the x position must fall inside the icon's horizontal band, which the renderer computes from
	 * the row's text width.
	 */
	private ExpandableListWidget.ExpandableListNode tryGetNodeWithInfosUnderMouse(MouseEvent e) {
		if (!guideItemsWidget.hasAnyInfos()) {
			return null;
		}

		Point point = e.getPoint();
		int hoveredIndex = guideList.locationToIndex(point);
		if (hoveredIndex < 0) {
			return null;
		}

		ExpandableListWidget.ExpandableListNode listNode = guideItemsWidget.getNode(hoveredIndex);
		ExpandableListItem listItem = listNode.getItem();
		WorkflowGuideItem guideItem = WorkflowItemsWidget
				.getGuideItem(listItem);
		List<? extends WorkflowGuideItemInfoMessage> infoMessages = guideItem
				.getInfoMessages();
		if (infoMessages.isEmpty()) {
			return null;
		}

		if (!guideItemsWidget.isXPositionOnInfoIcon(listNode, e.getX())) {
			return null;
		}

		return listNode;
	}

	/**
	 * Returns the URL of the link under the pointer, or null. Only the row and the x position are
	 * checked: every link is right-aligned in the same horizontal band, so one band test serves
	 * all rows.
	 */
	private String tryGetLinkUnderMouse(MouseEvent e) {
		if (!guideItemsWidget.hasAnyLinks()) {
			return null;
		}

		WorkflowGuideItem hoveredItem = tryGetHoveredItem(e);
		if (hoveredItem == null) {
			return null;
		}

		if (!hoveredItem.hasLink()) {
			return null;
		}

		Point point = e.getPoint();
		if (!guideItemsWidget.isXPositionOnLink(point.x)) {
			return null;
		}

		return hoveredItem.getLink().getUrl();
	}

	/**
	 * Returns null only for a negative index, which locationToIndex gives for an empty list;
	 * otherwise the nearest row's item is returned.
	 */
	private WorkflowGuideItem tryGetHoveredItem(MouseEvent e) {
		Point point = e.getPoint();
		int hoveredIndex = guideList.locationToIndex(point);
		if (hoveredIndex < 0) {
			return null;
		}
		return guideItemsWidget.getGuideItem(hoveredIndex);
	}

	/**
	 * Used when the user moves from the left menu to the item list with the right arrow, so there
	 * is a selection to continue from.
	 */
	private void selectFirstItemIfNoSelection() {
		if (guideList.getSelectedIndex() < 0) {
			if (!guideItemsWidget.isEmpty()) {
				selectFirstItem();
			}
		}
	}

	private void selectFirstItem() {
		guideList.setSelectedIndex(0);
	}

	private void focusOnLeftMenuList() {
		// repaint follows the focus request so that any focus-dependent row painting updates.
		leftMenuList.requestFocusInWindow(FocusEvent.Cause.TRAVERSAL_BACKWARD);
		leftMenuList.repaint();
	}

	private void focusOnGuideList() {
		guideList.requestFocusInWindow(FocusEvent.Cause.TRAVERSAL_FORWARD);
		guideList.repaint();
	}

	private void focusOnSearch() {
		searchWidget.requestFocus();
	}

	/**
	 * Picks a start position when the dialog opens. If the item list already has rows, the
	 * restored state is kept. Otherwise the first group entry whose group has items is looked up
	 * and selected, and its first item is selected; for example, if the first group is empty and
	 * the second has items, the second is chosen. If no group has items, the "Add Analyses" entry
	 * is selected instead and the action states are refreshed.
	 */
	private void selectGroupAndItemIfNoSelection() {
		if (!leftMenuWidget.isEmpty()) {
			if (leftMenuList.getSelectedIndex() < 0) {
				leftMenuList.setSelectedIndex(0);
			}
		}

		if (!guideItemsWidget.isEmpty()) {
			return;
		}

		ExpandableListWidget.ExpandableListNode startAtItem = leftMenuWidget
				.tryNavigateToFirstItemSatisfying(item -> {
					if (item instanceof GroupMenuItem) {
						GroupMenuItem groupMenuItem = (GroupMenuItem) item;
						GroupNode groupNode = groupMenuItem.getGroupNode();
						if (groupNode.hasItems()) {
							return true;
						}
					}
					return false;
				});
		if (startAtItem != null) {
			GroupMenuItem groupMenuItem = (GroupMenuItem) startAtItem.getItem();
			GroupNode startAtGroupNode = groupMenuItem.getGroupNode();
			selectGroup(startAtGroupNode);
			guideItemsWidget.setGroup(startAtGroupNode);
			if (!guideItemsWidget.isEmpty()) {
				selectFirstItem();
			}
		} else {
			// The false argument means the list is not scrolled to the entry.
			leftMenuList.setSelectedValue(StaticMenuItem.PLUGINS, false);
			onGuideItemSelectionChanged();
		}
	}

	private void selectGroup(GroupNode group) {
		// The true argument scrolls the left menu so the selected entry is visible.
		leftMenuList.setSelectedValue(new GroupMenuItem(group), true);
	}

	/**
	 * Dispatches on the kind of the left selection: a group shows its items, the static PLUGINS
	 * entry shows the plugin list after detaching the item list from any group, and no selection
	 * shows a prompt. Other static entries fall to the default branch and leave the panel as it
	 * is.
	 */
	private void ensureWorkflowItemsListUpToDate() {
		ExpandableListItem item = leftMenuWidget.getSelectedItem();
		if (item instanceof GroupMenuItem) {
			GroupMenuItem groupItem = (GroupMenuItem) item;
			GroupNode selectedGroup = groupItem.getGroupNode();
			ensureWorkflowItemsListUpToDateWith(selectedGroup);
		} else if (item instanceof StaticMenuItem) {
			StaticMenuItem staticItem = (StaticMenuItem) item;
			switch (staticItem) {
			case PLUGINS:
				guideItemsWidget.clearGroup();
				populateGuideContentsListOfPlugins();
				break;
			default:
				break;
			}
		} else {
			guideItemsWidget.clearGroup();
			populateGuideContentsNoSelection();
		}
	}

	/**
	 * Does nothing if the item list already shows this group, judged by identity, so repeated
	 * calls for the same selection are cheap. A group without items gets a prompt and no
	 * selection; otherwise the action states are refreshed and the list scroll pane is installed
	 * unless it is already the panel's first child.
	 */
	private void ensureWorkflowItemsListUpToDateWith(GroupNode selectedGroup) {
		if (guideItemsWidget.getCurrentGroup() != selectedGroup) {
			guideItemsWidget.setGroup(selectedGroup);
			if (!selectedGroup.hasItems()) {
				populateGuideContentsNoItems();
				guideList.clearSelection();
			} else {
				onGuideItemSelectionChanged();
				if (guideContents.getComponentCount() == 0
						|| guideContents.getComponent(0) != guideListScrollPane) {
					populateGuideContentsWithList();
				}
			}
		}
	}

	/**
	 * The list scroll pane takes the whole panel in both directions.
	 */
	private void populateGuideContentsWithList() {
		guideContents.removeAll();

		GridBagConstraints constraints = newConstraints();
		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.weightx = 1;
		constraints.weighty = 1;
		constraints.fill = GridBagConstraints.BOTH;
		guideContents.add(guideListScrollPane, constraints);

		onUpdatedGuideContents();
	}

	/**
	 * Replaces the panel's contents with one centred label, used for the "no selection" prompt and
	 * when there is nothing to list.
	 */
	private void populateGuideContentsWithNoItemsText(String text) {
		guideContents.removeAll();

		GridBagConstraints constraints = newConstraints();
		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.fill = GridBagConstraints.BOTH;
		JLabel label = new JLabel(text, SwingConstants.CENTER);
		guideContents.add(label, constraints);

		onUpdatedGuideContents();
		onGuideItemSelectionChanged(); // enable/disable popup and run
										// buttons
	}

	/**
	 * revalidate and repaint are both needed because children were removed and added on a
	 * container that may already be showing.
	 */
	private void onUpdatedGuideContents() {
		guideContents.revalidate();
		guideContents.repaint();
	}

	/**
	 * Builds one row per registered plugin reference, topped by a short preamble and closed by
	 * vertical glue that pushes the rows to the top. This happens only when at least one reference
	 * is registered and the plugin manager is allowed; otherwise a message is shown instead. A
	 * plugin that is already installed gets the checkmark and a disabled button.
	 */
	private void populateGuideContentsListOfPlugins() {
		guideContents.removeAll();

		List<? extends WorkflowGuidePluginReference> pluginReferences = WorkflowGuidePluginReferences
				.getRegistered();
		if (pluginReferences.size() > 0
				&& PluginMaintenanceToolbarAction.isPluginManagerAllowed()) {
			GridBagConstraints constraints = newConstraints();
			constraints.fill = GridBagConstraints.BOTH;
			constraints.weightx = 1;

			guideContents.add(Box.createVerticalStrut(5), constraints);
			constraints.gridy++;

			String preambleText = "Install a plugin to add analyses.";
			JLabel label = new JLabel(preambleText, SwingConstants.CENTER);
			guideContents.add(label, constraints);
			constraints.gridy++;

			guideContents.add(Box.createVerticalStrut(5), constraints);
			constraints.gridy++;

			PluginManager pluginManager = manager.getPluginManager();

			for (int i = 0; i < pluginReferences.size(); i++) {
				WorkflowGuidePluginReference pluginReference = pluginReferences
						.get(i);
				String pluginName = pluginReference.getPluginName();
				JLabel pluginLabel = new JLabel(pluginName);
				pluginLabel.setFont(DownloadableListEntry.getHeaderFont(pluginLabel.getFont()));
				String pluginId = pluginReference.getPluginId();
				GoToPluginAction goToPluginAction = new GoToPluginAction(
						pluginId);
				// The action is given the manager before its enabled state is set and before it is
				// wrapped in a button.
				goToPluginAction.init(manager);
				boolean pluginInstalled = pluginManager
						.isPluginInstalled(pluginId);
				goToPluginAction.setEnabled(!pluginInstalled);
				JButton pluginButton = new JButton(goToPluginAction);

				ClcIcon iconToUse;
				if (pluginInstalled) {
					iconToUse = PLUGIN_INSTALLED_ICON;
				} else {
					iconToUse = PLUGIN_NOT_INSTALLED_ICON;
				}
				Icon actualIcon = iconToUse.deriveIconVariant(
						ClcIconSize.size16, ClcIconType.NORMAL);

				String description = pluginReference.getDescription();

				JPanel row = new JPanel(new GridBagLayout());
				int borderWidth = 1;
				int noBorderWidth = 0;
				Color borderColor = PaletteTools.BORDER_COLOR;
				Border border;
				// The first row gets a 1 pixel line above and below, each later row only below, so
				// adjacent rows share a single line instead of drawing two.
				if (i == 0) {
					border = BorderFactory.createMatteBorder(borderWidth,
							noBorderWidth, borderWidth, noBorderWidth,
							borderColor);
				} else {
					border = BorderFactory.createMatteBorder(noBorderWidth,
							noBorderWidth, borderWidth, noBorderWidth,
							borderColor);
				}
				row.setBorder(border);
				row.setBackground(StyledList.BACKGROUND_COLOR);
				GridBagConstraints c = newConstraints();
				c.insets = new Insets(2, 5, 2, 5);
				// With a description the row is a grid: the icon spans three rows in column 0; the
				// name and then the description each span columns 1 and 2; the third row has glue
				// in column 1 and the button in column 2, so the button sits at the right under
				// the text.
				if (description != null) {
					c.gridheight = 3;
					c.fill = GridBagConstraints.VERTICAL;
					JLabel iconLabel = new JLabel(actualIcon);
					row.add(iconLabel, c);

					c.gridheight = 1;
					c.gridx = 1;
					c.fill = GridBagConstraints.HORIZONTAL;
					c.weightx = 1;
					c.gridwidth = 2;
					row.add(pluginLabel, c);
					c.gridy++;

					JTextArea descriptionLabel = MultiLineLabels
							.create(description);
					descriptionLabel.setOpaque(false);
					row.add(descriptionLabel, c);
					c.gridy++;

					c.gridwidth = 1;
					row.add(Box.createHorizontalGlue(), c);
					c.gridx = 2;
					c.weightx = 0;
					row.add(pluginButton, c);
					c.gridy++;

					c.weightx = 1;
					c.gridwidth = 2;
				} else {
					// Without a description everything sits on one line: the icon is put on the
					// name label itself, glue in the middle takes the extra width and the button
					// is at the right.
					pluginLabel.setIcon(actualIcon);
					row.add(pluginLabel, c);
					c.gridx++;

					c.weightx = 1;
					row.add(Box.createHorizontalGlue(), c);
					c.weightx = 0;
					c.gridx++;

					row.add(pluginButton, c);
				}

				guideContents.add(row, constraints);
				constraints.gridy++;
			}

			// The glue row is the only one with weighty 1, so it takes all remaining height and
			// the plugin rows stay packed at the top.
			constraints.weighty = 1;
			constraints.fill = GridBagConstraints.BOTH;
			constraints.weighty = 1;

			Component vGlue = Box.createVerticalGlue();
			guideContents.add(vGlue, constraints);
		} else {
			this.populateGuideContentsWithNoItemsText("No template workflows available");
		}

		onUpdatedGuideContents();

		// The run and popup actions are refreshed because no item list is shown any more, which
		// leaves them with no item to act on.
		onGuideItemSelectionChanged(); // enable/disable popup and run
										// buttons
	}

	private void populateGuideContentsNoSelection() {
		populateGuideContentsWithNoItemsText("Select a group in the left hand menu");
	}

	/**
	 * A group without items shows the same prompt as having no group selected.
	 */
	private void populateGuideContentsNoItems() {
		populateGuideContentsNoSelection();
	}

	/**
	 * Each popup action is refreshed before the popup handler, so the "More" button reflects the
	 * actions' new states; Run is enabled only for an executable item.
	 */
	private void onGuideItemSelectionChanged() {
		for (WorkflowGuideDialogAction popupAction : popupActions) {
			popupAction.refresh();
		}
		popupHandler.refresh();
		runAction.setEnabled(isExecutableGuideSelected());
	}

	private boolean isExecutableGuideSelected() {
		WorkflowGuideItem selectedItem = guideItemsWidget
				.getSelectedGuideItem();
		// A null selection is not an instance of any type, so an empty selection counts as not
		// executable.
		return selectedItem instanceof WorkflowGuideItem.ExecutableWorkflowGuideItem;
	}

	/**
	 * True for a selected algorithm that has an action class key, and for any selected workflow.
	 * Whether that action is actually registered is checked only when navigation or help runs,
	 * which shows a warning if it is missing.
	 */
	private boolean isExecutableGuideSelectedCanNavigateTo() {
		WorkflowGuideItem selectedItem = guideItemsWidget
				.getSelectedGuideItem();
		if (selectedItem instanceof WorkflowGuideItem.ExecutableWorkflowGuideItem) {
			WorkflowGuideItem.ExecutableWorkflowGuideItem executableItem = (WorkflowGuideItem.ExecutableWorkflowGuideItem) selectedItem;
			WorkflowGuideExecutable executable = executableItem.getExecutable();
			if (executable instanceof WorkflowGuideAlgo) {
				WorkflowGuideAlgo guideAlgo = (WorkflowGuideAlgo) executable;
				return guideAlgo.getAlgoActionClassKey() != null;
			} else if (executable instanceof WorkflowGuideWorkflow) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Help is looked up through the same action key as navigation, so it is offered exactly when
	 * navigation is.
	 */
	private boolean isExecutableGuideSelectedHasHelp() {
		return isExecutableGuideSelectedCanNavigateTo();
	}

	/**
	 * Only workflows can be opened as a copy; algorithms cannot.
	 */
	private boolean isExecutableGuideSelectedCanOpen() {
		WorkflowGuideItem selectedItem = guideItemsWidget
				.getSelectedGuideItem();
		if (selectedItem instanceof WorkflowGuideItem.ExecutableWorkflowGuideItem) {
			WorkflowGuideItem.ExecutableWorkflowGuideItem executableItem = (WorkflowGuideItem.ExecutableWorkflowGuideItem) selectedItem;
			WorkflowGuideExecutable executable = executableItem.getExecutable();
			if (executable instanceof WorkflowGuideWorkflow) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Common starting constraints: cell (0,0) with horizontal fill; callers change the fields they
	 * need.
	 */
	private static GridBagConstraints newConstraints() {
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		return constraints;
	}

	/**
	 * Throws IllegalStateException when the selection is empty or not executable, so callers must
	 * first make sure an executable item is selected; the actions that call it are enabled only in
	 * that case.
	 */
	private WorkflowGuideExecutable getSelectedGuideExecutable() {
		WorkflowGuideItem selectedItem = guideItemsWidget
				.getSelectedGuideItem();
		if (selectedItem instanceof WorkflowGuideItem.ExecutableWorkflowGuideItem) {
			WorkflowGuideItem.ExecutableWorkflowGuideItem workflowItem = (WorkflowGuideItem.ExecutableWorkflowGuideItem) selectedItem;
			return workflowItem.getExecutable();
		}
		throw new IllegalStateException("Selected item (" + selectedItem
				+ ") is not executable");
	}

	/**
	 * Returns silently after tryGetActionClassKeyOrReportMissing has already shown a warning.
	 */
	private void navigateToSelectedExecutable() {
		String actionClassKey = tryGetActionClassKeyOrReportMissing();
		if (actionClassKey == null) {
			return;
		}
		ActionManager actionManager = manager.getActionManager();
		actionManager.navigateToAction(actionClassKey);
	}

	/**
	 * If the resolved action provides help, its help set and help ID are used to fetch a broker
	 * and a help reference, and the help is shown; an action without help gets a warning instead.
	 */
	private void showHelpForSelectedExecutable() {
		String actionClassKey = tryGetActionClassKeyOrReportMissing();
		if (actionClassKey == null) {
			return;
		}

		ActionManager actionManager = manager.getActionManager();
		ClcAction action = actionManager.getAction(actionClassKey);
		if (action instanceof HelpUser) {
			HelpUser helpUser = (HelpUser) action;
			String helpSetName = helpUser.getHelpSetName();
			String helpID = helpUser.getHelpID();
			HelpBroker helpBroker = HelpFetcher.fetchHelpBrooker(helpSetName);
			String helpSet = HelpFetcher
					.fetchHelpReferenceForWorkbenchActions(helpID);
			HelpFetcher.displayHelp(helpBroker, helpSet);
		} else {
			ClcMessages
					.showWarning(rootPane,
							"Help is not available for the selected analysis.",
							"Help not found");
		}
	}

	/**
	 * Maps the selected executable to an action key registered in the action manager. An algorithm
	 * uses its own key, which must be non-null and registered; a workflow with ID "abc" maps to
	 * "abc-workbench", which must be registered. A failed lookup shows a warning and returns null;
	 * any other executable type throws.
	 */
	private String tryGetActionClassKeyOrReportMissing() {
		WorkflowGuideExecutable guideExecutable = getSelectedGuideExecutable();

		String actionClassKey;
		ActionManager actionManager = manager.getActionManager();
		if (guideExecutable instanceof WorkflowGuideAlgo) {
			WorkflowGuideAlgo guideAlgo = (WorkflowGuideAlgo) guideExecutable;
			actionClassKey = guideAlgo.getAlgoActionClassKey();
			if (actionClassKey == null || actionManager.getAction(actionClassKey) == null) {
				showAlgoNotFound(guideAlgo);
				return null;
			}
		} else if (guideExecutable instanceof WorkflowGuideWorkflow) {
			WorkflowGuideWorkflow guideWorkflow = (WorkflowGuideWorkflow) guideExecutable;
			String workflowId = guideWorkflow.getWorkflowId();
			actionClassKey = workflowId + "-workbench";
			ClcAction action = actionManager.getAction(actionClassKey);
			if (action == null) {
				showWorkflowNotFound(guideWorkflow);
				return null;
			}
		} else {
			throw new UnsupportedOperationException("Don't know how to navigate to");
		}
		return actionClassKey;
	}

	/**
	 * Same key mapping as tryGetActionClassKeyOrReportMissing, but without warnings: it returns
	 * null when there is no key or no registered action. Used to add action names to the search
	 * terms.
	 */
	private ClcAction tryGetAction(WorkflowGuideExecutable guideExecutable) {
		ActionManager actionManager = manager.getActionManager();
		if (guideExecutable instanceof WorkflowGuideAlgo) {
			WorkflowGuideAlgo guideAlgo = (WorkflowGuideAlgo) guideExecutable;
			String actionClassKey = guideAlgo.getAlgoActionClassKey();
			if (actionClassKey == null) {
				return null;
			}
			return actionManager.getAction(actionClassKey);
		} else if (guideExecutable instanceof WorkflowGuideWorkflow) {
			WorkflowGuideWorkflow guideWorkflow = (WorkflowGuideWorkflow) guideExecutable;
			String workflowId = guideWorkflow.getWorkflowId();
			String actionClassKey = workflowId + "-workbench";
			return actionManager.getAction(actionClassKey);
		} else {
			throw new UnsupportedOperationException("Don't know how to navigate to");
		}
	}

	/**
	 * Opens a copy of the selected workflow under a title made of its caption plus, for a child
	 * item, " using " and the parent's caption; for example, caption "A" under parent "B" gives "A
	 * using B". Returns after a warning if the workflow ID is not known to the workflow manager;
	 * any other executable type throws.
	 */
	private void openSelectedExecutable() {
		WorkflowGuideExecutable executable = getSelectedGuideExecutable();
		if (executable instanceof WorkflowGuideWorkflow) {
			WorkflowGuideWorkflow guideWorkflow = (WorkflowGuideWorkflow) executable;
			Workflow workflow = getWorkflowOrShowError(guideWorkflow);
			if (workflow == null) {
				return;
			}

			WorkflowGuideItem selectedItem = guideItemsWidget.getSelectedGuideItem();
			String fullTitle = guideWorkflow.getCaption();
			if (selectedItem instanceof WorkflowGuideItem.ExecutableWorkflowChildGuideItem) {
				WorkflowGuideItem.ExecutableWorkflowChildGuideItem childItem =
						(WorkflowGuideItem.ExecutableWorkflowChildGuideItem) selectedItem;
				fullTitle += " using " + childItem
						.getParent().getCaption();
			}

			WorkflowGuideCopyOfWorkflowOpener copyOfWorkflowOpener = new WorkflowGuideCopyOfWorkflowOpener(
					manager, guideWorkflow, workflow, fullTitle, this);
			copyOfWorkflowOpener.run();
		} else {
			throw new UnsupportedOperationException(
					"Did not expect to have to open " + executable);
		}
	}

	/**
	 * The title is computed first and throws for items that are neither single nor child
	 * executables. An algorithm or a workflow is launched; any other executable type does nothing.
	 */
	private void runSelectedExecutable() {
		String title = getExecutableTitle();
		WorkflowGuideExecutable executable = getSelectedGuideExecutable();
		if (executable instanceof WorkflowGuideAlgo) {
			WorkflowGuideAlgo guideAlgo = (WorkflowGuideAlgo) executable;
			runAlgo(guideAlgo, title);
		} else if (executable instanceof WorkflowGuideWorkflow) {
			WorkflowGuideWorkflow guideWorkflow = (WorkflowGuideWorkflow) executable;
			runWorkflow(guideWorkflow, title);
		}
	}

	private String getExecutableTitle() {
		WorkflowGuideItem selectedItem = guideItemsWidget.getSelectedGuideItem();
		return getExecutableTitle(selectedItem);
	}

	/**
	 * A single item uses its caption; a child item uses its caption, " for " and its parent's
	 * caption, so child "A" under parent "B" gives "A for B". Any other item type throws
	 * IllegalStateException.
	 */
	private String getExecutableTitle(WorkflowGuideItem guideItem) {
		if (guideItem instanceof WorkflowGuideItem.ExecutableSingleWorkflowGuideItem) {
			WorkflowGuideItem.ExecutableSingleWorkflowGuideItem singleItem = (WorkflowGuideItem.ExecutableSingleWorkflowGuideItem) guideItem;
			return singleItem.getCaption();
		} else if (guideItem instanceof WorkflowGuideItem.ExecutableWorkflowChildGuideItem) {
			WorkflowGuideItem.ExecutableWorkflowChildGuideItem childItem = (WorkflowGuideItem.ExecutableWorkflowChildGuideItem) guideItem;
			return childItem.getCaption() + " for " + childItem
					.getParent().getCaption();
		} else {
			throw new IllegalStateException("Unexpected item " + guideItem);
		}
	}

	/**
	 * Aborts if the license check fails. The launcher receives this::dispose so it can close the
	 * dialog, and the user state holder it shares with the dialog.
	 */
	private void runAlgo(WorkflowGuideAlgo guideAlgo, String title) {
		if (!checkAlgoLicense(guideAlgo)) {
			return;
		}

		AlgoLauncher launcher = new AlgoLauncher(manager, this,
				title, guideAlgo, this::dispose, userStateHolder);
		launcher.startRunWizard();
	}

	/**
	 * An algorithm without a license check key passes. So does one whose key resolves to no
	 * action, or to an action that is not an AlgoAction. Otherwise the AlgoAction's own license
	 * check decides.
	 */
	private boolean checkAlgoLicense(WorkflowGuideAlgo guideAlgo) {
		String classKey = guideAlgo.getAlgoActionClassKeyForLicenseCheck();
		if (classKey == null) {
			return true;
		}

		ActionManager actionManager = manager.getActionManager();
		ClcAction action = actionManager.getAction(classKey);
		if (action instanceof AlgoAction) {
			AlgoAction algoAction = (AlgoAction) action;
			return algoAction.checkLicenseOrReportMissing();
		}

		return true;
	}

	/**
	 * Resolves the workflow and checks licenses for it before launching. An error during the
	 * license check is shown as an end-user error and stops the run; a false result stops it
	 * without a message here.
	 */
	private void runWorkflow(WorkflowGuideWorkflow guideWorkflow, String title) {
		Workflow workflow = getWorkflowOrShowError(guideWorkflow);
		if (workflow == null) {
			return;
		}

		boolean hasLicense;
		try {
			hasLicense = WorkflowLicenseChecker.checkLicensesForWorkflows(workflow, manager);
		} catch (LicenseOperationException e) {
			ClcMessages.showEndUserError(rootPane, "License error",
					"There was an error checking for license: " + e.getMessage(), e, null);
			return;
		}
		if (!hasLicense) {
			return;
		}

		WorkflowLauncher launcher = new WorkflowLauncher(manager, this, title,
				guideWorkflow, workflow, this::dispose, userStateHolder);
		launcher.startRunWizard();
	}

	/**
	 * Looks the workflow up by its ID in the workflow manager; if no workflow is found it shows a
	 * warning and returns null.
	 */
	private Workflow getWorkflowOrShowError(WorkflowGuideWorkflow guideWorkflow) {
		String workflowId = guideWorkflow.getWorkflowId();
		Workflow workflow = manager.getWorkflowManager().getWorkflow(workflowId);
		if (workflow == null) {
			showWorkflowNotFound(guideWorkflow);
			return null;
		}
		return workflow;
	}

	private void showAlgoNotFound(WorkflowGuideAlgo guideAlgo) {
		ClcMessages.showWarning(rootPane, "The tool for " + guideAlgo.getCaption()
				+ " cound not be found (" + guideAlgo.getAlgoActionClassKey() + ")",
				"Tool not found");
	}

	private void showWorkflowNotFound(WorkflowGuideWorkflow guideWorkflow) {
		String caption = guideWorkflow.getCaption();
		String workflowId = guideWorkflow.getWorkflowId();
		ClcMessages.showWarning(rootPane, "The workflow for " + caption +
				" could not be found (" + workflowId + ")",
				"Workflow not found");
	}

	/**
	 * The title comes from getExecutableTitle, so the item must be a single or child executable
	 * item; other item types throw there.
	 */
	private void showChangesToWorkflow(WorkflowGuideItem selectedItem) {
		List<? extends WorkflowGuideItemInfoMessage> infoMessages = selectedItem
				.getInfoMessages();
		String executableTitle = getExecutableTitle(selectedItem);
		WorkflowGuideItemInfoMessagesDialog dialog = new WorkflowGuideItemInfoMessagesDialog(
				manager, this, executableTitle, infoMessages);
		dialog.open();
	}

	/**
	 * Search entry for one guide item. It keeps the item's group and the chain of parent entries
	 * above it, so the search widget can show and match the item's ancestry.
	 */
	private class SearchableWorkflowGuideItem extends MultiTermSearchable {

		private final GroupNode groupNode;
		private final List<? extends SearchableWorkflowGuideItem> parentItems;
		private final WorkflowGuideItem item;

		public SearchableWorkflowGuideItem(GroupNode groupNode,
				List<? extends SearchableWorkflowGuideItem> parentItems,
				WorkflowGuideItem item) {
			super();
			this.groupNode = groupNode;
			this.parentItems = parentItems;
			this.item = item;
		}

		public String getCaption() {
			return item.getCaption();
		}

		@Override
		protected List<? extends String> getAncestorCaptionsTopDown() {
			List<String> result = new ArrayList<>();
			result.add(groupNode.getCaption());
			for (SearchableWorkflowGuideItem parentItem : parentItems) {
				result.add(parentItem.getCaption());
			}
			return result;
		}

		@Override
		protected Collection<? extends String> getAdditionalSearchTerms() {
			List<String> result = new ArrayList<>();
			WorkflowGuideSearchableTerms searchableTerms = item.getSearchableTerms();
			result.addAll(searchableTerms.getTerms());
			if (item instanceof WorkflowGuideItem.ExecutableWorkflowGuideItem) {
				WorkflowGuideItem.ExecutableWorkflowGuideItem executableItem = (WorkflowGuideItem.ExecutableWorkflowGuideItem) item;
				WorkflowGuideExecutable guideExecutable = executableItem.getExecutable();
				ClcAction action = tryGetAction(guideExecutable);
				if (action != null) {
					result.add(action.getName());
					if (action instanceof AliasProvider) {
						AliasProvider aliasProvider = (AliasProvider)action;
						Collection<String> aliases = aliasProvider.getAliases();
						result.addAll(aliases);
					}
				}
			}
			return result;
		}

		public GroupNode getGroupNode() {
			return groupNode;
		}

		public WorkflowGuideItem getItem() {
			return item;
		}

	}

	/**
	 * Search widget over every guide item of every group; choosing a hit moves both lists to it.
	 */
	private class PanelGuideSearchWidget
			extends MultiTermSearchWidget<SearchableWorkflowGuideItem> {

		private List<? extends SearchableWorkflowGuideItem> searchables;
		/**
		 * Records which list had focus before the search field took it, so the Down arrow can go
		 * back there.
		 */
		private LastFocusHolder lastFocusHolder;

		public PanelGuideSearchWidget() {
			super();
		}

		/**
		 * The focus owner is checked before focus moves to the search field; after that neither
		 * list has focus any more.
		 */
		@Override
		public void requestFocus() {
			if (leftMenuList.hasFocus()) {
				lastFocusHolder = LastFocusHolder.LEFT_MENU;
			} else if (guideList.hasFocus()) {
				lastFocusHolder = LastFocusHolder.GUIDE_ITEMS;
			}
			super.requestFocus();
		}

		/**
		 * Finds the hit's group in the left menu by equals and selects it, which through the
		 * selection listener loads that group into the item list; then finds and selects the item.
		 * An expandable item is expanded and the selection moves down one row onto its first
		 * child, for example from a parent at index 3 to its first child at 4; the bounds check
		 * stops this on the last row. If the group or the item is not found, the focus is left
		 * where it is.
		 */
		@Override
		protected void onSelected(SearchableWorkflowGuideItem entry) {
			GroupNode groupNode = entry.getGroupNode();
			ExpandableListWidget.ExpandableListNode groupExpandableNode = leftMenuWidget
					.tryNavigateToFirstItemSatisfying(item -> {
						if (item instanceof GroupMenuItem) {
							GroupMenuItem groupMenuItem = (GroupMenuItem) item;
							return groupNode.equals(groupMenuItem.getGroupNode());
						}
						return false;
					});
			if (groupExpandableNode != null) {
				leftMenuWidget.setSelectedNode(groupExpandableNode);

				WorkflowGuideItem guideItem = entry.getItem();
				ExpandableListWidget.ExpandableListNode guideItemExpandableNode = guideItemsWidget
						.tryNavigateToFirstItemSatisfying(item -> {
							WorkflowGuideItem curGuideItem = ((WorkflowGuideItemAsExpandableListItem) item)
									.getItem();
							return guideItem.equals(curGuideItem);
						});
				if (guideItemExpandableNode != null) {
					guideItemsWidget.setSelectedNode(guideItemExpandableNode);

					if (guideItemExpandableNode.isExpandable()) {
						guideItemsWidget.setExpanded(guideItemExpandableNode,
								true);

						// also go down
						int selectedIndex = guideList.getSelectedIndex();
						if (selectedIndex < guideItemsWidget.size() - 1) {
							guideList.setSelectedIndex(selectedIndex + 1);
						}
					}

					focusOnGuideList();
				}
			}
		}

		@Override
		protected boolean isRegainFocusAfterSelect() {
			// Returning false keeps the focus on the item list that onSelected just moved it to.
			return false;
		}

		@Override
		protected void onDownArrowSearchResultNotVisible() {
			super.onDownArrowSearchResultNotVisible();

			// Null when the search field got focus while neither list had it; then the focus is
			// not moved.
			if (lastFocusHolder != null) {
				switch (lastFocusHolder) {
				case GUIDE_ITEMS:
					focusOnGuideList();
					break;
				case LEFT_MENU:
					focusOnLeftMenuList();
					break;
				default:
					break;

				}
			}
		}

		@Override
		protected List<? extends SearchableWorkflowGuideItem> getSearchables() {
			// The index is built on first use and cached for the dialog's lifetime.
			if (searchables == null) {
				searchables = forTopLabelNodes(topLevelNodes);
			}
			return searchables;
		}

		private List<? extends SearchableWorkflowGuideItem> forTopLabelNodes(
				List<? extends GroupNode> topLevelNodes) {
			List<SearchableWorkflowGuideItem> result = new ArrayList<>();
			for (GroupNode groupNode : topLevelNodes) {
				addSearchables(groupNode, result);
			}
			return result;
		}

		/**
		 * Walks depth-first: each item of the group, together with its child items, comes before
		 * the child groups, which are handled the same way in turn.
		 */
		private void addSearchables(GroupNode groupNode,
				List<SearchableWorkflowGuideItem> result) {
			List<? extends WorkflowGuideItem> items = groupNode.getItems();
			for (WorkflowGuideItem item : items) {
				addSearchables(groupNode, Collections.emptyList(), item, result);
			}
			List<? extends GroupNode> childGroups = groupNode.getChildGroups();
			for (GroupNode childGroup : childGroups) {
				addSearchables(childGroup, result);
			}
		}

		/**
		 * Adds the entry for this item, then, for a parent item, entries for its executable
		 * children. Each parent builds its own copy of the ancestor list with itself appended, so
		 * sibling branches never share or modify one list.
		 */
		private void addSearchables(GroupNode groupNode,
				List<? extends SearchableWorkflowGuideItem> parentItems,
				WorkflowGuideItem item,
				List<SearchableWorkflowGuideItem> result) {
			SearchableWorkflowGuideItem forThis = new SearchableWorkflowGuideItem(groupNode,
					parentItems, item);
			result.add(forThis);
			if (item instanceof WorkflowGuideItem.WorkflowParentGuideItem) {
				WorkflowGuideItem.WorkflowParentGuideItem parentItem = (WorkflowGuideItem.WorkflowParentGuideItem) item;
				List<SearchableWorkflowGuideItem> parentItemsWithThis = new ArrayList<>(
						parentItems);
				parentItemsWithThis.add(forThis);

				List<? extends WorkflowGuideItem.ExecutableWorkflowChildGuideItem> children = parentItem
						.getExecutableItems();
				for (WorkflowGuideItem.ExecutableWorkflowChildGuideItem child : children) {
					addSearchables(groupNode, parentItemsWithThis, child, result);
				}
			}
		}

		private enum LastFocusHolder {
			LEFT_MENU, GUIDE_ITEMS;
		}

	}

	/**
	 * Left menu entry for a group; its child groups become child entries.
	 */
	private static class GroupMenuItem implements ExpandableListItem {

		private final GroupNode groupNode;
		private List<? extends GroupMenuItem> children;

		public GroupMenuItem(GroupNode groupNode) {
			super();
			this.groupNode = groupNode;
		}

		public GroupNode getGroupNode() {
			return groupNode;
		}

		@Override
		public String getCaption() {
			return groupNode.getCaption();
		}

		@Override
		public List<? extends GroupMenuItem> getChildren() {
			// Children are created once and cached, so the widget gets the same wrapper objects on
			// every call.
			if (children == null) {
				List<? extends GroupNode> childGroups = groupNode.getChildGroups();
				List<GroupMenuItem> result = new ArrayList<>(childGroups.size());
				for (GroupNode groupNode : childGroups) {
					result.add(new GroupMenuItem(groupNode));
				}
				children = result;
			}
			return children;
		}

		@Override
		public boolean isSameAs(ExpandableListItem that) {
			// Two wrappers count as the same entry when their groups are equal, so a freshly
			// created wrapper matches the one shown in the list.
			if (that instanceof GroupMenuItem) {
				GroupMenuItem thatGroupItem = (GroupMenuItem) that;
				return groupNode.equals(thatGroupItem.getGroupNode());
			}
			return false;
		}

	}

	/**
	 * Fixed left menu entries that appear after all groups; PLUGINS shows the plugin list instead
	 * of group items.
	 */
	private static enum StaticMenuItem implements ExpandableListItem {

		PLUGINS() {
			@Override
			public String getCaption() {
				return "Add Analyses";
			}
		};

		@Override
		public List<? extends ExpandableListItem> getChildren() {
			return Collections.emptyList();
		}

		@Override
		public boolean isSameAs(ExpandableListItem that) {
			// Enum constants are unique, so identity is the right comparison.
			return this == that;
		}

	}

	private class LeftMenuWidget extends ExpandableListWidget {

		@Override
		protected void onRightArrowNotExpanding() {
			WorkflowGuideDialog.this.selectFirstItemIfNoSelection();
			WorkflowGuideDialog.this.focusOnGuideList();
		}

		@Override
		protected void onUpArrowAlreadyAtFirstItem() {
			WorkflowGuideDialog.this.focusOnSearch();
		}

	}

	/**
	 * Adapts a guide item to the expandable list; a parent item exposes its executable child items
	 * as children, while any other item has none.
	 */
	private static class WorkflowGuideItemAsExpandableListItem implements
			ExpandableListItem {

		private final WorkflowGuideItem item;
		private List<? extends WorkflowGuideItemAsExpandableListItem> children;

		public WorkflowGuideItemAsExpandableListItem(WorkflowGuideItem item) {
			super();
			this.item = item;
		}

		@Override
		public String getCaption() {
			return item.getCaption();
		}

		public WorkflowGuideItem getItem() {
			return item;
		}

		@Override
		public List<? extends WorkflowGuideItemAsExpandableListItem> getChildren() {
			// Child wrappers are created once and cached, so the list gets the same objects each
			// time.
			if (children == null) {
				if (item instanceof WorkflowGuideItem.WorkflowParentGuideItem) {
					WorkflowGuideItem.WorkflowParentGuideItem parentItem = (WorkflowGuideItem.WorkflowParentGuideItem) item;
					List<? extends WorkflowGuideItem.ExecutableWorkflowChildGuideItem> childItems = parentItem
							.getExecutableItems();
					List<WorkflowGuideItemAsExpandableListItem> result = new ArrayList<>(
							childItems.size());
					for (WorkflowGuideItem.ExecutableWorkflowChildGuideItem childItem : childItems) {
						result.add(new WorkflowGuideItemAsExpandableListItem(
								childItem));
					}
					children = result;
				} else {
					children = Collections.emptyList();
				}
			}
			return children;
		}

		@Override
		public boolean isSameAs(ExpandableListItem that) {
			if (that instanceof WorkflowGuideItemAsExpandableListItem) {
				WorkflowGuideItemAsExpandableListItem thatItem = (WorkflowGuideItemAsExpandableListItem) that;
				return item.equals(thatItem.getItem());
			}
			return false;
		}
	}

	/**
	 * Item list of the right panel. It remembers which group it shows, keeps a snapshot of the
	 * list state per group, and caches per-group flags for links and info messages.
	 */
	private class WorkflowItemsWidget extends ExpandableListWidget {

		/**
		 * Saved list snapshots per group, so going back to a group restores its expansion and
		 * selection as the user left them.
		 */
		private final Map<GroupNode, ExpandableListState> groupNodeToState = new HashMap<>();
		private final WorkflowItemsListRenderer renderer = new WorkflowItemsListRenderer();
		private GroupNode currentGroup;
		/**
		 * Boolean rather than boolean: null means "not yet computed for the current group";
		 * setGroup resets both flags to null.
		 */
		private Boolean hasAnyLinks;
		private Boolean hasAnyInfos;

		public WorkflowItemsWidget() {
			getList().setCellRenderer(renderer);
		}

		public GroupNode getCurrentGroup() {
			return currentGroup;
		}

		public void clearGroup() {
			setGroup(null);
		}

		/**
		 * Does nothing if the group is unchanged, judged by identity. Otherwise the current
		 * group's state is saved, the new group's items become the top items, and its saved
		 * snapshot is applied or, on a first visit, the first row is selected. For example, going
		 * A to B to A restores A as it was left. Null empties the list and clears the selection.
		 * The cached flags and the renderer's measurements are reset because they depend on the
		 * group.
		 */
		public void setGroup(GroupNode group) {
			if (currentGroup != group) {
				if (currentGroup != null) {
					groupNodeToState.put(currentGroup, takeSnapshot());
				}
				currentGroup = group;
				JList<ExpandableListNode> list = getList();
				if (group != null) {
					List<? extends WorkflowGuideItem> items = group.getItems();
					List<WorkflowGuideItemAsExpandableListItem> newTopItems = new ArrayList<>(
							items.size());
					for (WorkflowGuideItem item : items) {
						newTopItems.add(new WorkflowGuideItemAsExpandableListItem(
								item));
					}
					setTopItems(newTopItems);

					ExpandableListState snapshot = groupNodeToState.get(group);
					if (snapshot != null) {
						applySnapshot(snapshot);
					} else {
						if (!isEmpty()) {
							list.setSelectedIndex(0);
						}
					}
				} else {
					setTopItems(Collections.emptyList());
					list.clearSelection();
				}

				hasAnyLinks = null;
				hasAnyInfos = null;
				renderer.invalidate();
			}
		}

		/**
		 * Returns null when no row is selected.
		 */
		public WorkflowGuideItem getSelectedGuideItem() {
			ExpandableListItem selectedItem = getSelectedItem();
			if (selectedItem != null) {
				return getGuideItem(selectedItem);
			}
			return null;
		}

		public ExpandableListItem getListItem(int index) {
			return getNode(index).getItem();
		}

		public WorkflowGuideItem getGuideItem(int index) {
			ExpandableListItem item = getListItem(index);
			return getGuideItem(item);
		}

		/**
		 * The cast holds because every row in this list is created by setGroup or getChildren as a
		 * WorkflowGuideItemAsExpandableListItem.
		 */
		public static WorkflowGuideItem getGuideItem(ExpandableListItem expandableItem) {
			return ((WorkflowGuideItemAsExpandableListItem) expandableItem)
					.getItem();
		}

		public boolean hasAnyLinks() {
			if (hasAnyLinks == null) {
				hasAnyLinks = determineAnyLinks();
			}
			return hasAnyLinks;
		}

		/**
		 * Only top-level items of the current group are checked for links; child items are not.
		 */
		private boolean determineAnyLinks() {
			if (currentGroup == null) {
				return false;
			}
			Collection<? extends WorkflowGuideItem> items = currentGroup.getItems();
			for (WorkflowGuideItem item : items) {
				if (item.hasLink()) {
					return true;
				}
			}
			return false;
		}

		public boolean hasAnyInfos() {
			if (hasAnyInfos == null) {
				hasAnyInfos = determineHasAnyInfos();
			}
			return hasAnyInfos;
		}

		/**
		 * Unlike the link check, this also looks at the executable children of parent items, so a
		 * group counts as having infos when any row in it might show the icon.
		 */
		private boolean determineHasAnyInfos() {
			if (currentGroup == null) {
				return false;
			}
			Collection<? extends WorkflowGuideItem> items = currentGroup.getItems();
			for (WorkflowGuideItem item : items) {
				if (hasAnyInfos(item)) {
					return true;
				}
			}
			return false;
		}

		private static boolean hasAnyInfos(WorkflowGuideItem item) {
			if (!item.getInfoMessages().isEmpty()) {
				return true;
			}

			if (item instanceof WorkflowGuideItem.WorkflowParentGuideItem) {
				WorkflowGuideItem.WorkflowParentGuideItem parentItem = (WorkflowGuideItem.WorkflowParentGuideItem) item;
				List<? extends WorkflowGuideItem.ExecutableWorkflowChildGuideItem> childItems = parentItem
						.getExecutableItems();
				for (WorkflowGuideItem.ExecutableWorkflowChildGuideItem childItem : childItems) {
					if (!childItem.getInfoMessages().isEmpty()) {
						return true;
					}
				}
			}

			return false;
		}

		@Override
		protected void onKeyPressed(KeyEvent e) {
			super.onKeyPressed(e);
			int keyCode = e.getKeyCode();
			if (KeyEvent.VK_ENTER == keyCode) {
				if (e.isControlDown()) {
					popupButton.doClick();
				} else {
					if (isExecutableGuideSelected()) {
						runSelectedExecutable();
					}
				}
			}
		}

		@Override
		protected void onLeftArrowNotCollapsing() {
			// A left arrow that does not collapse anything moves the focus back to the left menu.
			super.onLeftArrowNotCollapsing();
			focusOnLeftMenuList();
		}

		@Override
		protected void onUpArrowAlreadyAtFirstItem() {
			// An up arrow on the first row moves the focus to the search line.
			focusOnSearch();
		}

		public boolean isXPositionOnLink(int x) {
			return renderer.isXPositionOnLink(x);
		}

		public boolean isXPositionOnInfoIcon(
				ExpandableListWidget.ExpandableListNode listNode, int x) {
			return renderer.isXPositionOnInfoIcon(listNode, x);
		}

		/**
		 * Reuses a fixed set of row components, one per row style, and fills in each row's text,
		 * colour and icon before returning it.
		 */
		private class WorkflowItemsListRenderer extends ExpandableListWidgetRenderer {

			/**
			 * Left and right indent in pixels; the link and info icon hit tests use it as well, so
			 * it must match the layout.
			 */
			private static final int MARGIN = 16;
			private static final int PADDING = 4;
			private static final Icon INFO_ICON = new DefaultClcIcon("actions/info_guide");
			/**
			 * Both column indexes are 0: the first structured caption column carries the info icon
			 * and also gets tree-like indentation.
			 */
			private static final int INDEX_OF_LABEL_WITH_ICON = 0;
			private static final int INDEX_OF_LABEL_WITH_TREE_LIKE_LABEL = 0;
			private final JLabel labelWhenLink = new JLabel();
			private final JLabel linkLabel = new JLabel();
			/**
			 * Largest laid-out width of the link label seen since the last invalidate;
			 * isXPositionOnLink uses it as the width of the link's hit area.
			 */
			private int linkLabelMaxWidth = 0;
			private final JPanel componentWhenLink;
			private final JLabel labelWhenChildExecution = createLabelWithIconToRight();
			private final JPanel componentWhenChildExecution;
			private final List<JLabel> labelsWhenChildExecutionHavingStructuredCaptions = new ArrayList<>();
			private final JPanel componentWhenChildExecutionHavingStructuredCaptions;
			private final JLabel labelWhenNotChildExecution = createLabelWithIconToRight();
			private final JPanel componentWhenNotChildExecution;
			private final JLabel labelToCheckHover = new JLabel();
			/**
			 * Null until the first child row of the current group is rendered; invalidate resets
			 * it when the group changes.
			 */
			private Boolean hasStructuredCaptions;

			public WorkflowItemsListRenderer() {
				super(WorkflowItemsWidget.this);
				linkLabel.setForeground(HyperLinkLabel.VALID_LINK_COLOR);
				componentWhenLink = createComponentWhenLink();
				componentWhenChildExecution = createComponentWhenChildExecution();
				componentWhenChildExecutionHavingStructuredCaptions = new JPanel(
						new GridBagLayout());
				componentWhenNotChildExecution = createComponentWhenNotChildExecution();
			}

			private static JLabel createLabelWithIconToRight() {
				JLabel label = new JLabel();
				label.setHorizontalTextPosition(SwingConstants.LEADING);
				return label;
			}

			@Override
			protected Color getBorderColor() {
				return Color.GRAY;
			}

			/**
			 * A link takes precedence: an item with a link uses the link row whatever its type. A
			 * child executable uses the column layout only if the group has structured captions
			 * and the item has values; column labels exist for every index up to the group's
			 * longest value list, so the lookup by index stays in range. Everything else uses the
			 * plain row.
			 */
			@Override
			public Component getListCellRendererComponent(
					JList<? extends ExpandableListWidget.ExpandableListNode> list,
					ExpandableListWidget.ExpandableListNode value, int index,
					boolean isSelected, boolean cellHasFocus) {
				ExpandableListItem expandableItem = value.getItem();
				WorkflowGuideItem item = WorkflowItemsWidget.getGuideItem(expandableItem);

				JComponent component;
				if (item.hasLink()) {
					setTextAndForegroundColorAndIcon(value, isSelected, labelWhenLink);

					WorkflowGuideInformationLink link = item.getLink();
					linkLabel.setText(link.getCaption());
					// The label's width is read as it was last laid out in a row, so the value
					// grows as rows are painted.
					linkLabelMaxWidth = Math.max(linkLabelMaxWidth, linkLabel.getWidth());

					component = componentWhenLink;
				} else if (item instanceof WorkflowGuideItem.ExecutableWorkflowChildGuideItem) {
					WorkflowGuideItem.ExecutableWorkflowChildGuideItem executableItem =
							(WorkflowGuideItem.ExecutableWorkflowChildGuideItem) item;
					WorkflowGuideExecutable executable = executableItem.getExecutable();
					WorkflowGuideStructuredCaption structuredCaption =
							executable.getStructuredCaption();
					List<? extends String> structuredCaptionValues = structuredCaption.getValues();
					if (!getOrPrepareHasStructuredCaptions() || structuredCaptionValues.isEmpty()) {
						setTextAndForegroundColorAndIcon(value, isSelected, labelWhenChildExecution);

						component = componentWhenChildExecution;
					} else {
						for (int i = 0; i < structuredCaptionValues.size(); i++) {
							JLabel label = labelsWhenChildExecutionHavingStructuredCaptions.get(i);
							String text;
							if (i == INDEX_OF_LABEL_WITH_TREE_LIKE_LABEL) {
								text = TreeLikeLabels.formatNodeCaption(
										structuredCaptionValues.get(i), value.getDepth());
							} else {
								text = structuredCaptionValues.get(i);
							}
							label.setText(text);

							setForegroundColor(value, isSelected, label);
							if (INDEX_OF_LABEL_WITH_ICON == i) {
								setIcon(value, label);
							}
						}

						component = componentWhenChildExecutionHavingStructuredCaptions;
					}
				} else {
					setTextAndForegroundColorAndIcon(value, isSelected, labelWhenNotChildExecution);

					component = componentWhenNotChildExecution;
				}

				setBackgroundColorAndBorder(value, isSelected, cellHasFocus, component);

				return component;
			}

			private void setTextAndForegroundColorAndIcon(
					ExpandableListWidget.ExpandableListNode node, boolean selected,
					JLabel target) {
				setTextAndForegroundColor(node, selected, target);
				setIcon(node, target);
			}

			/**
			 * The info icon appears only when this item has messages of its own; a parent whose
			 * children have messages shows none itself.
			 */
			private void setIcon(ExpandableListWidget.ExpandableListNode node, JLabel target) {
				ExpandableListItem expandableItem = node.getItem();
				WorkflowGuideItem item = ((WorkflowGuideItemAsExpandableListItem) expandableItem)
						.getItem();
				List<? extends WorkflowGuideItemInfoMessage> infoMessages = item.getInfoMessages();
				if (infoMessages.size() > 0) {
					target.setIcon(INFO_ICON);
				} else {
					target.setIcon(null);
				}
			}

			/**
			 * Three grid rows: padding spanning all six columns, then margin, text label, glue
			 * that takes the extra width, and the link label, then padding again.
			 */
			private JPanel createComponentWhenLink() {
				JPanel result = new JPanel(new GridBagLayout());
				GridBagConstraints constraints = newConstraints();
				int componentCount = 6;
				constraints.gridwidth = componentCount;
				result.add(Box.createVerticalStrut(PADDING), constraints);
				constraints.gridy++;

				constraints.gridwidth = 1;
				result.add(Box.createHorizontalStrut(MARGIN), constraints);
				constraints.gridx++;

				result.add(labelWhenLink, constraints);
				constraints.gridx++;

				constraints.weightx = 1;
				result.add(Box.createHorizontalGlue(), constraints);
				constraints.weightx = 0;
				constraints.gridx++;

				result.add(linkLabel, constraints);
				constraints.gridx++;

				result.add(Box.createHorizontalStrut(MARGIN));
				constraints.gridx++;

				constraints.gridy++;
				constraints.gridx = 0;

				constraints.gridwidth = componentCount;
				result.add(Box.createVerticalStrut(PADDING), constraints);
				constraints.gridwidth = 1;
				constraints.gridy++;

				return result;
			}

			/**
			 * A single grid row without vertical padding, so child rows are more compact than
			 * top-level ones; the label is centred in its cell.
			 */
			private JPanel createComponentWhenChildExecution() {
				JPanel result = new JPanel(new GridBagLayout());
				GridBagConstraints constraints = newConstraints();
				result.add(Box.createHorizontalStrut(MARGIN), constraints);
				constraints.gridx++;

				int oldAnchor = constraints.anchor;
				constraints.anchor = GridBagConstraints.CENTER;
				result.add(labelWhenChildExecution, constraints);
				constraints.anchor = oldAnchor;
				constraints.gridx++;

				constraints.weightx = 1;
				result.add(Box.createHorizontalGlue(), constraints);
				constraints.weightx = 0;
				constraints.gridx++;

				constraints.gridy++;
				constraints.gridx = 0;
				return result;
			}

			/**
			 * Same shape as the link row without the link: padding spanning three columns, margin,
			 * label and glue, then padding.
			 */
			private JPanel createComponentWhenNotChildExecution() {
				JPanel result = new JPanel(new GridBagLayout());
				GridBagConstraints constraints = newConstraints();
				int componentCount = 3;
				constraints.gridwidth = componentCount;
				result.add(Box.createVerticalStrut(PADDING), constraints);
				constraints.gridy++;

				constraints.gridwidth = 1;
				result.add(Box.createHorizontalStrut(MARGIN), constraints);
				constraints.gridx++;

				result.add(labelWhenNotChildExecution, constraints);
				constraints.gridx++;

				constraints.weightx = 1;
				result.add(Box.createHorizontalGlue(), constraints);
				constraints.weightx = 0;
				constraints.gridx++;

				constraints.gridy++;
				constraints.gridx = 0;

				constraints.gridwidth = componentCount;
				result.add(Box.createVerticalStrut(PADDING), constraints);
				constraints.gridy++;

				constraints.gridwidth = 1;
				return result;
			}

			/**
			 * The link area is the band ending MARGIN pixels from the list's right edge and as
			 * wide as the widest link label; for a 600 pixel wide list and a widest label of 80, x
			 * from 504 to 584 inclusive is on the link.
			 */
			public boolean isXPositionOnLink(int x) {
				int endOfLink = guideList.getSize().width - MARGIN;
				int startOfLink = endOfLink - linkLabelMaxWidth;
				return (startOfLink <= x && x <= endOfLink);
			}

			/**
			 * Measures the row's first text as if it had no icon. The icon is placed to the right
			 * of the text, so it starts after the margin, the text width and the icon gap; with a
			 * text width of 120, a gap of 4 and an icon 16 wide, x from 141 to 156 is on the icon.
			 */
			public boolean isXPositionOnInfoIcon(ExpandableListWidget.ExpandableListNode listNode, int x) {
				String text = getTextForLabelWithIcon(listNode);
				labelToCheckHover.setText(text);

				int widthWithoutIcon = MARGIN + labelToCheckHover.getPreferredSize().width
						+ labelToCheckHover.getIconTextGap();
				int widthWithIcon = widthWithoutIcon + INFO_ICON.getIconWidth();
				return (widthWithoutIcon < x && x <= widthWithIcon);
			}

			private boolean getOrPrepareHasStructuredCaptions() {
				if (hasStructuredCaptions == null) {
					hasStructuredCaptions = prepareHasStructuredCaptions();
				}
				return hasStructuredCaptions;
			}

			/**
			 * Finds the widest value per column across all child executables of parent items in
			 * the current group, and builds one fixed-width label per column at that width plus 30
			 * pixels of spacing. For example, values ["A", "Long B"] and ["Longer A", "C"] give
			 * column widths of "Longer A" and "Long B". Returns false when no child has any
			 * values, in which case child rows use the plain label.
			 */
			private boolean prepareHasStructuredCaptions() {
				labelsWhenChildExecutionHavingStructuredCaptions.clear();
				componentWhenChildExecutionHavingStructuredCaptions.removeAll();

				List<Integer> maxWidths = new ArrayList<>();
				final JLabel dummyLabel = new JLabel();
				List<? extends WorkflowGuideItem> items = currentGroup.getItems();
				for (WorkflowGuideItem item : items) {
					if (item instanceof WorkflowGuideItem.WorkflowParentGuideItem) {
						WorkflowGuideItem.WorkflowParentGuideItem parentItem = (WorkflowGuideItem.WorkflowParentGuideItem) item;
						List<? extends WorkflowGuideItem.ExecutableWorkflowChildGuideItem> executableItems = parentItem
								.getExecutableItems();
						for (WorkflowGuideItem.ExecutableWorkflowChildGuideItem executableItem : executableItems) {
							WorkflowGuideStructuredCaption structuredCaption = executableItem
									.getExecutable().getStructuredCaption();
							List<? extends String> values = structuredCaption.getValues();
							if (!values.isEmpty()) {
								for (int i = 0; i < values.size(); i++) {
									String value = values.get(i);
									dummyLabel.setText(value);
									Dimension preferredSize = dummyLabel.getPreferredSize();
									int width = preferredSize.width;

									// Columns are visited in order from 0, so the list is at most
									// one short of the index and a new column is appended, never
									// skipped.
									if (maxWidths.size() == i) {
										maxWidths.add(width);
									} else {
										if (maxWidths.get(i) < width) {
											maxWidths.set(i, width);
										}
									}
								}
							}
						}
					}
				}

				if (maxWidths.isEmpty()) {
					return false;
				}

				GridBagConstraints constraints = newConstraints();
				componentWhenChildExecutionHavingStructuredCaptions.add(Box.createHorizontalStrut(
						MARGIN), constraints);
				constraints.gridx++;
				for (int i = 0; i < maxWidths.size(); i++) {
					int maxWidth = maxWidths.get(i);
					int desiredWidth = maxWidth + 30;
					JLabel label;
					if (INDEX_OF_LABEL_WITH_ICON == i) {
						label = createLabelWithIconToRight();
					} else {
						label = new JLabel();
					}
					// placeholder text; only the preferred height is used
					label.setText("TBD");
					// Only the height of this preferred size is used; the width is replaced by the
					// column width, and setting minimum and maximum as well keeps the column from
					// shrinking or growing in the grid.
					Dimension preferredSize = label.getPreferredSize();
					Dimension newPreferredSize = new Dimension(desiredWidth,
							preferredSize.height);
					label.setPreferredSize(newPreferredSize);
					label.setMinimumSize(newPreferredSize);
					label.setMaximumSize(newPreferredSize);
					labelsWhenChildExecutionHavingStructuredCaptions.add(label);
					componentWhenChildExecutionHavingStructuredCaptions.add(
							label, constraints);
					constraints.gridx++;
				}

				constraints.weightx = 1;
				componentWhenChildExecutionHavingStructuredCaptions.add(
						Box.createHorizontalGlue(), constraints);
				constraints.weightx = 0;
				constraints.gridx++;

				return true;
			}

			/**
			 * Called by setGroup so that the column layout and the link width are measured again
			 * for the new group.
			 */
			public void invalidate() {
				hasStructuredCaptions = null;
				linkLabelMaxWidth = 0;
			}

			/**
			 * Returns the text of the label that carries the icon, formatted the way the renderer
			 * formats it, so the hit test measures the same text that is drawn; items that are not
			 * child executables, or have no values, fall back to their caption.
			 */
			private String getTextForLabelWithIcon(ExpandableListWidget.ExpandableListNode listNode) {
				ExpandableListItem listItem = listNode.getItem();
				WorkflowGuideItem guideItem = WorkflowItemsWidget.getGuideItem(listItem);
				if (guideItem instanceof WorkflowGuideItem.ExecutableWorkflowChildGuideItem) {
					WorkflowGuideItem.ExecutableWorkflowChildGuideItem executableItem =
							(WorkflowGuideItem.ExecutableWorkflowChildGuideItem) guideItem;
					WorkflowGuideExecutable executable = executableItem.getExecutable();
					WorkflowGuideStructuredCaption structuredCaption =
							executable.getStructuredCaption();
					List<? extends String> structuredCaptionValues = structuredCaption.getValues();
					if (structuredCaptionValues.size() > 0) {
						String text = structuredCaptionValues.get(INDEX_OF_LABEL_WITH_ICON);
						// Both constants are 0, so this comparison is true and the tree-like
						// formatting is applied, as it is for column 0 in the renderer.
						if (INDEX_OF_LABEL_WITH_ICON == shutUpCleverEclipseWarning(
								INDEX_OF_LABEL_WITH_TREE_LIKE_LABEL)) {
							return TreeLikeLabels
									.formatNodeCaption(text, listNode.getDepth());
						} else {
							return text;
						}
					}
				}
				return listItem.getCaption();
			}

			/**
			 * Returns its argument unchanged.
			 */
			private static int shutUpCleverEclipseWarning(int i) {
				return i;
			}

		}

	}

	/**
	 * "Find in Toolbox" entry with order 30; it shows the selected analysis's tool or template
	 * workflow in the toolbox.
	 */
	private class NavigateToExecutableAction extends AbstractWorkflowGuideDialogAction {

		private static final long serialVersionUID = 1L;

		public NavigateToExecutableAction(WorkflowGuideDialogActionInput input) {
			super(input);
		}

		@Override
		public String getName() {
			return "Find in Toolbox";
		}

		@Override
		protected void execute(ActionEvent e) {
			navigateToSelectedExecutable();
		}

		@Override
		public int getOrder() {
			return 30;
		}

		@Override
		protected String getExplanationIfDisabled() {
			if (isExecutableGuideSelectedCanNavigateTo()) {
				return null;
			} else if (isExecutableGuideSelected()) {
				return "The selected analysis does not correspond to a workflow/tool used in the toolbox";
			} else {
				return "An analysis must be selected";
			}
		}

		@Override
		protected String getTooltipIfEnabled() {
			if (this.isExecutableAlgo()) {
				return "Navigate in the toolbox to the tool used for the selected analysis";
			} else if (this.isExecutableWorkflow()) {
				return "Navigate in the toolbox to the template workflow used for the selected analysis";
			} else {
				return "Did not expect to be enabled";
			}
		}

	}

	/**
	 * "Open Copy of Workflow" entry with order 20, the lowest of the built-ins, so it sorts first
	 * among them.
	 */
	private class OpenWorkflowAction extends AbstractWorkflowGuideDialogAction {

		private static final long serialVersionUID = 1L;

		public OpenWorkflowAction(WorkflowGuideDialogActionInput input) {
			super(input);
		}

		@Override
		public String getName() {
			return "Open Copy of Workflow";
		}

		@Override
		protected void execute(ActionEvent e) {
			openSelectedExecutable();
		}

		@Override
		public int getOrder() {
			return 20;
		}

		@Override
		protected String getExplanationIfDisabled() {
			if (isExecutableGuideSelectedCanOpen()) {
				return null;
			} else if (isExecutableGuideSelected()) {
				return "The selected analysis does not correspond to a workflow";
			} else {
				return "An analysis must be selected";
			}
		}

		@Override
		protected String getTooltipIfEnabled() {
			return "Open a copy of the workflow for the selected analysis";
		}

	}

	/**
	 * "Analysis Help..." entry with order 40; it is available exactly when navigation is.
	 */
	private class HelpForExecutableAction extends AbstractWorkflowGuideDialogAction {

		private static final long serialVersionUID = 1L;

		public HelpForExecutableAction(WorkflowGuideDialogActionInput input) {
			super(input);
		}

		@Override
		public String getName() {
			return "Analysis Help...";
		}

		@Override
		protected void execute(ActionEvent e) {
			showHelpForSelectedExecutable();
		}

		@Override
		public int getOrder() {
			return 40;
		}

		@Override
		protected String getExplanationIfDisabled() {
			if (isExecutableGuideSelectedHasHelp()) {
				return null;
			} else if (isExecutableGuideSelected()) {
				return "There is no help for the selected analysis";
			} else {
				return "An analysis must be selected";
			}
		}

		@Override
		protected String getTooltipIfEnabled() {
			if (this.isExecutableAlgo()) {
				return "Show the tool help for the selected analysis";
			} else if (this.isExecutableWorkflow()) {
				return "Show the template workflow help for the selected analysis";
			} else {
				return "Did not expect to be enabled";
			}
		}

	}

	/**
	 * Shared by the Run button, the right-click menu, double clicks and Enter;
	 * onGuideItemSelectionChanged enables it only for executable items.
	 */
	private class RunWorkflowAction extends DefaultClcAction {

		private static final long serialVersionUID = 1L;

		@Override
		public String getName() {
			return "Run...";
		}

		@Override
		protected void execute(ActionEvent e) {
			runSelectedExecutable();
		}

	}

	/**
	 * Opens the plugin manager with the given plugin selected; the plugin list disables it for
	 * plugins that are already installed.
	 */
	private static class GoToPluginAction extends DefaultClcAction {

		private static final long serialVersionUID = 1L;
		private final String pluginId;

		public GoToPluginAction(String pluginId) {
			this.pluginId = pluginId;
		}

		@Override
		public String getName() {
			return "Go to Plugins...";
		}

		@Override
		protected void execute(ActionEvent e) {
			WorkbenchManagerDialog dialog = new WorkbenchManagerDialog(
					manager.getCurrentMainFrame(), manager);
			dialog.selectDownloadablePluginWhenVisible(pluginId);
			dialog.setVisible(true);
		}

		@Override
		public ClcIcon createIcon() {
			return null;
		}

	}

	/**
	 * Gives popup actions read access to the dialog's selection, owner window and manager.
	 */
	private class WorkflowGuideDialogActionInputImpl implements WorkflowGuideDialogActionInput {

		@Override
		public WorkflowGuideExecutable getSelectedExecutable() {
			if (WorkflowGuideDialog.this.isExecutableGuideSelected()) {
				return getSelectedGuideExecutable();
			} else {
				return null;
			}
		}

		@Override
		public Workflow getSelectedWorkflow() throws IllegalStateException {
			WorkflowGuideExecutable executable = WorkflowGuideDialog.this
					.getSelectedGuideExecutable();
			if (executable instanceof WorkflowGuideWorkflow) {
				WorkflowGuideWorkflow guideWorkflow = (WorkflowGuideWorkflow) executable;
				Workflow workflow = WorkflowGuideDialog.this
						.getWorkflowOrShowError(guideWorkflow);
				return workflow;
			} else {
				throw new IllegalStateException("Current selection is not a workflow");
			}
		}

		@Override
		public Window getOwner() {
			return WorkflowGuideDialog.this;
		}

		@Override
		public WorkbenchManager getManager() {
			return manager;
		}

		@Override
		public String getSelectedExecutableTitle() throws IllegalStateException {
			return WorkflowGuideDialog.this.getExecutableTitle();
		}

	}

	/**
	 * Gives left-side add-ons the manager and a State of their own inside the dialog's user state
	 * holder.
	 */
	private class WorkflowGuideDialogLeftSideAddOnInputImpl implements
			WorkflowGuideDialogLeftSideAddOnInput {

		private static final String LEFT_SIDE_ADD_ON_UKEY = "leftSideAddOn";

		@Override
		public State getState() {
			State state = WorkflowGuideDialog.this.userStateHolder.getState();
			if (!state.containsKey(LEFT_SIDE_ADD_ON_UKEY)) {
				State newState = new State();
				state.putChild(LEFT_SIDE_ADD_ON_UKEY, newState);
			}
			return state.getChild(LEFT_SIDE_ADD_ON_UKEY);
		}

		@Override
		public WorkbenchManager getManager() {
			return WorkflowGuideDialog.this.manager;
		}

	}

	/**
	 * Tooltip over the item list's info icons, showing a fixed message that invites the user to
	 * click for details.
	 */
	private class WorkflowGuideItemTooltipHandler extends TooltipHandler {

		@Override
		protected JComponent getOwnerComponent() {
			return WorkflowGuideDialog.this.guideList;
		}

		public void setHasMessages(MouseEvent e) {
			String text = "The analysis uses different parameters than the template workflow. Click for details.";
			showTooltip(text, e);
		}

	}

}
