// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.base.algo;

public abstract class ImportAlgo {
}
