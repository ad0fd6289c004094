package com.zalvevio.progene.workflow.guide;

import com.zalvevio.api.base.util.State;

/**
 * The guide's remembered user state (last selections, wizard settings per workflow), shared by the
 * guide action, its dialog and the launchers. Starts empty.
 */
public class WorkflowGuideUserStateHolder {

    private State state = new State();

    public synchronized State getState() {
        return state;
    }

    /** A null state resets to an empty one. */
    public synchronized void setState(State state) {
        this.state = state == null ? new State() : state;
    }
}
