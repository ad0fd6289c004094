// Stand-in for the absent workbench host.
package com.zalvevio;

public abstract class KmerFinder {
}
