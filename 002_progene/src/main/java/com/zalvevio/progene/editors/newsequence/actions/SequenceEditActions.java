package com.zalvevio.progene.editors.newsequence.actions;

/** Holds the flag that FeatureAnnotationHtml reads: whether it counts its renderings. */
public class SequenceEditActions {
    public static boolean countEnabled;
}
