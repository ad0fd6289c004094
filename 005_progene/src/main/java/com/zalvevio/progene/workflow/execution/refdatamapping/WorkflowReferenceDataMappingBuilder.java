/*
 * Collects reference-data candidates for (workflow element, object key) pairs through four add
 * methods, then turns them into a WorkflowReferenceDataMapping in done(). done() runs four passes
 * in a fixed priority: explicit roles, installable reference data elements, existing selections,
 * then workflow inputs. A VisitedSet shared across the passes lets the first pass that claims a
 * pair win, so later sources for that pair are dropped. The first three passes also skip any pair
 * that a workflow connection already feeds; those pairs are found once from the workflow's
 * connections and cached.
 */
package com.zalvevio.progene.workflow.execution.refdatamapping;

import com.zalvevio.api.base.algorithm.parameter.ClcUrlBean;
import com.zalvevio.api.base.algorithm.parameter.keys.ClcObjectKey;
import com.zalvevio.api.base.algorithm.parameter.keys.Key;
import com.zalvevio.api.base.logging.ClcLogger;
import com.zalvevio.api.base.math.misc.Pair;
import com.zalvevio.api.base.workflow.Workflow;
import com.zalvevio.api.base.workflow.WorkflowConnection;
import com.zalvevio.api.base.workflow.WorkflowElement;
import com.zalvevio.api.base.workflow.WorkflowHandler;
import com.zalvevio.api.clc.workflow.util.WorkflowBaseTool;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.api.progene.workflow.refdata.WorkflowReferenceDataFlags;
import com.zalvevio.plugins.workflow.AlgoWorkflowElement;
import com.zalvevio.plugins.workflow.InputWorkflowElement;
import com.zalvevio.progene.base.workflow.editor.EditableWorkflow;
import com.zalvevio.progene.workflow.execution.GenericWorkflowAction;
import com.zalvevio.progene.workflow.execution.refdata.ReferenceElementUrl;
import com.zalvevio.progene.workflow.execution.refdata.WorkflowReferenceUrlUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;

/**
 * Helper-class that is used to produce a
 * WorkflowReferenceDataMapping.
 */
class WorkflowReferenceDataMappingBuilder {
	private static final Logger LOGGER = ClcLogger.getLogger(ClcLogger.Workflow, WorkflowReferenceDataMappingBuilder.class);
	
	private final Workflow workflow;
	/**
	 * Filled together with elementWithRoleToSelection in addForExplicitlySetRole, because
	 * addByExplicitRole reads the selection for every key found here.
	 */
	private final Map<Pair<WorkflowElement,ClcObjectKey>, String> elementToRole = new HashMap<>();
	private final Map<Pair<WorkflowElement,ClcObjectKey>, Collection<ClcUrlBean>> elementWithRoleToSelection = new HashMap<>();
	/**
	 * Holds one collection per pair; a later addForInstallableReferenceDataElement call for the
	 * same pair replaces the earlier one.
	 */
	private final Map<Pair<WorkflowElement,ClcObjectKey>, Collection<ReferenceElementUrl>> installableReferenceDataElementItemsMap = new HashMap<>();
	/**
	 * Unlike the installable map, URLs for a pair accumulate across addForExistingSelection calls.
	 */
	private final Map<Pair<WorkflowElement,ClcObjectKey>, Collection<ReferenceElementUrl>> elementItemsMap = new HashMap<>();
	/**
	 * A list, so registering the same pair twice stores it twice; the visited check in
	 * addByWorkflowInputs drops the repeat.
	 */
	private final Collection<Pair<InputWorkflowElement, ClcObjectKey>> inputElements = new ArrayList<>();
	
	/**
	 * Null until the first isSetViaConnection call, then holds (element unique id, object key
	 * class key) strings for every connection-fed input.
	 */
	private Set<Pair<String, String>> elementAndObjectKeysSetViaConnections;
	
	
	
	public WorkflowReferenceDataMappingBuilder(Workflow workflow) {
		this.workflow = workflow;
	}
	

	/**
	 * The call order sets priority: a pair with both an explicit role and an existing selection
	 * gets only the explicit-role mapping. Each call starts a fresh VisitedSet and reads the maps
	 * as they are at that moment.
	 */
	public WorkflowReferenceDataMapping done() {
		Collection<WorkflowElementReferenceDataMapping> elementMappings = new ArrayList<>();
		VisitedSet visitedSet = new VisitedSet();
		
		addByExplicitRole(elementMappings, visitedSet);
		addByInstallableReferenceDataElements(elementMappings, visitedSet);
		addByExistingSelections(elementMappings, visitedSet);
		addByWorkflowInputs(elementMappings, visitedSet);
		
		return new WorkflowReferenceDataMapping(elementMappings);
	}
	/**
	 * Every selected URL becomes a resolve-to-reference item if WorkflowReferenceUrlUtils
	 * recognises it as a reference URL, else a resolve-to-non-reference item; an empty selection
	 * yields a mapping with no items.
	 */
	private void addByExplicitRole(Collection<WorkflowElementReferenceDataMapping> target, VisitedSet visitedSet) {
		for(Map.Entry<Pair<WorkflowElement, ClcObjectKey>, String> entry : elementToRole.entrySet()) {
			Pair<WorkflowElement, ClcObjectKey> key = entry.getKey();
			if(visitedSet.isAlreadyAdded(key)) {
				continue;
			}
			if(isSetViaConnection(key)) {
				continue;
			}
			
			WorkflowElement element = key.left();
			ClcObjectKey objectKey = key.right();
			String role = entry.getValue();
			
			Collection<ClcUrlBean> selectedItems = elementWithRoleToSelection.get(key);
			Collection<WorkflowElementReferenceDataMapping.Item> selectedRefItems = new ArrayList<>(selectedItems.size());
			for(ClcUrlBean selectedItem : selectedItems) {
				String name = selectedItem.getName();
				String url = selectedItem.getUrl();
				if(WorkflowReferenceUrlUtils.isReferenceUrl(url)) {
					selectedRefItems.add(new WorkflowElementReferenceDataMapping.ResolveToReferenceItem(name, url));
				} else {
					selectedRefItems.add(new WorkflowElementReferenceDataMapping.ResolveToNonReferenceItem(name, url));
				}
			}

			WorkflowElementReferenceDataMapping elementReferenceMapping = WorkflowElementReferenceDataMapping.forExplicitRole(element, objectKey, role, selectedRefItems);
			target.add(elementReferenceMapping);
			
			visitedSet.markAdded(key);
		}
	}
	
	private void addByInstallableReferenceDataElements(Collection<WorkflowElementReferenceDataMapping> target, VisitedSet visitedSet) {
		for(Map.Entry<Pair<WorkflowElement, ClcObjectKey>, Collection<ReferenceElementUrl>> entry : installableReferenceDataElementItemsMap.entrySet()) {
			Pair<WorkflowElement, ClcObjectKey> key = entry.getKey();
			if(visitedSet.isAlreadyAdded(key)) {
				continue;
			}
			if(isSetViaConnection(key)) {
				continue;
			}
			
			WorkflowElement element = key.left();
			ClcObjectKey objectKey = key.right();

			Collection<ReferenceElementUrl> elementUrls = entry.getValue();

			// isAllSameLocation is also false for an empty collection, so this check keeps
			// iterator().next() below from running on nothing.
			if(!isAllSameLocation(elementUrls)) {
				LOGGER.info("Got a mix of different types of reference data for " + objectKey + " in " + element + ", ignoring "+
						"("+elementUrls+")");
				continue;
			}
			
			Collection<WorkflowElementReferenceDataMapping.Item> items = new ArrayList<>(elementUrls.size());
			for(ReferenceElementUrl elementUrl : elementUrls) {
				items.add(new WorkflowElementReferenceDataMapping.ResolveToReferenceItem(elementUrl));
			}

			// Exactly one distinct location exists here, so any element gives the same role.
			ReferenceElementUrl anyElementUrl = elementUrls.iterator().next();
			String role = anyElementUrl.getLocation();

			WorkflowElementReferenceDataMapping elementReferenceMapping = WorkflowElementReferenceDataMapping.forInstallableReferenceDataElements(element, objectKey, role, items);
			target.add(elementReferenceMapping);
			
			visitedSet.markAdded(key);
		}
	}
	
	/**
	 * Same resolution as the installable pass, except that a shared location can be replaced by
	 * the element's name as role.
	 */
	private void addByExistingSelections(Collection<WorkflowElementReferenceDataMapping> target, VisitedSet visitedSet) {
		// Computed over all of elementItemsMap, including pairs this pass later skips as visited
		// or connection-fed.
		Set<String> duplicateRoles = identifyDuplicateRolesByExistingSelections();
		
		
		for(Map.Entry<Pair<WorkflowElement, ClcObjectKey>, Collection<ReferenceElementUrl>> entry : elementItemsMap.entrySet()) {
			Pair<WorkflowElement, ClcObjectKey> key = entry.getKey();
			if(visitedSet.isAlreadyAdded(key)) {
				continue;
			}
			if(isSetViaConnection(key)) {
				continue;
			}
			
			WorkflowElement element = key.left();
			ClcObjectKey objectKey = key.right();

			Collection<ReferenceElementUrl> elementUrls = entry.getValue();

			if(!isAllSameLocation(elementUrls)) {
				LOGGER.info("Got a mix of different types of reference data for " + objectKey + " in " + element + ", ignoring "+
						"("+elementUrls+")");
				continue;
			}
			
			Collection<WorkflowElementReferenceDataMapping.Item> items = new ArrayList<>(elementUrls.size());
			for(ReferenceElementUrl elementUrl : elementUrls) {
				items.add(new WorkflowElementReferenceDataMapping.ResolveToReferenceItem(elementUrl));
			}

			ReferenceElementUrl anyElementUrl = elementUrls.iterator().next();
			String role = anyElementUrl.getLocation();
			
			WorkflowElementReferenceDataMapping elementReferenceMapping;
			// When several pairs resolve to one location and this pair is a registered workflow
			// input, the element's name becomes the role so the inputs stay apart. Example: inputs
			// A and B both at location X get roles A and B, while a non-input pair at X keeps X.
			if(duplicateRoles.contains(role) && inputElements.contains(key)) {
				role = element.getName();
				elementReferenceMapping = WorkflowElementReferenceDataMapping.forWorkflowInputWithExistingSelection(element, objectKey, role, items);
			} else {
				elementReferenceMapping = WorkflowElementReferenceDataMapping.forExistingSelection(element, objectKey, role, items);
			}
			target.add(elementReferenceMapping);
			
			visitedSet.markAdded(key);
		}
	}
	
	/**
	 * A role counts as duplicate when two or more entries with a single location share it; entries
	 * with mixed or no locations are ignored. Example: locations X, X, Y gives {X}.
	 */
	private Set<String> identifyDuplicateRolesByExistingSelections() {
		Set<String> visited = new HashSet<>();
		Set<String> duplicates = new HashSet<>();
		
		for(Collection<ReferenceElementUrl> elementUrls : elementItemsMap.values()) {
			if(!isAllSameLocation(elementUrls)) {
				continue;
			}

			ReferenceElementUrl anyElementUrl = elementUrls.iterator().next();
			String role = anyElementUrl.getLocation();
			
			if(visited.contains(role)) {
				duplicates.add(role);
			}
			visited.add(role);
		}
		
		return duplicates;
	}
	
	private void addByWorkflowInputs(Collection<WorkflowElementReferenceDataMapping> target, VisitedSet visitedSet) {
		// With the flag set and zero or one inputs left unset or editable, no input mappings are
		// produced at all.
		if(WorkflowReferenceDataFlags.isSkipWorkflowInputMappingIfOnlyOneInputElement() && isAtMostOneOpenInputElement()) {
			return;
		}
		
		// Unlike the other passes, this one does not skip connection-fed pairs; it relies only on
		// the visited check.
		for(Pair<InputWorkflowElement, ClcObjectKey> pair : inputElements) {
			if(visitedSet.isAlreadyAdded(pair)) {
				continue;
			}
			
			InputWorkflowElement element = pair.left();
			ClcObjectKey objectKey = pair.right();
			
			// The input element's name serves as the role.
			String role = element.getName();
			
			target.add(WorkflowElementReferenceDataMapping.forWorkflowInput(element, objectKey, role));
			visitedSet.markAdded(pair);
		}
	}
	
	/**
	 * True only for exactly one distinct location: {a, a} is true, {a, b} is false, and an empty
	 * collection is false.
	 */
	private boolean isAllSameLocation(Collection<ReferenceElementUrl> elementUrls) {
		Set<String> distinctLocations = new HashSet<>();
		for(ReferenceElementUrl each : elementUrls) {
			distinctLocations.add(each.getLocation());
		}

		return distinctLocations.size()==1;
	}
	
	/**
	 * Counts workflow inputs that GenericWorkflowAction reports as unset or editable under the
	 * shared WorkbenchManager; zero or one passes.
	 */
	private boolean isAtMostOneOpenInputElement() {
		WorkbenchManager manager = WorkbenchManager.getSharedInstance();
		int unlockedInputElementCount = 0;
		
		Collection<? extends WorkflowElement> workflowInputs = workflow.getWorkflowInputs();
		for(WorkflowElement input : workflowInputs) {
		
			if(GenericWorkflowAction.isUnsetOrEditable(input, manager)) {
				unlockedInputElementCount += 1;
			}
		}
		return unlockedInputElementCount<=1;
	}

	
	private boolean isSetViaConnection(Pair<WorkflowElement, ClcObjectKey> key) {
		return isSetViaConnection(key.left(), key.right());
	}
	/**
	 * The set is built on the first call and never rebuilt, so connection changes made afterwards
	 * are not seen by this builder.
	 */
	private boolean isSetViaConnection(WorkflowElement element, ClcObjectKey objectKey) {
		if(elementAndObjectKeysSetViaConnections==null) {
			Set<Pair<String/*element-unique-id*/, String/*objectKey-unique-key*/>> result = new HashSet<>();
			
			Collection<? extends WorkflowConnection> connections = workflow.getWorkflowConnections();
			for(WorkflowConnection connection : connections) {

				// For an EditableWorkflow only connections into AlgoWorkflowElement targets count;
				// for other workflows any target counts, but only if the connection has an input
				// reference.
				if(workflow instanceof EditableWorkflow) {
					WorkflowElement target = connection.getTarget();
					if(!(target instanceof AlgoWorkflowElement)) {
						continue;
					}
					
					String uniqueId = target.getUniqueId();
					WorkflowHandler inputReference = connection.getInputReference();
					String objectKeyUniqueKey = inputReference.getClassKey();
					result.add(Pair.of(uniqueId, objectKeyUniqueKey));
					
				} else {
					WorkflowHandler inputReference = connection.getInputReference();
					if(inputReference!=null) {
						WorkflowElement target = connection.getTarget();
						String uniqueId = target.getUniqueId();
						String maybeObjectKeyUniqueKey = inputReference.getClassKey();
						result.add(Pair.of(uniqueId, maybeObjectKeyUniqueKey));
					}
				}

			}
			
			elementAndObjectKeysSetViaConnections = result;
		}
		
		// The object key is cast to Key to get its channel class key, which is compared with the
		// input reference class keys gathered above.
		Pair<String, String> pair = Pair.of(element.getUniqueId(), WorkflowBaseTool.getChannelClassKey((Key) objectKey));
		boolean setViaConnection = elementAndObjectKeysSetViaConnections.contains(pair);
		if(setViaConnection) {
			LOGGER.trace("Skipping " + pair + " since it is also set via workflow connections");
		}
		return setViaConnection;
	}
	
	
	
	/**
	 * A later call for the same pair overwrites both the role and the selection.
	 */
	public void addForExplicitlySetRole(WorkflowElement element, ClcObjectKey objectKey, String role, Collection<ClcUrlBean> existingSelection) {
		Pair<WorkflowElement,ClcObjectKey> key = Pair.of(element, objectKey);
		elementToRole.put(key, role);
		elementWithRoleToSelection.put(key, existingSelection);
	}

	/**
	 * Creates the URL list on the first URL seen for a pair and appends afterwards.
	 */
	public void addForExistingSelection(WorkflowElement element, ClcObjectKey objectKey, ReferenceElementUrl elementUrl) {
		Pair<WorkflowElement, ClcObjectKey> key = Pair.of(element, objectKey);
		
		Collection<ReferenceElementUrl> elementUrls = elementItemsMap.get(key);
		if(elementUrls==null) {
			elementUrls = new ArrayList<>();
			elementItemsMap.put(key, elementUrls);
		}

		elementUrls.add(elementUrl);
	}

	/**
	 * No duplicate check; repeats are filtered in addByWorkflowInputs.
	 */
	public void addForWorkflowInput(InputWorkflowElement element, ClcObjectKey objectKey) {
		Pair<InputWorkflowElement,ClcObjectKey> key = Pair.of(element, objectKey);
		inputElements.add(key);
	}

	/**
	 * Stores the given collection as is, replacing any earlier one for the pair.
	 */
	public void addForInstallableReferenceDataElement(WorkflowElement element, ClcObjectKey objectKey, Collection<ReferenceElementUrl> elementUrls) {
		Pair<WorkflowElement, ClcObjectKey> key = Pair.of(element, objectKey);
		installableReferenceDataElementItemsMap.put(key, elementUrls);
	}
	
	

	/**
	 * Tracks claimed pairs by a string of element unique id and object key unique key (for example
	 * "e1-k1") rather than Pair equality, so pairs typed with InputWorkflowElement and with
	 * WorkflowElement match when their ids agree.
	 */
	private static class VisitedSet {
		private final Set<String> set = new HashSet<>();
		public boolean isAlreadyAdded(Pair<? extends WorkflowElement, ClcObjectKey> key) {
			String s = toString(key);
			return set.contains(s);
		}
		public void markAdded(Pair<? extends WorkflowElement, ClcObjectKey> key) {
			String s = toString(key);
			set.add(s);
		}
		
		private static String toString(Pair<? extends WorkflowElement, ClcObjectKey> key) {
			return key.left().getUniqueId() + "-" +key.right().getUniqueKey();
		}
	}
}
