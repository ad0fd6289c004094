// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.base.workflow.passthrough;

public abstract class PassThroughAlgoMarker {
}
