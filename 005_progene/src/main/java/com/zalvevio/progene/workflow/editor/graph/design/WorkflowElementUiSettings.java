/*
 * Reads display settings for one named element style, such as font size, colors and text position,
 * and works out the minimum size of a workflow element from its own label bounds and its port
 * labels. getDimension takes the wider of the element's bounds and each side's summed port widths,
 * then adds the style's extra width and height. Port subclasses override offset and getDimension.
 */
package com.zalvevio.progene.workflow.editor.graph.design;

import com.zalvevio.api.base.math.misc.DoubleDouble;
import com.zalvevio.api.base.util.CreateList;
import com.zalvevio.api.clc.base.workflow.execution.WorkflowInputElementRanks;
import com.zalvevio.api.clc.workflow.util.WorkflowBaseTool;
import com.zalvevio.api.free.gui.CLCStyles;
import com.zalvevio.progene.base.workflow.editor.EditableWorkflowElement;
import com.zalvevio.progene.base.workflow.editor.EditableWorkflowHandler;
import com.zalvevio.progene.workflow.editor.util.WorkflowGraphTool;
import com.mxgraph.util.mxConstants;
import com.mxgraph.util.mxRectangle;

import java.awt.Color;
import java.util.Collection;
import java.util.Map;

public class WorkflowElementUiSettings {
	private final ClcWorkflowGraphStyles styles;
	private final String name;

	WorkflowElementUiSettings(ClcWorkflowGraphStyles styleSheet, String cat) {
		this.styles = styleSheet;
		this.name = cat;
	}

	/**
	 * Returns the given width and height unchanged as the offset.
	 */
	public DoubleDouble offset(double width, double height) {
		return DoubleDouble.with(width, height);
	}

	public double getYPos() {
		return this.styles.doubleValue(name, WorkflowGraphConstants.Y_POSITION, 0);
	}

	public int getFontSize() {
		return styles.intValue(name, mxConstants.STYLE_FONTSIZE, 10);
	}
	
	public final int getHorizontalTextPosition() {
		return styles.intValue(name, WorkflowGraphConstants.ELEMENT_TEXT_POSITION, 4);
	}

	public final Color getInvalidForeground() {
		return CLCStyles.COLOR_ERROR;
	}

	public final Map<String, Object> getStyles() {
		return styles.values(name);
	}

	public final String getStylesAsString() {
		return styles.asString(name);
	}

	public final Color getForeground() {
		return styles.colorValue(name, mxConstants.STYLE_FONTCOLOR, Color.BLACK);
	}

	public final Color getBackground() {
		return styles.colorValue(name, mxConstants.STYLE_FILLCOLOR, WorkflowGraphConstants.DEFAULT_ELEMENT_COLOR);
	}
	

	/**
	 * The minimum bounds for this element
	 * 
	 * @param input
	 * @return
	 */
	public DoubleDouble getDimension(EditableWorkflowElement input) {
		// Output ports sit on one side, and input and parameter ports together on the other, so
		// each side's width is the sum of its port label widths.
		int outChannelWidth = widthFor(input.getOutputHandlers(), WorkflowGraphConstants.OUTPUT_PORT);
		int inChannelWidth = widthFor(CreateList.asConcatenationOf(input.getInputHandlers(), input.getParameterHandlers()), WorkflowGraphConstants.INPUT_PORT);

		double biggest = Math.max(inChannelWidth, outChannelWidth);
		Map<String, Object> styleMap = styles.values(name);
		mxRectangle elementSize = WorkflowGraphTool.getBounds(input, styleMap);
		// Extra room: 30 for rank-supported elements and 25 for output actions. Both can apply to
		// one element.
		if(WorkflowInputElementRanks.isRankSupported(input)) {
			elementSize.setWidth(elementSize.getWidth() + 30);
		}
		if(WorkflowBaseTool.isOutputAction(input)) {
			elementSize.setWidth(elementSize.getWidth() + 25);
		}
		// Example: inputs summing to 120, outputs to 80, and bounds of 100 by 40 give a width of
		// 120. With the default extras, the result is 180 by 55.
		biggest = Math.max(elementSize.getWidth(), biggest);
		double height = elementSize.getHeight();

		return createDimension(biggest, height);
	}

	private final DoubleDouble createDimension(double width, double height) {
		int extraHeight = styles.intValue(name, WorkflowGraphConstants.EXTRA_HEIGHT, 15);
		int extraWidth = styles.intValue(name, WorkflowGraphConstants.EXTRA_WIDTH, 60);
		return DoubleDouble.with(width + extraWidth, height + extraHeight);
	}

	/**
	 * Sums label widths measured with the port style and adds 20 for each modifying handler; an
	 * empty collection gives 0. Because the running total is an int, each addition drops the
	 * fraction.
	 */
	private int widthFor(Collection<? extends EditableWorkflowHandler> handlers, String portStyleName) {
		int width = 0;
		for (EditableWorkflowHandler channel : handlers) {
			mxRectangle labelSize = WorkflowGraphTool.getBounds(channel, styles.values(portStyleName));
			width += labelSize.getWidth();
			if(channel.isModifying()) {
				width += 20;
			}
		}
		return width;
	}

}
