// Stand-in for the absent workbench host.
package com.zalvevio.framework.license.wizard;

import java.awt.Frame;

public class LicenseWizardFactory {
    public static final LicenseWizardFactory INSTANCE = new LicenseWizardFactory();

    public LicenseWizardDialog createLicenseDialog(Frame owner, Object descriptor, boolean modal) {
        return new LicenseWizardDialog(owner, descriptor, modal);
    }
}
