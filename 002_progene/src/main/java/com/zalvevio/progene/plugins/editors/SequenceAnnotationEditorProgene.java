package com.zalvevio.progene.plugins.editors;

/** Holds the counter that FeatureAnnotationHtml reads and, when counting is on, writes. */
public class SequenceAnnotationEditorProgene {
    public static int counter;
}
