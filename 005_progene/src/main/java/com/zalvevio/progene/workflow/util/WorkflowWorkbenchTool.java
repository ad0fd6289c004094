/*
 * Static helpers for the workbench workflow editor. They build installed workflows from beans,
 * work out which parameter keys a workflow element exposes, turn validation results into messages,
 * attach editor adapters to elements, and assign execution numbers and names. Keys come from the
 * element's local algorithm or from input and output interpreters; when neither applies, they are
 * fetched from the server. The adapter registry is shared static state that is filled lazily on
 * the first adoption. Its factories keep the manager from that first call.
 */
package com.zalvevio.progene.workflow.util;

import com.zalvevio.api.base.algorithm.Algo;
import com.zalvevio.api.base.algorithm.parameter.AlgoParameters;
import com.zalvevio.api.base.algorithm.parameter.AlgoParametersInterpreter;
import com.zalvevio.api.base.algorithm.parameter.ClcUrlBean;
import com.zalvevio.api.base.algorithm.parameter.Parameter;
import com.zalvevio.api.base.algorithm.parameter.ParameterGroupForest;
import com.zalvevio.api.base.algorithm.parameter.keys.Key;
import com.zalvevio.api.base.algorithm.parameter.keys.KeyChecker;
import com.zalvevio.api.base.algorithm.parameter.keys.Keys;
import com.zalvevio.api.base.framework.Identifiable;
import com.zalvevio.api.base.logging.ClcLogger;
import com.zalvevio.api.base.math.misc.DoubleInt;
import com.zalvevio.api.base.math.misc.Predicate;
import com.zalvevio.api.base.math.misc.Source;
import com.zalvevio.api.base.util.CreateList;
import com.zalvevio.api.base.util.CreateMap;
import com.zalvevio.api.base.util.CreateSet;
import com.zalvevio.api.base.util.Filter;
import com.zalvevio.api.base.util.IterableTools;
import com.zalvevio.api.base.util.Mapper;
import com.zalvevio.api.base.util.Null;
import com.zalvevio.api.base.workflow.InstallableWorkflow;
import com.zalvevio.api.base.workflow.Workflow;
import com.zalvevio.api.base.workflow.WorkflowConnection;
import com.zalvevio.api.base.workflow.WorkflowElement;
import com.zalvevio.api.base.workflow.WorkflowHandler;
import com.zalvevio.api.base.workflow.WorkflowIdentifiable;
import com.zalvevio.api.base.workflow.WorkflowTool;
import com.zalvevio.api.clc.base.workflow.restrict.WorkflowRestriction;
import com.zalvevio.api.clc.base.workflow.traverse.WorkflowTraverseContext;
import com.zalvevio.api.clc.workflow.util.InputElementTypeFilter;
import com.zalvevio.api.clc.workflow.util.WorkflowBaseTool;
import com.zalvevio.api.clc.workflow.util.WorkflowElementOrdering;
import com.zalvevio.api.clc.workflow.util.WorkflowElementUniqueIdUtils;
import com.zalvevio.api.clc.workflow.util.WorkflowReferenceDataMode;
import com.zalvevio.api.clc.workflows.BaseInstalledWorkflow;
import com.zalvevio.api.clc.workflows.BaseWorkflow;
import com.zalvevio.api.clc.workflows.BaseWorkflowElement;
import com.zalvevio.api.clc.workflows.InputWorkflowElementInterpreter;
import com.zalvevio.api.clc.workflows.OutputWorkflowElementInterpreter;
import com.zalvevio.api.clc.workflows.bean.InstalledWorkflowBean;
import com.zalvevio.api.clc.workflows.bean.WorkflowBean;
import com.zalvevio.api.clc.workflows.bean.WorkflowReferenceData;
import com.zalvevio.api.clc.workflows.bean.WorkflowReferenceObject;
import com.zalvevio.api.clc.workflows.bean.WorkflowRole;
import com.zalvevio.api.free.actions.framework.ActionGroup;
import com.zalvevio.api.free.actions.framework.ClcAction;
import com.zalvevio.api.free.help.HelpUser;
import com.zalvevio.api.free.workbench.DefaultWorkflowActionGroup;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.api.free.workbench.WorkflowActionGroup;
import com.zalvevio.api.free.workbench.WorkflowManager;
import com.zalvevio.api.progene.workflow.WorkbenchWorkflowAlgoProvider;
import com.zalvevio.api.progene.workflow.WorkflowInputRestrictorTool;
import com.zalvevio.api.progene.workflow.action.WorkflowActionGroupContributor;
import com.zalvevio.api.progene.workflow.action.WorkflowActionGroupContributorRegistry;
import com.zalvevio.api.server.facade.impl.ServerFacadeImpl;
import com.zalvevio.api.server.transformation.ClientAlgoKeyFactory;
import com.zalvevio.client.thin.model.command.algo.parameter.validation.AlgoParameterValidationBean;
import com.zalvevio.client.thin.model.command.algo.parameter.validation.ParameterValidationType;
import com.zalvevio.client.thin.model.exceptions.ServiceException;
import com.zalvevio.plugins.workflow.AlgoWorkflowElement;
import com.zalvevio.plugins.workflow.ConstantValueWorkflowElement;
import com.zalvevio.plugins.workflow.InputWorkflowElement;
import com.zalvevio.plugins.workflow.LegacyLockedParameterHandler;
import com.zalvevio.plugins.workflow.OutputWorkflowElement;
import com.zalvevio.plugins.workflow.WorkflowElementAdapter;
import com.zalvevio.progene.base.workflow.editor.EditableWorkflow;
import com.zalvevio.progene.base.workflow.editor.EditableWorkflowElement;
import com.zalvevio.progene.base.workflow.editor.WorkflowNumbered;
import com.zalvevio.progene.base.workflow.util.WorkflowWorkbenchBaseTool;
import com.zalvevio.progene.workflow.manager.configure.AlgoWorkflowElementAdapter;
import com.zalvevio.progene.workflow.manager.configure.InputWorkflowElementAdapter;
import com.zalvevio.progene.workflow.manager.configure.OutputWorkflowElementAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

import org.apache.commons.text.StringEscapeUtils;
import org.slf4j.Logger;

/**
 * Has only static members and a private constructor, so it is never instantiated.
 */
public final class WorkflowWorkbenchTool {

	private static final Logger LOGGER = ClcLogger.getLogger(ClcLogger.Workflow, "WorkflowWorkbenchTool");

	/**
	 * Shared handler used by hasKeysToSet; ensureParameterHaveLock creates its own handler for
	 * each element instead.
	 */
	private static final LegacyLockedParameterHandler LOCKED_PARAMETER_HANDLER = new LegacyLockedParameterHandler();

	/**
	 * Drops keys whose group WorkflowWorkbenchBaseTool does not treat as public, so algorithm keys
	 * from non-public groups are not shown in the editor.
	 */
	public static final Filter<Key<?>> ONLY_PUBLIC_GROUP = new Filter<Key<?>>() {

		@Override
		public boolean doesInclude(Key<?> object) {
			return WorkflowWorkbenchBaseTool.isPublicGroup(object.getGroup());
		}
	};

	/**
	 * Maps an element class name to a factory that returns a new adapter on each call. It stays
	 * empty until the first adoptWorkflowElement call fills it. Its factories then keep that
	 * call's manager, so later calls with a different manager still get adapters bound to the
	 * first one.
	 */
	private static final Map<String, Source<WorkflowElementAdapter<?, ?>>> REGISTERED_ADAPTERS = CreateMap.of();

	
	private WorkflowWorkbenchTool() {}
	
	@SuppressWarnings("unchecked")
	public static <T extends InstallableWorkflow> T getInstalledWorkflowFromBean(WorkflowBean bean) {
		List<WorkflowReferenceData> refData = CreateList.of();
		if(bean instanceof InstalledWorkflowBean) {
			InstalledWorkflowBean iWorkflowBean = (InstalledWorkflowBean)bean;
			refData = iWorkflowBean.getReferenceData();
		}
		
		// This ordering does no sorting: it returns the elements in the order the workflow already
		// holds them.
		BaseWorkflow workflow = new BaseWorkflow(bean, new WorkflowElementOrdering<BaseWorkflowElement>() {
			@Override
			public List<BaseWorkflowElement> orderElements(Workflow workflow) {
				return (List<BaseWorkflowElement>)workflow.getWorkflowElements();
			}
		});
		BaseInstalledWorkflow baseInstalledWorkflow = new BaseInstalledWorkflow(workflow, refData);
	
		return (T)baseInstalledWorkflow;
		
	}
	
	/**
	 * For each element, looks up its algorithm, collects every key for the element's current
	 * parameters, and replaces the element's role map with one completed with lock information for
	 * those keys.
	 */
	public static void ensureParameterHaveLock(Workflow workflow, WorkbenchManager manager) {
		for (WorkflowElement workflowElement : workflow.getWorkflowElements()) {
			Algo algo = new WorkbenchWorkflowAlgoProvider(manager).getAlgo(workflowElement);
			Collection<Key<?>> keys = Keys.getAllKeys(algo, WorkflowBaseTool.toAlgoParameters(workflowElement));

			Map<String, WorkflowRole> ensureLockInformation = new LegacyLockedParameterHandler()
					.ensureLockInformation(workflowElement.getParametersByRole(), keys);

			workflowElement.setParametersByRole(ensureLockInformation);
		}
	}

	public static boolean isInputOrOutputAction(Identifiable element) {
		return WorkflowBaseTool.isInputAction(element) || WorkflowBaseTool.isOutputAction(element);
	}

	/**
	 * True only for a ClcAction whose class key is the iterate or the distribute workflow control
	 * key; any other identifiable gives false.
	 */
	public static boolean isPassThroughAction(Identifiable element) {
		if (element instanceof ClcAction) {
			ClcAction action = (ClcAction) element;
			String classKey = action.getClassKey();

			return classKey.equals("workflow_control_iterate") || classKey.equals("workflow_control_distribute");
		}
		return false;
	}

	/**
	 * True when the parameter's type can hold a ClcUrlBean and at least one value's URL contains
	 * the reference-data marker text. Values are cast to ClcUrlBean, so this expects URL values. A
	 * parameter with no values gives false.
	 */
	public static boolean isReferencedData(Parameter<?> parameter) {
		if (parameter.getType().isAssignableFrom(ClcUrlBean.class)) {

			for (Object object : parameter.getValues()) {

				ClcUrlBean clcUrlBean = (ClcUrlBean) object;

				if (clcUrlBean.getUrl().contains("CLC_References")) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * True as soon as one key has a non-null value.
	 */
	public static boolean hasSetParameters(Iterable<Key<?>> parameters) {
		return IterableTools.satisfyAny(parameters, new Predicate<Key<?>>() {

			@Override
			public boolean isSatisfiedBy(Key<?> t) {
				return t.get() != null;
			}
		});
	}

	/**
	 * A forest counts as non-grouped when it is empty, or when its only node's group has no id.
	 * Two or more nodes always count as grouped.
	 */
	public static boolean isNonGrouped(List<ParameterGroupForest.ParameterGroupNode> forestSteps) {
		if (forestSteps.isEmpty()) {
			return true;
		}
		if (forestSteps.size() > 1) {
			return false;
		}
		return forestSteps.iterator().next().getGroup().getId() == null;
	}

	/**
	 * A null or empty basis gives null. Otherwise the result comes from IterableTools.filter over
	 * the entries that match both the element's unique id and the key's unique key.
	 */
	public static WorkflowReferenceData filterReferenceData(Collection<WorkflowReferenceData> basis, final WorkflowElement element,
			final Key<?> key) {
		if (Null.isEmpty(basis)) {
			return null;
		}
		return IterableTools.filter(basis, new Filter<WorkflowReferenceData>() {
			@Override
			public boolean doesInclude(WorkflowReferenceData object) {
				return object.getElementId().equals(element.getUniqueId()) && object.getKeyId().equals(key.getUniqueKey());
			}
		});
	}

	/**
	 * True only when a matching entry exists, its mode is REFERENCE, and it holds exactly one
	 * reference object.
	 */
	public static boolean isSingleReferencedData(List<WorkflowReferenceData> basis, WorkflowElement workflowElement, Key<?> key) {
		WorkflowReferenceData ref = filterReferenceData(basis, workflowElement, key);
		return ref != null && WorkflowReferenceDataMode.REFERENCE.isSameReferenceType(ref) && ref.getReferenceObjects().size() == 1;
	}

	/**
	 * An Inconsistency returns its text unchanged, with no key lookup. Every other type reads the
	 * first key id, so the bean must carry at least one. If that id matches no key, the result is
	 * null. A Warning also gives null, so warnings never become error messages. Example: Missing
	 * on a key named "Min length" gives "The parameter 'Min length' must be set".
	 */
	public static String getError(AlgoParameterValidationBean validationEntry, WorkflowElement element, Collection<Key<?>> keys) {
		ParameterValidationType validationType = validationEntry.getValidationType();
		if (validationType == ParameterValidationType.Inconsistency) {
			return validationEntry.getValidation();
		}

		Key<?> key = WorkflowWorkbenchBaseTool.filterUniqueKey(keys, validationEntry.getKeyIDs().iterator().next());

		if (key != null) {

			String parameterName = getParameterName(key, element);

			if (validationType == ParameterValidationType.Invalid) {
				return "The parameter '" + parameterName + "' " + validationEntry.getValidation();
			} else if (validationType == ParameterValidationType.Missing) {
				return "The parameter '" + parameterName + "' must be set";
			} else if (validationType == ParameterValidationType.Warning) {
				return null;
			} else {
				throw new IllegalArgumentException("unknown validation type " + validationType);
			}
		}
		return null;
	}

	/**
	 * The element's own name for the key's unique key wins; the key's short description is used
	 * only when the element has no entry for it.
	 */
	private static String getParameterName(Key<?> key, WorkflowElement element) {
		Map<String, String> parameterNames = element.getParameterNames();
		String parameterName = parameterNames.get(key.getUniqueKey());

		if (parameterName == null) {
			parameterName = key.getShortDescription();
		}
		return parameterName;
	}

	/**
	 * The manager is captured once; each mapped interpreter builds its own checker with it.
	 */
	public static Mapper<AlgoParametersInterpreter, KeyChecker> toKeyChecker(final WorkbenchManager manager) {
		return new Mapper<AlgoParametersInterpreter, KeyChecker>() {

			@Override
			public KeyChecker getMappingOf(final AlgoParametersInterpreter source) {
				return source.createKeyChecker(manager);
			}
		};
	}

	public static Collection<Key<?>> getFilteredKeys(WorkflowElement element, WorkbenchManager manager) {
		return getFilteredKeys(element, WorkflowBaseTool.toAlgoParameters(element), manager);
	}

	/**
	 * Wraps the manager in the default context, which also serves as the source of input
	 * multiplicity.
	 */
	public static Collection<Key<?>> getFilteredKeys(WorkflowElement element, AlgoParameters parameters, WorkbenchManager manager) {
		WorkflowWorkbenchToolGetKeysContext context = new DefaultWorkflowWorkbenchToolGetKeysContext(manager);
		return getFilteredKeys(element, parameters, context);
	}

	/**
	 * Only a null local result falls through to the server. An empty collection from the local
	 * lookup is returned as it is.
	 */
	public static Collection<Key<?>> getFilteredKeys(WorkflowElement element, AlgoParameters parameters,
			WorkflowWorkbenchToolGetKeysContext context) {

		Collection<Key<?>> exceptServer = getFilteredKeysSkipServer(element, parameters, context);

		if (exceptServer != null) {
			return exceptServer;
		}
		
		return getFilteredKeysFromServer(element, parameters);
	}

	/**
	 * Output elements get their interpreter keys without the public-group filter. Input elements
	 * get keys that take multiplicity into account, plus the public keys of the import algorithm
	 * when one is set and can be resolved. Other elements need an algorithm of the same version. A
	 * missing algorithm or a different version gives null, which tells the caller to ask the
	 * server.
	 */
	public static Collection<Key<?>> getFilteredKeysSkipServer(WorkflowElement element, AlgoParameters parameters,
			WorkflowWorkbenchToolGetKeysContext context) {
		WorkbenchManager manager = context.getManager();
		WorkbenchWorkflowAlgoProvider wbAlgoProvider = new WorkbenchWorkflowAlgoProvider(manager);
		
		if (WorkflowBaseTool.isOutputAction(element)) {
			return new OutputWorkflowElementInterpreter(parameters).getKeyObjects();
		}

		if (WorkflowBaseTool.isInputAction(element)) {
			// Copied into a new list because the import algorithm's keys may be appended below.
			Collection<Key<?>> keys = new ArrayList<>(getInputElementKeys(element, parameters, context));
			InputWorkflowElementInterpreter interpreter = new InputWorkflowElementInterpreter(parameters);
			if (interpreter.importCommandKey.get() != null) {
				// An import key that resolves to no algorithm leaves only the input element's own
				// keys.
				Algo algo = wbAlgoProvider.getAlgoFromAlgoClassKey(interpreter.importCommandKey.get());
				if (algo != null) {
					keys.addAll(IterableTools.getFilteredList(Keys.getAllKeys(algo, parameters), ONLY_PUBLIC_GROUP));
				}
			}
			return keys;
		}

		Algo algo = wbAlgoProvider.getAlgo(element);
		// If the versions differ, the local algorithm is ignored. The server is then queried with
		// the element's own version.
		if (algo != null && algo.getVersion() == element.getVersion()) {
			return IterableTools.getFilteredList(Keys.getAllKeys(algo, parameters), ONLY_PUBLIC_GROUP);
		}
		return null;
	}
	
	/**
	 * When the source reports a multiplicity, both of its values are passed to the interpreter
	 * builder; a null multiplicity uses the interpreter's defaults.
	 */
	private static Collection<Key<?>> getInputElementKeys(
			WorkflowElement element,
			AlgoParameters parameters, 
			WorkflowInputMultiplicitySource inputMultiplicitySource) {
		DoubleInt multiplicity = inputMultiplicitySource.getWorkflowInputMultiplicity(element);
		InputWorkflowElementInterpreter interpreter;
		if(multiplicity != null) {
			interpreter = new InputWorkflowElementInterpreter(parameters, builder -> builder.withMultiplicity(multiplicity.n1, multiplicity.n2));
		}
		else {
			interpreter = new InputWorkflowElementInterpreter(parameters);
		}
		return interpreter.getKeyObjects();
	}
	

	/**
	 * Completes the lock information first, so keys without a stored role also get one. The answer
	 * is true if the given role overrules the stored role of any key. Unlike
	 * ensureParameterHaveLock, the completed map is not set back on the element here.
	 */
	public static boolean hasKeysToSet(Collection<Key<?>> keys, final WorkflowElement element, final WorkflowRole role) {
		final Map<String, WorkflowRole> parameters = LOCKED_PARAMETER_HANDLER.ensureLockInformation(element.getParametersByRole(), keys);
		return IterableTools.satisfyAny(keys, new Predicate<Key<?>>() {

			@Override
			public boolean isSatisfiedBy(Key<?> t) {
				return role.overrule(parameters.get(t.getUniqueKey()));
			}
		});
	}

	
	/**
	 * Returns keys from the server only when a login is active and the element has a command id.
	 * These keys skip the public-group filter. A ServiceException is logged as a warning, and
	 * every failed case ends in an empty list.
	 */
	private static Collection<Key<?>> getFilteredKeysFromServer(WorkflowElement element, AlgoParameters parameters) {
			
		if (ServerFacadeImpl.getFacade().getLoginManager().isLoggedIn()) {
			String commandId = element.getCommandId();

			if (!Null.isEmpty(commandId)) {

				ClientAlgoKeyFactory factory = new ClientAlgoKeyFactory(parameters);

				try {
					return factory.createParameterKeys(commandId, element.getVersion());
				} catch (ServiceException e) {
					ClcLogger.Workflow.warn("could not retrieve algo keys", e);
				}
			}
		}
		return Collections.emptyList();
	}

	/**
	 * Walks the connections backwards from the ones that target this element's handler. A
	 * connection with no output reference ends the walk with true at once, even if other queued
	 * connections remain. A non-modifying output reference gives false. Otherwise the connections
	 * feeding the source's input reference are queued. No incoming connections gives true.
	 */
	public static boolean hasOnlyInputModifyingPath(WorkflowElement element, WorkflowHandler handler, Workflow workflow) {

		Collection<WorkflowConnection> cons = WorkflowTool.findConnectionForTarget(workflow, element, handler);

		Queue<WorkflowConnection> c = new LinkedList<>(cons);

		while (!c.isEmpty()) {
			WorkflowConnection connection = c.poll();

			WorkflowHandler outputReference = connection.getOutputReference();
			if (outputReference == null) {
				return true;
			}

			if (!outputReference.isModifying()) {
				return false;
			}

			// Steps one element upstream: the next connections are the ones that target the
			// handler the current source reads from.
			c.addAll(WorkflowTool.findConnectionForTarget(workflow, connection.getSource(), connection.getInputReference()));

		}

		return true;
	}

	public static void initWorkflowElements(Collection<? extends EditableWorkflowElement> elements, WorkbenchManager manager) {
		for (EditableWorkflowElement element : elements) {
			adoptWorkflowElement(element, manager);
		}

	}

	public static void initWorkflowElements(EditableWorkflow workflow, WorkbenchManager manager) {
		initWorkflowElements(workflow.getAllElements(), manager);
	}

	/**
	 * The registry is filled here on the first call that finds it empty, so adoption works without
	 * a separate setup step. Each adoption gets a new adapter from the factory.
	 */
	public static void adoptWorkflowElement(EditableWorkflowElement element, WorkbenchManager manager) {

		if (Null.isEmpty(REGISTERED_ADAPTERS)) {
			initRegisteredAdapters(manager);
		}

		// Lookup is by class name along the superclasses, so a subclass of a registered element
		// type gets that type's adapter. An element of no registered type is logged and left
		// unadapted.
		Source<WorkflowElementAdapter<?, ?>> source = null;
		for (Class<?> type = element.getClass(); source == null && type != null; type = type.getSuperclass()) {
			source = REGISTERED_ADAPTERS.get(type.getName());
		}

		if (source == null) {
			LOGGER.error("failed to load adapter for " + element.getClass());
			return;
		}

		@SuppressWarnings("unchecked")
		WorkflowElementAdapter<WorkflowElement, WorkflowHandler> adapter = (WorkflowElementAdapter<WorkflowElement, WorkflowHandler>) source
				.get();
		element.adopt(adapter);
	}

	/**
	 * Registers four element types. ConstantValueWorkflowElement shares the algorithm adapter with
	 * AlgoWorkflowElement. Input and output elements each get their own adapter.
	 */
	private static void initRegisteredAdapters(final WorkbenchManager manager) {
		REGISTERED_ADAPTERS.put(AlgoWorkflowElement.class.getName(), new Source<WorkflowElementAdapter<?, ?>>() {

			@Override
			public WorkflowElementAdapter<?, ?> get() {
				return new AlgoWorkflowElementAdapter(manager);
			}
		});

		REGISTERED_ADAPTERS.put(ConstantValueWorkflowElement.class.getName(), new Source<WorkflowElementAdapter<?, ?>>() {

			@Override
			public WorkflowElementAdapter<?, ?> get() {
				return new AlgoWorkflowElementAdapter(manager);
			}
		});

		REGISTERED_ADAPTERS.put(InputWorkflowElement.class.getName(), new Source<WorkflowElementAdapter<?, ?>>() {

			@Override
			public WorkflowElementAdapter<?, ?> get() {
				return new InputWorkflowElementAdapter(manager);
			}
		});

		REGISTERED_ADAPTERS.put(OutputWorkflowElement.class.getName(), new Source<WorkflowElementAdapter<?, ?>>() {

			@Override
			public WorkflowElementAdapter<?, ?> get() {
				return new OutputWorkflowElementAdapter(manager);
			}
		});

	}

	/**
	 * Sets the element's execution number to the lowest number not used by any element with the
	 * same class key in the comparison, and returns it. If the element itself is in the
	 * comparison, its current number counts as used.
	 */
	public static int changeExecutionNumber(WorkflowNumbered element, Collection<? extends WorkflowNumbered> comparison) {

		int newExecutionNumber = findIndexFor(element.getClassKey(), comparison);
		return setExecutionNumber(element, newExecutionNumber);

	}

	/**
	 * Modifies the execution number and name of the given element so that the name & number won't be equal to the ones of the given comparison
	 * object.
	 * <p>
	 * IMPORTANT: the given elements execution number changes!
	 * 
	 * @return the new number
	 */
	public static int changeExecutionNumberAndName(WorkflowNumbered element, Collection<? extends WorkflowNumbered> comparison) {
		int index = changeExecutionNumber(element, comparison);
		// A numbered suffix is added only from index 2 upward, and never to input or output
		// elements. Every " (n)" suffix is removed first. For example, "Trim (2)" with index 3
		// becomes "Trim (3)". With index 1 the name is left as it is, old suffix included.
		if (index > 1 && !isInputOrOutputAction(element)) {
			String pureName = element.getName().replaceAll(" \\(\\d+\\)", "");
			element.setName(pureName + " (" + index + ")");
		}
		return index;
	}

	private static int setExecutionNumber(WorkflowNumbered element, int index) {
		element.setExecutionNumber(index);
		return index;
	}

	/**
	 * The number is parsed out of the element's unique id rather than read from a field.
	 */
	public static int getExecutionNumber(WorkflowIdentifiable element) {
		String uniqueId = element.getUniqueId();
		return WorkflowElementUniqueIdUtils.getExecutionNumber(uniqueId);
	}

	/**
	 * Returns an index that is not used by any element with the provided class key
	 */
	public static int findIndexFor(String elementClassKey, Collection<? extends WorkflowNumbered> lookIn) {
		// Collects the execution numbers of the elements that share the class key; elements with
		// other keys are ignored.
		List<Integer> usedIndex = CreateList.of();
		for (WorkflowNumbered workflowNumbered : lookIn) {
			if (workflowNumbered.getClassKey().equals(elementClassKey)) {
				usedIndex.add(getExecutionNumber(workflowNumbered));
			}
		}
		int newIndex;
		// Counts up from 1 to the first unused number. Used numbers [1, 2, 4] give 3, and an empty
		// list gives 1.
		for (newIndex = 1; usedIndex.contains(newIndex); newIndex++) {
		}
		return newIndex;
	}

	/**
	 * A null element gives null. The action registered for the element's class key wins if it
	 * provides help. Otherwise input and output elements get their fixed help topics, and anything
	 * else gets null.
	 */
	public static HelpUser retrieveHelp(WorkflowElement element, WorkbenchManager manager) {
		if (element == null) {
			return null;
		}

		ClcAction action = manager.getActionManager().getAction(element.getClassKey());

		if (action instanceof HelpUser) {
			return (HelpUser) action;
		}

		if (WorkflowBaseTool.isInputAction(element)) {
			return WorkflowInputElementHelp.INSTANCE;
		} else if (WorkflowBaseTool.isOutputAction(element)) {
			return WorkflowOutputElementHelp.INSTANCE;
		}
		return null;
	}
	
	public static Collection<Key<?>> getFilteredKeys(WorkflowElement element, AlgoParameters parameters,
			Collection<? extends AlgoParametersInterpreter> interpreter) {
		// Uses the default multiplicity source for input elements.
		return getFilteredKeys(element, parameters, interpreter, DefaultWorkflowInputMultiplicitySource.INSTANCE);
	}

	/**
	 * Output elements get their interpreter keys without filtering. A non-input element with no
	 * interpreters goes straight to the server. Otherwise the input element keys, when present,
	 * and all interpreter keys are joined and filtered to public groups. Unlike
	 * getFilteredKeysSkipServer, this also filters the input element's own keys.
	 */
	public static Collection<Key<?>> getFilteredKeys(WorkflowElement element, AlgoParameters parameters,
			Collection<? extends AlgoParametersInterpreter> interpreter, WorkflowInputMultiplicitySource inputMultiplicitySource) {
		
	
		if (WorkflowBaseTool.isOutputAction(element)) {
			return new OutputWorkflowElementInterpreter(parameters).getKeyObjects();
		}
		
		if (!WorkflowBaseTool.isInputAction(element) && Null.isEmpty(interpreter)) {
				return getFilteredKeysFromServer(element, parameters);
		}

		Collection<Key<?>> allKeys = CreateList.of();

		if (WorkflowBaseTool.isInputAction(element)) {
			allKeys.addAll(getInputElementKeys(element, parameters, inputMultiplicitySource));
		}

		for (AlgoParametersInterpreter each : interpreter) {
			allKeys.addAll(each.getKeyObjects());
		}

		return IterableTools.getFilteredList(allKeys, ONLY_PUBLIC_GROUP);
	}


	/**
	 * A null basis is treated as empty. The copy leaves the caller's map untouched. For example,
	 * {a=1, b=2} with keys [b, c] gives {b=2}.
	 */
	public static <V> Map<String, V> filter(Map<String, V> basis, Collection<String> keys) {

		if (basis == null) {
			basis = CreateMap.of();
		}

		Map<String, V> newB = new HashMap<>(basis);
		newB.keySet().retainAll(keys);
		return newB;
	}

	/**
	 * An algorithm of the element's own version comes first. An input element then falls back to
	 * its import algorithm. Anything else gives an empty list, which makes the interpreter
	 * overload of getFilteredKeys ask the server for non-input elements.
	 */
	public static Collection<? extends AlgoParametersInterpreter> getInterpreters(WorkflowElement element,
			WorkbenchManager manager, AlgoParameters parameters) {
		WorkbenchWorkflowAlgoProvider algoProvider = new WorkbenchWorkflowAlgoProvider(manager);
		Algo algo = algoProvider.getAlgo(element);

		if (algo != null && algo.getVersion() == element.getVersion()) {
			return algo.getInterpreters(parameters);
		}

		if (WorkflowBaseTool.isInputAction(element)) {

			InputWorkflowElementInterpreter interpreter = new InputWorkflowElementInterpreter(parameters);

			if (interpreter.importCommandKey.get() != null) {
				Algo importAlgo = algoProvider.getAlgoFromAlgoClassKey(interpreter.importCommandKey.get());

				if (importAlgo != null) {
					return importAlgo.getInterpreters(parameters);
				}
			}
		}

		return CreateList.of();
	}

	public static Collection<InputElementTypeFilter> getInputElementTypeFilters(
			Workflow workflow,
			WorkflowElement inputElement,
			WorkflowTraverseContext traverseContext) {

		Collection<? extends WorkflowConnection> connections = workflow.getWorkflowConnections();
		return getInputElementTypeFilters(inputElement, connections, traverseContext);
	}

	/**
	 * Produces one type filter per restriction found for the input, pass-through restrictions
	 * included, in the order the restrictor returns them.
	 */
	public static Collection<InputElementTypeFilter> getInputElementTypeFilters(
			WorkflowElement inputElement,
			Collection<? extends WorkflowConnection> connections,
			WorkflowTraverseContext traverseContext) {
		Collection<? extends WorkflowRestriction> restrictions = WorkflowInputRestrictorTool.getRestrictionsWithPassThroughs(inputElement, connections,
				traverseContext);

		Collection<InputElementTypeFilter> result = new ArrayList<>(restrictions.size());

		for (WorkflowRestriction restriction : restrictions) {
			result.add(new InputElementTypeFilter(restriction));
		}

		return result;
	}

	/**
	 * Copies an action group tree depth-first into workflow action groups. Each node, the root
	 * included, gets its properties, contained actions and registered contributions before its
	 * child groups are added under it.
	 */
	public static final Mapper<ActionGroup, WorkflowActionGroup> WORKFLOW_ACTION_GROUP_MAPPER = new Mapper<ActionGroup, WorkflowActionGroup>() {

		@Override
		public WorkflowActionGroup getMappingOf(ActionGroup source) {
			WorkflowActionGroup root = init(source);

			List<ActionGroup> childGroups = source.getChildGroups();

			recursiveAdd(root, childGroups);

			return root;
		}

		// Contributors run on every copied group, so one registered contributor changes every
		// level of the tree.
		private WorkflowActionGroup init(ActionGroup source) {
			WorkflowActionGroup group = new DefaultWorkflowActionGroup(source.getClassKey(), source.getName());
			group.setOpenIcon(source.getOpenIcon());
			group.setCloseIcon(source.getCloseIcon());
			group.addAll(source.getContainedActions());
			group.setPreferredMenuLocation(source.getPreferredMenuLocation());
			group.setChildOrder(source.getChildOrder());
			group.setTooltip(source.getToolTip());

			final Collection<WorkflowActionGroupContributor> contributors = WorkflowActionGroupContributorRegistry.getContributors();
			for (WorkflowActionGroupContributor contributor : contributors) {
				contributor.contributeTo(group);
			}

			return group;
		}

		// Recursion goes as deep as the source tree; each child is fully built, with its own
		// subtree, before the next sibling is handled.
		private void recursiveAdd(WorkflowActionGroup parent, List<ActionGroup> childGroups) {
			for (ActionGroup actionGroup : childGroups) {
				WorkflowActionGroup group = init(actionGroup);
				parent.add(group);
				List<ActionGroup> grandChildGroups = actionGroup.getChildGroups();
				recursiveAdd(group, grandChildGroups);
			}
		}
	};

	/**
	 * Collects the pre-installed workflows that hold at least one reference object whose location
	 * equals the given name and whose organism equals the given organism.
	 */
	public final static Set<InstallableWorkflow> findWorkflowsFor(String organism, String name, WorkflowManager workflowManager) {
		Set<InstallableWorkflow> workflows = CreateSet.of();
		for (InstallableWorkflow workflow : workflowManager.getPreInstalledWorkflows()) {
			if (checkWorkflowForReferenceObject(organism, name, workflow)) {
				workflows.add(workflow);
			}
		}
		return workflows;
	}

	public static String toSingleMessageOrNull(Collection<String> messages) {

		// An empty collection yields null. Otherwise each message is HTML-escaped and followed by
		// a line break. For example, ["a<b", "c"] gives "<html>a&lt;b<br/>c<br/></html>".
		if (messages.size() > 0) {
			StringBuilder sb = new StringBuilder();

			sb.append("<html>");
			for (String message : messages) {
				sb.append(StringEscapeUtils.escapeHtml4(message)).append("<br/>");
			}
			sb.append("</html>");

			return sb.toString();
		}

		return null;

	}
	
	/**
	 * True when any reference data entry of the workflow has any reference object matching both
	 * the location id and the organism.
	 */
	private static boolean checkWorkflowForReferenceObject(String organism, final String locationID, InstallableWorkflow workflow) {
		return IterableTools.satisfyAny(workflow.getReferenceData(), new Predicate<WorkflowReferenceData>() {
			@Override
			public boolean isSatisfiedBy(WorkflowReferenceData t) {
				for (WorkflowReferenceObject each : t.getReferenceObjects()) {
					if (each.getLocation().equals(locationID) && each.getOrganism().equals(organism)) {
						return true;
					}
				}
				return false;
			}
		});
	}
	
	/**
	 * Shared instance that points at the help topic for creating a workflow.
	 */
	final static class DefaultWorkflowHelp implements HelpUser {

		static final HelpUser INSTANCE = new DefaultWorkflowHelp();

		@Override
		public String getHelpSetName() {
			return "ZalveVioHelp";
		}

		@Override
		public String getHelpID() {
			return "Creating_workflow";
		}

	}

	/**
	 * Fallback help returned by retrieveHelp for input elements whose action provides no help.
	 */
	final static class WorkflowInputElementHelp implements HelpUser {

		static final HelpUser INSTANCE = new WorkflowInputElementHelp();

		@Override
		public String getHelpSetName() {
			return "ZalveVioHelp";
		}

		@Override
		public String getHelpID() {
			return "WorkflowConfigureInputs";
		}

	}

	/**
	 * Fallback help returned by retrieveHelp for output elements whose action provides no help.
	 */
	final static class WorkflowOutputElementHelp implements HelpUser {

		static final HelpUser INSTANCE = new WorkflowOutputElementHelp();

		@Override
		public String getHelpSetName() {
			return "ZalveVioHelp";
		}

		@Override
		public String getHelpID() {
			return "WorkflowConfigureOutputs";
		}

	}

}
