/*
 * Builds the pieces that both MotifNode and CircularMotifNode pass to their feature nodes, from
 * one motif model, canvas context and sequence provider. The feature info provider wraps the
 * model's motif features for the current sequence in a FastFeatureProvider, with colours taken
 * from the model. The render settings copy the model's name mode, and the show model shows every
 * type. The listener turns a double left click in select mode into a selection of the clicked
 * feature. Each call builds a new object, and features and name mode are read at call time, so
 * objects already built miss later model changes except colour.
 */
package com.zalvevio.progene.editors.sequence.info.motif;

import com.zalvevio.api.base.util.CreateList;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.AbstractFeatureListener;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.FeatureListener;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.SequenceTypeCanvasRendererContext;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.features.FastFeatureProvider;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.features.FeatureInfoProvider;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.sidepanel.FeatureNameMode;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.sidepanel.FeatureShowModel;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.util.FeatureInfo;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.util.FeatureRenderSettings;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.feature.FeatureSource;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.feature.FeatureTypes;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.index.SequenceIndexer;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.index.SequenceProvider;
import com.zalvevio.api.free.editors.framework.MouseMode;

import java.awt.Color;
import java.awt.event.MouseEvent;
import java.util.Collections;

/**
 * Helper class with common code between the linear and circular motif nodes.
 * 
 */
public class MotifNodeHelper {

	private final SequenceProvider sequenceProvider;
	private final SequenceTypeCanvasRendererContext canvasRendererContext;
	private final ProgeneMotifInfoProviderModel model;

	public MotifNodeHelper(ProgeneMotifInfoProviderModel model,
							SequenceTypeCanvasRendererContext canvasRendererContext, 
							SequenceProvider sequenceProvider) 
	{
		this.model = model;
		this.canvasRendererContext = canvasRendererContext;
		this.sequenceProvider = sequenceProvider;
	}

	/**
	 * Creates the default feature listener
	 * @return same type of listener for all motif nodes
	 */
	public FeatureListener createFeatureListener() {
		FeatureListener featureListener = new AbstractFeatureListener(canvasRendererContext) {

			@Override
			public void mouseClicked(
					Sequence sequence, FeatureInfo featureInfo, MouseEvent e) 
			{

				// Only a left-button double click in select mode selects. A single click, a
				// right-button double click or any other mouse mode does nothing.
				if (e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() == 2 && canvasRendererContext.getMouseMode() == MouseMode.SELECT_MODE) {
					// The selection is set to the feature's region only while selection-following
					// is suspended, and following is resumed right after, so the suspend and
					// resume calls must stay paired around the change.
					canvasRendererContext.suspendFollowSelection();
					sequence.getSelection().setRegionAndActivePosition(featureInfo.feature.getRegion());
					canvasRendererContext.resumeFollowSelection();
				}
			}

			@Override
			public void popup(Sequence sequence, FeatureInfo featureInfo, MouseEvent e) {
				
			}

		};
		return featureListener;
	}

	/**
	 * Creates the default structure to be used for rendering motifs nodes
	 * @return same type of render settings for all motif nodes
	 */
	public FeatureRenderSettings createFeatureRenderSettings() {
		FeatureRenderSettings featureRenderSettings = new FeatureRenderSettings();
		
		// The name mode is converted once here, so a later name-mode change in the model needs new
		// render settings.
		featureRenderSettings.nameMode = FeatureNameMode.from(model.getNameMode());
		
		return featureRenderSettings;
	}
	
	/**
	 * Creates the feature info provider for motif node(s).
	 */
	public FeatureInfoProvider createFeatureInfoProvider() {
		Sequence sequence = sequenceProvider.getSequence();
		// The motif features are fetched from the model once, for the sequence the provider holds
		// at this moment.
		FeatureSource featureSource = model.getFeatures(sequence);
		// The type list holds only REGION, but shouldShow returns true for every type.
		FeatureShowModel fsm = new FeatureShowModel(CreateList.of(FeatureTypes.REGION)) {

			@Override
			public boolean shouldShow(String type) {
				return true;
			}
			
			@Override
			public Color getColor(String type) {
				// Colours are looked up on the model on every call, so they follow the model's
				// current colours.
				return MotifNodeHelper.this.model.getColor(type);
			}
		};
		return new FastFeatureProvider(fsm, new SequenceIndexer(sequence), featureSource);
	}

	public FeatureShowModel createFeatureShowModel() {
		
		// The type list is empty, but shouldShow still accepts every type.
		FeatureShowModel fsm = new FeatureShowModel(Collections.<String> emptyList()) {
			@Override
			public boolean shouldShow(String type) {
				return true;
			}
		};
		
		return fsm;
	}
	
}
