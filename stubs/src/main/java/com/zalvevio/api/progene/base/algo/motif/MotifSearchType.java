// Stand-in for the absent workbench host.
package com.zalvevio.api.progene.base.algo.motif;

public abstract class MotifSearchType {
}
