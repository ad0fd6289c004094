// Stand-in for the absent workbench host.
package com.zalvevio.api.free.algorithms.framework;

import com.zalvevio.api.free.actions.framework.ClcAction;
import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.editors.framework.Editor;
import com.zalvevio.api.free.gui.components.MultiSelectRestrictor;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

// An action that runs an algorithm on the selected objects.
public abstract class AlgorithmAction extends ClcAction {
    private static final long serialVersionUID = 1L;

    // What the action knows while the user selects input: the warnings shown so far.
    public static class AlgorithmState {
        private final List<String> warnings = new ArrayList<>();

        public void addWarning(String warning) {
            warnings.add(warning);
        }

        public List<String> getWarnings() {
            return Collections.unmodifiableList(warnings);
        }
    }

    protected abstract GuiAlgorithm createAlgorithm();

    protected abstract MultiSelectRestrictor createRestrictor(AlgorithmState state);

    protected abstract String getHelpPropertyID();

    // Prepares an editor showing a result.
    protected abstract void setupEditor(Editor editor);

    // Message for an input object the algorithm left unchanged; null for none.
    protected abstract String getNotModifiedMessage(ClcObject object);

    protected AlgorithmSaveWizardStepModel createSaveStep(AlgorithmState state) {
        return null;
    }

    protected static void showAddingWarning(AlgorithmState state, String warning) {
        if (state != null) {
            state.addWarning(warning);
        }
    }

    // The action applies when the algorithm accepts every selected type.
    @Override
    public boolean appliesTo(Class<?>[] typeList) {
        if (typeList == null || typeList.length == 0) {
            return false;
        }
        GuiAlgorithm algorithm = createAlgorithm();
        for (Class<?> t : typeList) {
            if (!algorithm.acceptsObject(t)) {
                return false;
            }
        }
        return true;
    }

    // The workbench opens the algorithm's wizard here; without it there is nothing to show.
    @Override
    protected void execute(ActionEvent e) throws Exception {
    }

    // As the workbench's wizard does: each step view is made, reads the input and is committed with what it shows.
    private void showWizardSteps(GuiAlgorithm algorithm) {
        try {
            for (com.zalvevio.api.free.wizard.dynamic.ClcWizardStepModel step = algorithm.getFirstWizardStepModel(getManager(), null);
                    step != null; step = step.next()) {
                com.zalvevio.api.free.wizard.dynamic.ClcWizardStepView view = step.getView();
                if (view != null) {
                    view.updateUI();
                    view.commit();
                }
            }
        } catch (java.awt.HeadlessException e) {
            // no screen: the steps keep the algorithm's defaults
        }
    }

    // Runs the action's algorithm (default settings) on the objects and returns what it produced.
    public ClcObject[] run(ClcObject[] objects) throws Exception {
        return run(objects, null);
    }

    // As run, with the settings the wizard would make: the wizard steps get the algorithm after the input is set.
    public ClcObject[] run(ClcObject[] objects, java.util.function.Consumer<GuiAlgorithm> wizard) throws Exception {
        GuiAlgorithm algorithm = createAlgorithm();
        algorithm.setToDefault();
        algorithm.setObjects(objects);
        showWizardSteps(algorithm);
        if (wizard != null) {
            wizard.accept(algorithm);
        }
        algorithm.calculate();
        ClcObject[] out = algorithm.getOutputObjects();
        return out == null ? new ClcObject[0] : out;
    }
}
