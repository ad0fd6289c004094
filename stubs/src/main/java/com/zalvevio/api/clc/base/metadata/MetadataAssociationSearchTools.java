// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.base.metadata;

public abstract class MetadataAssociationSearchTools {
}
