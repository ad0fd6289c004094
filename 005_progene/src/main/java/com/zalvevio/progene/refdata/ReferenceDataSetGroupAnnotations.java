package com.zalvevio.progene.refdata;

/**
 * Holds only the annotation key constant below and has no state or behaviour.
 */
public class ReferenceDataSetGroupAnnotations
{
    /**
     * Annotation key marking whether a reference data set is stored on the server.
     */
    public static final String SERVER_SIDE = "serverside";
}
