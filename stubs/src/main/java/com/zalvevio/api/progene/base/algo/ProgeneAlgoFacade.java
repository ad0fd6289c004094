// Stand-in for the absent workbench host.
package com.zalvevio.api.progene.base.algo;

import com.zalvevio.api.base.algorithm.Algo;
import com.zalvevio.api.base.session.ApplicationContext;
import com.zalvevio.api.progene.actions.ProgeneAlgoActionFacade;

/** Creates the plug-in's algos for host code; the motif search algo comes from the plug-in's motif search action. */
public class ProgeneAlgoFacade {
    private static ProgeneAlgoFacade instance;

    public static synchronized ProgeneAlgoFacade getInstance() {
        if (instance == null) {
            instance = new ProgeneAlgoFacade();
        }
        return instance;
    }

    public static synchronized void setInstance(ProgeneAlgoFacade facade) {
        instance = facade;
    }

    public Algo createMotifSearchAlgo(ApplicationContext context) {
        return ProgeneAlgoActionFacade.getInstance().getMotifSearchAction().createAlgo();
    }
}
