/*
 * Adapts algorithm-backed workbench actions to the workflow element interface. retrieve looks up
 * the action for an element's class key and keeps it in the algoAction field. isWorkflowEnabled,
 * getToolTip and configure read that field, so they need a successful retrieve first. configure
 * shows a wizard over the given parameters and, if the user approves, returns a snapshot of the
 * edited values. On both approve and cancel it puts the parameters back to how they were before
 * the dialog.
 */
package com.zalvevio.progene.workflow.manager.configure;

import com.zalvevio.api.base.algorithm.Algo;
import com.zalvevio.api.base.algorithm.parameter.AlgoParameters;
import com.zalvevio.api.base.algorithm.parameter.Parameter;
import com.zalvevio.api.base.session.ApplicationContext;
import com.zalvevio.api.base.util.Null;
import com.zalvevio.api.base.util.StringTools;
import com.zalvevio.api.base.workflow.WorkflowElement;
import com.zalvevio.api.clc.workflow.util.WorkflowBaseTool;
import com.zalvevio.api.clc.workflows.WorkflowElementBeanParameterInternal;
import com.zalvevio.api.free.actions.framework.ClcAction;
import com.zalvevio.api.free.algorithm.AlgoAction;
import com.zalvevio.api.free.datatypes.framework.history.ClcStack;
import com.zalvevio.api.free.framework.help.HelpFetcher;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardDialog;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardModel;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepModel;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.plugins.workflow.WorkflowElementAdapter;
import com.zalvevio.progene.workflow.util.WorkflowWorkbenchTool;

import java.util.Map;

import javax.help.HelpBroker;
import javax.swing.Icon;

public class AlgoWorkflowElementAdapter implements WorkflowElementAdapter<Algo, AlgoParameters>
{
   private final WorkbenchManager workbenchManager;
   /**
    * Set only by a retrieve that finds an AlgoAction; a failed retrieve leaves the previous value
    * in place.
    */
   private AlgoAction algoAction;


   public AlgoWorkflowElementAdapter(WorkbenchManager workbenchManager)
   {
      this.workbenchManager = workbenchManager;
   }


   public ApplicationContext getApplicationContext()
   {
      return workbenchManager;
   }


   @Override
   public boolean isWorkflowEnabled(Algo algo)
   {
      // Reads the class key of the action stored by the last successful retrieve.
      return WorkflowBaseTool.isWorkflowEnabled(algo, algoAction.getClassKey());
   }


   @Override
   public boolean canBeConfigured(WorkflowElement element, AlgoParameters algoParameters)
   {
      // Configurable only if some parameters remain after filtering
      return WorkflowWorkbenchTool.getFilteredKeys(element, algoParameters, workbenchManager).size() > 0;
   }


   @Override
   public Algo retrieve(WorkflowElement element)
   {
      ClcAction action = workbenchManager.getActionManager().getAction(element.getClassKey());
      // A missing action fails this instanceof test too, so both a missing and a non-algorithm
      // action give null without touching algoAction.
      if (!(action instanceof AlgoAction))
      {
         return null;
      }
      algoAction = (AlgoAction) action;
      return algoAction.createAlgo();
   }


   public String getToolTip()
   {
      // Falls back to the action's plain tooltip when the joined paragraphs are null or empty.
      String s = getFormattedToolTip(algoAction);
      if (StringTools.isEmptyOrNull(s))
      {
         return algoAction.getToolTip();
      }
      return s;
   }


   /**
    * Joins the tooltip HTML paragraphs with ", ", e.g. {"A","B"} gives "A, B". A null action gives
    * "Invalid element" and an action with no paragraphs gives an empty string.
    */
   public static String getFormattedToolTip(ClcAction action)
   {
      if (action == null)
         return "Invalid element";
      String[] paras = action.getToolTipHtmlParagraphs();
      if (Null.isEmpty(paras))
         return "";
      StringBuilder buf = new StringBuilder();
      for (String string : paras)
      {
         // The separator goes only between items, so there is no leading comma.
         if (buf.length() > 0)
            buf.append(", ");
         buf.append(string);
      }
      return buf.toString();
   }


   public Icon getIcon()
   {
      return algoAction != null ? algoAction.getIcon() : null;
   }


   @Override
   public WorkflowElementBeanParameterInternal configure(AlgoParameters algoParameters, String name)
   {
      final ClcWizardStepModel firstStep = algoAction.getFirstStep(algoParameters, null);
      if (firstStep == null)
         return null;
      ClcWizardModel wizardModel = configureModel(name, firstStep);
      // The snapshot is taken before the dialog because the wizard edits algoParameters in place.
      // Restoring from it afterward leaves the caller's object unchanged whatever the user
      // chooses.
      Map<String, Parameter<?>> asMap = algoParameters.asMap();
      ClcWizardDialog dialog = new ClcWizardDialog(workbenchManager.getCurrentMainFrame(), wizardModel);
      enableHelp(algoAction, dialog);
      dialog.setVisible(true);
      if (!dialog.userHasApproved())
      {
         algoParameters.restoreFromMap(asMap);
         return null;
      }
      // Built before the restore on the next line so the returned bean holds the user's edits
      // rather than the old values.
      WorkflowElementBeanParameterInternal params = WorkflowElementBeanParameterInternal.createFrom(algoParameters);
      algoParameters.restoreFromMap(asMap);
      return params;
   }


   private void enableHelp(AlgoAction algoAction, ClcWizardDialog dialog)
   {
      HelpBroker pluginHelpBroker = HelpFetcher.fetchHelpBrooker(algoAction.getHelpSetName());
      String helpId = HelpFetcher.fetchHelpReference(algoAction.getHelpID());
      // When the reference lookup yields "BadHelpId", the dialog falls back to the action's raw
      // help ID.
      if ("BadHelpId".equals(helpId))
         helpId = algoAction.getHelpID();
      dialog.enableHelp(pluginHelpBroker, helpId);
   }


   private ClcWizardModel configureModel(final String name, final ClcWizardStepModel firstStep)
   {
      return new ClcWizardModel(workbenchManager)
      {
         public boolean isFinishable(ClcStack<ClcWizardStepModel> stepHistory)
         {
            ClcWizardStepModel peek = stepHistory.peek();
            // The wizard can finish only on a step that has no next step. An empty history, where
            // peek gives null, cannot finish.
            return peek != null && peek.next() == null;
         }


         @Override
         protected ClcWizardStepModel getFirstStep()
         {
            return firstStep;
         }


         public String getDescription()
         {
            return name;
         }
      };
   }
}
