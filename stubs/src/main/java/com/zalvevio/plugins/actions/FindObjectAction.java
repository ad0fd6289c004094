// Stand-in for the absent workbench host.
package com.zalvevio.plugins.actions;

public abstract class FindObjectAction {
}
