/*
 * Implements ProgeneAlgoActionFacade by fetching the motif search action by its public key from
 * the shared workbench's action manager. The manager is looked up once, when the facade is
 * constructed, and whatever action is registered under the key is cast to AlgoAction.
 */
package com.zalvevio.progene.actions;

import com.zalvevio.api.free.actions.framework.ActionManager;
import com.zalvevio.api.free.actions.publickeys.PublicActionKeys;
import com.zalvevio.api.free.algorithm.AlgoAction;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.api.progene.actions.ProgeneAlgoActionFacade;

public class ProgeneAlgoActionFacadeImpl extends ProgeneAlgoActionFacade {
    
    private ActionManager actionManager = WorkbenchManager.getSharedInstance().getActionManager();
    
    public ProgeneAlgoActionFacadeImpl() {
    }
    
    @Override
    public AlgoAction getMotifSearchAction() {
        return (AlgoAction) this.actionManager.getAction(PublicActionKeys.MOTIF_SEARCH);
    }
    
}
