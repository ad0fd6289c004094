// Stand-in for the absent workbench host.
package com.zalvevio.api.free.algorithm.wizard;

import com.zalvevio.api.free.algorithm.AlgoExecutionEnvironment;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepModel;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepView;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;

// The step choosing where the algo runs.
public class ExeEnvStepModel extends ClcWizardStepModel {
    private final List<AlgoExecutionEnvironment> environments;
    private final NextStepProvider nextStepProvider;
    private final Supplier<?> executableWorkflow;
    private AlgoExecutionEnvironment selected;
    private boolean skipThisStep;
    private ClcWizardStepView view;

    public ExeEnvStepModel(List<? extends AlgoExecutionEnvironment> environments, NextStepProvider nextStepProvider,
            Supplier<?> executableWorkflow) {
        this.environments = new ArrayList<>(environments);
        this.nextStepProvider = nextStepProvider;
        this.executableWorkflow = executableWorkflow;
        this.selected = this.environments.isEmpty() ? null : this.environments.get(0);
    }

    @Override
    public String getUniqueStepID() {
        return "exe_env_step";
    }

    @Override
    public ClcWizardStepModel next() {
        return nextStepProvider == null ? null : nextStepProvider.getNextStep();
    }

    // What runs in the chosen environment (a workflow, an external application), if given.
    public Supplier<?> getExecutableWorkflow() {
        return executableWorkflow;
    }

    public List<AlgoExecutionEnvironment> getAvailableExecutionEnvironments(boolean includeUnavailable) {
        return Collections.unmodifiableList(environments);
    }

    public AlgoExecutionEnvironment getSelectedAlgoExecutionEnvironment() {
        return selected;
    }

    public void setSelectedAlgoExecutionEnvironment(AlgoExecutionEnvironment environment) {
        this.selected = environment;
    }

    // The kind of results the save step may offer depends on the chosen environment.
    public Supplier<AlgoExecutionEnvironment> asSaveTypeRestrictorSupplier() {
        return this::getSelectedAlgoExecutionEnvironment;
    }

    public boolean doesUserPreferToSkipThisStep() {
        return skipThisStep;
    }

    public void setSkipThisStep(boolean skip) {
        this.skipThisStep = skip;
    }

    // Skipped when there is nothing to choose, or the user asked to skip it.
    public boolean shouldSkipThisStepThisTime() {
        return environments.size() <= 1 || skipThisStep;
    }

    @Override
    public ClcWizardStepView getView() {
        if (view == null) {
            final JComboBox<AlgoExecutionEnvironment> box = new JComboBox<>(environments.toArray(new AlgoExecutionEnvironment[0]));
            box.setSelectedItem(selected);
            view = new ClcWizardStepView(this) {
                @Override
                public JComponent getUI() {
                    return box;
                }

                @Override
                public boolean commit() {
                    selected = (AlgoExecutionEnvironment) box.getSelectedItem();
                    return true;
                }
            };
        }
        return view;
    }
}
