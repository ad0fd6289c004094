// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.base.workflow.execution;

import com.zalvevio.api.base.algorithm.parameter.AlgoParameters;
import com.zalvevio.api.base.algorithm.parameter.keys.Key;
import com.zalvevio.api.base.workflow.Workflow;
import com.zalvevio.api.base.workflow.WorkflowElement;
import com.zalvevio.api.clc.base.workflow.AlgoParametersAccessor;
import com.zalvevio.api.clc.workflow.util.WorkflowBaseTool;
import com.zalvevio.api.clc.workflows.InputWorkflowElementInterpreter;

import java.util.ArrayList;
import java.util.List;

/** The order of a workflow's inputs as set in the editor (zero-based), kept in each input element's parameters. */
public final class WorkflowInputElementRanks {
    private static final String RANK = InputWorkflowElementInterpreter.KEY_PREFIX + "rank";

    private WorkflowInputElementRanks() {
    }

    private static Key<Integer> key(AlgoParameters parameters) {
        Key<Integer> key = new Key<>(RANK, Integer.class);
        key.bindTo(parameters);
        return key;
    }

    public static void setRank(AlgoParameters parameters, int rank) {
        key(parameters).put(rank);
    }

    /** The stored rank, or null. */
    public static Integer getRank(AlgoParameters parameters) {
        return parameters.hasParameter(RANK) ? key(parameters).get() : null;
    }

    /** The rank stored in the element's parameters (as the accessor gives them), or null. */
    public static Integer tryGetExplicitlySetRank(WorkflowElement element, AlgoParametersAccessor accessor) {
        AlgoParameters parameters = accessor.getAlgoParameters(element);
        return parameters == null ? null : getRank(parameters);
    }

    public static boolean isRankSupported(WorkflowElement element) {
        return WorkflowBaseTool.isInputAction(element);
    }

    /** The stored rank of the input, else its position among the workflow's inputs. */
    public static int getEditorDefinedRank(WorkflowElement element, Workflow workflow) {
        Integer stored = element.getParameters() == null ? null : getRank(WorkflowBaseTool.toAlgoParameters(element));
        if (stored != null) {
            return stored;
        }
        List<WorkflowElement> inputs = new ArrayList<>(workflow.getWorkflowInputs());
        int index = inputs.indexOf(element);
        return index < 0 ? inputs.size() : index;
    }
}
