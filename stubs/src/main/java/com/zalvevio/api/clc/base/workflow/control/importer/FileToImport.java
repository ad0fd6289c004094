// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.base.workflow.control.importer;

/** A file an import would read. */
public interface FileToImport {
    String getName();
}
