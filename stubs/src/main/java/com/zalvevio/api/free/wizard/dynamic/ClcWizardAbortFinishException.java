// Stand-in for the absent workbench host.
package com.zalvevio.api.free.wizard.dynamic;

/** Thrown while finishing a wizard to stop the finish (the wizard stays open). */
public class ClcWizardAbortFinishException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public ClcWizardAbortFinishException() {
    }

    public ClcWizardAbortFinishException(String message) {
        super(message);
    }
}
