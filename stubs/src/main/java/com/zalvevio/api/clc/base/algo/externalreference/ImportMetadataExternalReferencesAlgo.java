// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.base.algo.externalreference;

import com.zalvevio.api.base.algorithm.Algo;
import com.zalvevio.api.base.algorithm.AlgoException;
import com.zalvevio.api.base.algorithm.CallableExecutor;
import com.zalvevio.api.base.algorithm.OutputHandler;
import com.zalvevio.api.base.algorithm.parameter.AlgoParameters;
import com.zalvevio.api.base.algorithm.parameter.AlgoParametersInterpreter;
import com.zalvevio.api.base.algorithm.parameter.ClcUrlBean;
import com.zalvevio.api.base.algorithm.parameter.ParameterFactoryManager;
import com.zalvevio.api.base.session.ApplicationContext;
import com.zalvevio.api.free.datatypes.ClcObject;

import com.zalvevio.api.base.util.clcurl.InvalidClcUrlException;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.MetadataRole;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.MetadataRowReference;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.MetadataTableReference;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.bridge.MetadataBridge;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.alphabet.AlphabetTools;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/** Brings in the data objects that rows of a metadata table refer to. */
public class ImportMetadataExternalReferencesAlgo extends Algo {
    public static final String CLASS_KEY = "import_metadata_external_references";

    public ImportMetadataExternalReferencesAlgo(ApplicationContext applicationContext) {
        super(applicationContext);
    }

    @Override
    public String getClassKey() {
        return CLASS_KEY;
    }

    @Override
    public String getName() {
        return "Import External References";
    }

    @Override
    public Collection<? extends AlgoParametersInterpreter> getInterpreters(AlgoParameters parameters) {
        return Collections.singletonList(new ImportMetadataExternalReferencesParameters(parameters));
    }

    /**
     * Reads each referenced object (a data object, or a local FASTA file as its sequences) and associates
     * what it gives with the row of the metadata table at the same index, in the role given there.
     */
    @Override
    public void calculate(OutputHandler handler, CallableExecutor objectModificationExecutor)
        throws AlgoException, InterruptedException {
        ImportMetadataExternalReferencesParameters p = new ImportMetadataExternalReferencesParameters(getParameters());
        List<ClcUrlBean> urls = p.externalObjects.getAll();
        List<Long> rowIds = p.externalObjectMetadataRowIds.getAll();
        List<String> roles = p.externalObjectMetadataRoles.getAll();
        String tableRef = p.metadataRef.get();
        List<ClcObject> objects = new ArrayList<>();
        for (int i = 0; i < urls.size(); i++) {
            ClcUrlBean url = urls.get(i);
            List<ClcObject> read;
            try {
                read = read(url);
            } catch (AlgoException e) {
                throw e;
            } catch (Exception e) {
                throw new AlgoException("Could not read " + url.getName() + ": " + e.getMessage());
            }
            if (tableRef != null && rowIds != null && i < rowIds.size() && rowIds.get(i) != null) {
                String role = roles != null && i < roles.size() && roles.get(i) != null ? roles.get(i) : "Sample";
                MetadataRowReference row = MetadataRowReference.newInstance(MetadataTableReference.fromObjectId(tableRef), rowIds.get(i));
                for (ClcObject o : read) {
                    MetadataBridge.instance().associate(o, row.association(MetadataRole.valueOf(role)));
                }
            }
            objects.addAll(read);
        }
        handler.postOutputObjects(objects, this);
    }

    private List<ClcObject> read(ClcUrlBean url) throws Exception {
        ClcObject object = null;
        try {
            object = ParameterFactoryManager.getParameterFactory().getClcObjectFromUrl(url, getApplicationContext());
        } catch (InvalidClcUrlException e) {
            // not an object reference: read it as a file below
        }
        if (object != null) {
            return Collections.singletonList(object);
        }
        File file = ParameterFactoryManager.getParameterFactory().getFileFromUrl(url);
        if (file == null || !file.isFile()) {
            throw new AlgoException("Could not find " + url.getName());
        }
        List<ClcObject> result = new ArrayList<>();
        String name = null;
        StringBuilder residues = new StringBuilder();
        for (String line : Files.readAllLines(file.toPath())) {
            if (line.startsWith(">")) {
                addSequence(result, name, residues);
                name = line.substring(1).trim();
                residues.setLength(0);
            } else {
                residues.append(line.trim());
            }
        }
        addSequence(result, name, residues);
        if (result.isEmpty()) {
            throw new AlgoException("No sequences in " + file.getName());
        }
        return result;
    }

    private static void addSequence(List<ClcObject> result, String name, StringBuilder residues) {
        if (name != null) {
            String r = residues.toString();
            String type = r.toUpperCase().matches("[ACGTUNRYKMSWBDHV\\-]*") ? AlphabetTools.DNATYPE : AlphabetTools.PROTEINTYPE;
            result.add(Sequence.create(name, r, type));
        }
    }
}
