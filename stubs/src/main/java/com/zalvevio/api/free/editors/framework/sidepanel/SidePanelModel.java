// Stand-in for the absent workbench host.
package com.zalvevio.api.free.editors.framework.sidepanel;

import com.zalvevio.api.base.util.State;
import com.zalvevio.api.free.editors.framework.sidepanel.event.SidePanelEvent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

// The settings behind one side panel of an editor; listeners hear of each change.
public abstract class SidePanelModel {
    private final String title;
    private final List<SidePanelListener> listeners = new CopyOnWriteArrayList<>();
    private boolean expanded;

    public SidePanelModel(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public abstract String getId();

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    protected abstract void loadModel(State state);

    protected abstract State saveModel();

    public void load(State state) {
        loadModel(state);
    }

    public State save() {
        return saveModel();
    }

    public void resetToDefault() {
    }

    // Adds a listener; when told to, it hears about the current settings at once.
    public void addSidePanelListener(SidePanelListener listener, boolean notifyNow) {
        listeners.add(listener);
        if (notifyNow) {
            listener.modelChanged(this, null);
        }
    }

    public void removeSidePanelListener(SidePanelListener listener) {
        listeners.remove(listener);
    }

    protected void fireModelChanged(SidePanelEvent event) {
        for (SidePanelListener l : listeners) {
            l.modelChanged(this, event);
        }
    }
}
