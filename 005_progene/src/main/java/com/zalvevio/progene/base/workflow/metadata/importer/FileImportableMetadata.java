package com.zalvevio.progene.base.workflow.metadata.importer;

import com.zalvevio.api.clc.base.workflow.metadata.importer.ImportableMetadata;
import com.zalvevio.progene.base.workflow.metadata.MetadataFileAsValueSource;

import java.io.File;
import java.util.List;

/**
 * Metadata read from a file, with the time the file had when it was read.
 */
public class FileImportableMetadata extends ImportableMetadata {

    private final MetadataFileAsValueSource source;
    private final long lastModified;

    FileImportableMetadata(MetadataFileAsValueSource source, long lastModified) {
        this.source = source;
        this.lastModified = lastModified;
    }

    /** The rows of the file, by the names in its first column. */
    public MetadataFileAsValueSource getSource() {
        return source;
    }

    @Override
    public List<String> getColumnNames() {
        return source.getColumnNames();
    }

    @Override
    public List<List<String>> getRows() {
        return source.getRows();
    }

    /** True when this was read from the file and the file did not change since. */
    boolean isUpToDateFor(File file) {
        return source.getFile().getAbsoluteFile().equals(file.getAbsoluteFile()) && file.lastModified() == lastModified;
    }
}
