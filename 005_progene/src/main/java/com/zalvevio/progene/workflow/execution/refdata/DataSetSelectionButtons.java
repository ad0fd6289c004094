/*
 * Builds two radio buttons in one ButtonGroup, for using the default reference data or a chosen
 * reference set, and stacks them in a vertical box. User changes are forwarded to the step view:
 * selecting the set button calls useDataSetSelector, and any other state change calls
 * useNoSelection. A map keyed by SelectorMode lets callers enable, query or select a button by
 * mode. While doSetEnabled changes a button's enabled state, the shared silenceChangeListener flag
 * stops those programmatic change events from reaching the step view. setSelectorMode does not set
 * that flag, so its change is forwarded like a click.
 */
package com.zalvevio.progene.workflow.execution.refdata;

import java.util.HashMap;
import java.util.Map;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Group of {@link JRadioButton}s for selecting between "no dataset"/"some dataset" selection and easy
 * toggling between the two.
 */
public class DataSetSelectionButtons {

    /**
     * Holds the two buttons under NO_SELECTION and SELECT_DATASET; every public method looks
     * buttons up here.
     */
    private final Map<WorkflowReferenceDataSetStepModel.SelectorMode, JRadioButton> selectorModeToRadioButton;
    private final JRadioButton noSelectDataSetRadioButton;
    private final JRadioButton selectDataSetRadioButton;
    private final Box selectBox;
    /**
     * Read by the listener; true only during doSetEnabled.
     */
    private boolean silenceChangeListener = false;

    public DataSetSelectionButtons(WorkflowReferenceDataSetStepView stepView) {

	// listeners
	// our private ChangeListener - will delegate to the view, but do nothing if we are setting state programmatically
	SelectDataSetOrNotListener selectDataSetOrNotListener = new SelectDataSetOrNotListener(stepView);
	selectorModeToRadioButton = new HashMap<WorkflowReferenceDataSetStepModel.SelectorMode, JRadioButton> ();

	// buttons for selecting between "no" and "some" dataset
	noSelectDataSetRadioButton = new JRadioButton("Use the default reference data");
	noSelectDataSetRadioButton.setToolTipText("Use selected inputs from last execution or default to preconfigured values in the workflow");
	// Selected before the listener is attached, so this initial state is not forwarded.
	noSelectDataSetRadioButton.setSelected(true);
	noSelectDataSetRadioButton.addChangeListener(selectDataSetOrNotListener);
	selectDataSetRadioButton = new JRadioButton("Select a reference set to use");
	selectDataSetRadioButton.setToolTipText("<html>Data elements from the selected reference set will be used instead of the defaults.<br/>Any reference data elements in the selected set not yet available must be downloaded before the workflow can be launched</html>");
	selectDataSetRadioButton.addChangeListener(selectDataSetOrNotListener);
	selectorModeToRadioButton.put(WorkflowReferenceDataSetStepModel.SelectorMode.NO_SELECTION, noSelectDataSetRadioButton);
	selectorModeToRadioButton.put(WorkflowReferenceDataSetStepModel.SelectorMode.SELECT_DATASET, selectDataSetRadioButton);
	ButtonGroup selectButtonGroup = new ButtonGroup();
	// top box has the "no dataset" and "select dataset buttons"
	selectBox = Box.createVerticalBox();
	// Buttons join the group and the box in the order getAll returns them, which sets their
	// top-to-bottom order.
	for (WorkflowReferenceDataSetStepModel.SelectorMode selectorMode : WorkflowReferenceDataSetStepModel.SelectorMode.getAll()) {
	    JRadioButton radioButton = selectorModeToRadioButton.get(selectorMode);
	    selectButtonGroup.add(radioButton);
	    selectBox.add(radioButton);
	}
    }

    public Box getSelectBox() {
	return selectBox;
    }

    private JRadioButton getRadioButton(WorkflowReferenceDataSetStepModel.SelectorMode selectorMode) {
	return selectorModeToRadioButton.get(selectorMode);
    }

    public void setEnabled(WorkflowReferenceDataSetStepModel.SelectorMode selectorMode, boolean enabled, String toolTip) {
	JRadioButton radioButton = getRadioButton(selectorMode);
	doSetEnabled (radioButton, enabled);
	// A null tooltip keeps the current one.
	if (toolTip != null) {
	    radioButton.setToolTipText(toolTip);
	}
    }

    private void doSetEnabled(JRadioButton radioButton, boolean enabled) {
	// Swing fires change events when enabled state changes; the flag keeps them from reaching the
	// step view, and the finally resets it even if setEnabled throws.
	silenceChangeListener = true;
	try {
	    radioButton.setEnabled(enabled);
	} finally {
	    silenceChangeListener = false;
	}
    }
    
    public boolean isSelectorModeSelected(WorkflowReferenceDataSetStepModel.SelectorMode selectorMode) {
	JRadioButton radioButton = getRadioButton (selectorMode);
	return radioButton.isSelected();
    }

    public void setSelectorMode(WorkflowReferenceDataSetStepModel.SelectorMode selectorMode) {
	JRadioButton radioButton = getRadioButton(selectorMode);
	// The listener is not silenced here, so the step view is notified.
	radioButton.setSelected(true);
    }

    public void requestFocus() {
	// The button group allows at most one selected button, so at most one button requests focus.
	for (JRadioButton radioButton : selectorModeToRadioButton.values()) {
	    if (radioButton.isSelected()) {
		radioButton.requestFocus();
	    }
	}   
    }

    //
    // On/off listeners
    //
    /**
     * Listens to "no dataset"/"dataset" selection, and delegates that to the step view
     */
    private class SelectDataSetOrNotListener implements ChangeListener {

	private final WorkflowReferenceDataSetStepView stepView;

	public SelectDataSetOrNotListener(WorkflowReferenceDataSetStepView stepView) {
	    this.stepView = stepView;
	}

	/**
	 * ChangeListener also fires for rollover and press changes, so the step view may be called
	 * repeatedly; the outcome depends only on whether the set button is selected.
	 */
	public void stateChanged(ChangeEvent e) {
	    if (silenceChangeListener) {
		return;
	    }
	    if (selectDataSetRadioButton.isSelected()) {
		stepView.useDataSetSelector();
	    } else {
		stepView.useNoSelection ();
	    }

	}
    }

}
