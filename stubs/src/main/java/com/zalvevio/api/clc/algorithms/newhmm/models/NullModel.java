// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.algorithms.newhmm.models;

/** A silent state's model: emits nothing. */
public class NullModel extends ModelDescription {
}
