package com.zalvevio.progene.base.workflow.metadata;

public class ExternallySetMetadataAlgo {
}
