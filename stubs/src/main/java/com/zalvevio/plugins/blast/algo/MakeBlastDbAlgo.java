// Stand-in for the absent workbench host.
package com.zalvevio.plugins.blast.algo;

import com.zalvevio.api.base.algorithm.Algo;
import com.zalvevio.api.base.algorithm.AlgoException;
import com.zalvevio.api.base.algorithm.CallableExecutor;
import com.zalvevio.api.base.algorithm.InputChannel;
import com.zalvevio.api.base.algorithm.Multiplicity;
import com.zalvevio.api.base.algorithm.OutputHandler;
import com.zalvevio.api.base.algorithm.parameter.AlgoParameters;
import com.zalvevio.api.base.algorithm.parameter.AlgoParametersInterpreter;
import com.zalvevio.api.base.util.clcurl.ClcFileUrl;
import com.zalvevio.api.base.util.clcurl.ClcUrlFactory;
import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.plugins.blast.Btools;
import com.zalvevio.plugins.blast.util.BlastPlus;
import com.zalvevio.plugins.blast.util.GenerateDatabaseInformation;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

// Makes a BLAST database of the input sequences with makeblastdb, in the chosen folder under the
// chosen name (default: the first database folder and the first input's name). Produces no objects.
public class MakeBlastDbAlgo extends Algo {
    public static final InputChannel<ClcObject> INPUT_CHANNEL = new InputChannel<>("Sequences", ClcObject.class, Multiplicity.AT_LEAST_ONE);

    public MakeBlastDbAlgo(WorkbenchManager manager) {
        super(manager);
    }

    @Override
    public String getClassKey() {
        return "com.zalvevio.plugins.blast.algo.MakeBlastDbAlgo";
    }

    @Override
    public String getName() {
        return "Create BLAST Database";
    }

    @Override
    public List<? extends InputChannel<? extends ClcObject>> getInputChannels() {
        return Collections.singletonList(INPUT_CHANNEL);
    }

    @Override
    public Collection<? extends AlgoParametersInterpreter> getInterpreters(AlgoParameters parameters) {
        return Collections.singletonList(new MakeBlastDbParameters(parameters));
    }

    @Override
    public void calculate(OutputHandler handler, CallableExecutor objectModificationExecutor) throws AlgoException, InterruptedException {
        List<Sequence> sequences = BlastPlus.sequencesOf(getInputObjects());
        if (sequences.isEmpty()) {
            throw new AlgoException("No sequences to make a database of");
        }
        MakeBlastDbParameters p = new MakeBlastDbParameters(getParameters());
        String name = p.getName() == null || p.getName().trim().isEmpty() ? getInputObjects().get(0).getName() : p.getName().trim();
        // BLAST+ takes no spaces in database names.
        name = name.replaceAll("\\s+", "_");
        ClcFileUrl location = p.getLocation();
        File folder = location != null ? ClcUrlFactory.getFileFrom(location) : new File(GenerateDatabaseInformation.getDatabaseLocations()[0]);
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new AlgoException("Cannot create the database folder " + folder);
        }
        try {
            BlastPlus.makeDatabase(sequences, new File(folder, name), Btools.isProtein(sequences.get(0)), p.getDescription());
        } catch (IOException e) {
            throw new AlgoException(e.getMessage());
        }
        handler.postMessage("Created BLAST database " + name + " in " + folder, this);
    }
}
