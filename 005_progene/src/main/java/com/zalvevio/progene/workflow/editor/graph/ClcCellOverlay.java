/*
 * Places an mxGraph cell overlay icon by nudging the bounds that the base overlay computes,
 * according to the overlay's alignment.
 */
package com.zalvevio.progene.workflow.editor.graph;

import com.mxgraph.swing.util.mxCellOverlay;
import com.mxgraph.util.mxConstants;
import com.mxgraph.util.mxRectangle;
import com.mxgraph.view.mxCellState;
import com.mxgraph.view.mxGraphView;

import javax.swing.ImageIcon;

class ClcCellOverlay extends mxCellOverlay {

    private static final long serialVersionUID = 1L;
    
    ClcCellOverlay(ImageIcon imageIcon, String warning) {
        super(imageIcon, warning);
    }
    
    /**
     * Shifts left and right aligned overlays outwards by half the icon width plus a small padding
     */
    @Override
    public mxRectangle getBounds(mxCellState state) {
        mxRectangle bounds = super.getBounds(state);
        mxGraphView view = state.getView();
        // Both offsets are multiplied by the view scale, so the nudge grows with zoom. For
        // example, a left-aligned 16-pixel icon at scale 2 moves right by 16, then by 6, for 22 in
        // all.
        double s = view.getScale();
        int padding = 3;

        if (align.equals(mxConstants.ALIGN_LEFT)) {
            bounds.setX(bounds.getX() + imageIcon.getIconWidth() * s / 2);
            bounds.setX(bounds.getX() + padding * s);
        } else if (align.equals(mxConstants.ALIGN_CENTER)) {
            // Centered overlays stay where they are
        } else if (align.equals(mxConstants.ALIGN_RIGHT)) {
            bounds.setX(bounds.getX() - imageIcon.getIconWidth() * s / 2);
            bounds.setX(bounds.getX() - padding * s);
        }
        
        return bounds;
    }
    
}
