package com.zalvevio.progene.workflow.control;

import com.zalvevio.api.free.algorithm.AlgoAction;
import com.zalvevio.api.free.algorithm.RemoteAlgoAction;
import com.zalvevio.api.free.gui.components.MultiSelectRestrictor;

/**
 * Abstract base class of algo actions that correspond to workflow
 * control elements.
 *
 */
abstract class AbstractControlAlgoAction extends RemoteAlgoAction {
    
    private static final long serialVersionUID = 1L;

    /**
     * Does nothing.
     */
    protected void addToActionGroup() {
    }
    
    /**
     * Returns null.
     */
    public MultiSelectRestrictor createRestrictor(AlgoAction.WarningReceptor warningReceptor) {
        // No multi-select restrictor is supplied, so control elements put no restriction on input
        // selection.
        return null;
    }
   
}
