/*
 * Builds the right-click menu for one port (handler) of a workflow element in the graph editor.
 * Subclasses add their own input or output section and decide which side of a connection the
 * element sits on through getElementMenuType. Below that section come an item that adds a new
 * element wired to this port, and a "Connect <handler> to..." submenu. That submenu lists existing
 * elements, each with the handlers that pass the connector's checks and the control-flow
 * validator. buildMenu must be called after construction to fill the popup, and it returns the
 * popup itself.
 */
package com.zalvevio.progene.workflow.editor.menu;

import com.zalvevio.api.base.misc.ExplainedBoolean;
import com.zalvevio.api.base.util.CreateList;
import com.zalvevio.api.base.util.Null;
import com.zalvevio.api.base.workflow.WorkflowHandler;
import com.zalvevio.api.free.algorithm.AlgoAction;
import com.zalvevio.progene.base.workflow.editor.EditableWorkflow;
import com.zalvevio.progene.base.workflow.editor.EditableWorkflowElement;
import com.zalvevio.progene.base.workflow.editor.EditableWorkflowHandler;
import com.zalvevio.progene.base.workflow.util.WorkflowWorkbenchBaseTool;
import com.zalvevio.progene.workflow.editor.EditableWorkflowManager;
import com.zalvevio.progene.workflow.editor.graph.WorkflowGraphEditor;
import com.zalvevio.progene.workflow.editor.util.WorkflowGraphTool;
import com.zalvevio.progene.workflow.editor.util.WorkflowMenuItemBuilder;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

abstract class WorkflowPortPopup extends WorkflowGraphPopup 
{
  private static final long serialVersionUID = 1L;
  
  private static final String CONNECT_TO_ELEMENT = "Add Element to be Connected...";
  
  protected final Component owner;
  
  protected final EditableWorkflowElement workflowElement;
  
  protected final EditableWorkflowHandler handler;
  
  protected final EditableWorkflowHandler handlerForValidation;
  
  
  /**
   * The channel argument becomes the port this popup is about, and a second handler used for
   * validation is derived from it.
   */
  protected WorkflowPortPopup(final Component owner,
                             final EditableWorkflowElement workflowElement,
                             final EditableWorkflowManager workflowEditor,
                             final EditableWorkflow workflow,
                             final EditableWorkflowHandler channel,
                             final WorkflowGraphEditor graphEditor) {
    super(workflowEditor, workflow, graphEditor);
    this.owner = owner;
    this.workflowElement = workflowElement;
    this.handler = channel;
    // This abstract method runs inside the base constructor, before any subclass field
    // initialisers have run, so an implementation must not rely on its own instance fields.
    this.handlerForValidation = getHandlerForValidation(workflowElement, channel, workflow);
  }

  protected abstract EditableWorkflowHandler getHandlerForValidation(final EditableWorkflowElement workflowElement,
      final EditableWorkflowHandler handler, final EditableWorkflow workflow);
  
  
  /**
   * Order matters: the subclass section comes first, then the new-element item, then the connect
   * submenu. The item stays visible but is disabled, with the reason as tooltip, when
   * isElementConnectingPossible is false.
   */
  WorkflowPortPopup buildMenu()
  {
    addInOrOutputMenu();
    
    ExplainedBoolean elementConnectingPossible = isElementConnectingPossible();
    
    WorkflowMenuItemBuilder.newMenuItem()
      .named(CONNECT_TO_ELEMENT)
      .image("actions/search_database")
      .perform(connectAction)
      .enabledWhen(elementConnectingPossible.getValue())
      .toolTipIfDisabled(elementConnectingPossible.getReason())
      .addTo(this);
    
    ConnectWorkflowElements connectToElement = createWorkflowElementsConnector();
    addConnectionToMenu(workflow.getWorkflowElements(), connectToElement);
    return this;
  }

  
  /**
   * Runs only after shallOverrideExistingConfiguration approves for this element and port. It
   * passes handlerForValidation rather than handler to the connector.
   */
  private final ActionListener connectAction = new ActionListener()
  {
    @Override
    public void actionPerformed(ActionEvent e) 
    {
      if(WorkflowGraphTool.shallOverrideExistingConfiguration(workflowElement, handler))
      {
        ConnectNewActions connectAlgorithms = createNewActionsConnector();
        connectAlgorithms.connect(handlerForValidation);
      }
    }
  };
  
  
  /**
   * The default always allows connecting. An override returning false disables the new-element
   * item and also leaves the connect submenu empty, because addConnectionToMenu checks it again.
   */
  protected ExplainedBoolean isElementConnectingPossible()
  {
    return ExplainedBoolean.TRUE;
  }
  
  protected abstract void addInOrOutputMenu();
  
  protected abstract ConnectWorkflowElements createWorkflowElementsConnector();

  protected abstract ConnectNewActions createNewActionsConnector();
  
  
  /**
   * Sorts the per-element submenus by their title, which is the element name set in
   * buildConnectToMenu.
   */
  private static final Comparator<JMenu> BY_NAME = new Comparator<JMenu>() 
	{
    @Override
    public int compare(JMenu o1, JMenu o2) 
    {
      return Null.compare(o1.getText(), o2.getText());
    }
  };
  
  /**
   * Adds nothing at all when there is no handler. Otherwise each candidate must pass
   * isValidElement, then the control-flow validator, and then offer at least one connectable
   * handler before it gets a submenu.
   */
  private void addConnectionToMenu(final Collection<EditableWorkflowElement> workflowElements,
                                   final ConnectWorkflowElements connectMenu)
  {
    if(handler == null)
    {
      return;
    }
    String mainMenuText = "Connect " + handler.getName() + " to...";
    JMenu menu = new JMenu(mainMenuText);
    List<JMenu> menus = CreateList.of();
    if(isElementConnectingPossible().getValue())
    {
      for(EditableWorkflowElement target : workflowElements)
      {
        if(!connectMenu.isValidElement(target, workflowElement)) 
        {
          continue;
        }
        // isMenuOnSourceElement is the negation of isMenuOnTargetElement, so exactly one of these
        // picks this element and the other picks the candidate. With OUTPUT_MENU, this element is
        // the source and the candidate is the target.
        EditableWorkflowElement sourceElement = (isMenuOnSourceElement()) ? workflowElement:target;
        EditableWorkflowElement targetElement = (isMenuOnTargetElement()) ? workflowElement:target;
        WorkflowControlFlowConnectionValidator.Combination combination = 
            WorkflowControlFlowConnectionValidator.Combination.of(sourceElement.getClassKey(), 
                targetElement.getClassKey());
        // The port's class key goes upstream when this element is the source, and downstream when
        // it is the target. Since the two tests are complementary, one branch always runs.
        if(isMenuOnSourceElement())
        {
          combination.upstreamChannelClassKey(handler.getClassKey());
        }
        else if(isMenuOnTargetElement())
        {
          combination.downstreamChannelClassKey(handler.getClassKey());
        }
        ExplainedBoolean isValidConnection = WorkflowControlFlowConnectionValidator.validate(combination);
        if(!isValidConnection.getValue()) 
        {
          continue;
        }
        // A null result means the candidate has no handler that can be connected, so it is
        // skipped.
        final JMenu jMenu = buildConnectToMenu(connectMenu.counterPart(target), target, connectMenu);
        if(jMenu != null)
        {
          menus.add(jMenu);
        }
      }
    }
    Collections.sort(menus, BY_NAME);
    addSubMenu(menu, menus, 0);
    // With no candidates the submenu is still added, only disabled.
    menu.setEnabled(menus.size() > 0);
    add(menu);
  }
  
  /**
   * The most entries shown on one menu level before overflow moves into a nested "More..."
   * submenu.
   */
  private static final int MAX = 15;
  
  /**
   * Fills parent with up to MAX entries starting at index, then recurses into a new "More..." menu
   * for the rest. With 40 entries: the root gets 0–14, the first More gets 15–29, the second More
   * gets 30–39. With exactly 15 entries, goal equals size and no More menu is created; an empty
   * list adds nothing.
   */
  private void addSubMenu(JMenu parent, List<JMenu> all, final int index)
  {
    int size = all.size();
    int nextGoal = index + MAX;
    final int goal = (size > nextGoal) ? nextGoal:size;
    for(int i = index; i < goal; i++)
    {
      parent.add(all.get(i));
    }
    if(goal >= size) 
    {
      return;
    }
    JMenu m = new JMenu("More...");
    parent.add(m);
    addSubMenu(m, all, nextGoal);
    
  }
  
  /**
   * Returns null instead of an empty menu when canBeConnected rejects every handler of the
   * element.
   */
  private JMenu buildConnectToMenu(final Collection<EditableWorkflowHandler> channels,
                                   final EditableWorkflowElement element,
                                   final ConnectWorkflowElements connectMenu)
  {
    JMenu jMenu = new JMenu(element.getName());
    boolean wasAdded = false;
    for(EditableWorkflowHandler each : channels)
    {
      if(connectMenu.canBeConnected(element, each))
      {
        jMenu.add(createMenuItem(element, connectMenu, each));
        wasAdded = true;
      }
    }
    if(wasAdded)
    {
      return jMenu;
    }
    return null;
  }
  
  /**
   * The listener captures the element and handler, so choosing the item connects exactly that
   * pair.
   */
  private JMenuItem createMenuItem(final EditableWorkflowElement element,
                                  final ConnectWorkflowElements connectToElement,
                                  final EditableWorkflowHandler each)
  {
    JMenuItem item = new JMenuItem(each.getName());
    item.addActionListener(new ActionListener()
    {
      @Override
      public void actionPerformed(ActionEvent e) 
      {
        connectToElement.addToWorkflow(element, each);
      }
    });
    return item;
  }
  
  /**
   * Creates an algorithm from the menu's action just to read its output channels. It uses the
   * first one, cast to EditableWorkflowHandler, as the new source element's handler connected into
   * this port. This requires at least one output channel.
   */
  protected ActionListener createActionUpstream(final WorkflowControlElementMenu menu)
  {
    return event -> 
    {
      if(! WorkflowGraphTool.shallOverrideExistingConfiguration(workflowElement, handler))
      {
        return;
      }
      final AlgoAction action = menu.getAlgoAction();
      final List<WorkflowHandler> handlers = WorkflowWorkbenchBaseTool.channelsAsHandler(
              action.createAlgo().getOutputChannels());
      workflowManager.addNewElementAsSourceWithConnection(workflowElement, action, 
                                      (EditableWorkflowHandler) handlers.get(0), 
                                      handler, 
                                      menu.getElementName());
    };
  }

  /**
   * Mirror of createActionUpstream: the first input channel of the new algorithm receives the
   * connection, and this port is the source side.
   */
  protected ActionListener createActionDownstream(final WorkflowControlElementMenu menu)
  {
    return event -> 
    {
      if(!WorkflowGraphTool.shallOverrideExistingConfiguration(workflowElement, handler))
      {
        return;
      }
      AlgoAction action = menu.getAlgoAction();
      List<WorkflowHandler> handlers = WorkflowWorkbenchBaseTool.channelsAsHandler(
              action.createAlgo().getInputChannels());
      workflowManager.addNewElementAsTargetWithConnection(workflowElement, action, handler, 
              (EditableWorkflowHandler) handlers.get(0), 
                                          menu.getElementName());
    };
  }
  /**
   * Defines two different types of menu.
   */
  protected enum WorkflowElementMenuType
  {
    INPUT_OR_PARAMETER_MENU,
    OUTPUT_MENU;
  }
  
  /**
   * INPUT_OR_PARAMETER_MENU makes this element the connection target; OUTPUT_MENU makes it the
   * source.
   */
  public abstract WorkflowElementMenuType getElementMenuType();
  
  public boolean isMenuOnTargetElement()
  {
    return getElementMenuType().equals(WorkflowElementMenuType.INPUT_OR_PARAMETER_MENU);
  }
  
  public boolean isMenuOnSourceElement()
  {
    return !isMenuOnTargetElement();
  }
}
