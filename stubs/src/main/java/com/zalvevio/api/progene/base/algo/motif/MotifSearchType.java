// Stand-in for the absent workbench host.
package com.zalvevio.api.progene.base.algo.motif;

/** How the motif is given: a plain motif, a Java regular expression, a PROSITE pattern, or a motif list object. */
public enum MotifSearchType {
    SIMPLE, JAVA_REGEX, PROSITE_REGEX, MOTIF_LIST
}
