// Stand-in for the absent workbench host.
package com.zalvevio.api.structure.viewer.editors;

import com.zalvevio.api.structure.base.datatypes.Project;
import com.zalvevio.api.structure.base.datatypes.ProjectItem;
import com.zalvevio.api.structure.viewer.objects.Object3D;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

public abstract class Assembler {
    // Visible, ball-and-stick, coloured by element.
    public static List<ProjectItemState> getDefaultProjectItemStates(Project project, List<? extends ProjectItem> items) {
        List<ProjectItemState> states = new ArrayList<>();
        for (ProjectItem item : items) {
            ProjectItemState s = new ProjectItemState(item.getVisualizationID(), true, EnumSet.of(Object3D.QuickStyle.BALL_AND_STICK));
            s.setAtomColor(ColorScheme.ELEMENT);
            states.add(s);
        }
        return states;
    }
}
