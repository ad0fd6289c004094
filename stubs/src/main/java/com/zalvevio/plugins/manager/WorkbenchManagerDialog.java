// Stand-in for the absent workbench host.
package com.zalvevio.plugins.manager;

public abstract class WorkbenchManagerDialog {
}
