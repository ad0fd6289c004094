/*
 * Holds the state a workflow configuration wizard step consults to decide how each parameter key
 * is shown: whether it is editable, locked, connected, renamed or fed by metadata. A nested fluent
 * builder collects the step model, current role, role locks, display names, key checkers,
 * connections and input elements. done() hands that same builder to the state, which reads and
 * updates the builder's maps directly. Lock decisions compare the current role with each key's
 * stored role through overrule. Widget changes are forwarded to registered listeners, and an
 * update counter and a reentrancy flag control when parameters are refreshed and when listeners
 * are notified.
 */
package com.zalvevio.progene.workflow.manager.configure;

import com.zalvevio.api.base.algorithm.parameter.AlgoInputSelection;
import com.zalvevio.api.base.algorithm.parameter.AlgoParameters;
import com.zalvevio.api.base.algorithm.parameter.keys.Key;
import com.zalvevio.api.base.algorithm.parameter.keys.KeyChecker;
import com.zalvevio.api.base.algorithm.parameter.keys.WorkflowSettingsForKey;
import com.zalvevio.api.base.logging.ClcLogger;
import com.zalvevio.api.base.math.misc.Predicate;
import com.zalvevio.api.base.math.misc.Source;
import com.zalvevio.api.base.process.NullActivity;
import com.zalvevio.api.base.util.CreateList;
import com.zalvevio.api.base.util.CreateMap;
import com.zalvevio.api.base.util.MapOfLists;
import com.zalvevio.api.base.util.StringTools;
import com.zalvevio.api.base.workflow.WorkflowConnection;
import com.zalvevio.api.base.workflow.WorkflowElement;
import com.zalvevio.api.clc.algorithm.parameter.keys.MetadataTableObjectKey;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.MetadataTable;
import com.zalvevio.api.clc.gui.wizard.WizardErrorHandler;
import com.zalvevio.api.clc.gui.wizard.WizardState;
import com.zalvevio.api.clc.gui.wizard.WizardWidget;
import com.zalvevio.api.clc.gui.wizard.WizardWidgetConfiguration;
import com.zalvevio.api.clc.gui.wizard.key.DefaultKeyWizardWidgetToolTipStrategy;
import com.zalvevio.api.clc.gui.wizard.key.KeyWizardWidgetToolTipStrategy;
import com.zalvevio.api.clc.workflow.metadata.MetadataTableSupplier;
import com.zalvevio.api.clc.workflow.metadata.MetadataTableSupplierUserException;
import com.zalvevio.api.clc.workflow.util.WorkflowBaseTool;
import com.zalvevio.api.clc.workflows.bean.WorkflowRole;
import com.zalvevio.api.free.algorithm.AlgoExecutionEnvironment;
import com.zalvevio.api.free.algorithm.AlgoExecutionEnvironmentProvider;
import com.zalvevio.api.free.algorithm.wizard.AlgoWizardStepModel;
import com.zalvevio.api.free.algorithm.wizard.InputError;
import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardModel;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.api.progene.workflow.WorkflowWidgetChangeListener;
import com.zalvevio.api.progene.workflow.WorkflowWizardState;
import com.zalvevio.framework.components.wizard.StepMetadataProvider;
import com.zalvevio.plugins.workflow.LegacyLockedParameterHandler;
import com.zalvevio.progene.workflow.WorkflowUnknownInputSelection;
import com.zalvevio.progene.workflow.metadata.MetadataTableValueUtils;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;

public final class WorkflowConfigurationWizardState implements WorkflowWizardState, AlgoExecutionEnvironmentProvider, StepMetadataProvider {

	private static final Logger LOGGER = ClcLogger.getLogger(ClcLogger.Workflow, "WorkflowConfigurationWizardState");

	/**
	 * A null role: storing it through clearRole makes hasLockingInformation report no lock for
	 * that key, and a later isLocked call replaces it with the handler's default.
	 */
	public final static WorkflowRole WORKFLOW_ROLE_CLEAR = null;

	public final static class WorkflowConfigurationWizardStateBuilder {
		/**
		 * A shared selection returned for elements that do not receive the workflow input.
		 */
		private static final AlgoInputSelection NO_INPUT_SELECTION = new WorkflowUnknownInputSelection();
		private AlgoWizardStepModel theModel;
		private WorkflowRole currentRole = WorkflowRole.NONE;
		private Map<String, WorkflowRole> locks = CreateMap.of();
		private Map<String, String> keyNames = CreateMap.of();
		private Map<String, String> originalNames = CreateMap.of();
		private Collection<KeyChecker> checkers = CreateList.of();
		private AlgoInputSelection inputSelection = new WorkflowUnknownInputSelection();
		private Map<String, List<WorkflowConnection>> connectedKeys = CreateMap.of();
		private Collection<? extends WorkflowConnection> connections = Collections.emptySet();
		private List<String> inputElements = CreateList.of();
		private Predicate<String> keysSetViaReferenceDataSelection;

		private WorkflowConfigurationWizardStateBuilder() {
			// should only be used via newState.
		}

		public static WorkflowConfigurationWizardStateBuilder newState() {
			return new WorkflowConfigurationWizardStateBuilder();
		}

		public WorkflowConfigurationWizardStateBuilder model(AlgoWizardStepModel stepModel) {
			theModel = stepModel;
			return this;
		}

		/**
		 * Takes the input selection, the role and the inputElements list from the configuration
		 * builder by reference, and keeps only the connections that set keys of the given element,
		 * mapped by unique key.
		 */
		public WorkflowConfigurationWizardStateBuilder deduct(WorkflowConfigurationBuilderImpl builder, WorkflowElement element) {
			inputSelection = builder.inputSelection;
			currentRole = builder.role;
			inputElements = builder.inputElements;
			connectedKeys = WorkflowBaseTool.getSetKeysWithConnection(builder.workflowConnections, element).asMap();
			connections = builder.workflowConnections;
			return this;
		}

		public WorkflowConfigurationWizardStateBuilder roles(Map<String, WorkflowRole> parametersByRole) {
			locks = parametersByRole;
			return this;
		}

		public WorkflowConfigurationWizardStateBuilder names(Map<String, String> parameterNames) {
			keyNames = parameterNames;
			return this;
		}

		public WorkflowConfigurationWizardStateBuilder originalNames(Map<String, String> parameterNames) {
			originalNames = parameterNames;
			return this;
		}

		public WorkflowConfigurationWizardStateBuilder keyCheckers(Collection<KeyChecker> checkers) {
			this.checkers = checkers;
			return this;
		}

		public WorkflowConfigurationWizardState done() {
			return new WorkflowConfigurationWizardState(this);
		}

		public WorkflowConfigurationWizardStateBuilder manager(WorkbenchManager manager) {
			return this;
		}

		public WorkflowConfigurationWizardStateBuilder keyConnections(MapOfLists<String, WorkflowConnection> keysWithConnection) {
			connectedKeys = keysWithConnection.asMap();
			return this;
		}

		public WorkflowConfigurationWizardStateBuilder keysSetViaReferenceDataSelection(Predicate<String> keysSetViaReferenceDataSelection) {
			this.keysSetViaReferenceDataSelection = keysSetViaReferenceDataSelection;
			return this;
		}

	}

	/**
	 * Supplies a default role for keys that have no stored lock yet.
	 */
	private final LegacyLockedParameterHandler lockedParameterHandler = new LegacyLockedParameterHandler();
	private Key<?> currentKey;
	private final Collection<WorkflowWidgetChangeListener> changeListeners;
	/**
	 * A reentrancy guard: it is true while listeners are being notified, so a listener that
	 * triggers widgetChanged again does not notify the listeners a second time.
	 */
	private boolean updateFromListener = false;
	/**
	 * The nesting depth of startUpdate/endUpdate calls; widget parameters are refreshed only while
	 * it is zero.
	 */
	private final AtomicInteger updateCounter;
	private final WorkflowConfigurationWizardStateBuilder builder;
	private MetadataTableSupplier metadataSupplier;

	private WorkflowConfigurationWizardState(WorkflowConfigurationWizardStateBuilder builder) {
		this.builder = builder;
		changeListeners = CreateList.of();
		updateCounter = new AtomicInteger(0);
	}

	@Override
	public void startUpdate() {
		updateCounter.incrementAndGet();
	}

	@Override
	public void endUpdate() {
		updateCounter.decrementAndGet();
	}

	public void addWorkflowWidgetChangeListener(WorkflowWidgetChangeListener listener) {
		changeListeners.add(listener);
	}

	@Override
	public List<WorkflowConnection> getKeyConnection(Key<?> key) {
		// Keys without connections get a fresh empty list rather than null.
		if (builder.connectedKeys.containsKey(key.getUniqueKey())) {
			return builder.connectedKeys.get(key.getUniqueKey());
		}
		return CreateList.of();
	}

	public Collection<? extends WorkflowConnection> getConnections() {
		return builder.connections;
	}

	@Override
	public AlgoInputSelection getInputSelection(WorkflowElement element) {
		// Only elements recorded as following an input action see the real input selection; every
		// other element gets the shared unknown selection.
		if (builder.inputElements.contains(element.getUniqueId())) {
			return builder.inputSelection;
		}
		return WorkflowConfigurationWizardStateBuilder.NO_INPUT_SELECTION;
	}

	@Override
	public void setCurrentKey(Key<?> key) {
		currentKey = key;
	}

	@Override
	public Key<?> getCurrentKey() {
		return currentKey;
	}

	@Override
	public boolean areParametersEditable() {
		return builder.currentRole == WorkflowRole.CREATOR;
	}

	@Override
	public boolean isOverruled(Key<?> key) {
		String uniqueKey = key.getUniqueKey();
		// The key's stored role decides whether it overrules the current role; the key must
		// already have an entry in locks.
		return builder.locks.get(uniqueKey).overrule(builder.currentRole);
	}

	@Override
	public AlgoWizardStepModel getStepModel() {
		return builder.theModel;
	}

	@Override
	public Map<String, WorkflowRole> getParametersByRole() {
		// Returns a copy, so callers cannot change the builder's map through it; getParameterNames
		// does the same.
		return new HashMap<String, WorkflowRole>(builder.locks);
	}

	@Override
	public Map<String, String> getParameterNames() {
		return new HashMap<String, String>(builder.keyNames);
	}

	@Override
	public void nameChanged(Key<?> key, String name) {
		// A name equal to the key's short description is not stored unless the key already has a
		// custom entry, in which case that entry is overwritten with it.
		if (key.getShortDescription().equals(name) && !builder.keyNames.containsKey(key.getUniqueKey())) {
			return;
		}
		builder.keyNames.put(key.getUniqueKey(), name);
	}

	@Override
	public String getOriginalParameterName(Key<?> key) {
		String oName = builder.originalNames.get(key.getUniqueKey());
		// Falls back to the current display name, and that in turn to the short description, when
		// no non-empty value is stored.
		return StringTools.isNotEmpty(oName) ? oName : getParameterName(key);
	}

	@Override
	public String getParameterName(Key<?> key) {
		String parameterName = builder.keyNames.get(key.getUniqueKey());
		return StringTools.isNotEmpty(parameterName) ? parameterName : key.getShortDescription();
	}

	@Override
	public void updateLock(Key<?> key) {
		// isLocked may first store a default role for the key; a locked key is then set to
		// ENDUSER, and any other key to the current role.
		WorkflowRole value = isLocked(key) ? WorkflowRole.ENDUSER : builder.currentRole;
		builder.locks.put(key.getUniqueKey(), value);
	}

	@Override
	public AlgoParameters getParameters() {
		return builder.theModel.getParameters();
	}

	public Set<String> getIgnoredKeys() {
		return null;
	}

	private void setUpdateFromListener(boolean b) {
		updateFromListener = b;
	}

	@Override
	public void widgetChanged(WizardWidget widget) {
		// Parameters are pushed from the widget only outside startUpdate/endUpdate blocks; input
		// errors reported during this refresh are discarded.
		final boolean isInNoUpdate = updateCounter.get() == 0;
		if (isInNoUpdate) {
			widget.updateParameters(
			/* Yes, we don't do anything with the errorHandler, but we need to do the updates. */
			new WizardErrorHandler() {
				@Override
				public void put(InputError t) {}
			});
		}
		// Skips notification when this call came from a listener, so listeners that update each
		// other do not loop.
		if (updateFromListener)
			return;

		setUpdateFromListener(true);
		for (WorkflowWidgetChangeListener each : changeListeners) {
			each.widgetChanged(widget);
		}
		setUpdateFromListener(false);

	}

	@Override
	public boolean isEnabled() {

		// isEnabled works on currentKey, so setCurrentKey must be called first. A key fed by a
		// connection is never editable.
		if (builder.connectedKeys.containsKey(currentKey.getUniqueKey())) {
			return false;
		}

		for (KeyChecker each : builder.checkers) {
			try {

				// Any checker returning false disables the key; an interrupted check is logged and
				// treated as passing.
				if (!each.isEnabled(currentKey, builder.inputSelection, NullActivity.INSTANCE)) {
					return false;
				}
			} catch (InterruptedException e) {
				LOGGER.error("", e);
			}
		}
		// Creators may edit every key that passed the checks; other roles may edit only unlocked
		// keys.
		return builder.currentRole == WorkflowRole.CREATOR || !isLocked(currentKey);
	}

	@Override
	public boolean isLockEnabled(Key<?> key) {
		if (builder.connectedKeys.containsKey(key.getUniqueKey())) {
			return false;
		}

		// With a metadata supplier attached, metadata table keys are always locked and their lock
		// control is disabled.
		boolean hasProvidedMetadata = hasProvidedMetadata();
		if (key instanceof MetadataTableObjectKey && hasProvidedMetadata) {
			return false;
		}

		WorkflowRole keyRole = builder.locks.get(key.getUniqueKey());

		// Otherwise the lock control is enabled when the current role overrules the key's stored
		// role, which may be null.
		return builder.currentRole.overrule(keyRole);

	}

	@Override
	public boolean isLocked(Key<?> key) {

		boolean hasProvidedMetadata = hasProvidedMetadata();
		if (key instanceof MetadataTableObjectKey && hasProvidedMetadata) {
			return true;
		}

		WorkflowRole keyRole = builder.locks.get(key.getUniqueKey());

		// A key without a stored role gets the handler's default, and that default is stored, so
		// this query also writes to locks.
		if (keyRole == null) {
			keyRole = lockedParameterHandler.getDefaultRole(key);
			builder.locks.put(key.getUniqueKey(), keyRole);
		}

		// Equal roles lock the key for every role but ENDUSER; for example, a CREATOR key viewed
		// by a CREATOR is locked, while an ENDUSER key viewed by an ENDUSER is not.
		if (builder.currentRole == keyRole) {
			return builder.currentRole != WorkflowRole.ENDUSER;
		}

		// With different roles, the key is locked unless the current role overrules the key's
		// role.
		return !(builder.currentRole.overrule(keyRole));

	}

	public boolean hasLockingInformation(Key<?> key) {
		WorkflowRole keyRole = builder.locks.get(key.getUniqueKey());
		return keyRole != null;
	}

	public void setRole(Key<?> key, WorkflowRole role) {
		setRole(key.getUniqueKey(), role);
	}

	public void setRole(String uniqueKey, WorkflowRole role) {
		builder.locks.put(uniqueKey, role);
	}

	public void clearRole(String uniqueKey) {
		builder.locks.put(uniqueKey, WORKFLOW_ROLE_CLEAR);
	}

	public void setName(String uniqueKey, String name) {
		builder.keyNames.put(uniqueKey, name);
	}

	@Override
	public boolean isDeterminedByReferenceDataSetSelection(Key<?> key) {
		// Without a predicate, no key is treated as determined by reference data selection.
		if (builder.keysSetViaReferenceDataSelection != null) {
			String k = key.getUniqueKey();
			return builder.keysSetViaReferenceDataSelection.isSatisfiedBy(k);
		}
		return false;
	}

	@Override
	public WorkflowWizardState enabledWhen(Source<Boolean> condition) {
		return this;
	}

	public WizardState enabledWhen(Predicate<ClcObject[]> inputObjectPredicate) {
		return null;
	}

	public Boolean isRemote() {
		// Returns null rather than false when the step model has no wizard model.
		final ClcWizardModel model = builder.theModel.getModel();
		if (model == null){
			return null;
		}
		return model.isRemote();
	}

	public void addMetadataSupport(MetadataTableSupplier metadataSupplier) {
		this.metadataSupplier = metadataSupplier;
	}

	public boolean hasProvidedMetadata() {
		return metadataSupplier != null;
	}

	public MetadataTable getProvidedMetadata() {
		if (!hasProvidedMetadata()) {
			return null;
		}

		// A supplier that fails with a user exception is treated as providing no table.
		try {
			return metadataSupplier.getMetadataTable();
		} catch (MetadataTableSupplierUserException e) {
			return null;
		}
	}

	public List<String> getProvidedMetadataValuesForColumn(String column) {
		if (!hasProvidedMetadata()) {
			return null;
		}

		MetadataTable metadataTable = getProvidedMetadata();
		return MetadataTableValueUtils.getMetadataValues(metadataTable, column);
	}

	@Override
	public AlgoExecutionEnvironment getAlgoExecutionEnvironment() {
		final ClcWizardModel model = builder.theModel.getModel();
		// Only a wizard model that itself provides an execution environment can answer; otherwise
		// the result is null.
		if (model != null && model instanceof AlgoExecutionEnvironmentProvider) {
			final AlgoExecutionEnvironmentProvider exeEnvProvider = (AlgoExecutionEnvironmentProvider) model;
			return exeEnvProvider.getAlgoExecutionEnvironment();
		} else {
			return null;
		}
	}

	@Override
	public WizardWidgetConfiguration getWizardWidgetConfiguration() {
		return WorkflowWizardWidgetConfiguration.WORKFLOW_INSTANCE;
	}

	public boolean isRuntime() {
		return builder.currentRole == WorkflowRole.ENDUSER;
	}

	/**
	 * A shared widget configuration whose tooltips prefer the description from a key's workflow
	 * settings.
	 */
	private static class WorkflowWizardWidgetConfiguration implements WizardWidgetConfiguration {

		public static final WizardWidgetConfiguration WORKFLOW_INSTANCE = new WorkflowWizardWidgetConfiguration();

		private final KeyWizardWidgetToolTipStrategy toolTipStrategy = new WorkflowKeyWizardWidgetToolTipStrategy();

		@Override
		public KeyWizardWidgetToolTipStrategy getToolTipStrategy() {
			return toolTipStrategy;
		}

		private static class WorkflowKeyWizardWidgetToolTipStrategy extends DefaultKeyWizardWidgetToolTipStrategy {
			@Override
			public String getTextForTooltip(final Key<?> key) {
				final WorkflowSettingsForKey workflowSettings = key.getWorkflowSettings();
				// Falls back to the default tooltip when the key has no workflow settings or their
				// description is null.
				if (workflowSettings == null) {
					return super.getTextForTooltip(key);
				}

				final String description = workflowSettings.getDescription();
				if (description == null) {
					return super.getTextForTooltip(key);
				}

				return description;
			}
		}
	}

}
