// Stand-in for the absent workbench host.
package com.zalvevio.plugins.actions.actiongrouplugins;

public abstract class AlignmentAnalysisGroup {
    public static final String ID = "AlignmentAnalysisGroup";
}
