// Stand-in for the absent workbench host.
package com.zalvevio.framework.action.tree;

public abstract class ToolBoxActionFilter {
}
