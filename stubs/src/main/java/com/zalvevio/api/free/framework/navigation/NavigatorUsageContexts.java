// Stand-in for the absent workbench host.
package com.zalvevio.api.free.framework.navigation;

public final class NavigatorUsageContexts {
    public static final NavigatorUsageContext ALGO_INPUT = new NavigatorUsageContext("algoInput");
    public static final NavigatorUsageContext TRACK_LIST = new NavigatorUsageContext("trackList");
    public static final NavigatorUsageContext WIZARD_CLC_OBJECT = new NavigatorUsageContext("wizardClcObject");
    public static final NavigatorUsageContext WORKFLOW_INPUT_NOT_REFERENCE_DATA =
            new NavigatorUsageContext("workflowInputNotReferenceData");
    public static final NavigatorUsageContext WORKFLOW_INPUT_POTENTIAL_REFERENCE_DATA =
            new NavigatorUsageContext("workflowInputPotentialReferenceData");

    private NavigatorUsageContexts() {
    }
}
