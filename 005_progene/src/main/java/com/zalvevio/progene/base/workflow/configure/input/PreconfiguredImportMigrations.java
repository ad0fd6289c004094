package com.zalvevio.progene.base.workflow.configure.input;

public class PreconfiguredImportMigrations {
}
