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
    public static final String CLASS_KEY = "workflow-input";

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
        inputKey = Keys.newClcObjectKey(this, "input").labelled("Input")
            .multiplicity(settings.min, settings.max).done();
        importCommandKey = Keys.newKey(this, "import-command", String.class).labelled("Import").defaultsToNull().done();
    }

    @Override
    public String getClassKey() {
        return CLASS_KEY;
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
