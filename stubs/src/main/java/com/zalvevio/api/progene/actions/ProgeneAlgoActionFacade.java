// Stand-in for the absent workbench host.
package com.zalvevio.api.progene.actions;

import com.zalvevio.api.clc.workflow.HostImplementations;
import com.zalvevio.api.free.algorithm.AlgoAction;

public abstract class ProgeneAlgoActionFacade {
    static final String IMPLEMENTATION = "com.zalvevio.progene.actions.ProgeneAlgoActionFacadeImpl";
    private static ProgeneAlgoActionFacade instance;

    public static synchronized ProgeneAlgoActionFacade getInstance() {
        if (instance == null) {
            instance = HostImplementations.load(ProgeneAlgoActionFacade.class, IMPLEMENTATION);
        }
        return instance;
    }

    public static synchronized void setInstance(ProgeneAlgoActionFacade facade) {
        instance = facade;
    }

    public abstract AlgoAction getMotifSearchAction();
}
