/*
 * Draws an 18-pixel ruler strip along one edge of the graph, whose ticks line up with the graph's
 * current zoom and scroll position. The constructor registers one listener for scale, translate
 * and combined scale-and-translate changes of the graph view, so every zoom or pan repaints the
 * ruler. getPreferredSize makes the ruler as long as the graph control. paintComponent reads the
 * view's scale and translation on each paint and draws only the ticks inside the clip, numbering
 * every major tick by its unit count from the graph origin. setMetric switches the unit and
 * repaints.
 */
package com.zalvevio.progene.workflow.editor.graph;

import com.mxgraph.swing.mxGraphComponent;
import com.mxgraph.util.mxEvent;
import com.mxgraph.util.mxEventObject;
import com.mxgraph.util.mxEventSource;
import com.mxgraph.util.mxPoint;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JComponent;

/**
 * A ruler along the top (orientation 0) or the left side (orientation 1) of the graph. Ticks follow
 * the graph's zoom and translation; the unit is the centimetre in metric mode (72 points per inch),
 * otherwise the inch.
 */
class EditorRuler extends JComponent {
    private static final long serialVersionUID = 1L;

    static final int HORIZONTAL = 0;
    /**
     * Thickness of the ruler and the base for tick lengths: major ticks are 14 pixels, half-unit
     * ticks 9 and minor ticks 4.
     */
    private static final int SIZE = 18;
    private static final double PIXELS_PER_INCH = 72;
    /**
     * About 28.35 pixels per centimetre at scale 1, derived from the 72-per-inch base.
     */
    private static final double PIXELS_PER_CM = PIXELS_PER_INCH / 2.54;

    private final mxGraphComponent graphComponent;
    private final int orientation;
    /**
     * False until setMetric is called, so a new ruler counts inches.
     */
    private boolean metric;

    EditorRuler(mxGraphComponent graphComponent, int orientation) {
        this.graphComponent = graphComponent;
        this.orientation = orientation;
        setOpaque(true);
        setBackground(new Color(0xF4F4F4));
        setFont(new Font(Font.DIALOG, Font.PLAIN, 9));
        // One listener is shared by all three view events; revalidate is needed because the
        // preferred length follows the graph control, which can change size with zoom.
        mxEventSource.mxIEventListener repaint = new mxEventSource.mxIEventListener() {
            @Override
            public void invoke(Object sender, mxEventObject evt) {
                revalidate();
                repaint();
            }
        };
        graphComponent.getGraph().getView().addListener(mxEvent.SCALE, repaint);
        graphComponent.getGraph().getView().addListener(mxEvent.TRANSLATE, repaint);
        graphComponent.getGraph().getView().addListener(mxEvent.SCALE_AND_TRANSLATE, repaint);
    }

    void setMetric(boolean metric) {
        this.metric = metric;
        repaint();
    }

    @Override
    public Dimension getPreferredSize() {
        Dimension graphSize = graphComponent.getGraphControl().getPreferredSize();
        // Only the length follows the graph; the thickness stays SIZE in both orientations.
        return orientation == HORIZONTAL ? new Dimension(graphSize.width, SIZE) : new Dimension(SIZE, graphSize.height);
    }

    @Override
    protected void paintComponent(Graphics g) {
        Rectangle clip = g.getClipBounds();
        // Without a clip, the whole component is painted.
        if (clip == null) {
            clip = new Rectangle(0, 0, getWidth(), getHeight());
        }
        g.setColor(getBackground());
        g.fillRect(clip.x, clip.y, clip.width, clip.height);
        g.setColor(Color.DARK_GRAY);
        g.setFont(getFont());

        double scale = graphComponent.getGraph().getView().getScale();
        mxPoint translate = graphComponent.getGraph().getView().getTranslate();
        // Size of one unit in screen pixels, for example inches at scale 0.5 give 36.
        double unit = (metric ? PIXELS_PER_CM : PIXELS_PER_INCH) * scale;
        // Ten minor ticks per unit, fewer when they would be closer than 4 pixels.
        int minorPerUnit = unit / 10 >= 4 ? 10 : unit / 2 >= 4 ? 2 : 1;
        // Inches at scale 1 give unit 72, and 7.2 ≥ 4, so there are 10 ticks of 7.2 pixels;
        // centimetres at scale 1 give 28.35, and 2.835 < 4 but 14.17 ≥ 4, so there are 2 ticks of
        // about 14.17 pixels.
        double step = unit / minorPerUnit;
        boolean horizontal = orientation == HORIZONTAL;
        // The view translation is in unscaled graph units, so it is scaled to find where the graph
        // origin sits on screen.
        double offset = (horizontal ? translate.getX() : translate.getY()) * scale;
        int from = horizontal ? clip.x : clip.y;
        int to = horizontal ? clip.x + clip.width : clip.y + clip.height;

        // Index of the last tick at or before the clip start; floor keeps this right for negative
        // values. For example offset 100, clip start 0 and step 7.2 give floor(-13.9) = -14, a
        // tick at -0.8.
        long first = (long) Math.floor((from - offset) / step);
        // Ticks continue up to and including the first tick at or before the clip end.
        for (long i = first; offset + i * step <= to; i++) {
            int pos = (int) Math.round(offset + i * step);
            // A major tick falls on a multiple of minorPerUnit, and this test also holds for
            // negative multiples, for example -20 % 10 == 0.
            boolean major = i % minorPerUnit == 0;
            // The mid-length tick marks the half unit, and only when there are ten minor ticks per
            // unit.
            int length = major ? SIZE - 4 : (minorPerUnit == 10 && i % 5 == 0) ? SIZE / 2 : SIZE / 4;
            if (horizontal) {
                g.drawLine(pos, SIZE - length, pos, SIZE - 1);
                if (major) {
                    // The division is exact for major ticks, so the label is the whole unit
                    // number, for example index -20 with 10 per unit gives -2.
                    g.drawString(Long.toString(i / minorPerUnit), pos + 2, 9);
                }
            } else {
                g.drawLine(SIZE - length, pos, SIZE - 1, pos);
                if (major) {
                    // Vertical labels sit just below their tick, at the left edge.
                    g.drawString(Long.toString(i / minorPerUnit), 1, pos + 10);
                }
            }
        }
        // Baseline along the inner edge, covering only the clip.
        if (horizontal) {
            g.drawLine(clip.x, SIZE - 1, clip.x + clip.width, SIZE - 1);
        } else {
            g.drawLine(SIZE - 1, clip.y, SIZE - 1, clip.y + clip.height);
        }
    }
}
