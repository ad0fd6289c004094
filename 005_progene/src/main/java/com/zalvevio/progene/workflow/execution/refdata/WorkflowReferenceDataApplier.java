/*
 * Fills the reference-data parameters of a workflow's elements from a reference data set. The
 * public apply looks up the workflow's mapping, then walks the workflow elements and inputs,
 * skipping any the mapping does not cover. For each mapped parameter it finds the data-set element
 * with the same role, turns that element's items into URL beans resolved against one chosen
 * location, and writes them into the element's parameters. The callback supplies each element's
 * parameters, is told whether there were one or several options, chooses among several, and is
 * notified after each parameter is set. The nested event classes are immutable carriers handed to
 * that callback.
 */
package com.zalvevio.progene.workflow.execution.refdata;

import com.zalvevio.api.base.algorithm.parameter.AlgoParameters;
import com.zalvevio.api.base.algorithm.parameter.ClcUrlBean;
import com.zalvevio.api.base.algorithm.parameter.Parameter;
import com.zalvevio.api.base.algorithm.parameter.ParameterFactory;
import com.zalvevio.api.base.algorithm.parameter.ParameterFactoryManager;
import com.zalvevio.api.base.process.NullActivity;
import com.zalvevio.api.base.workflow.Workflow;
import com.zalvevio.api.base.workflow.WorkflowElement;
import com.zalvevio.api.clc.referencedata.ReferenceDataElement;
import com.zalvevio.api.clc.referencedata.ReferenceDataItem;
import com.zalvevio.api.clc.referencedata.ReferenceDataLocation;
import com.zalvevio.api.clc.referencedata.ReferenceDataSet;
import com.zalvevio.api.progene.workflow.refdata.MultipleOptionsEvent;
import com.zalvevio.api.progene.workflow.refdata.SelectAmongMultipleOptionsInput;
import com.zalvevio.api.progene.workflow.refdata.SetViaReferenceDataSelectionEvent;
import com.zalvevio.api.progene.workflow.refdata.SingleOptionEvent;
import com.zalvevio.api.progene.workflow.refdata.WorkflowReferenceDataApplyCallback;
import com.zalvevio.api.progene.workflow.refdata.WorkflowReferenceDataFlags;
import com.zalvevio.progene.workflow.execution.refdatamapping.WorkflowElementReferenceDataMapping;
import com.zalvevio.progene.workflow.execution.refdatamapping.WorkflowReferenceDataMapping;
import com.zalvevio.progene.workflow.execution.refdatamapping.WorkflowReferenceDataMappings;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class WorkflowReferenceDataApplier {
	
	/**
	 * Public entry point; refDataLocations is searched in list order when choosing where each
	 * element's items are resolved.
	 */
	public static void apply(Workflow workflow, ReferenceDataSet referenceDataSet, List<ReferenceDataLocation> refDataLocations, WorkflowReferenceDataApplierSettings settings, WorkflowReferenceDataApplyCallback applyCallback) {
		WorkflowReferenceDataMapping mapping = WorkflowReferenceDataMappings.getMappingFor(workflow);
		apply(workflow, mapping, referenceDataSet, refDataLocations, settings, applyCallback);
	}

	private static void apply(Workflow workflow, WorkflowReferenceDataMapping mapping, ReferenceDataSet referenceDataSet, List<ReferenceDataLocation> refDataLocations, WorkflowReferenceDataApplierSettings settings, WorkflowReferenceDataApplyCallback applyCallback) {
		Collection<WorkflowElement> elements = WorkflowReferenceDataCommons.getElementsPossiblyHavingReferenceData(workflow);
		for (WorkflowElement element : elements) {
			// Elements are skipped before the callback is asked for their parameters, so
			// getAlgoParametersForElement is only called for elements the mapping covers.
			if (! mapping.hasAnyElementMappingFor(element)) {
				continue;
			}
			applyOnElement(element, mapping, referenceDataSet, refDataLocations, settings, applyCallback);
		}
	}
	
	private static void applyOnElement(WorkflowElement element, WorkflowReferenceDataMapping mapping, ReferenceDataSet referenceDataSet, List<ReferenceDataLocation> refDataLocations, WorkflowReferenceDataApplierSettings settings, WorkflowReferenceDataApplyCallback applyCallback) {
		// The returned parameters object is changed in place by setParameterWithBeans; nothing is
		// handed back to the callback except through it.
		AlgoParameters algoParameters = applyCallback.getAlgoParametersForElement(element);
		Collection<String> parameterNames = algoParameters.asMap().keySet();
		for (String parameterName : parameterNames) {
			// A null mapping means this parameter has no role, so its value is left as it is.
			WorkflowElementReferenceDataMapping elementMapping = mapping.getElementMappingFor(element, parameterName);
			if (elementMapping == null) {
				continue;
			}
			// Unless the global flag allows it, only locked mappings are filled and unlocked
			// parameters keep their current values.
			if (! WorkflowReferenceDataFlags.isApplyDataSetToUnlockedParameters() && ! elementMapping.isLocked()) {
				continue;
			}
			String role = elementMapping.getRole();
			// Null means the data set has no element with this role, and the parameter is left
			// untouched. An element with zero items gives an empty collection, which takes the
			// single-option path below and sets the parameter to no values.
			Collection<ClcUrlBean> urlBeans = getUrlsForElementsMatchingRole(referenceDataSet, refDataLocations, settings, role);
			if (urlBeans == null) {
				continue;
			}
			
			Collection<ClcUrlBean> urlBeansToSet;
			
			// Example: a role element with 3 items makes the callback pick, with isMaxOneValue
			// telling it whether only one may be chosen; with 1 or 0 items the beans are set
			// directly without asking.
			if (urlBeans.size() > 1) {
				
				MultipleOptionsEvent event = new MultipleOptionsEventImpl(element, parameterName, urlBeans);
				applyCallback.onMultipleOptions(event);
				SelectAmongMultipleOptionsInput input = new SelectAmongMultipleOptionsInputImpl(element, parameterName, urlBeans, elementMapping.isMaxOneValue());
				urlBeansToSet = applyCallback.selectAmongMultipleOptions(input);
				
			} else {
				
				SingleOptionEvent event = new SingleOptionEventImpl(element, parameterName);
				applyCallback.onSingleOption(event);
				urlBeansToSet = urlBeans;
				
			}
			// The value is written before the set event fires, so a listener already sees the new
			// value.
			setParameterWithBeans(algoParameters, element, parameterName, urlBeansToSet);
			SetViaReferenceDataSelectionEvent event = new SetViaReferenceDataSelectionEventImpl(element, parameterName);
			applyCallback.onSetViaReferenceDataSelection(event);
			
		}
	}

	@SuppressWarnings("unchecked")
	static void setParameterWithBeans(AlgoParameters algoParameters, WorkflowElement element, String parameterName, Collection<ClcUrlBean> urlBeans) {
		Parameter<ClcUrlBean> parameter = algoParameters.getClcUrl(parameterName);
		if (parameter == null) {
			throw new IllegalStateException("No parameter '" + parameterName + "' for " + element + "; got " + algoParameters.asMap().keySet());
		}
		ParameterFactory pf = ParameterFactoryManager.getParameterFactory();
		// The builder takes a List, so the collection is copied in its iteration order.
		List<ClcUrlBean> asList = new ArrayList<ClcUrlBean>(urlBeans);
		Parameter<ClcUrlBean> newParameter = pf.copyParameter(parameter).values(asList ).finish();
		algoParameters.putClcUrl(parameterName, newParameter);
	}

	/**
	 * Returns beans for the first data-set element whose role equals role; later elements with the
	 * same role are ignored, and null is returned when none matches.
	 */
	private static Collection<ClcUrlBean> getUrlsForElementsMatchingRole(ReferenceDataSet referenceDataSet, List<ReferenceDataLocation> refDataLocations, WorkflowReferenceDataApplierSettings settings, String role) {
		Collection<? extends ReferenceDataElement> elements = referenceDataSet.getElements(NullActivity.INSTANCE);
		for (ReferenceDataElement element : elements) {
			if (role.equals(element.getRole())) {
				// The location is chosen once per data-set element, so all of its items resolve
				// against the same location; this step can throw.
				ReferenceDataLocation refDataLocation = selectReferenceDataLocation(element, refDataLocations, settings);
				Collection<? extends ReferenceDataItem> items = element.getItems(NullActivity.INSTANCE);
				Collection<ClcUrlBean> urlBeans = new ArrayList<ClcUrlBean>(items.size());
				for (ReferenceDataItem item : items) {
					String name = item.getName();
					String url = item.getUrl(refDataLocation);
					ParameterFactory pf = ParameterFactoryManager.getParameterFactory();
					ClcUrlBean urlBean = pf.createClcUrl(name, url);
					urlBeans.add(urlBean);
				}
				return urlBeans;
			}
		}
		return null;
	}
	
	/**
	 * Returns the first location in list order where the element is available. If there is none,
	 * the fallback setting picks the list's first location anyway; otherwise
	 * WorkflowReferenceDataApplyException is thrown. An empty list reaches the fallback too, where
	 * iterator().next() throws NoSuchElementException.
	 */
	private static ReferenceDataLocation selectReferenceDataLocation(ReferenceDataElement element, List<ReferenceDataLocation> refDataLocations, WorkflowReferenceDataApplierSettings settings) {
		for (ReferenceDataLocation refDataLocation : refDataLocations) {
			if (element.isAvailable(refDataLocation)) {
				return refDataLocation;
			}
		}
		if (settings.isAllowReferenceDataUnavailable()) {
			return refDataLocations.iterator().next();
		} else {
			throw new WorkflowReferenceDataApplyException("Element " + element + " is not available for any of the locations " + refDataLocations);
		}
	}

	
	/**
	 * Sent to onMultipleOptions; it holds the same candidate collection that is then offered to
	 * selectAmongMultipleOptions.
	 */
	private static class MultipleOptionsEventImpl implements MultipleOptionsEvent {
		private final WorkflowElement element;
		private final String parameterName;
		private final Collection<ClcUrlBean> urlBeans;
		public MultipleOptionsEventImpl(WorkflowElement element, String parameterName, Collection<ClcUrlBean> urlBeans) {
			this.element = element;
			this.parameterName = parameterName;
			this.urlBeans = urlBeans;
		}
		public WorkflowElement getElement() {
			return element;
		}
		public String getParameterName() {
			return parameterName;
		}
		public Collection<ClcUrlBean> getUrlBeans() {
			return urlBeans;
		}
	}
	
	private static class SingleOptionEventImpl implements SingleOptionEvent {
		private final WorkflowElement element;
		private final String parameterName;
		public SingleOptionEventImpl(WorkflowElement element, String parameterName) {
			this.element = element;
			this.parameterName = parameterName;
		}
		public WorkflowElement getElement() {
			return element;
		}
		public String getParameterName() {
			return parameterName;
		}
	}
	
	/**
	 * Passed to selectAmongMultipleOptions; singleSelect is the mapping's isMaxOneValue, limiting
	 * the choice to one value.
	 */
	private static class SelectAmongMultipleOptionsInputImpl implements SelectAmongMultipleOptionsInput {
		private final WorkflowElement element;
		private final String parameterName;
		private final Collection<ClcUrlBean> urlBeans;
		private final boolean singleSelect;
		
		public SelectAmongMultipleOptionsInputImpl(WorkflowElement element, String parameterName, Collection<ClcUrlBean> urlBeans, boolean singleSelect) {
			this.element = element;
			this.parameterName = parameterName;
			this.urlBeans = urlBeans;
			this.singleSelect = singleSelect;
		}

		public WorkflowElement getElement() {
			return element;
		}

		public String getParameterName() {
			return parameterName;
		}

		public Collection<ClcUrlBean> getUrlBeans() {
			return urlBeans;
		}

		public boolean isSingleSelect() {
			return singleSelect;
		}
		
	}
	
	/**
	 * Sent after the parameter has been replaced with the chosen beans.
	 */
	private static class SetViaReferenceDataSelectionEventImpl implements SetViaReferenceDataSelectionEvent {
		private final WorkflowElement element;
		private final String parameterName;
		public SetViaReferenceDataSelectionEventImpl(WorkflowElement element, String parameterName) {
			this.element = element;
			this.parameterName = parameterName;
		}
		public WorkflowElement getElement() {
			return element;
		}
		public String getParameterName() {
			return parameterName;
		}
	}
	
}
