/*
 * Wraps an mxGraph outline of the given graph component as a minimap side panel. The visible-area
 * finder is painted as a translucent grey rectangle. When the zoom handle is shown, a small black
 * square is drawn in the finder's lower right corner. The outline's preferred height is fixed at
 * 100 pixels. Releasing the mouse on the outline calls the zoom listener.
 */
package com.zalvevio.progene.workflow.editor.sidepanel;

import com.zalvevio.api.clc.graphics.Zoomable;
import com.zalvevio.api.free.editors.framework.sidepanel.SidePanelModel;
import com.zalvevio.api.free.editors.framework.sidepanel.SidePanelView;
import com.mxgraph.swing.mxGraphComponent;
import com.mxgraph.swing.mxGraphOutline;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;

public class WorkflowOutlineView extends SidePanelView {

	private static final long serialVersionUID = 1L;
	/**
	 * Side length in pixels of the zoom handle square. For example, a finder at x=10 with width 50
	 * places the handle from x=54 to x=60.
	 */
	private static final int EXTRA = 6;
	private final mxGraphOutline graphOutline;

	public WorkflowOutlineView(SidePanelModel model, JComponent jComponent, final Zoomable.ZoomListener zoomListener) {
		super(model);
		// The component must be an mxGraphComponent, or the cast throws ClassCastException.
		final mxGraphComponent grapComponent = (mxGraphComponent) jComponent;
		graphOutline = new mxGraphOutline(grapComponent) {
			private static final long serialVersionUID = 1L;

			@Override
			protected void paintForeground(Graphics g) {
				if (graphComponent != null) {
					Graphics2D g2 = (Graphics2D) g;
					// The original stroke is saved so the handle is outlined with it rather than
					// with the 3-pixel stroke used for the finder.
					Stroke stroke = g2.getStroke();
					g.setColor(new Color(125, 125, 125, 75));
					g2.setStroke(new BasicStroke(3f));

					g.fillRect(finderBounds.x, finderBounds.y, finderBounds.width, finderBounds.height);
					g.drawRect(finderBounds.x, finderBounds.y, finderBounds.width, finderBounds.height);
					
					if (zoomHandleVisible) {
						g2.setStroke(stroke);
						g.setColor(Color.black);
						g.fillRect(finderBounds.x + finderBounds.width - EXTRA,
								finderBounds.y + finderBounds.height - EXTRA, EXTRA, EXTRA);

						g.drawRect(finderBounds.x + finderBounds.width - EXTRA,
								finderBounds.y + finderBounds.height - EXTRA, EXTRA, EXTRA);
					}
				}
			}
			
			@Override
			public Dimension getPreferredSize() {
				return new Dimension(super.getPreferredSize().width, 100);
			}
		};
		graphOutline.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseReleased(MouseEvent e) {
				// Runs on every mouse release over the outline, whether or not the view actually
				// moved or zoomed.
				zoomListener.zoomChanged();
			}
		});

	}
	
	public JComponent getComponent() {
		return graphOutline;
	}

	@Override
	public void updateUI(SidePanelModel model) {
	}

}
