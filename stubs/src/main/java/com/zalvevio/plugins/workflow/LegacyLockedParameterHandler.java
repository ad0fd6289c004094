// Stand-in for the absent workbench host.
package com.zalvevio.plugins.workflow;

public abstract class LegacyLockedParameterHandler {
}
