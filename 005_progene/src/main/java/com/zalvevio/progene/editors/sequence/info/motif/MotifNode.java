/*
 * Builds a linear-view feature node that draws motif hits as features along a sequence. The show
 * model, feature info provider, render settings and double-click listener come from a
 * MotifNodeHelper. The caller picks the strand mode and the letter and line position providers.
 * The motif features and the name mode are read from the model once, when the node is built, and
 * getSequentialChildNode returns the built node.
 */
package com.zalvevio.progene.editors.sequence.info.motif;

import com.zalvevio.api.clc.editors.graphics.sequence.PositionProvider;
import com.zalvevio.api.clc.editors.graphics.sequence.SequentialChildNode;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.SequenceTypeCanvasRendererContext;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.drawing.FeatureNode;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.sidepanel.FeatureStrandMode;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.index.SequenceProvider;

/**
 * A node for drawing a motif as a feature
 * 
 */
public class MotifNode {

	private final FeatureNode featureNode;
	private final MotifNodeHelper motifNodeHelper;

	public MotifNode(ProgeneMotifInfoProviderModel model, SequenceTypeCanvasRendererContext canvasRendererContext,
					PositionProvider letterPositionProvider, 
					PositionProvider linePositionProvider,
					SequenceProvider sequenceProvider, FeatureStrandMode showMode) {
		
		this.motifNodeHelper = new MotifNodeHelper(model, canvasRendererContext, sequenceProvider);
				
		// Unlike CircularMotifNode, this takes showMode and the sequence provider from the caller
		// instead of forcing ALL.
		featureNode = new FeatureNode(
				canvasRendererContext,
				motifNodeHelper.createFeatureShowModel(),
				letterPositionProvider, 
				linePositionProvider,
				motifNodeHelper.createFeatureInfoProvider(),
				showMode, 
				sequenceProvider,
				motifNodeHelper.createFeatureRenderSettings(),
				motifNodeHelper.createFeatureListener());
	}

	public SequentialChildNode getSequentialChildNode() {
		return featureNode;
	}

}
