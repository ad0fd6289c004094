// Stand-in for the absent workbench host.
package com.zalvevio.api.free.wizard.dynamic;

public class ClcWizardException extends Exception {
    private static final long serialVersionUID = 1L;

    public ClcWizardException(String message) {
        super(message);
    }

    public ClcWizardException(String message, Throwable cause) {
        super(message, cause);
    }
}
