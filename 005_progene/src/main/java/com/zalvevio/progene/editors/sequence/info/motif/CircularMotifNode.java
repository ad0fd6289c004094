/*
 * Wraps a circular-view feature node that draws motif hits as features around a circular sequence.
 * The constructor builds a MotifNodeHelper and takes from it the show model, feature info
 * provider, render settings and double-click listener. Both strands are always shown. The motif
 * features and the name mode are read from the model once, while the node is built.
 * getChildDrawingNode hands the finished node to the canvas.
 */
package com.zalvevio.progene.editors.sequence.info.motif;

import com.zalvevio.api.clc.editors.graphics.sequence.PositionProvider;
import com.zalvevio.api.clc.graphics.framework.ChildDrawingNode;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.SequenceTypeCanvasRendererContext;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.sidepanel.FeatureStrandMode;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.index.SequenceProvider;
import com.zalvevio.plugins.editors.graphics.circular.drawing.CircularFeatureNode;

/**
 * Node for drawing motif as features on a sequence (circular)
 * 
 */
public class CircularMotifNode {

	private final CircularFeatureNode circularFeatureNode;

	public CircularMotifNode(ProgeneMotifInfoProviderModel model, SequenceTypeCanvasRendererContext canvasRendererContext,
							SequenceProvider sequenceProvider, PositionProvider positionProvider) 
	{
		MotifNodeHelper motifNodeHelper = new MotifNodeHelper(model, canvasRendererContext, sequenceProvider);
		
		// Strand mode is fixed at ALL here, while the linear MotifNode takes it from its caller.
		circularFeatureNode = new CircularFeatureNode(
				canvasRendererContext,
				motifNodeHelper.createFeatureShowModel(),
				sequenceProvider.getSequence(),
				positionProvider, 
				motifNodeHelper.createFeatureInfoProvider(),
				FeatureStrandMode.ALL, 
				motifNodeHelper.createFeatureRenderSettings(),
				motifNodeHelper.createFeatureListener());
		
	}

	public ChildDrawingNode getChildDrawingNode() {
		return circularFeatureNode;
	}
}
