// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.util.datastructures;

public abstract class EquivalenceRelation {
}
