// Stand-in for the absent workbench host.
package com.zalvevio.api.base.algo.alignment;

/** Entry to the workbench's alignment algorithms (named for logging). */
public abstract class AlignmentAlgoFacade {
}
