// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.workflow.util;

public abstract class InputElementTypeFilter {
}
