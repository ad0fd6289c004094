// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.io.parser;

public abstract class GBFeatureLocationParser {
}
