// Stand-in for the absent workbench host.
package com.zalvevio.plugins.blast.algo;

import com.zalvevio.api.base.algorithm.Algo;
import com.zalvevio.api.base.algorithm.AlgoException;
import com.zalvevio.api.base.algorithm.CallableExecutor;
import com.zalvevio.api.base.algorithm.InputChannel;
import com.zalvevio.api.base.algorithm.Multiplicity;
import com.zalvevio.api.base.algorithm.OutputChannel;
import com.zalvevio.api.base.algorithm.OutputHandler;
import com.zalvevio.api.base.algorithm.blast.BlastProgram;
import com.zalvevio.api.base.algorithm.blast.parameters.LocalBlastProgramAlgoParameters;
import com.zalvevio.api.base.algorithm.parameter.AlgoParameters;
import com.zalvevio.api.base.algorithm.parameter.AlgoParametersInterpreter;
import com.zalvevio.api.clc.datatypes.bioinformatics.blast.BlastOutput;
import com.zalvevio.api.clc.datatypes.bioinformatics.blast.BlastOutputList;
import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.plugins.blast.Btools;
import com.zalvevio.plugins.blast.util.BlastPlus;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

// BLAST of the input sequences against a BLAST database or against sequences (made into a database
// for the run), with the BLAST+ programs. One query gives a BlastOutput, several a BlastOutputList.
public class LocalBlastAlgo extends Algo {
    public static final InputChannel<ClcObject> INPUT_CHANNEL = new InputChannel<>("Sequences", ClcObject.class, Multiplicity.AT_LEAST_ONE);

    public static final OutputChannel<ClcObject> OUTPUT_CHANNEL = new OutputChannel<>("BLAST result", ClcObject.class, Multiplicity.ONE);

    public LocalBlastAlgo(WorkbenchManager manager) {
        super(manager);
    }

    @Override
    public String getClassKey() {
        return "com.zalvevio.plugins.blast.algo.LocalBlastAlgo";
    }

    @Override
    public String getName() {
        return "BLAST";
    }

    @Override
    public List<? extends InputChannel<? extends ClcObject>> getInputChannels() {
        return Collections.singletonList(INPUT_CHANNEL);
    }

    @Override
    public List<? extends OutputChannel<? extends ClcObject>> getOutputChannels() {
        return Collections.singletonList(OUTPUT_CHANNEL);
    }

    @Override
    public Collection<? extends AlgoParametersInterpreter> getInterpreters(AlgoParameters parameters) {
        // The BLAST settings left unset take the defaults of the chosen program.
        return Collections.singletonList(new LocalBlastProgramAlgoParameters(parameters, getApplicationContext()));
    }

    @Override
    public void calculate(OutputHandler handler, CallableExecutor objectModificationExecutor) throws AlgoException, InterruptedException {
        LocalBlastProgramAlgoParameters p = new LocalBlastProgramAlgoParameters(getParameters(), getApplicationContext());
        BlastProgram program = p.getBlastProgram();
        List<Sequence> queries = BlastPlus.sequencesOf(getInputObjects());
        if (queries.isEmpty()) {
            throw new AlgoException("No query sequences");
        }
        File tmp = null;
        try {
            tmp = Files.createTempDirectory("localblast").toFile();
            String db = p.getBlastDbPathNoExtension();
            if (db == null) {
                List<ClcObject> subject = p.getSubject();
                List<Sequence> targets = BlastPlus.sequencesOf(subject);
                if (targets.isEmpty()) {
                    throw new AlgoException("Please select one or more sequences or a database to search against");
                }
                if (Btools.isProtein(targets.get(0)) != program.isProteinSubject()) {
                    throw new AlgoException(program + " needs " + (program.isProteinSubject() ? "protein" : "nucleotide") + " targets");
                }
                // Sequences are searched through a database made for this run only.
                File onTheFly = new File(tmp, "subject");
                BlastPlus.makeDatabase(targets, onTheFly, program.isProteinSubject(), "Sequences");
                db = onTheFly.getPath();
            }
            File queryFile = new File(tmp, "query.fa");
            Map<String, Sequence> ids = BlastPlus.writeFasta(queryFile, queries);
            byte[] xml = BlastPlus.run(BlastPlus.searchCommand(program, queryFile, db, p.getBlastParameters(), true));
            List<BlastOutput> outputs = BlastPlus.parseXml(xml, ids, "local", program.name(), db);
            if (outputs.size() == 1) {
                handler.postOutputObjects(Collections.singletonList(outputs.get(0)), this);
            } else {
                handler.postOutputObjects(Collections.singletonList(new BlastOutputList("BLAST of " + outputs.size() + " sequences", outputs)), this);
            }
        } catch (IOException e) {
            throw new AlgoException(e.getMessage());
        } finally {
            deleteAll(tmp);
        }
    }

    static void deleteAll(File f) {
        if (f == null) {
            return;
        }
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                deleteAll(c);
            }
        }
        f.delete();
    }
}
