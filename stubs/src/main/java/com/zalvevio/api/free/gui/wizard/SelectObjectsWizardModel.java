// Stand-in for the absent workbench host.
package com.zalvevio.api.free.gui.wizard;

public abstract class SelectObjectsWizardModel {
}
