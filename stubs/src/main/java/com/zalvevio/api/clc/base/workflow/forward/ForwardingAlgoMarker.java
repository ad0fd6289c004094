// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.base.workflow.forward;

// Marks an algo that hands its input on unchanged.
public interface ForwardingAlgoMarker {
}
