package com.zalvevio.progene.base.workflow.metadata.importer;

public class ImportMetadataParameters {
}
