package com.zalvevio.progene.base.workflow.metadata.importer;

import com.zalvevio.api.base.algorithm.Algo;
import com.zalvevio.api.base.algorithm.AlgoException;
import com.zalvevio.api.base.algorithm.CallableExecutor;
import com.zalvevio.api.base.algorithm.InputChannel;
import com.zalvevio.api.base.algorithm.Multiplicity;
import com.zalvevio.api.base.algorithm.OutputChannel;
import com.zalvevio.api.base.algorithm.OutputHandler;
import com.zalvevio.api.base.algorithm.parameter.AlgoParameters;
import com.zalvevio.api.base.algorithm.parameter.AlgoParametersInterpreter;
import com.zalvevio.api.base.session.ApplicationContext;
import com.zalvevio.api.clc.base.workflow.metadata.importer.ImportableMetadataException;
import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.progene.base.workflow.input.ClcObjectAsWorkflowInputObject;
import com.zalvevio.progene.base.workflow.metadata.MetadataAssociations;
import com.zalvevio.progene.base.workflow.metadata.MetadataFileAsValueSource;
import com.zalvevio.progene.base.workflow.metadata.MetadataValueException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Import Metadata in a workflow: reads the metadata file into a metadata table and associates each
 * data element with the row of the file that names it. The elements are then handed on, so that
 * an Iterate after this element can form batch units from the metadata columns and the results
 * made from them carry their metadata.
 */
public class ImportMetadataAlgo extends Algo {

    public static final String CLASS_KEY = ImportMetadataIterateCommons.IMPORT_METADATA_CLASS_KEY;

    public static final InputChannel<ClcObject> INPUT_CHANNEL = new InputChannel<>("input", ClcObject.class, Multiplicity.AT_LEAST_ONE);

    public static final OutputChannel<ClcObject> OUTPUT_CHANNEL = new OutputChannel<>(ImportMetadataIterateCommons.OUTPUT_CHANNEL_CLASS_KEY,
            ClcObject.class, Multiplicity.ZERO_OR_MORE);

    public ImportMetadataAlgo(ApplicationContext applicationContext) {
        super(applicationContext);
    }

    @Override
    public String getClassKey() {
        return CLASS_KEY;
    }

    @Override
    public String getName() {
        return "Import Metadata";
    }

    @Override
    public Collection<? extends AlgoParametersInterpreter> getInterpreters(AlgoParameters parameters) {
        return Collections.singletonList(new ImportMetadataParameters(parameters));
    }

    @Override
    public List<InputChannel<ClcObject>> getInputChannels() {
        return List.of(INPUT_CHANNEL);
    }

    @Override
    public List<OutputChannel<ClcObject>> getOutputChannels() {
        return List.of(OUTPUT_CHANNEL);
    }

    /**
     * Every input element must be named in the metadata file (by its name, or by the longest
     * first-column entry its name starts with); otherwise nothing is handed on.
     */
    @Override
    public void calculate(OutputHandler handler, CallableExecutor objectModificationExecutor) throws AlgoException, InterruptedException {
        MetadataFileAsValueSource metadata = readMetadata();
        List<ClcObject> objects = new ArrayList<>(getInputObjects());
        List<String> unmatched = new ArrayList<>();
        Map<ClcObject, Map<String, String>> rows = new LinkedHashMap<>();
        for (ClcObject each : objects) {
            Map<String, String> row = new LinkedHashMap<>();
            try {
                for (String column : metadata.getColumnNames()) {
                    row.put(column, metadata.getMetadataValue(new ClcObjectAsWorkflowInputObject(each), column));
                }
                rows.put(each, row);
            } catch (MetadataValueException e) {
                unmatched.add(each.getName());
            }
        }
        if (!unmatched.isEmpty()) {
            throw new AlgoException("No metadata found for " + String.join(", ", unmatched) + " in " + metadata.getFile().getName());
        }
        MetadataAssociations table = new MetadataAssociations(metadata.getFile().getName(), metadata.getColumnNames());
        for (Map.Entry<ClcObject, Map<String, String>> each : rows.entrySet()) {
            table.associate(List.of(each.getKey()), each.getValue());
        }
        handler.postMessage("Imported metadata for " + objects.size() + " element(s) from " + metadata.getFile().getName(), this);
        postOutput(handler, rows);
    }

    /** Hands the elements on, with the metadata row each has. */
    protected void postOutput(OutputHandler handler, Map<ClcObject, Map<String, String>> rows) throws InterruptedException {
        handler.postOutputObjects(new ArrayList<>(rows.keySet()), this);
    }

    private MetadataFileAsValueSource readMetadata() throws AlgoException {
        try {
            return new ImportMetadataParameters(getParameters()).readMetadata();
        } catch (ImportableMetadataException e) {
            throw new AlgoException(e.getMessage(), e);
        }
    }
}
