// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.base.workflow.metadata.importer;

public abstract class ImportableMetadata {
}
