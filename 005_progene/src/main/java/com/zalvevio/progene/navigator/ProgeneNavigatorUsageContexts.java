/*
 * Declares three navigator usage contexts as shared constants, each built from a fixed string key,
 * for use elsewhere in Progene.
 */
package com.zalvevio.progene.navigator;

import com.zalvevio.api.free.framework.navigation.NavigatorUsageContext;

/**
 * Navigator usage contexts in Progene.
 */
public class ProgeneNavigatorUsageContexts {
  public static final NavigatorUsageContext WORKFLOW_BATCH_GROUPING_PARAMETER = new NavigatorUsageContext("workflowBatchGroupingParameter");
  public static final NavigatorUsageContext BROWSER_RESOLVING_TO_REFERENCE = new NavigatorUsageContext("browserResolvingToReference");
  public static final NavigatorUsageContext IMPORT_TRACK_REFERENCE = new NavigatorUsageContext("importTrackReference");
}
