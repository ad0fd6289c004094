/*
 * Builds the right-click menu for a workflow element. The constructor stores the element and then
 * calls createPopup, which adds items in a fixed order: copy, rename, remove, configure, help,
 * snippet and path handling. One ExplainedBoolean, computed from the selection, tells whether
 * exactly one element is selected. The items meant for a single element use it both to enable
 * themselves and as the text of their disabled tooltip. Most listeners read the selection again
 * when clicked, but the remove listener keeps the collection captured at build time.
 */
package com.zalvevio.progene.workflow.editor.menu;

import com.zalvevio.api.base.misc.ExplainedBoolean;
import com.zalvevio.api.base.util.StringTools;
import com.zalvevio.api.free.framework.help.HelpFetcher;
import com.zalvevio.api.free.help.HelpUser;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.progene.base.workflow.editor.EditableWorkflow;
import com.zalvevio.progene.base.workflow.editor.EditableWorkflowElement;
import com.zalvevio.progene.workflow.editor.EditableWorkflowManager;
import com.zalvevio.progene.workflow.editor.graph.WorkflowGraph;
import com.zalvevio.progene.workflow.editor.graph.WorkflowGraphEditor;
import com.zalvevio.progene.workflow.editor.util.WorkflowGraphTool;
import com.zalvevio.progene.workflow.editor.util.WorkflowMenuItemBuilder;
import com.zalvevio.progene.workflow.util.WorkflowWorkbenchTool;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.List;

import javax.help.HelpBroker;

/**
 * The popup used when right-clicking an element of an editable workflow
 * 
 */
class WorkflowElementPopup extends WorkflowGraphPopup {
  private static final long serialVersionUID = 1L;
  private static final String MORE_THAN_ONE = "More than one element selected";
  private static final String NO_SELECTION = "No element(s) selected";
  private static final String DELETE_PATH = "Delete With Subsequent Path";
  private static final String HIGHLIGHT_SUBSEQUENT_PATH = "Highlight Subsequent Path";

  /**
   * The right-clicked element. Help, configure and rename act on it rather than on the selection.
   */
  protected final EditableWorkflowElement workflowElement;

  WorkflowElementPopup(EditableWorkflowElement workflowElement, EditableWorkflowManager workflowManager, EditableWorkflow workflow, WorkflowGraphEditor graphEditor,
      WorkflowGraph workflowGraph) {
    super(workflowManager, workflow, workflowGraph, graphEditor);
    this.workflowElement = workflowElement;
    // workflowElement must be assigned before this call, because help, configure and rename read
    // it; the listener fields are already set, since field initializers run right after super.
    createPopup();
  }

  private void createPopup() {
    // Read once, so every item reflects the selection at the moment the menu opens.
    Collection<Object> selectedElements = workflowGraph.getSelectedElements();
    addCopyMenuItem(true);
    ExplainedBoolean b = getPossibleDisabledReason(selectedElements);
    rename(b);
    removeElements(selectedElements);
    configure(b);
    help(b);
    snippets();
    pathHandling(b);
  }

  /**
   * For example, 0 selected gives NO_SELECTION, 3 selected gives MORE_THAN_ONE, and exactly 1
   * gives ExplainedBoolean.TRUE.
   */
  private ExplainedBoolean getPossibleDisabledReason(Collection<Object> selectedElements) {
    if (selectedElements.size() == 0) {
      return new ExplainedBoolean(false, NO_SELECTION);
    } else if (selectedElements.size() > 1) {
      return new ExplainedBoolean(false, MORE_THAN_ONE);
    } else {
      return ExplainedBoolean.TRUE;
    }
  }

  /**
   * There are three outcomes. If the selection is not a single element, the item is disabled with
   * b's reason. If help information, its ID or its help set name is missing, the item is disabled
   * with "No help available". Otherwise it shows help on click.
   */
  protected void help(ExplainedBoolean b) {
    WorkflowMenuItemBuilder builder = WorkflowMenuItemBuilder.newMenuItem().named("Help").image("actions/help_blue")
        .toolTip("Shows help information for " + workflowElement.getName());
    if (!b.getValue()) {
      builder.enabledWhen(false).toolTipIfDisabled(b.getReason()).addWithSeparatorTo(this);
    } else {
      HelpUser retrieveHelp = WorkflowWorkbenchTool.retrieveHelp(workflowElement, WorkbenchManager.getSharedInstance());
      if (retrieveHelp == null || retrieveHelp.getHelpID() == null || retrieveHelp.getHelpSetName() == null) {
        builder.enabledWhen(false).toolTipIfDisabled("No help available").addWithSeparatorTo(this);
      } else {
        // The key translation and the broker lookup happen while the menu is built, not on click;
        // the final locals are captured by the listener.
        final String helpIdToShow = HelpFetcher.tryTranslateHelpKey(retrieveHelp.getHelpID());
        final HelpBroker helpBroker = HelpFetcher.fetchHelpBrooker(retrieveHelp.getHelpSetName());
        builder.perform(new ActionListener(){
          @Override
          public void actionPerformed(ActionEvent e) {
            HelpFetcher.displayHelp(helpBroker, helpIdToShow);
          }}
        ).addWithSeparatorTo(this);
      }
    }
  }

  private void snippets() {
    WorkflowMenuItemBuilder.newMenuItem().named("Install as snippet...").perform(snippetAction).addWithSeparatorTo(this);
  }

  /**
   * Builds mutually exclusive Group and Ungroup items: exactly one is enabled, depending on
   * whether none of the chosen elements is already grouped. The labels change with the count: 2
   * selected gives "Group elements" and the tooltip "Elements are in no group", while 1 selected
   * gives "Group element" and "Element is in no group".
   */
  private void grouping(Collection<Object> selectedElements) {
    List<EditableWorkflowElement> list = WorkflowGraphTool.getElements(workflow, selectedElements);
    boolean inNoGroup = WorkflowGraphTool.inNoGroup(list);
    String element = "element" + (selectedElements.size() > 1 ? "s" : "");
    String verb = selectedElements.size() > 1 ? " are" : " is";
    WorkflowMenuItemBuilder.newMenuItem().named("Group " + element).perform(groupAction(list)).image("workflow/group.gif").enabledWhen(inNoGroup)
        .toolTipIfDisabled("At least one element is already in one group").addTo(this);
    WorkflowMenuItemBuilder.newMenuItem().named("Ungroup " + element).perform(ungroupAction(list)).enabledWhen(!inNoGroup).image("workflow/ungroup.gif")
        .toolTipIfDisabled(StringTools.capitalizeFirstLetter(element) + verb + " in no group").addWithSeparatorTo(this);
    
  }

  /**
   * Highlighting and deleting the subsequent path follow b. Removing the highlight depends only on
   * whether the editor currently has a highlight.
   */
  protected void pathHandling(ExplainedBoolean b) {
    WorkflowMenuItemBuilder.newMenuItem().named(HIGHLIGHT_SUBSEQUENT_PATH).perform(highlightPathAction).enabledWhen(b.getValue()).toolTipIfDisabled(b.getReason()).addTo(this);
    WorkflowMenuItemBuilder.newMenuItem().named("Remove Highlighting Subsequent Path").perform(removeHighlightPathAction).enabledWhen(graphEditor.isHighlighted()).toolTipIfDisabled("No path highlighting active").addWithSeparatorTo(this);
    WorkflowMenuItemBuilder.newMenuItem().named(DELETE_PATH).perform(removePath).enabledWhen(b.getValue()).toolTip("Deletes the element and all its subsequent elements").toolTipIfDisabled(b.getReason()).addTo(this);
  }

  /**
   * The checks run in priority order and the first that fails supplies the tooltip: the selection,
   * then whether the element can be configured, then its validity, shown through its valid-state
   * text. When all pass, no enabled state is set here.
   */
  protected void configure(ExplainedBoolean b) {
    WorkflowMenuItemBuilder menu = WorkflowMenuItemBuilder.newMenuItem().named("Configure...").image("actions/wizard")
        .perform(configurationAction);
    if (!b.getValue()) {
      menu.enabledWhen(false).toolTipIfDisabled(b.getReason());
    } else if (!workflowElement.canBeConfigured()) {
      menu.enabledWhen(false).toolTipIfDisabled("This element does not require configuration");
    } else if (!workflowElement.isValid()) {
      menu.enabledWhen(false).toolTipIfDisabled(workflowElement.getValidState().toString());
    }
    menu.addTo(this);
  }

  /**
   * Performs the copy action taken from the shared WorkbenchManager's action manager instead of a
   * local listener.
   */
  protected void addCopyMenuItem(boolean enabled) {
    WorkflowMenuItemBuilder.newMenuItem().named("Copy").image("actions/copy").perform(WorkbenchManager.getSharedInstance().getActionManager().getCopyAction())
        .toolTipIfDisabled(NO_SELECTION).addWithSeparatorTo(this);
  }

  /**
   * Enabled for any non-empty selection, unlike the single-element items; the listener keeps this
   * collection from build time.
   */
  protected void removeElements(Collection<Object> selectedElements) {
    WorkflowMenuItemBuilder.newMenuItem().named("Remove").image("actions/blue_delete").perform(removeAction(selectedElements))
        .enabledWhen(selectedElements.size() > 0).toolTipIfDisabled(NO_SELECTION).addTo(this);
  }

  /**
   * Both conditions are needed: a single selection and WorkflowGraphTool.canBeRenamed on the
   * right-clicked element.
   */
  protected void rename(ExplainedBoolean b) {
    WorkflowMenuItemBuilder.newMenuItem().named("Rename...").image("actions/edit").perform(renameAction)
        .enabledWhen(b.getValue() && WorkflowGraphTool.canBeRenamed(workflowElement)).toolTipIfDisabled(b.getReason()).addTo(this);
  }

  private final transient ActionListener removeHighlightPathAction = new ActionListener() {
    public void actionPerformed(ActionEvent e) {
      // Passes null to highlightPath, where highlightPathAction passes the current selection.
      graphEditor.highlightPath(null);
    }
  };

  private final transient ActionListener snippetAction = new ActionListener() {
    public void actionPerformed(ActionEvent e) {
      workflowManager.createSnippet(workflowGraph.getElementsStructured(workflowGraph.getSelectedElements(), false));
    }
  };

  private final transient ActionListener highlightPathAction = new ActionListener() {
    public void actionPerformed(ActionEvent e) {
      graphEditor.highlightPath(workflowGraph.getSelectedElements());
    }
  };

  private final transient ActionListener removePath = new ActionListener() {
    public void actionPerformed(ActionEvent e) {
      // Deletes what getPath returns for the current selection, which the item's tooltip describes
      // as the element plus all its subsequent elements.
      graphEditor.deleteSelection(workflowGraph.getPath(workflowGraph.getSelectedElements()));
    }
  };

  /**
   * Captures the list resolved when the menu was built instead of reading the selection on click.
   */
  private ActionListener groupAction(final List<EditableWorkflowElement> selectedElements) {
    return new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        WorkflowGraphTool.group(workflowManager, workflow, selectedElements, graphEditor.getComponent());
      }
    };
  }

  private ActionListener ungroupAction(final Collection<EditableWorkflowElement> elements) {
    return new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        // Wraps the ungroup call between start and end of an undo block, so it is recorded as the
        // single step "Ungroup elements".
        workflow.startUndoBlock("Ungroup elements");
        workflowManager.ungroup(elements);
        workflow.endUndoBlock();
      }
    };
  }

  private final transient ActionListener renameAction = new ActionListener() {
    public void actionPerformed(ActionEvent e) {
      // Renames the right-clicked element, not whatever happens to be selected.
      WorkflowGraphTool.renameElement(workflow, graphEditor.getComponent(), workflowElement, workflowManager);
    }
  };

  private ActionListener removeAction(final Collection<Object> selectedElements) {
    return new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        graphEditor.deleteSelection(selectedElements);
      }
    };
  }

  private final transient ActionListener configurationAction = new ActionListener() {
    public void actionPerformed(ActionEvent e) {
      workflowManager.configure(workflowElement);
    }
  };
}
