// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.plugins.editors.graphics.sequence.info;

import com.zalvevio.api.base.util.State;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.SequenceTypeEditorModel;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Base of info-provider models: settings that are saved with the view, and change notification. */
public abstract class AbstractInfoProviderModel {
    private final List<Runnable> reloadListeners = new CopyOnWriteArrayList<>();
    private final List<Runnable> graphChangeListeners = new CopyOnWriteArrayList<>();
    private boolean graphShown;

    /** A copy of this model for another view. */
    public abstract AbstractInfoProviderModel createClone(SequenceTypeEditorModel editorModel);

    public void addReloadModelListener(Runnable listener) {
        reloadListeners.add(listener);
    }

    public void addGraphChangeListener(Runnable listener) {
        graphChangeListeners.add(listener);
    }

    public final void loadModel(State state) {
        loadModelInternal(state);
        for (Runnable r : reloadListeners) {
            r.run();
        }
    }

    public final State saveModel() {
        return saveModelInternal();
    }

    public final void setToFactory() {
        setToFactoryInternal();
        for (Runnable r : reloadListeners) {
            r.run();
        }
    }

    /** Reads the settings; the base keeps whether the graph is shown. */
    public void loadModelInternal(State state) {
        graphShown = state.get("graphShown", Boolean.class, showGraphByDefault());
    }

    public State saveModelInternal() {
        State state = new State();
        state.put("graphShown", graphShown);
        return state;
    }

    protected void setToFactoryInternal() {
        graphShown = showGraphByDefault();
    }

    public boolean showGraphByDefault() {
        return false;
    }

    public void showGraphChanged(boolean shown) {
        graphShown = shown;
    }

    public boolean isGraphShown() {
        return graphShown;
    }

    protected void fireGraphChange() {
        for (Runnable r : graphChangeListeners) {
            r.run();
        }
    }

    /** A change of what is drawn that is not a change of the user's settings. */
    protected void fireGraphChangeNotInvolvingUserState() {
        fireGraphChange();
    }
}
