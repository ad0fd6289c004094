// Stand-in for the absent workbench host.
package com.zalvevio.api.progene.workflow;

import com.zalvevio.api.base.algorithm.parameter.AlgoInputSelection;
import com.zalvevio.api.base.algorithm.parameter.AlgoParameters;
import com.zalvevio.api.base.math.misc.DoubleInt;
import com.zalvevio.api.base.math.misc.Pair;
import com.zalvevio.api.base.workflow.WorkflowConnection;
import com.zalvevio.api.base.workflow.WorkflowElement;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardModel;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepModel;

import java.awt.Dialog;
import java.util.Collection;
import java.util.function.Function;
import java.util.function.Predicate;

/** Sets up the wizard that configures the parameters of workflow elements. */
public interface WorkflowConfigurationBuilder {
    WorkflowConfigurationBuilder allowEmptyObjects(boolean allow);

    WorkflowConfigurationBuilder configurationMode(WorkflowConfigurationMode configurationMode);

    WorkflowConfigurationBuilder connections(Collection<? extends WorkflowConnection> connections);

    WorkflowConfigurationBuilder inputFrom(AlgoInputSelection selection);

    WorkflowConfigurationBuilder memorize(WorkflowConfigurationMemorizer memorizer);

    WorkflowConfigurationBuilder validateWith(WorkflowConfigurationValidation validation);

    WorkflowConfigurationBuilder firstStepIs(FirstStepProvider first);

    WorkflowConfigurationBuilder nextStepIs(ClcWizardStepModel next);

    WorkflowConfigurationBuilder whenFinished(WorkflowConfigurationListener finisher);

    WorkflowConfigurationBuilder algoParametersSource(Function<WorkflowElement, AlgoParameters> source);

    WorkflowConfigurationBuilder inputElementMultiplicitySource(Function<WorkflowElement, DoubleInt> source);

    WorkflowConfigurationBuilder parametersSetViaReferenceDataSelection(Predicate<Pair<WorkflowElement, String>> setViaReferenceData);

    void finishAndShowDialog(String title);

    void finishAndShowDialog(String title, Dialog owner);

    int getNumberOfSteps();

    /** The configuration wizard (made on first request). */
    ClcWizardModel getModel();

    /** Puts steps in front of the configuration steps. */
    interface FirstStepProvider {
        /** The steps to show first, ending in the given step. */
        ClcWizardStepModel buildFirstStep(ClcWizardStepModel step);
    }
}
