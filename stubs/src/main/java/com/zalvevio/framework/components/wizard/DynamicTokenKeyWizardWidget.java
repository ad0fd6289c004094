// Stand-in for the absent workbench host.
package com.zalvevio.framework.components.wizard;

import com.zalvevio.api.clc.algorithm.parameter.keys.dynamic.DynamicTokenKey;
import com.zalvevio.api.clc.algorithm.parameter.keys.dynamic.DynamicTokenKeyInput;
import com.zalvevio.api.clc.gui.wizard.WizardContentsFactory;
import com.zalvevio.api.clc.gui.wizard.WizardState;

/** A text field for a dynamic token key; the input tells what the tokens may refer to. */
public class DynamicTokenKeyWizardWidget extends WizardContentsFactory.KeyWizardWidget {
    private final DynamicTokenKeyInput input;

    public DynamicTokenKeyWizardWidget(WizardState state, DynamicTokenKey key, DynamicTokenKeyInput input) {
        super(state, key);
        this.input = input;
    }

    public DynamicTokenKeyInput getInput() {
        return input;
    }
}
