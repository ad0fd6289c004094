// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.report;

public abstract class CombinableNonRemoteActionRegistry {
}
