// Stand-in for the absent workbench host.
package com.zalvevio.api.base.process;

/** A general-purpose activity. */
public class GeneralActivity extends ProgressMeasurer {
}
