package com.zalvevio.progene.base.workflow.metadata.importer;

import com.zalvevio.api.base.algorithm.parameter.AlgoParameters;
import com.zalvevio.api.base.algorithm.parameter.AlgoParametersInterpreter;
import com.zalvevio.api.base.algorithm.parameter.keys.Key;
import com.zalvevio.api.clc.base.workflow.metadata.importer.ImportableMetadata;
import com.zalvevio.api.clc.base.workflow.metadata.importer.ImportableMetadataException;
import com.zalvevio.progene.base.workflow.metadata.MetadataFileAsValueSource;
import com.zalvevio.progene.base.workflow.metadata.MetadataValueParseException;

import java.io.File;

/**
 * Parameters of Import Metadata: the metadata file (a tab, comma or semicolon separated table
 * whose first column names the data objects), and, when it feeds an Iterate, the column whose
 * values make the batch units (chosen in the run wizard).
 */
public class ImportMetadataParameters extends AlgoParametersInterpreter {

    public static final String METADATA_FILE_KEY = "metadata_file";

    public static final String GROUPING_COLUMN_KEY = "grouping_column";

    public final Key<String> metadataFile;
    public final Key<String> groupingColumn;

    public ImportMetadataParameters(AlgoParameters parameters) {
        super(parameters);
        metadataFile = register(new Key<String>(this, METADATA_FILE_KEY, String.class));
        metadataFile.setShortDescription("Metadata file");
        metadataFile.setLongDescription("Table of metadata; the first column names the data elements");
        metadataFile.setMandatory(true);
        groupingColumn = register(new Key<String>(this, GROUPING_COLUMN_KEY, String.class));
        groupingColumn.setShortDescription("Batch units by");
        groupingColumn.setLongDescription("The metadata column whose values group the data elements into batch units of an Iterate");
    }

    @Override
    public String getClassKey() {
        return ImportMetadataIterateCommons.IMPORT_METADATA_CLASS_KEY;
    }

    /** The rows of the file now set. */
    public MetadataFileAsValueSource readMetadata() throws ImportableMetadataException {
        return ((FileImportableMetadata) getImportableMetadataIfNotUpToDate(null)).getSource();
    }

    /**
     * The metadata of the file now set. The given metadata is handed back when it was read from
     * that file and the file has not changed since; otherwise the file is read again.
     */
    public ImportableMetadata getImportableMetadataIfNotUpToDate(ImportableMetadata previous) throws ImportableMetadataException {
        String path = metadataFile.get();
        if (path == null || path.trim().isEmpty()) {
            throw new ImportableMetadataException("No metadata file is chosen");
        }
        File file = new File(path.trim());
        if (previous instanceof FileImportableMetadata && ((FileImportableMetadata) previous).isUpToDateFor(file)) {
            return previous;
        }
        if (!file.isFile()) {
            throw new ImportableMetadataException("The metadata file " + file + " does not exist");
        }
        long lastModified = file.lastModified();
        try {
            return new FileImportableMetadata(MetadataFileAsValueSource.fromFile(file, null), lastModified);
        } catch (MetadataValueParseException e) {
            throw new ImportableMetadataException(e.getMessage(), e);
        }
    }
}
