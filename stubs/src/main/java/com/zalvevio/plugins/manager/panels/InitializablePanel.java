// Stand-in for the absent workbench host.
package com.zalvevio.plugins.manager.panels;

public abstract class InitializablePanel {
}
