package com.zalvevio.progene.base.workflow.control.importer;

public class AutomaticImportRewriteContributor {
}
