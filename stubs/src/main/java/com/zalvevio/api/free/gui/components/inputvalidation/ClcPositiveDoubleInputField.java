// Stand-in for the absent workbench host.
package com.zalvevio.api.free.gui.components.inputvalidation;

public abstract class ClcPositiveDoubleInputField {
}
