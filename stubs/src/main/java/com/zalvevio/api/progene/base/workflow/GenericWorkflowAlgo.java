// Stand-in for the absent workbench host.
package com.zalvevio.api.progene.base.workflow;

public abstract class GenericWorkflowAlgo {
}
