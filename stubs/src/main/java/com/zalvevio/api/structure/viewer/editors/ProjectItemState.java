// Stand-in for the absent workbench host.
package com.zalvevio.api.structure.viewer.editors;

import com.zalvevio.api.structure.viewer.objects.Object3D;
import java.util.HashSet;
import java.util.Set;

// How one project item is shown: visibility, styles and colours.
public class ProjectItemState {
    private final String visualizationID;
    private boolean visible;
    private final Set<Object3D.QuickStyle> styles;
    private ColorScheme atomColor;
    private ColorScheme backboneColor;
    private ColorScheme labelColor;

    public ProjectItemState(String visualizationID, boolean visible, Set<Object3D.QuickStyle> styles) {
        this.visualizationID = visualizationID;
        this.visible = visible;
        this.styles = new HashSet<>(styles);
    }

    public String getVisualizationID() {
        return visualizationID;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public Set<Object3D.QuickStyle> getStyles() {
        return styles;
    }

    public ProjectItemState setAtomColor(ColorScheme atomColor) {
        this.atomColor = atomColor;
        return this;
    }

    public ProjectItemState setBackboneColor(ColorScheme backboneColor) {
        this.backboneColor = backboneColor;
        return this;
    }

    public ProjectItemState setLabelColor(ColorScheme labelColor) {
        this.labelColor = labelColor;
        return this;
    }

    public ColorScheme getAtomColor() {
        return atomColor;
    }

    public ColorScheme getBackboneColor() {
        return backboneColor;
    }

    public ColorScheme getLabelColor() {
        return labelColor;
    }
}
