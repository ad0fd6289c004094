// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.gui.wizard;

import com.zalvevio.api.free.algorithm.wizard.InputError;

/** Collects the input errors found while reading a wizard step. */
public interface WizardErrorHandler {
    void put(InputError error);
}
