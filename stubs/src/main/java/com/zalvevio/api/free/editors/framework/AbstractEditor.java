// Stand-in for the absent workbench host.
package com.zalvevio.api.free.editors.framework;

import com.zalvevio.api.base.util.State;
import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.editors.framework.sidepanel.SidePanelView;
import com.zalvevio.api.free.framework.workspace.Workspace;
import com.zalvevio.api.free.workbench.WorkbenchManager;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;
import java.awt.BorderLayout;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

// An editor made of a model view, an optional tools panel and side panels.
public abstract class AbstractEditor extends Editor {
    private static final long serialVersionUID = 1L;

    private final transient List<SidePanelView> sidePanelViews = new ArrayList<>();
    private final JPanel sidePanel = new JPanel();
    private transient State editorState = new State();

    protected abstract JComponent createModelView();

    protected JComponent createToolsPanel() {
        return null;
    }

    // The view is built once the editor instance is initialised (subclasses set their fields after
    // calling super.initEditorInstance, and their views read them).
    @Override
    public void init(WorkbenchManager manager, ClcObject[] models, Workspace workspace) {
        super.init(manager, models, workspace);
        if (getManager() != null) {
            buildView();
        }
    }

    private void buildView() {
        removeAll();
        JComponent view = createModelView();
        if (view != null) {
            add(view, BorderLayout.CENTER);
        }
        JComponent tools = createToolsPanel();
        if (tools != null) {
            add(tools, BorderLayout.NORTH);
        }
        sidePanel.setLayout(new BoxLayout(sidePanel, BoxLayout.Y_AXIS));
        add(sidePanel, BorderLayout.EAST);
    }

    public void addSidePanelView(SidePanelView view) {
        sidePanelViews.add(view);
        sidePanel.add(view.createUI());
    }

    public List<SidePanelView> getSidePanelViews() {
        return new ArrayList<>(sidePanelViews);
    }

    protected void setEditorState(State state) {
        this.editorState = state == null ? new State() : state;
    }

    protected State getEditorState() {
        return editorState;
    }

    protected void setEditorStateToDefault() {
        editorState = new State();
    }

    // Key presses reach the editor's view.
    public void dispatchKeyEvent(KeyEvent event) {
    }

    @Override
    protected void cleanupInner() {
        for (SidePanelView v : sidePanelViews) {
            v.cleanup();
        }
        sidePanelViews.clear();
    }
}
