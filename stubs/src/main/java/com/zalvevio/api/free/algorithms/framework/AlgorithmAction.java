// Stand-in for the absent workbench host.
package com.zalvevio.api.free.algorithms.framework;

import com.zalvevio.api.free.actions.framework.ClcAction;
import com.zalvevio.api.free.algorithm.AlgoAction;
import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.editors.framework.Editor;
import com.zalvevio.api.free.gui.components.MultiSelectRestrictor;
import com.zalvevio.api.free.gui.components.MultiSelectStep;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardDialog;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardListenerAdapter;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardModel;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepModel;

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

    // The restriction of the wizard's input step (what the host's input step and a job's input are checked against).
    public MultiSelectRestrictor createInputRestrictor() {
        return createRestrictor(new AlgorithmState());
    }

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

    // On a display the workbench's wizard opens: the input step (when the action restricts its input), then the
    // algorithm's steps, made once the input is set; Finish runs the algorithm on a thread of its own and opens
    // what it made. Without a display nothing happens.
    @Override
    protected void execute(ActionEvent e) throws Exception {
        if (getManager() == null || java.awt.GraphicsEnvironment.isHeadless()) {
            return;
        }
        GuiAlgorithm algorithm = createAlgorithm();
        algorithm.setToDefault();
        MultiSelectRestrictor restrictor = createRestrictor(new AlgorithmState());
        ClcWizardStepModel[] steps = new ClcWizardStepModel[1];
        List<ClcObject> stepsMadeFor = new ArrayList<>();
        MultiSelectStep input = restrictor == null ? null
                : new MultiSelectStep(getManager(), restrictor, restrictor.getRestrictionDescription()) {
                    @Override
                    public ClcWizardStepModel next() {
                        if (!isCommitable()) {
                            return null;
                        }
                        List<ClcObject> selected = java.util.Arrays.asList(getSelectedObjects());
                        if (!selected.equals(stepsMadeFor)) {
                            stepsMadeFor.clear();
                            stepsMadeFor.addAll(selected);
                            algorithm.setObjects(getSelectedObjects());
                            steps[0] = algorithm.getFirstWizardStepModel(getManager(), null);
                        }
                        return steps[0];
                    }
                };
        if (input == null) {
            steps[0] = algorithm.getFirstWizardStepModel(getManager(), null);
        }
        ClcWizardModel wizard = new AlgoAction.SelectObjectsWizardModel(getManager()) {
            @Override
            protected ClcWizardStepModel getFirstStep() {
                return input != null ? input : steps[0];
            }

            @Override
            public ClcObject[] getSelectedObjects() {
                return input == null ? new ClcObject[0] : input.getSelectedObjects();
            }
        };
        wizard.addListener(new ClcWizardListenerAdapter() {
            @Override
            public void userFinishes() {
                new Thread(() -> {
                    try {
                        algorithm.calculate();
                        ClcObject[] out = algorithm.getOutputObjects();
                        if (out != null && out.length > 0) {
                            getManager().getWorkspaceManager().getCurrentWorkspace().edit(out);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }, "algorithm execution").start();
            }
        });
        if (input == null && steps[0] == null) {
            wizard.finish();
            return;
        }
        new ClcWizardDialog(getManager().getCurrentMainFrame(), wizard).setVisible(true);
        wizard.cleanup();
    }

    // As the workbench's wizard does: each step view is made, reads the input and is committed with what it shows.
    private void showWizardSteps(GuiAlgorithm algorithm) {
        try {
            for (ClcWizardStepModel step = algorithm.getFirstWizardStepModel(getManager(), null);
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
