/*
 * Lays out and drives the controls of a workflow configuration wizard step, with one WizardWidget
 * per parameter key. When a widget is attached through addKeyWithWidget, the container methods add
 * and addLabeled lay out its controls as rows of lock, pencil, label and value through the
 * subclass's addComponents. The shared keysToWidgets map ties the steps together, and the wizard
 * state's current key is set before each widget is called. Committing first pushes widget values
 * into the parameters, then runs the validator through a CommitCallback and reports any errors.
 * Each widget change refreshes the other widgets and rechecks the reference-lock constraints.
 */
package com.zalvevio.progene.workflow.manager.configure;

import com.zalvevio.api.base.algorithm.Edt;
import com.zalvevio.api.base.algorithm.parameter.ClcUrlBean;
import com.zalvevio.api.base.algorithm.parameter.keys.ClcObjectKey;
import com.zalvevio.api.base.algorithm.parameter.keys.ClcUrlKey;
import com.zalvevio.api.base.algorithm.parameter.keys.Key;
import com.zalvevio.api.base.algorithm.parameter.keys.WorkflowSettingsForKey;
import com.zalvevio.api.base.logging.ClcLogger;
import com.zalvevio.api.base.math.misc.Predicate;
import com.zalvevio.api.base.process.Activity;
import com.zalvevio.api.base.process.ProgressMeasurer;
import com.zalvevio.api.base.util.CreateList;
import com.zalvevio.api.base.util.CreateMap;
import com.zalvevio.api.base.util.CreateSet;
import com.zalvevio.api.base.util.IterableTools;
import com.zalvevio.api.base.util.IteratorTools;
import com.zalvevio.api.base.util.Mapper;
import com.zalvevio.api.base.util.Null;
import com.zalvevio.api.base.util.StringTools;
import com.zalvevio.api.base.workflow.WorkflowConnection;
import com.zalvevio.api.clc.gui.wizard.WizardConstraint;
import com.zalvevio.api.clc.gui.wizard.WizardContentsFactory;
import com.zalvevio.api.clc.gui.wizard.WizardErrorHandler;
import com.zalvevio.api.clc.gui.wizard.WizardWidget;
import com.zalvevio.api.clc.gui.wizard.WizardWidgetContainer;
import com.zalvevio.api.free.algorithm.wizard.InputError;
import com.zalvevio.api.free.gui.dialog.BusyDialog;
import com.zalvevio.api.free.gui.dialog.ClcMessages;
import com.zalvevio.api.free.gui.dialog.TextObservable;
import com.zalvevio.api.free.gui.icon.DefaultClcIcon;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardModel;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepModel;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepView;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.api.progene.workflow.WorkflowConfigurationMemorizer;
import com.zalvevio.api.progene.workflow.WorkflowParameterNameChangeListener;
import com.zalvevio.api.progene.workflow.WorkflowWidgetChangeListener;
import com.zalvevio.api.progene.workflow.WorkflowWizardState;
import com.zalvevio.framework.components.wizard.CollectingErrorHandler;
import com.zalvevio.progene.workflow.manager.configure.validation.WorkflowConfigurationValidator;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.slf4j.Logger;

/**
 * Implementation of {@link WizardWidgetContainer} for the workflow configuration step.
 * <br/><br/>
 * See
 * {@link #addKeyWithWidget(Key, WizardWidget)} and
 * {@link #addComponents(JComponent, JComponent, JComponent, JComponent, Modifier)}
 * which may be useful for adding controls for your plugin.
 */
public abstract class AbstractWorkflowConfigurationWidgetContainer extends ClcWizardStepView implements WizardWidgetContainer, WorkflowWidgetChangeListener {
	static final private Logger LOGGER = ClcLogger.getLogger(ClcLogger.Workflow, AbstractWorkflowConfigurationWidgetContainer.class);

	private final WizardContentsFactory wcf;
	private final WorkflowConfigurationValidator validator;
	/**
	 * Every editable name panel created by addEditablePanel, kept so that resetToDefaultNames can
	 * reset all of them.
	 */
	private final Collection<EditableParameterComponent> namePanels = CreateList.of();
	/**
	 * Lock for the key being added; replaced on each addKeyWithWidget, and null when locks are
	 * hidden or the key is always locked.
	 */
	private LockComponent lockComponent;
	/**
	 * Name panel the user is editing now; containerClicked or a click on another pencil finishes
	 * it.
	 */
	private EditableParameterComponent activeEditableComponent = null;

	/**
	 * Every key added since construction or since the last triggerRebuildUI; commit, refresh and
	 * restore loop over it.
	 */
	protected final Map<Key<?>, WizardWidget> keysToWidgets;
	protected final WorkflowWizardState wizardState;
	protected final WorkflowConfigurationMemorizer memorizer;
	protected final boolean showLocks;

	/**
	 * Built lazily by getUI through initComponent; null means not built yet or a rebuild was
	 * requested.
	 */
	protected JComponent component;
	/**
	 * Key most recently stored; add and addLabeled lay out their components for this key.
	 */
	protected Key<?> currentKey;
	/**
	 * Reset to false for each new key and set to true after its first component, so later
	 * components of the same key get no lock and a hidden label.
	 */
	private boolean keyWasAdded = false;
	private MouseListener mouseListener;

	/**
	 * One ReferenceParameterLockConstraint per ClcUrlKey added; all of them are checked on every
	 * widgetChanged.
	 */
	private final List<WizardConstraint> constraints = CreateList.of();
	private boolean disableNameEditing = false;

	/**
	 * Constructor.
	 * @param showLocks true if locks should be added when adding contents
	 * @param wizardContentsFactory The factory to use for creating wizard content objects when using the ClcWizard framework
	 */
	protected AbstractWorkflowConfigurationWidgetContainer(
			WorkflowConfigurationValidator validator,
			WorkflowWizardState wizardState,
			WorkflowConfigurationMemorizer memorizer,
			boolean showLocks,
			WizardContentsFactory wizardContentsFactory) {
		// wizardState must be non-null because its step model is read before any field is set.
		super(wizardState.getStepModel());
		this.validator = validator;
		this.wizardState = wizardState;
		this.memorizer = memorizer;
		this.showLocks = showLocks;
		this.wcf = wizardContentsFactory;
		keysToWidgets = CreateMap.of();
	}
	
    protected final void containerClicked() {
        if(activeEditableComponent != null) {
            // The panel is cleared only when finish reports success, so a panel that refuses to
            // finish stays active.
            if (activeEditableComponent.finish(true)) {
            	activeEditableComponent = null;
            }
        }
    }

	/**
	 * Subclass hook, invoked through the listener registered in addEditablePanel whenever an
	 * editable parameter name changes.
	 */
	@SuppressWarnings("unused")
    protected abstract void parameterNameChanged();

	/** @{@inheritDoc} */
	final public boolean commit() {
		ClcWizardStepModel stepModel = getModel();
		ClcWizardModel wizardModel = stepModel.getModel();
		// Going back saves whatever values parse, ignores errors and always allows the move, so
		// invalid input never traps the user on this step.
		if (wizardModel.isMovingBackwards()) {
			updateParametersSilent();
			return true;
		}
		else {
			WorkbenchManager manager = wizardModel.getManager();
			Activity activity = new ProgressMeasurer();
			// Going forward validates with a fresh ProgressMeasurer and a busy window.
			return commit(manager, activity, true);
		}
	}

	public final boolean commit(WorkbenchManager manager, Activity activity, boolean showBusyWindow) {
		ShowDialogsCommitCallback commitCallback = new ShowDialogsCommitCallback(manager, activity, showBusyWindow);
		return commit(activity, commitCallback);
	}

	/**
	 * The order matters: the subclass pre-check, then writing widget values into parameters (stops
	 * on errors the user has already been shown), then validation, then beforeCommit only on
	 * success.
	 */
	public boolean commit(Activity activity, CommitCallback callback) {
		if(!checkBeforeValidation()) {
			return false;
		}

		if(!updateParameters()) {
			return false;
		}

		// The result is passed back through an AtomicReference because the anonymous job cannot
		// assign a local variable.
		final AtomicReference<Optional<Collection<String>>> validationResultRef = new AtomicReference<>();
		Runnable validationJob = new Runnable() {
			@Override public void run() {
	    		validationResultRef.set(AbstractWorkflowConfigurationWidgetContainer.this.validator.validate(activity));
			}
		};

		// Callbacks must run the job before returning, because the result is read on the next
		// line.
		callback.execute(validationJob);

		Optional<Collection<String>> validationResult = validationResultRef.get();
		// The reference stays null if execute returned without the job setting it; commit then
		// fails without showing any message.
		if(validationResult == null) {
			return false;
		}

		// An Optional holding an empty collection passes and leads to beforeCommit. A non-empty
		// collection is reported and fails. Optional.empty() fails with no message at all.
		if(validationResult.isPresent() && !validationResult.get().isEmpty()) {
			callback.onValidationErrors(validationResult.get());
		}

		boolean validates = validationResult.isPresent() && validationResult.get().isEmpty();
		if(validates) {
			beforeCommit();
		}
		return validates;
	}

	/**
	 * Used when moving backwards: errors are collected but dropped, and exceptions are only
	 * logged, so nothing blocks the move.
	 */
	private void updateParametersSilent() {
		CollectingErrorHandler errorHandler = new CollectingErrorHandler();
		try {
			updateParameters(errorHandler);
		} catch (Exception e) {
			LOGGER.warn("Exception updating parameters: " + e.getMessage(), e);
		}
	}

	private boolean updateParameters() {
		// Drops MISSING_INPUT errors, so empty fields do not stop the commit here; every other
		// error type is kept.
		CollectingErrorHandler errorHandler = new CollectingErrorHandler() {
    		@Override public void put(InputError e) {
    			if(e.type != InputError.Type.MISSING_INPUT) {
    				super.put(e);
    			}
    		}
    	};
		updateParameters(errorHandler);
		if(errorHandler.getErrorCount() > 0) {
			try {
				// Errors are shown on the event thread and this thread waits for that; if
				// interrupted, the wait ends silently and false is still returned.
				Edt.executeAndWait(new Runnable() {
	                @Override
	                public void run() {
	                	InputError.displayErrors(component, errorHandler.getErrors());
	                }
	            });
            } catch (InterruptedException e) {
            }
			return false;
		}
		return true;
	}

	/**
	 * Only keys without workflow connections are written, since connected keys take their values
	 * from the connected elements. The current key is set first because the widget works on that
	 * key.
	 */
	private void updateParameters(WizardErrorHandler errorHandler) {
		for(Map.Entry<Key<?>, WizardWidget> entry : keysToWidgets.entrySet()) {
			if(wizardState.getKeyConnection(entry.getKey()).size() == 0) { // not connected by workflow
    			wizardState.setCurrentKey(entry.getKey());
    			entry.getValue().updateParameters(errorHandler);
    		}
		}
	}

	/**
	 * Called after validation has taken place in {@link #commit(Activity, CommitCallback)}, but before the wizard is moved forward.
	 * Does not do anything by default, but can be used by subclasses to implement additional behavior.
	 */
	protected void beforeCommit() {
		// do nothing
	}

	/**
	 * Called before validation is run. Does nothing by default.
	 * @return true if OK to start validation
	 */
	protected boolean checkBeforeValidation() {
		return true;
	}

	/**
	 * Adds the key to the component.
	 *
	 * @param key The key to be added.
	 */
	protected void addKey(Key<?> key) {
  	  // Asks the factory for the default widget for this key, then adds it like any custom widget.
  	  WizardWidget widget = wcf.widget(wizardState, key);
  	  addKeyWithWidget(key, widget);
    }

	/**
	 * Adds a key, like {@link #addKey(Key)}, but allows
	 * a custom {@link WizardWidget} to be passed in.
	 *
	 * @param key The key to be added.
	 * @param widget The widget to display the key.
	 */
	protected void addKeyWithWidget(Key<?> key, WizardWidget widget) {
		// Resets the flag so that the first component added for this key gets the lock and label.
		keyWasAdded = false;

		if (key instanceof ClcUrlKey) {
    		constraints.add(new ReferenceParameterLockConstraint(key, wizardState, validator));
  	  }

  	  // The current key is set before the widget is stored and added, so the widget works against
  	  // this key.
  	  wizardState.setCurrentKey(key);

  	  store(key, widget);

  	  // The lock has to exist before widget.addTo, because add and addLabeled read lockComponent
  	  // when laying out the row.
  	  if(showLocks && !key.getWorkflowSettings().isAlwaysLockedInWorkflows()) {
  		  lockComponent = new LockComponent(key, wizardState);
  	  }
  	  else {
  		  lockComponent = null;
  	  }
  	  widget.addTo(this);
    }

	/** @{@inheritDoc} */
	public void updateUI() {
		// With no widgets there is nothing to refresh, and the current key is left untouched.
		if(Null.isEmpty(keysToWidgets)) {
			return;
		}

		Key<?> savedKey = wizardState.getCurrentKey();
		// Refreshing happens between startUpdate and endUpdate, and the caller's current key is
		// restored afterwards.
		wizardState.startUpdate();
		for(Map.Entry<Key<?>, WizardWidget> entry : keysToWidgets.entrySet()) {
			Key<?> key = entry.getKey();
			wizardState.setCurrentKey(key);
			try {
				WizardWidget widget = entry.getValue();
				widget.updateWidget();
			} catch (IllegalStateException ex) {
				// ignored, the widget cannot be updated in its current state
			}
		}
		wizardState.endUpdate();
		wizardState.setCurrentKey(savedKey);
	}

	public void disableNameEditing() {
		// Turns off name editing for every row added after this call; rows already built keep
		// their pencil.
		this.disableNameEditing = true;
	}

	private void validateConstraints() {
		// A set, so identical errors reported by several constraints appear once; each
		// reference-lock constraint reports the same shared warning instance.
		final Set<InputError> inputErrors = new HashSet<InputError>();
		WizardErrorHandler errorHandler = new WizardErrorHandler() {
			@Override
			public void put(InputError error) {
				inputErrors.add(error);
			}
		};
		for (WizardConstraint constraint : constraints) {
			constraint.checkValidity(errorHandler);
		}

		// Messages are joined with HTML line breaks; showWarning is called even when no constraint
		// fails, with an empty string.
		showWarning(
				StringTools.concatenateWithSeparator("<br>",
						IteratorTools.getMappedIterator(inputErrors.iterator(),
						new Mapper<InputError,String>() {
	        	        	@Override
							public String getMappingOf(InputError error) {
								return error.toUserString();
							}}
	        	)));
	}

	/**
	 * Returns the user interface of the wizard page (creates it if it doesn't exist).
	 * This method will add the mouse listener if one has been set.
	 */
	@Override
	final public JComponent getUI() {
		// Builds the UI only on the first call. A mouse listener set after that is not attached
		// until the UI is rebuilt.
		if (component == null) {
			initComponent();
			if(mouseListener != null) {
				component.addMouseListener(mouseListener);
				addMouseListenerToAllSubComponents();
			}
		}
		return component;
	}
	
	/**
	 * Unlike getUI, never builds the component, so it returns null before the first build.
	 */
	protected JComponent getComponent() {
		return component;
	}

	/**
	 * Signals that the GUI needs to be rebuilt, clearing the current component
	 * and all stored keys, widgets and constraints.
	 *
	 * @return {@literal false} if the trigger was deemed unnecessary
	 */
	public boolean triggerRebuildUI() {
		// Returns false when nothing has been built. Otherwise it drops the component and every
		// stored key, widget, panel and constraint, so the next getUI starts from scratch.
		if (component == null) {
			return false;
		}
		component = null;
		lockComponent = null;
		activeEditableComponent = null;
		namePanels.clear();
		keysToWidgets.clear();
		currentKey = null;
		constraints.clear();
		return true;
	}

	private void addMouseListenerToAllSubComponents() {
		// Breadth-first walk: a JPanel's children are queued but the panel itself gets no
		// listener, while every other component gets the listener and its children are not
		// visited.
		Queue<Component> comps = new LinkedList<Component>();
		comps.addAll(Arrays.asList(component.getComponents()));

		while(!comps.isEmpty()) {
			Component comp = comps.poll();
			if(comp instanceof JPanel) {
				comps.addAll(Arrays.asList(((JPanel) comp).getComponents()));
			}
			else {
				comp.addMouseListener(mouseListener);
			}
		}
	}

	/**
	 * Called when components should be added.
	 * @param lock The lock component (if any).
	 * @param modifier The modifier (do we fill, etc).
	 */
	abstract protected void addComponents(JComponent lock,
			JComponent pencil,
			JComponent comp,
			JComponent value,
			Modifier modifier);

	/**
	 * getUI expects this to assign component, since it adds the mouse listener to it right after
	 * the call.
	 */
	abstract protected void initComponent();

	/**
	 * Shows a warning message.
	 * @param message a message, possibly with html inside
	 */
	abstract protected void showWarning(String message);

	/**
	 * Stores information about widgets and keys.
	 * @param key The key to store.
	 * @param widget The corresponding widget.
	 */
	protected void store(Key<?> key, WizardWidget widget) {
      	// Records the key both as the key being laid out and as a map entry; a key added twice
      	// keeps only its latest widget.
      	currentKey = key;
		keysToWidgets.put(key, widget);
	}

	@Override
    final public void widgetChanged(WizardWidget widget) {
		// Every widget except the changed one is refreshed with its own key current, then the
		// caller's key is restored and the constraints are rechecked.
		final Key<?> currentKey = wizardState.getCurrentKey();

		wizardState.startUpdate();
		for(Map.Entry<Key<?>, WizardWidget> entry : keysToWidgets.entrySet()) {
			if(entry.getValue() != widget) {
				wizardState.setCurrentKey(entry.getKey());
				entry.getValue().updateWidget();
			}
		}
		wizardState.endUpdate();
		wizardState.setCurrentKey(currentKey);

		validateConstraints();
	}

	@Override
    final public void add(JComponent cmp, Modifier modifier) {
		// Only the first component of a key gets the lock.
		JComponent lock = keyWasAdded ? null : getLockComponent(currentKey);
		if(cmp instanceof JCheckBox) {
			// The checkbox's own text is removed and kept as the fallback name when the wizard
			// state has no parameter name for the key.
			String text = ((JCheckBox) cmp).getText();
			((JCheckBox)cmp).setText("");
      		// With editable names, the checkbox goes in the label slot and the editable name sits
      		// beside it.
      		if(isNameEditable()) {
				addEditablePanel(currentKey, lock, (JCheckBox)cmp, null, modifier);
			}
			else {
				String parameterName = wizardState.getParameterName(currentKey);
				parameterName = StringTools.isNotEmpty(parameterName) ? parameterName : text;
				final JLabel label = new JLabel(parameterName);
				label.setToolTipText(((JCheckBox) cmp).getToolTipText());
				addComponents(lock, null, label, (JCheckBox)cmp, modifier);
			}
		}
		else {
			// Any component other than a checkbox goes into an editable row; addEditablePanel
			// decides whether its label is shown.
			addEditablePanel(currentKey, lock, null, cmp, modifier);
		}

		keyWasAdded = true;
	}

	private JLabel getLockComponent(Key<?> currentKey) {
		// Returns null when this key has no lock; otherwise the lock's label for the key's widget.
		return (lockComponent != null) ? lockComponent.getComponent( keysToWidgets.get(currentKey) ) : null;
	}

	@Override
    final public void addLabeled(String label, JComponent cmp, Modifier modifier) {
		// Extra labeled components of a key that already has a row get a plain label, with no lock
		// and no pencil.
		if(keyWasAdded) {
			addComponents(null, null, new JLabel(label), cmp, modifier);
			return;
		}
      	// Names the component after the key's unique key, followed by ".cmp".
      	cmp.setName(currentKey.getUniqueKey() + ".cmp");
		JComponent lock = getLockComponent(currentKey);

      	if(isNameEditable()) {
      		addEditablePanel(currentKey, lock, null, cmp, modifier);
      	}
      	else {
			String parameterName = wizardState.getParameterName(currentKey);
			parameterName = StringTools.isNotEmpty(parameterName) ? parameterName : label;

			List<WorkflowConnection> keyConnection = wizardState.getKeyConnection(currentKey);
			// A connected parameter shows an "is defined by" label instead of its input component.
			if(!Null.isEmpty(keyConnection)) {
				cmp = getParameterConnectedLabel(keyConnection);
				cmp.setName(currentKey.getUniqueKey() + ".parameter.label");
			}

			final JLabel parameterLabel = new JLabel(parameterName);
	        // The tooltip text comes from the wizard configuration's tooltip strategy for this
	        // key.
	        String textForTooltip = wizardState.getWizardWidgetConfiguration().getToolTipStrategy().getTextForTooltip(currentKey);
			parameterLabel.setToolTipText( StringTools.getTooltipText(textForTooltip) );
			addComponents(lock, null, parameterLabel, cmp, modifier);
		}

		keyWasAdded = true;
    }

	protected boolean isNameEditable() {
		// Name editing is vetoed by disableNameEditing, by the wizard state, or by the key's
		// workflow settings. A null current key or null settings does not veto it.
		if(disableNameEditing) {
			return false;
		}

		if(!wizardState.areParametersEditable()) {
	  	  return false;
  	  	}

      	if(currentKey != null ) {
        	final WorkflowSettingsForKey workflowSettings = currentKey.getWorkflowSettings();
        	if(workflowSettings != null && !workflowSettings.isEditableLabel()) {
      			return false;
      		}
      	}

      	return true;
    }

    private void addEditablePanel(Key<?> key, JComponent lock, JCheckBox checkBox, JComponent comp, Modifier modifier) {
		final EditableParameterComponent editableLabelPanel =
			new EditableParameterComponent(wizardState, key, wizardState.getParameterName(key), wizardState.getOriginalParameterName(key));
		// The pencil icon gets the wizard state's lock-enabled flag for this key.
		HighlightIconLabel pencilEdit = new HighlightIconLabel(new DefaultClcIcon("editors/pencil"), wizardState.isLockEnabled(key) );
		pencilEdit.addMouseListener(
			createEditableParameterMouseListener(pencilEdit, editableLabelPanel));

	  	// The label is hidden when the key's settings ask for it, or when the key already has a
	  	// row; a blank JLabel then fills the pencil slot, so the row still has all four columns.
	  	final boolean hideLabel = key.getWorkflowSettings().isHideLabel() || keyWasAdded;

	  	JLabel pencilComponent;
	  	if(!hideLabel) {
	  		pencilComponent = pencilEdit.getComponent();
	  		pencilComponent.setName(key.getUniqueKey() + ".editLabel");
	  	}
	  	else {
	  		pencilComponent = new JLabel("");
	  	}

	  	// The lock, the wizard state and this container all hear name changes; the last one
	  	// forwards them to parameterNameChanged.
	  	if(lockComponent != null) {
			editableLabelPanel.addParameterNameChangeListener(lockComponent);
		}
		editableLabelPanel.addParameterNameChangeListener(wizardState);
		editableLabelPanel.addParameterNameChangeListener(new WorkflowParameterNameChangeListener() {
			@Override
			public void nameChanged(Key<?> key, String name) {
				parameterNameChanged();
			}
		});
		namePanels.add(editableLabelPanel);

		JComponent editableLabelComponent = editableLabelPanel.getComponent();

		JComponent labelComponent;
		JComponent valueComponent;
		// Without a checkbox, the name goes in the label slot and the value slot holds either the
		// input or the connection label. With a checkbox, the checkbox is the label and the
		// editable name is the value.
		if(checkBox == null) {
			if(!hideLabel) {
				labelComponent = editableLabelComponent;
			}
			else {
				labelComponent = null;
			}

			List<WorkflowConnection> keyConnection = wizardState.getKeyConnection(key);
			if(!Null.isEmpty(keyConnection)) {
				valueComponent = getParameterConnectedLabel(keyConnection);
				valueComponent.setName(key.getUniqueKey() + ".parameter.label");
			}
			else {
				valueComponent = comp;
			}
		}
		else {
			labelComponent = checkBox;
			valueComponent = editableLabelComponent;
		}
		addComponents(lock, pencilComponent, labelComponent, valueComponent, modifier);
	}

	private JLabel getParameterConnectedLabel(List<WorkflowConnection> keyConnection) {
		// Both callers pass a non-empty list. For example, three connections give "is defined by 3
		// elements", while one connection names its source.
		if(keyConnection.size() > 1) {
			return new JLabel("is defined by " + keyConnection.size() + " elements");
		}
		else {
			return new JLabel("is defined by " + keyConnection.iterator().next().getSource());
		}
	}

	private HighlightIconLabel.HighlightLabelMouseAdapter createEditableParameterMouseListener(final HighlightIconLabel iconLabel, final EditableParameterComponent panel) {
        return new HighlightIconLabel.HighlightLabelMouseAdapter(iconLabel.getComponent()) {
            @Override
			public void mouseClicked(MouseEvent e) {
                // Clicks on a disabled pencil do nothing. Otherwise, any name being edited is
                // finished before this panel becomes the active one.
                if(iconLabel.getComponent().isEnabled()) {
                    containerClicked();
                    panel.activate();
                    activeEditableComponent = panel;
                }
            }
        };
    }

    /**
     * Layout hints from widgets are accepted but have no effect in this container.
     */
    final public void addUnrelated() {
    }

    final public void increaseIndent() {
    }

    final public void decreaseIndent() {
    }

	protected void restoreToFactory() {
    	doRestore(new WorkflowConfigurationRestorable() {
    		@Override
            public void restoreParameter(Key<?> key) { key.putDefault(); }
    		@Override
            public void restorParameterNames() { resetToDefaultNames(); }
    	});
    }

	/**
	 * Names are restored before values.
	 */
	protected final void doRestore(WorkflowConfigurationRestorable restorable) {
		restorable.restorParameterNames();
    	resetParameters(restorable);
    }

	private void resetParameters(WorkflowConfigurationRestorable keyChanger) {
		for (Map.Entry<Key<?>, WizardWidget> entry : keysToWidgets.entrySet()) {
			Key<?> key = entry.getKey();
			List<WorkflowConnection> keyConnection = wizardState.getKeyConnection(key);
			// Connected keys are skipped, because their values come from workflow connections;
			// each restored widget is refreshed with its key current.
			if(keyConnection.isEmpty()) {
				keyChanger.restoreParameter(key);
				wizardState.setCurrentKey(key);
				entry.getValue().updateWidget();
			}
		}
    }

    protected interface WorkflowConfigurationRestorable {
    	void restoreParameter(Key<?> key);
    	/**
    	 * Spelled this way in the interface, and implementers must match it.
    	 */
    	void restorParameterNames();
    }

	/**
     * Restores default names for parameter labels.
     */
	private void resetToDefaultNames() {
		for (EditableParameterComponent each : namePanels) {
			each.resetToDefault();
		}
    }

	boolean hasEmptyObjectKeys() {
		// True if any ClcObjectKey has no role and no values, or if reading it throws
		// IllegalStateException. Keys of other types and keys with a role never count.
		return IterableTools.satisfyAny(keysToWidgets.keySet(), new Predicate<Key<?>>() {
			@Override
			public boolean isSatisfiedBy(Key<?> key) {
				if(!(key instanceof ClcObjectKey)) {
					return false;
				}
				try {
					ClcObjectKey objectKey = (ClcObjectKey) key;
					if(objectKey.getRole() != null) {
						return false;
					}
					List<ClcUrlBean> all = objectKey.getAll();
					return Null.isEmpty(all);
				}
				catch(IllegalStateException ex) {
					return true;
				}
			}
		});
	}

	public void addMouseListener(MouseListener mouseListener) {
		// Only stores the listener; getUI attaches it the first time it builds the component.
		this.mouseListener = mouseListener;
	}

	private static final class ReferenceParameterLockConstraint implements WizardConstraint {
		private static final String WARNING_MESSAGE = "Locking reference data means that the workflow cannot be<br>distributed to places without access to the particular data you have specified.";
		private static final InputError WARNING_INPUT_ERROR = InputError.createWarning(WARNING_MESSAGE);
		private final Key<?> key;
		private final WorkflowWizardState wizardState;
		private final WorkflowConfigurationValidator validator;

		public ReferenceParameterLockConstraint(Key<?> key, WorkflowWizardState wizardState, WorkflowConfigurationValidator validator) {
			this.key = key;
			this.wizardState = wizardState;
			this.validator = validator;
		}

        public Set<String> getParameterKeys() {
        	return CreateSet.of(key.getKey());
        }

		@Override public void checkValidity(WizardErrorHandler errorHandler) {
			// The warning appears only when parameters are editable, the key has values, it is
			// locked, and the validator says the reference data set selection will not decide it.
			if(wizardState.areParametersEditable() && !key.getAll().isEmpty() && wizardState.isLocked(key) && !validator.willBeDeterminedByReferenceDataSetSelection(key)) {
				errorHandler.put(WARNING_INPUT_ERROR);
			}
		}
	}

	/**
	 * Used to control the execution flow/behavior of the commit/validation process
	 */
	public interface CommitCallback {
		/** run the given task */
		void execute(Runnable task);
		/**
		 * Receives the non-empty list of validator messages after the task has run.
		 */
		void onValidationErrors(Collection<String> validationErrors);
	}

	/**
	 * Default {@link CommitCallback} implementation used when invoking commit(WorkbenchManager, Activity, boolean).
	 */
	private static class ShowDialogsCommitCallback implements CommitCallback {
		private final WorkbenchManager manager;
		private final Activity activity;
		private final boolean showBusyWindow;

		public ShowDialogsCommitCallback(WorkbenchManager manager, Activity activity, boolean showBusyWindow) {
			this.manager = manager;
			this.activity = activity;
			this.showBusyWindow = showBusyWindow;
		}

		@Override
        public void execute(Runnable runnable) {
			// With a busy window, the task runs under a cancellable "Validating..." dialog over
			// the main frame; otherwise it runs directly on the calling thread.
			if(showBusyWindow) {
				BusyDialog.showBusyMessageWithLabelAndCancelOption("Validating...",
	            		manager.getCurrentMainFrame(), new TextObservable(), activity, true, runnable);
			}
			else {
				runnable.run();
			}
    	}

		@Override
        public void onValidationErrors(final Collection<String> validationErrors) {
			try {
				// Messages are shown one per line in an error dialog on the event thread; this
				// thread waits, and an interruption ends the wait silently.
				Edt.executeAndWait(new Runnable() {
					@Override
					public void run() {
						ClcMessages.showError(manager.getCurrentMainFrame(), "Invalid configuration", IterableTools.toString(validationErrors, "\n"), ClcMessages.getDimensionForLongMessage());
					}
				});
			} catch (InterruptedException e) {
			}
    	}
	}
}
