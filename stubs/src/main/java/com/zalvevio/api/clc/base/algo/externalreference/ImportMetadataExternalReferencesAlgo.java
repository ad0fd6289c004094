// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.base.algo.externalreference;

public abstract class ImportMetadataExternalReferencesAlgo {
}
