/*
 * Builds the feature pieces a sequence editor uses from a shared SequenceEditorModel: a mouse
 * listener for features, render settings, a feature layer and a show model. The provider supplies
 * the sequence the layer draws, and the model supplies its feature source, the name mode and
 * per-type colors. Name mode and feature source are read when a create method runs, whereas layer
 * colors are read from the model on each getColor call. Each create method returns a new object
 * per call.
 */
package com.zalvevio.progene.editors.sequence;

import com.zalvevio.api.base.util.CreateList;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.FeatureListener;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.SequenceTypeEditor;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.AbstractFeatureListener;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.sidepanel.FeatureNameMode;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.sidepanel.FeatureShowModel;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.util.FeatureRenderSettings;
import com.zalvevio.api.clc.graphics.modes.MouseMode;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.util.FeatureInfo;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.feature.FeatureSource;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.feature.FeatureTypes;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.index.SequenceIndexer;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.index.SequenceProvider;
import com.zalvevio.plugins.editors.graphics.sequence.FeatureLayer;
import com.zalvevio.plugins.editors.graphics.sequence.SequenceLayer;

import java.awt.Color;
import java.awt.event.MouseEvent;
import java.util.Collections;

public class SequenceFeatureFactory {

    private final SequenceProvider sequenceProvider;
    private final SequenceTypeEditor sequenceEditor;
    final SequenceEditorModel model;

    public SequenceFeatureFactory(
            SequenceEditorModel model, SequenceTypeEditor editor, SequenceProvider sequenceProvider ) {

        this.model = model;
        this.sequenceEditor = editor;
        this.sequenceProvider = sequenceProvider;
    }

    /**
     * The returned listener acts only on left-button double clicks made in select mode; single
     * clicks, other buttons, other modes and popup requests do nothing.
     */
    public FeatureListener createFeatureListener() {

        return new AbstractFeatureListener( sequenceEditor ) {

            public void mouseClicked( Sequence sequence, FeatureInfo info, MouseEvent event ) {

                int clickCount;

                if ( event.getButton() == MouseEvent.BUTTON1 ) {

                    clickCount = event.getClickCount();

                    // a double click in select mode selects the feature's region
                    if ( clickCount == 2 ) {

                        if ( editor.getMouseMode() == MouseMode.SELECT_MODE ) {

                            // Selection following is suspended around the region change, so the
                            // editor does not react to the selection until resumeFollowSelection
                            // runs.
                            editor.suspendFollowSelection();
                            // The selection becomes the clicked feature's whole region, and the
                            // active position is set along with it.
                            sequence.getSelection().setRegionAndActivePosition( info.feature.getRegion() );
                            editor.resumeFollowSelection();

                        } // end if

                    } // end if

                } // end if

            } // end mouseClicked


            public void popup( Sequence sequence, FeatureInfo info, MouseEvent event ) {
            }

        };
    }

    /**
     * The name mode is converted from the model's value once, so a later change in the model needs
     * a new settings object.
     */
    public FeatureRenderSettings createRenderSettings() {

        FeatureRenderSettings result = new FeatureRenderSettings();

        result.nameMode = FeatureNameMode.from( model.getNameMode() );

        return result;
    }

    public SequenceLayer createLayer() {

        // The sequence is fetched once, so the feature source and the indexer below both refer to
        // the same sequence.
        Sequence sequence = sequenceProvider.getSequence();

        FeatureSource source = model.getFeatureSource( sequence );

        // The show model is seeded with the REGION type only, yet shouldShow returns true for
        // every type string.
        FeatureShowModel showModel = new FeatureShowModel( CreateList.of( FeatureTypes.REGION ) ) {

            public boolean shouldShow( String type ) {
                return true;
            }

            // Each call reads the model's current color for the type rather than a value cached
            // when the layer was built.
            public Color getColor( String type ) {
                return model.getFeatureColor( type );
            }
        };

        return new FeatureLayer( showModel, new SequenceIndexer( sequence ), source );
    }

    /**
     * Unlike the layer's show model, this one starts with no types and does not override getColor,
     * but it still accepts every type.
     */
    public FeatureShowModel createShowModel() {

        return new FeatureShowModel( Collections.<String>emptyList() ) {

            public boolean shouldShow( String type ) {
                return true;
            }
        };
    }
}
