/*
 * Holds the workflow grid settings: whether the grid is enabled, its size, a style code and a
 * color. It stores them in a State under four keys and reads them back from one. Each
 * package-private setter, and resetToDefault as well, stores the value and then fires a
 * GridChangeEvent that carries all four current values. loadModel's fallback arguments are the
 * same values that resetToDefault sets: true, 10, 0 and DEFAULT_GRID_COLOR.
 */
package com.zalvevio.progene.workflow.editor.sidepanel;

import com.zalvevio.api.base.util.State;
import com.zalvevio.api.free.editors.framework.sidepanel.SidePanelModel;
import com.zalvevio.progene.workflow.editor.graph.design.WorkflowGraphConstants;

import java.awt.Color;

public final class WorkflowEditorGridModel extends SidePanelModel {
    private static final String KEY_GRID_ENABLE = "workflow-editor-grid-enabled";
    private static final String KEY_GRID_SIZE = "workflow-editor-grid-size";
    private static final String KEY_GRID_STYLE = "workflow-editor-grid-style";
    private static final String KEY_GRID_COLOR = "workflow-editor-grid-color";
    private boolean gridEnabled;
    private int gridSize;
    private int gridStyle;
    private Color gridColor;

    public WorkflowEditorGridModel() {
        super("Grid");
    }

    @Override
    protected void loadModel(State state) {
        // The third argument is the value that applies when the key is absent, and it matches the
        // value resetToDefault sets, so an empty State gives the same grid as a reset.
        this.gridEnabled = ((Boolean) state.get(KEY_GRID_ENABLE, Boolean.class, true)).booleanValue();
        this.gridSize = ((Integer) state.get(KEY_GRID_SIZE, Integer.class, 10)).intValue();
        this.gridStyle = ((Integer) state.get(KEY_GRID_STYLE, Integer.class, 0)).intValue();
        this.gridColor = (Color) state.get(KEY_GRID_COLOR, Color.class, WorkflowGraphConstants.DEFAULT_GRID_COLOR);
    }

    @Override
    protected State saveModel() {
        // Writes all four fields under the same keys that loadModel reads, so saving and then
        // loading gives back the same settings.
        State model = new State();
        model.put(KEY_GRID_COLOR, this.gridColor);
        model.put(KEY_GRID_ENABLE, this.gridEnabled);
        model.put(KEY_GRID_STYLE, this.gridStyle);
        model.put(KEY_GRID_SIZE, this.gridSize);
        return model;
    }

    @Override
    public String getId() {
        return "workflowsidepanel";
    }

    boolean isGridEnabled() {
        return this.gridEnabled;
    }

    int getGridSize() {
        return this.gridSize;
    }

    void setGridEnabled(boolean b) {
        this.gridEnabled = b;
        fireChange();
    }

    void setGridSize(int value) {
        this.gridSize = value;
        fireChange();
    }

    void setGridStyle(int value) {
        this.gridStyle = value;
        fireChange();
    }

    void setGridColor(Color newColor) {
        this.gridColor = newColor;
        fireChange();
    }

    int getGridStyle() {
        return this.gridStyle;
    }

    Color getGridColor() {
        return this.gridColor;
    }

    /**
     * Each event carries a full snapshot of the settings rather than just the field that changed,
     * so a listener can redraw the grid without calling back into the model.
     */
    private void fireChange() {
        fireModelChanged(new GridChangeEvent(this.gridEnabled, this.gridColor, this.gridStyle, this.gridSize));
    }

    /**
     * Unlike loadModel, this notifies listeners, so the grid and the side panel both pick up the
     * defaults.
     */
    @Override
    public void resetToDefault() {
        this.gridEnabled = true;
        this.gridSize = 10;
        this.gridStyle = 0;
        this.gridColor = WorkflowGraphConstants.DEFAULT_GRID_COLOR;
        fireChange();
    }
}
