// Stand-in for the absent workbench host.
package com.zalvevio.structure.viewer.actions;

import com.zalvevio.api.structure.base.datatypes.AtomGroup;
import com.zalvevio.api.structure.base.datatypes.MoleculeAtom;
import com.zalvevio.api.structure.base.datatypes.Project;
import com.zalvevio.api.structure.base.math.Vector3;
import com.zalvevio.api.structure.viewer.editors.ProjectItemState;
import java.util.ArrayList;
import java.util.List;

public abstract class StructurePresentationHelper {
    // A named view of a project: item states, centre and zoom.
    public static class State {
        public final String name;
        public final List<ProjectItemState> itemStates;
        public final Vector3 center;
        public final double scale;

        State(String name, List<ProjectItemState> itemStates, Vector3 center, double scale) {
            this.name = name;
            this.itemStates = new ArrayList<>(itemStates);
            this.center = center;
            this.scale = scale;
        }
    }

    public static AtomGroup addAtomGroup(Project project, String name, List<MoleculeAtom> atoms) {
        AtomGroup group = new AtomGroup(name, atoms);
        project.getAtomGroups().add(group);
        return group;
    }

    public static void setState(Project project, String name, List<ProjectItemState> itemStates, Vector3 center, double scale) {
        project.addAnnotation(State.class.getName(), new State(name, itemStates, center, scale));
    }
}
