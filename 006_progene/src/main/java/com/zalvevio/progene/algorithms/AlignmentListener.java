/*
 * Callback interface whose single method receives a raw, untyped List of results.
 */
package com.zalvevio.progene.algorithms;

import java.util.List;

public interface AlignmentListener {

    public abstract void handleResults(List list);
}
