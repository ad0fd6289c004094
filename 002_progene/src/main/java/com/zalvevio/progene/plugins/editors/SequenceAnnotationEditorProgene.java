package com.zalvevio.progene.plugins.editors;

/** Holds the counter that FeatureAnnotationHtml, when counting is on, adds each rendering to. */
public class SequenceAnnotationEditorProgene {
    public static int counter;
}
