// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.framework.action.tree;

public abstract class AbstractActionTreeContextAction {
}
