/*
 * Algorithm action for the copy workflow control element, identified by CLASS_KEY and named Copy.
 * It stays out of ordinary action groups and offers no restrictor, and createAlgo supplies the
 * CopyAlgo that does the work.
 */
package com.zalvevio.progene.workflow.control;

import com.zalvevio.api.base.algorithm.Algo;
import com.zalvevio.api.free.algorithm.AlgoAction;
import com.zalvevio.api.free.algorithm.RemoteAlgoAction;
import com.zalvevio.api.free.gui.components.MultiSelectRestrictor;
import com.zalvevio.progene.base.workflow.control.algo.CopyAlgo;

/**
 * Algorithm action for a copy workflow control element.
 */
public class CopyAlgoAction extends RemoteAlgoAction {
    
    private static final long serialVersionUID = 1L;

    /** Key. */
    public static final String CLASS_KEY = "workflow_control_copy";
    
    /** Plugin group. */
    public static final String PLUGIN_GROUP = "progene";

    @Override
    public String getClassKey() {
        return CLASS_KEY;
    }

    /**
     * Does nothing.
     */
    protected void addToActionGroup() {
        // Don't add to a normal action group.
    }
    
    /**
     * Returns null.
     */
    public MultiSelectRestrictor createRestrictor(AlgoAction.WarningReceptor warningReceptor) {
        return null;
    }

    @Override
    public Algo createAlgo() {
        // A new CopyAlgo is created on each call, built with the manager obtained from the action.
        return new CopyAlgo(getManager());
    }

    @Override
    public String getName() {
        return "Copy";
    }
}
