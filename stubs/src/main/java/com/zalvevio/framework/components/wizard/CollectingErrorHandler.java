// Stand-in for the absent workbench host.
package com.zalvevio.framework.components.wizard;

import com.zalvevio.api.clc.gui.wizard.WizardErrorHandler;
import com.zalvevio.api.free.algorithm.wizard.InputError;

import java.util.ArrayList;
import java.util.List;

/** Keeps the input errors reported to it. */
public class CollectingErrorHandler implements WizardErrorHandler {
    private final List<InputError> errors = new ArrayList<>();

    @Override
    public void put(InputError error) {
        errors.add(error);
    }

    public int getErrorCount() {
        return errors.size();
    }

    public List<InputError> getErrors() {
        return new ArrayList<>(errors);
    }
}
