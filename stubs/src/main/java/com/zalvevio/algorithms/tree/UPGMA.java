// Stand-in for the absent workbench host.
package com.zalvevio.algorithms.tree;

public abstract class UPGMA {
}
