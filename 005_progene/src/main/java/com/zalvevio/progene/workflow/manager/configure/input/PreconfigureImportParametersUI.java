/*
 * Edits preconfigured import parameters for whichever importer is chosen in a combo box. A wizard
 * part below the combo box edits one shared `AlgoParameters` and a key-to-role map, through two
 * source functions tied to a fixed placeholder element id. Switching importers first commits the
 * current part. If that fails, the selection is reverted; if it succeeds, the new algorithm's
 * defaults are merged into the shared state, a snapshot of the values is taken, and a new part is
 * built. `commit` records the parameters as preconfigured only when they differ from that
 * snapshot. `configured` returns the edited maps on OK or the initial ones on Cancel.
 */
package com.zalvevio.progene.workflow.manager.configure.input;

import com.zalvevio.api.base.algorithm.Algo;
import com.zalvevio.api.base.algorithm.parameter.AlgoParameters;
import com.zalvevio.api.base.algorithm.parameter.AlgoParametersInterpreter;
import com.zalvevio.api.base.algorithm.parameter.Parameter;
import com.zalvevio.api.base.algorithm.parameter.keys.Key;
import com.zalvevio.api.base.algorithm.parameter.keys.WorkflowSettingsForKey;
import com.zalvevio.api.base.workflow.WorkflowElement;
import com.zalvevio.api.clc.workflows.bean.WorkflowRole;
import com.zalvevio.api.free.gui.dialog.ClcDialog;
import com.zalvevio.api.free.gui.icon.DefaultClcIcon;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.api.progene.workflow.WorkflowConfigurationMode;
import com.zalvevio.progene.base.workflow.configure.input.PreconfiguredParametersRegistering;
import com.zalvevio.progene.workflow.autoimport.AutoImportEntry;
import com.zalvevio.progene.workflow.autoimport.AutoImportWizardPart;

import java.awt.EventQueue;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

class PreconfigureImportParametersUI {
	/**
	 * The only element id the wizard part is given, and the only one the two source functions
	 * accept.
	 */
	private static final String FIXED_IMPORT_ELEMENT_ID= "fixedImportElementId";
	
	private static final Icon WORKING_ICON= new DefaultClcIcon("actions/stopwatch");
	
	private final WorkbenchManager manager;
	
	private final PreconfiguredImportParameters initial;
	
	/**
	 * One parameter set shared by all importers: keys from each importer visited pile up here, so
	 * switching back to an importer keeps its earlier edits.
	 */
	private final AlgoParameters algoParameters= new AlgoParameters();
	
	/**
	 * Key to workflow role. It starts as a copy of the initial roles, and `ensureDefaults` adds a
	 * role for each default key that has none.
	 */
	private final Map<String, WorkflowRole> parametersByRole= new HashMap<String, WorkflowRole>();
	
	private final JPanel rootComponent= new JPanel(new GridBagLayout());
	
	private final JLabel importAlgoSelectorLabel= new JLabel("For importer");
	
	/**
	 * While this is above zero the selector listener ignores events; it is raised while the
	 * selection is reverted in code.
	 */
	private int importAlgoSelectorSilenceCount= 0;
	
	private final JComboBox<AutoImportEntry> importAlgoSelector;
	
	private final JScrollPane parametersPanel= new JScrollPane();
	
	private final PreconfigureImportAlgoParametersSource algoParametersSource= new PreconfigureImportAlgoParametersSource();
	
	private final PreconfigureImportParameterByRoleSource parameterByRoleSource= new PreconfigureImportParameterByRoleSource();
	
	private AutoImportEntry currentImportEntry= null;
	
	/**
	 * Values per key when the current importer was entered; `commit` compares against them. Set
	 * together with `autoImportWizardPart`, so both are null or both are set.
	 */
	private Map<String, List<?>> parametersWhenEnteringCurrentImport= null;
	
	/**
	 * Null until the first importer has been shown; `cleanup`, `resetToDefault`, `configured` and
	 * `commit` all dereference it.
	 */
	private AutoImportWizardPart autoImportWizardPart= null;
	
	
	public PreconfigureImportParametersUI(WorkbenchManager manager, List<AutoImportEntry> importAlgoEntries, PreconfiguredImportParameters initial, AutoImportEntry defaultToEntry) {
		if (importAlgoEntries.isEmpty()) throw new IllegalArgumentException("There must be at least one entry");
		// Checked with the entries' equals, so the default entry must equal one of them.
		if (!importAlgoEntries.contains(defaultToEntry)) throw new IllegalArgumentException("The defaulted-to import entry is not among the supplied: " + defaultToEntry + " vs " + importAlgoEntries);
		this.manager=manager;
		this.initial=initial;
		importAlgoSelector= new JComboBox<AutoImportEntry>(importAlgoEntries.toArray(new AutoImportEntry[importAlgoEntries.size()]));
		importAlgoSelector.setSelectedItem(defaultToEntry);
		Map<String, Parameter<?>> existingParameters= initial.getAlgoParametersMap();
		algoParameters.restoreFromMap(existingParameters);
		// `putAll` into this UI's own map, so role edits never touch the map held by `initial`.
		parametersByRole.putAll(initial.getParametersByRole());
		initComponent();
		// On the event thread the importer is shown later through `invokeLater`, so the parameter
		// panel may still be empty when the constructor returns.
		reflectSelectedAutoImporter();
		importAlgoSelector.addItemListener(new ImportAlgoSelectorListener());
	}
	
	private void initComponent() {
		GridBagConstraints constraints= new GridBagConstraints();
		// Row 0 holds the label and a selector that stretches across; row 1 holds the parameter
		// panel, which spans both columns and takes the extra height.
		constraints.gridx=0;
		constraints.gridy=0;
		constraints.insets= new Insets(0, 0, 5, 5);
		rootComponent.add(importAlgoSelectorLabel, constraints);
		constraints.gridx=1;
		constraints.fill=GridBagConstraints.HORIZONTAL;
		constraints.weightx=1;
		rootComponent.add(importAlgoSelector, constraints);
		constraints.gridx=0;
		++constraints.gridy;
		constraints.fill= GridBagConstraints.BOTH;
		constraints.gridwidth= 2;
		constraints.weighty=1;
		rootComponent.add(parametersPanel, constraints);
	}
	
	public JPanel getRootComponent() {
		return rootComponent;
	}
	
	public void cleanup() {
		autoImportWizardPart.cleanup();
	}
	
	public void resetToDefault() {
		autoImportWizardPart.resetToDefault();
	}
	
	public AutoImportEntry getCurrentImportEntry() {
		return currentImportEntry;
	}
	
	public PreconfigureImportParametersUI.Result configured(ClcDialog.UserResponse userResponse) {
		PreconfiguredImportParameters newParameters=getNewParameters(userResponse);
		autoImportWizardPart.cleanup();
		// The entry in the result is the importer shown last, so callers can default to it next
		// time.
		return new PreconfigureImportParametersUI.Result(newParameters, currentImportEntry);
	}
	
	public boolean commit() {
		// The snapshot comparison covers both keys and value lists. For example, a value list
		// changed from [a] to [b] makes the maps unequal and the parameters are recorded as
		// preconfigured; a commit with no edits records nothing.
		boolean committed=autoImportWizardPart.commit();
		Map<String, List<?>> mapAtCommit=getParametersSnapshot();
		if (committed && !parametersWhenEnteringCurrentImport.equals(mapAtCommit)) {
			//the parameters were explicitly modified, so mark them as pre-configured
			PreconfiguredParametersRegistering.recordPreconfigured(algoParameters, currentImportEntry.getAlgo());
		}
		return committed;
	}
	
	/**
	 * Keeps each key's `getValues` list, so parameters are compared by value lists.
	 */
	private Map<String, List<?>> getParametersSnapshot() {
		Map<String, Parameter<?>> map=algoParameters.asMap();
		Map<String, List<?>> result= new HashMap<String, List<?>>();
		for (Map.Entry<String, Parameter<?>> entry : map.entrySet()) {
			String key= entry.getKey();
			Parameter<?> parameter= entry.getValue();
			result.put(key, parameter.getValues());
		}
		return result;
	}
	
	/**
	 * Fires the selector listener just as a user's choice does.
	 */
	void selectImportAlgo(AutoImportEntry newSelection) {
		importAlgoSelector.setSelectedItem(newSelection);
	}
	
	private PreconfiguredImportParameters getNewParameters(ClcDialog.UserResponse userResponse) {
		switch (userResponse) {
		case USER_CONFIRMED:
			// OK returns the live parameter map and role map without copying them; Cancel returns
			// `initial`, which edits never changed.
			Map<String, Parameter<?>> algoParametersMap=algoParameters.asMap();
			return new PreconfiguredImportParameters(algoParametersMap, parametersByRole);
		case USER_CANCELLED:
			return initial;
		default:
			throw new IllegalArgumentException("Unexpected user-response " + userResponse);
		}
	}
	
	private class ImportAlgoSelectorListener implements ItemListener {
		
		@Override
		public void itemStateChanged(ItemEvent e) {
			if (importAlgoSelectorSilenceCount > 0) return;
			// A selection change fires DESELECTED for the old item and SELECTED for the new one;
			// only the latter is acted on.
			if (ItemEvent.SELECTED == e.getStateChange()) {
				reflectSelectedAutoImporter();
			}
		}
		
	}
	
	private void reflectSelectedAutoImporter() {
		AutoImportEntry selectedImportEntry= (AutoImportEntry) importAlgoSelector.getSelectedItem();
		// Choosing the importer already shown does nothing.
		if (currentImportEntry!=null && currentImportEntry.equals(selectedImportEntry)) return;
		importAlgoSelectorLabel.setIcon(WORKING_ICON);
		// Deferring the work lets the label repaint with the working icon before the wizard part
		// is built. The entry is captured now, so later selection changes do not alter it.
		if (EventQueue.isDispatchThread()) {
			SwingUtilities.invokeLater(() -> {
				doReflectSelectedAutoImporter(selectedImportEntry);
			});
		}else {
			doReflectSelectedAutoImporter(selectedImportEntry);
		}
	}
	
	private void doReflectSelectedAutoImporter(AutoImportEntry selectedImportEntry) {
		if (autoImportWizardPart!=null) {
			// Leaving an importer requires committing its part first.
			boolean committed= commit();
			if (!committed) {
				importAlgoSelectorLabel.setIcon(null);
				++importAlgoSelectorSilenceCount;
				// The listener is silenced while the selection is put back, so the revert does not
				// start another reflect. The finally block undoes the increment even if
				// `setSelectedItem` throws.
				try {
					importAlgoSelector.setSelectedItem(currentImportEntry);
				}finally {
					--importAlgoSelectorSilenceCount;
				}
				return;
			}
			// The old part is cleaned up before the new one is built.
			autoImportWizardPart.cleanup();
			autoImportWizardPart=null;
		}
		// Defaults are merged before the snapshot, so keys filled from defaults do not count as
		// user changes at the next commit.
		ensureDefaults(selectedImportEntry);
		parametersWhenEnteringCurrentImport=getParametersSnapshot();
		autoImportWizardPart= AutoImportWizardPart.begin(manager, WorkflowRole.CREATOR, selectedImportEntry)
				.configurationMode(WorkflowConfigurationMode.EDIT_NO_WORKFLOW_ROLE)
				.importElementId(FIXED_IMPORT_ELEMENT_ID)
				.algoParametersSource(algoParametersSource)
				.parametersByRoleSource(parameterByRoleSource)
				.alsoSaveRoles()
				.noSettingsCaption("There are no parameters to preconfigure for " + selectedImportEntry.getName())
				.finish();
		// Updated only after the new part is built, so a failure in `begin` or `finish` leaves the
		// previous entry recorded.
		currentImportEntry=selectedImportEntry;
		JComponent component=autoImportWizardPart.getComponent();
		parametersPanel.setViewportView(component);
		importAlgoSelectorLabel.setIcon(null);
	}
	
	private void ensureDefaults(AutoImportEntry selectedImportEntry) {
		// Adds defaults only for keys that are missing, so values from `initial` or from an
		// importer visited earlier are kept. For example, current {x} and defaults {x, y} give y
		// its default and leave x unchanged. Default keys without a role become UNLOCKED if they
		// are unlocked by default or are the files key, and DEFAULT_WORKFLOW_ROLE otherwise.
		Algo importAlgo= selectedImportEntry.getAlgo();
		AlgoParameters defaultParameters= importAlgo.createNewDefaultParameterObject();
		Map<String, Parameter<?>> defMap=defaultParameters.asMap();
		// `currentMap` is changed here and then written back by `restoreFromMap` below.
		Map<String, Parameter<?>> currentMap=algoParameters.asMap();
		for (Map.Entry<String, Parameter<?>> entry : defMap.entrySet()) {
			String key= entry.getKey();
			if (currentMap.containsKey(key)) continue;
			Parameter<?> defValue= entry.getValue();
			currentMap.put(key, defValue);
		}
		algoParameters.restoreFromMap(currentMap); //ensures that the algoParameters memento includes default parameters
		// Interpreters are fetched after the restore, so they see the merged parameters.
		Collection<? extends AlgoParametersInterpreter> interpreters= importAlgo.getInterpreters(algoParameters);
		Set<String> unlockedByDefaultKeys= new HashSet<String>();
		for (AlgoParametersInterpreter interpreter : interpreters) {
			Collection<Key<?>> keys= interpreter.getKeyObjects();
			for (Key<?> key : keys) {
				WorkflowSettingsForKey workflowSettings= key.getWorkflowSettings();
				if (workflowSettings!=null && workflowSettings.isUnlockedInWorkflowsByDefault()) {
					unlockedByDefaultKeys.add(key.getUniqueKey());
				}
			}
		}
		// The importer's files key counts as unlocked alongside keys whose workflow settings
		// unlock them by default.
		unlockedByDefaultKeys.add(selectedImportEntry.getFilesKey());
		// Only keys of the default parameters are considered, and any key that already has a role
		// keeps it.
		for (String key : defMap.keySet()) {
			if (parametersByRole.containsKey(key)) continue;
			if (unlockedByDefaultKeys.contains(key)) {
				parametersByRole.put(key, InputPreconfigureWidget.UNLOCKED);
			}else {
				parametersByRole.put(key, InputPreconfigureWidget.DEFAULT_WORKFLOW_ROLE);
			}
		}
	}
	
	/**
	 * Hands the wizard part the live shared parameters, so its edits land directly in this UI's
	 * state; any element but the fixed one is refused.
	 */
	private class PreconfigureImportAlgoParametersSource implements Function<WorkflowElement, AlgoParameters> {
		
		@Override
		public AlgoParameters apply(WorkflowElement element) {
			String uniqueId=element.getUniqueId();
			if (!FIXED_IMPORT_ELEMENT_ID.equals(uniqueId)) throw new IllegalStateException("Got queried for parameters for unexpected element: " + uniqueId);
			return algoParameters;
		}
		
	}
	
	/**
	 * Hands the wizard part the live role map for the fixed element, and refuses any other element
	 * id.
	 */
	private class PreconfigureImportParameterByRoleSource implements Function<WorkflowElement, Map<String, WorkflowRole>> {
		
		@Override
		public Map<String, WorkflowRole> apply(WorkflowElement element) {
			String uniqueId=element.getUniqueId();
			if (!FIXED_IMPORT_ELEMENT_ID.equals(uniqueId)) throw new IllegalStateException("Got queried for parameters for unexpected element: " + uniqueId);
			return parametersByRole;
		}
		
	}
	
	/**
	 * What `configure` returns: the chosen parameters and the importer to default to next time.
	 */
	public static class Result {
		private final PreconfiguredImportParameters parameters;
		private final AutoImportEntry defaultToEntry;
		
		public Result(PreconfiguredImportParameters parameters, AutoImportEntry defaultToEntry) {
			this.parameters = parameters;
			this.defaultToEntry = defaultToEntry;
		}
		
		public PreconfiguredImportParameters getParameters() {
			return parameters;
		}
		
		public AutoImportEntry getDefaultToEntry() {
			return defaultToEntry;
		}
		
	}
	
}
