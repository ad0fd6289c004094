// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.plugins.editors.graphics.sequence;

import com.zalvevio.api.free.editors.framework.Editor;
import com.zalvevio.api.free.editors.framework.MouseMode;

/** The workbench's editors of sequences, lists, alignments (not rebuilt): the part the plug-in uses. */
public abstract class SequenceTypeEditor extends Editor implements SequenceTypeCanvasRendererContext {
    private MouseMode mouseMode;
    private int followSelectionSuspended;

    @Override
    public abstract SequenceTypeEditorModel getEditorModel();

    /** The editor's GUI provider (side panels and info providers); none here, kinds with one override this. */
    public Object getGuiProvider() {
        return null;
    }

    @Override
    public MouseMode getMouseMode() {
        return mouseMode;
    }

    public void setMouseMode(MouseMode mouseMode) {
        this.mouseMode = mouseMode;
    }

    @Override
    public void suspendFollowSelection() {
        followSelectionSuspended++;
    }

    @Override
    public void resumeFollowSelection() {
        followSelectionSuspended = Math.max(0, followSelectionSuspended - 1);
    }

    public boolean isFollowSelectionSuspended() {
        return followSelectionSuspended > 0;
    }
}
