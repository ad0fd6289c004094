/*
 * Action tree whose top level holds only the favourite workflow action groups, fetched with
 * NullActivity, and no standalone actions.
 */
package com.zalvevio.progene.workflow.editor;

import com.zalvevio.api.base.framework.ClcPlugin;
import com.zalvevio.api.base.process.NullActivity;
import com.zalvevio.api.free.workbench.WorkflowActionFacade;
import com.zalvevio.api.free.workbench.WorkflowActionGroup;

import java.util.List;

public class WorkflowFavoritesActionTree extends WorkflowActionTree {

	@Override
	protected List<WorkflowActionGroup> getTopLevelActionGroups() {
		return WorkflowActionFacade.getInstance().getFavoriteWorkflowActionGroups( NullActivity.INSTANCE );
	}

	@Override
	protected List<ClcPlugin> getTopLevelActions() {
		// An immutable empty list, so no plugin appears at the top level outside a group.
		return List.of();
	}

}
