// Stand-in for the absent workbench host.
package com.zalvevio.api.free.editors.framework;

import com.zalvevio.api.free.datatypes.ClcObject;

import javax.swing.JFrame;

// A part of the workbench window showing editors.
public class EditorArea {
    private final JFrame frame;
    private ClcObject[] bottomObjects = new ClcObject[0];
    private boolean current;

    public EditorArea(JFrame frame) {
        this.frame = frame;
    }

    public JFrame getFrame() {
        return frame;
    }

    // Shows the objects in a new area below this one.
    public void doBottomSplit(ClcObject[] objects) {
        this.bottomObjects = objects == null ? new ClcObject[0] : objects.clone();
    }

    public ClcObject[] getBottomObjects() {
        return bottomObjects.clone();
    }

    public void setCurrentArea() {
        current = true;
    }

    public boolean isCurrentArea() {
        return current;
    }
}
