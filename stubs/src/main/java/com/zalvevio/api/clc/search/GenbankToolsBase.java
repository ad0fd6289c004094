// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.search;

public abstract class GenbankToolsBase {
}
