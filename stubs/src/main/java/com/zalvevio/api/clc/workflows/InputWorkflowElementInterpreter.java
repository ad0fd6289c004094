// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.workflows;

import com.zalvevio.api.base.algorithm.parameter.AlgoParameters;
import com.zalvevio.api.base.algorithm.parameter.AlgoParametersInterpreter;
import com.zalvevio.api.base.algorithm.parameter.keys.ClcObjectKey;
import com.zalvevio.api.base.algorithm.parameter.keys.Key;
import com.zalvevio.api.base.algorithm.parameter.keys.Keys;

import java.util.function.Consumer;

/** Parameters of a workflow input element: the input objects and the import command chosen for files. */
public class InputWorkflowElementInterpreter extends AlgoParametersInterpreter {
    /** Start of the unique keys of input element parameters (the interpreter has no class key part). */
    public static final String KEY_PREFIX = "workflow_input_";

    public final ClcObjectKey inputKey;
    public final Key<String> importCommandKey;

    public InputWorkflowElementInterpreter(AlgoParameters parameters) {
        this(parameters, settings -> { });
    }

    /** The settings callback may change the input key's multiplicity. */
    public InputWorkflowElementInterpreter(AlgoParameters parameters, Consumer<InputKeySettings> inputKeySettings) {
        super(parameters);
        InputKeySettings settings = new InputKeySettings();
        inputKeySettings.accept(settings);
        inputKey = Keys.newClcObjectKey(this, KEY_PREFIX + "objects").labelled("Input")
            .multiplicity(settings.min, settings.max).done();
        importCommandKey = Keys.newKey(this, KEY_PREFIX + "import_command", String.class).labelled("Import").defaultsToNull().done();
    }

    @Override
    public String getClassKey() {
        return "";
    }

    /** Settings of the input key. */
    public static final class InputKeySettings {
        private int min = 1;
        private int max = Integer.MAX_VALUE;

        public InputKeySettings withMultiplicity(int min, int max) {
            this.min = min;
            this.max = max;
            return this;
        }
    }
}
