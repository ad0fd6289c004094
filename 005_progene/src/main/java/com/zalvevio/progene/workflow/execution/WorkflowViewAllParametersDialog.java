/*
 * Builds and shows a modal dialog that lays out the parameters set on a parameterised workflow,
 * grouped by the workflow element they belong to. build() fills elements2Keys with each element
 * whose filtered keys include set parameters. It runs in the constructor, so hasParametersToShow()
 * can be asked before create(), and again in create(), so the dialog reflects the current
 * parameters. create() may add a group for a single workflow input, then adds one configuration
 * step view per mapped element, stacked in a scrolling layout above an export panel. Dynamic token
 * keys get widgets whose input strategy reports every input as unknown.
 */
package com.zalvevio.progene.workflow.execution;

import com.zalvevio.api.base.algorithm.parameter.AlgoInputSelection;
import com.zalvevio.api.base.algorithm.parameter.AlgoParameters;
import com.zalvevio.api.base.algorithm.parameter.ClcUrlBean;
import com.zalvevio.api.base.algorithm.parameter.keys.ClcObjectKey;
import com.zalvevio.api.base.algorithm.parameter.keys.Key;
import com.zalvevio.api.base.tools.Platform;
import com.zalvevio.api.base.util.CreateList;
import com.zalvevio.api.base.util.CreateMap;
import com.zalvevio.api.base.util.MapOfLists;
import com.zalvevio.api.base.workflow.ParameterisedWorkflow;
import com.zalvevio.api.base.workflow.Workflow;
import com.zalvevio.api.base.workflow.WorkflowConnection;
import com.zalvevio.api.base.workflow.WorkflowElement;
import com.zalvevio.api.clc.algorithm.parameter.keys.dynamic.DynamicTokenKey;
import com.zalvevio.api.clc.algorithm.parameter.keys.dynamic.DynamicTokenKeyInput;
import com.zalvevio.api.clc.gui.wizard.DelegatingWizardContentsFactory;
import com.zalvevio.api.clc.gui.wizard.WizardContentsFactory;
import com.zalvevio.api.clc.gui.wizard.WizardFacade;
import com.zalvevio.api.clc.gui.wizard.WizardState;
import com.zalvevio.api.clc.gui.wizard.WizardWidget;
import com.zalvevio.api.clc.workflow.util.WorkflowBaseTool;
import com.zalvevio.api.clc.workflows.WorkflowElementBeanParameterInternal;
import com.zalvevio.api.clc.workflows.bean.WorkflowRole;
import com.zalvevio.api.free.algorithm.wizard.AlgoWizardStepModel;
import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.gui.dialog.ClcDialog;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepLayout;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.api.progene.workflow.WorkflowConfigurationMemorizer;
import com.zalvevio.api.progene.workflow.WorkflowParameterDialog;
import com.zalvevio.api.progene.workflow.WorkflowParameterExportFacade;
import com.zalvevio.api.progene.workflow.WorkflowWizardState;
import com.zalvevio.framework.components.wizard.DynamicTokenKeyWizardWidget;
import com.zalvevio.framework.components.wizard.WorkbenchDynamicTokenKeyInput;
import com.zalvevio.progene.workflow.editor.WorkflowParameterExportComponent;
import com.zalvevio.progene.workflow.manager.configure.WorkflowConfigurationWizardState;
import com.zalvevio.progene.workflow.manager.configure.WorkflowSingleConfigurationStepView;
import com.zalvevio.progene.workflow.manager.configure.validation.WorkflowConfigurationValidator;
import com.zalvevio.progene.workflow.util.WorkflowWorkbenchTool;

import java.awt.BorderLayout;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

class WorkflowViewAllParametersDialog implements WorkflowParameterDialog {

	private final AlgoWizardStepModel model;
	private final WorkbenchManager manager;
	/**
	 * Element to its filtered keys; only elements whose keys include set parameters are put here,
	 * and build() clears and refills it.
	 */
	private final Map<WorkflowElement, Collection<Key<?>>> elements2Keys=CreateMap.of();
	private final ParameterisedWorkflow pmWorkflow;
	
	WorkflowViewAllParametersDialog(WorkbenchManager manager, AlgoWizardStepModel model, ParameterisedWorkflow pmWorkflow){
		this.manager=manager;
		this.model=model;
		this.pmWorkflow=pmWorkflow;
		// Filling the map here lets hasParametersToShow() give a real answer before create() is
		// ever called.
		build();
	}
	
	public final void create(final String title, final AlgoInputSelection inputSelection) {
		
		// Rebuilt so that parameter changes made since construction are reflected in the dialog.
		build();
		
		ClcDialog dialog = new ClcDialog(manager.getCurrentMainFrame(), "OK", null, null);
		dialog.setTitle(title);	
		ClcWizardStepLayout layout=new ClcWizardStepLayout();
				
		Workflow workflow=pmWorkflow.getWorkflow();
		final Collection<? extends WorkflowElement> workflowInputs = workflow.getWorkflowInputs();
		// The input group appears only for a non-null selection and exactly one workflow input;
		// with two or more inputs, build() has already added each input to elements2Keys as an
		// ordinary element.
		if(inputSelection!=null && workflowInputs.size()==1){

			ClcObjectKey inputObjectKey = WorkflowParameterExportFacade.getInstance().createInputObjectKey(inputSelection);			
			// The selection key is given the UBER role and the display name "Input", with an empty
			// connection map.
			Map<String, WorkflowRole> parametersByRole=CreateMap.of(inputObjectKey.getUniqueKey(), WorkflowRole.UBER);
			Map<String, String> parameterNames=CreateMap.of(inputObjectKey.getUniqueKey(), "Input");
			MapOfLists<String, WorkflowConnection> keysWithConnections=MapOfLists.createEmpty();
			WorkflowConfigurationWizardState state=state(parametersByRole, parameterNames, keysWithConnections);
			
			Collection<ClcUrlBean> selections=inputObjectKey.getAll();
			// If the key built from the selection holds any URL beans it is shown itself;
			// otherwise the single input element's own filtered keys are shown under the element's
			// name.
			if(selections.size()>0){
				creatUiForElement(layout, "Workflow input", CreateList.of(inputObjectKey), state);
			}
			else {
				WorkflowElement element=workflowInputs.iterator().next();
				WorkflowElementBeanParameterInternal parameters= (WorkflowElementBeanParameterInternal) pmWorkflow.getParameters(element);
				AlgoParameters algoParameters = WorkflowBaseTool.toAlgoParameters(parameters);
				Collection<Key<?>> keysWithInputSetByRole = WorkflowWorkbenchTool.getFilteredKeys(element, algoParameters, manager);	
				creatUiForElement(layout, element.getName(), keysWithInputSetByRole, state);
			}
		}
		
		
		for (Map.Entry<WorkflowElement, Collection<Key<?>>> entry : elements2Keys.entrySet()) {
			// Skips elements whose key collection is empty, so no empty group is added to the
			// layout.
			if(entry.getValue().size()>0){
				WorkflowElement element=entry.getKey();
				Collection<? extends WorkflowConnection> connections = workflow.getWorkflowConnections();
				// Connections are looked up per element, so the state for each group knows which
				// of its keys are set through a workflow connection.
				MapOfLists<String, WorkflowConnection> keysWithConnection=WorkflowBaseTool.getSetKeysWithConnection(connections, element);
				// The element's own roles and parameter names drive the state, unlike the input
				// group, which uses the hand-made maps above.
				WorkflowConfigurationWizardState state=state(element.getParametersByRole(), element.getParameterNames(), keysWithConnection);
				creatUiForElement(layout, element.getName(), entry.getValue(), state);
			}
		}
		
		JPanel mainPanel=new JPanel(new BorderLayout());
		JScrollPane contents=new JScrollPane(layout);
		// Scrolls 75 pixels per unit step on both scroll bars.
		contents.getVerticalScrollBar().setUnitIncrement(75);
		contents.getHorizontalScrollBar().setUnitIncrement(75);
		mainPanel.add(contents, BorderLayout.CENTER);
		// The export panel sits below the scrolling parameter groups, in the SOUTH slot of the
		// border layout.
		WorkflowParameterExportComponent component=new WorkflowParameterExportComponent(pmWorkflow, manager);
		mainPanel.add(component.createExportPanel(), BorderLayout.SOUTH);
		
		dialog.setComponent(mainPanel);
		// Wider dialog on non-Windows platforms
		if(Platform.getCurrentPlatform()!=Platform.WINDOWS)dialog.setSize(900, 580);
		else dialog.setSize(750, 580);
		dialog.setModal(true);
		dialog.setLocationRelativeTo(manager.getCurrentMainFrame());
		dialog.setVisible(true);
	}
	
	private void build() {
		elements2Keys.clear();
		Workflow theWorkflow=pmWorkflow.getWorkflow();
		Collection<WorkflowElement> elements=CreateList.of();
		// A single input is not listed here; it is covered in create() only when a selection is
		// passed in.
		if(theWorkflow.getWorkflowInputs().size()>1)elements.addAll(theWorkflow.getWorkflowInputs());
		elements.addAll(theWorkflow.getWorkflowElements());
		for (WorkflowElement we : elements) {
			WorkflowElementBeanParameterInternal parameters= (WorkflowElementBeanParameterInternal) pmWorkflow.getParameters(we);
			
			// Keys are filtered per element by the workbench tool before the set-parameter check
			// below.
			Collection<Key<?>> keys = WorkflowWorkbenchTool.getFilteredKeys(we, WorkflowBaseTool.toAlgoParameters(parameters), manager);	
			// An element whose keys carry no set parameters is left out of the map entirely.
			if(WorkflowWorkbenchTool.hasSetParameters(keys)){
				elements2Keys.put(we, keys);
			}
		}
	}

	public final boolean hasParametersToShow() {
		// True once build() has mapped at least one element.
		return elements2Keys.size()>0;
	}
	
	/**
	 * Each call adds one named group to the shared layout: the view is built, its UI placed under
	 * the given name, then refreshed.
	 */
	private void creatUiForElement(ClcWizardStepLayout jPanel, String name, Collection<? extends Key<?>> keys,WorkflowWizardState state) {
		WorkflowSingleConfigurationStepView view=view(state, keys);
		
		JComponent component = view.getUI();
		jPanel.addComponentGroup(name, component, 2);
		// The UI is refreshed after the component has been added to the layout.
		view.updateUI();
	}
	
	private WorkflowSingleConfigurationStepView view(WorkflowWizardState state, Collection<? extends Key<?>> keys){
		// No validator, no memorizer and hidden locks: the view is given nothing that checks,
		// remembers or locks values.
		WorkflowConfigurationValidator configurationValidator=null;
		WorkflowConfigurationMemorizer memorizer=WorkflowConfigurationMemorizer.NO_MEMORIZER;
		boolean showLocks=false;
		// A new factory is made per view, so each view gets its own dynamic token key handling.
		WizardContentsFactory previewWizardContentsFactory = new ViewAllParametersWizardContentsFactory();
		WorkflowSingleConfigurationStepView view=new WorkflowSingleConfigurationStepView(keys, state, configurationValidator, memorizer, showLocks, previewWizardContentsFactory);
		// With show-all off, the view is configured to show a subset of the keys rather than all
		// of them.
		view.setShowAll(false);
		return view;
	}
	
	private WorkflowConfigurationWizardState state(Map<String, WorkflowRole> locking,Map<String, String> names, MapOfLists<String, WorkflowConnection> keysWithConnection){
		// Each call builds a fresh state sharing the dialog's model and manager, with the given
		// roles, names and connections.
		return WorkflowConfigurationWizardState.WorkflowConfigurationWizardStateBuilder.newState().model(model).roles(locking).names(names).manager(manager).keyConnections(keysWithConnection).done();	
	}
	
	/**
	 * Delegates every key to the global wizard contents factory except DynamicTokenKey, which gets
	 * a widget backed by the strategy below.
	 */
	private class ViewAllParametersWizardContentsFactory extends DelegatingWizardContentsFactory {

		public ViewAllParametersWizardContentsFactory() {
			super(WizardFacade.getInstance().getWizardContentsFactory());
		}

		public WizardWidget widget(WizardState state, Key<?> key) {
			if (key instanceof DynamicTokenKey) {
				return widgetForDynamicTokenKey(state, (DynamicTokenKey) key);
			}
			return super.widget(state, key);
		}

		private WizardWidget widgetForDynamicTokenKey(WizardState state, DynamicTokenKey key) {
			DynamicTokenKeyInput dynamicTokenKeyInput = new ViewAllParametersDynamicTokenKeyStrategy();
			return new DynamicTokenKeyWizardWidget(state, key, dynamicTokenKeyInput);
		}
	}

	/**
	 * Tells dynamic token widgets that neither workflow input nor parameter input is known; the
	 * getters throw IllegalStateException, so callers must check the matching is...Known method
	 * first.
	 */
	private class ViewAllParametersDynamicTokenKeyStrategy extends WorkbenchDynamicTokenKeyInput {

		public ViewAllParametersDynamicTokenKeyStrategy() {
			super(WorkflowViewAllParametersDialog.this.manager);
		}

		public boolean isInputKnown() {
			return false;
		}

		public List<ClcObject> getInputs() throws IllegalStateException {
			throw new IllegalStateException("Input is not known");
		}

		public boolean isParameterInputKnown(ClcObjectKey dependencyKey) {
			return false;
		}

		public List<ClcObject> getParameterInputs(ClcObjectKey clcObjectKey) throws IllegalStateException {
			throw new IllegalStateException("Parameter input is not known");
		}
	}

}
