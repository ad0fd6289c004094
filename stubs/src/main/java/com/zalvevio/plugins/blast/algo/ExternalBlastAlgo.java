// Stand-in for the absent workbench host.
package com.zalvevio.plugins.blast.algo;

import com.zalvevio.api.base.algorithm.Algo;
import com.zalvevio.api.base.algorithm.AlgoException;
import com.zalvevio.api.base.algorithm.CallableExecutor;
import com.zalvevio.api.base.algorithm.InputChannel;
import com.zalvevio.api.base.algorithm.Multiplicity;
import com.zalvevio.api.base.algorithm.OutputChannel;
import com.zalvevio.api.base.algorithm.OutputHandler;
import com.zalvevio.api.base.algorithm.blast.BlastParameterDefinitions;
import com.zalvevio.api.base.algorithm.blast.BlastProgram;
import com.zalvevio.api.base.algorithm.blast.parameters.BlastProgramParameters;
import com.zalvevio.api.base.algorithm.blast.parameters.ExternalBlastProgramAlgoParameters;
import com.zalvevio.api.base.algorithm.parameter.AlgoParameters;
import com.zalvevio.api.base.algorithm.parameter.AlgoParametersInterpreter;
import com.zalvevio.api.clc.datatypes.bioinformatics.blast.BlastOutput;
import com.zalvevio.api.clc.datatypes.bioinformatics.blast.BlastOutputList;
import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.plugins.blast.AbstractExternalBlast;
import com.zalvevio.plugins.blast.util.BlastPlus;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

// BLAST of the input sequences at the BLAST service (the NCBI BLAST URL API at the address set in the
// "NCBI BLAST" preferences): submits the search, waits until it is ready and reads the XML result.
public class ExternalBlastAlgo extends Algo {
    public static final InputChannel<ClcObject> INPUT_CHANNEL = new InputChannel<>("Sequences", ClcObject.class, Multiplicity.AT_LEAST_ONE);

    public static final OutputChannel<ClcObject> OUTPUT_CHANNEL = new OutputChannel<>("BLAST result", ClcObject.class, Multiplicity.ONE);

    private static final Pattern RID = Pattern.compile("RID = (\\S+)");
    private static final Pattern STATUS = Pattern.compile("Status=(\\w+)");

    public ExternalBlastAlgo(WorkbenchManager manager) {
        super(manager);
    }

    @Override
    public String getClassKey() {
        return "com.zalvevio.plugins.blast.algo.ExternalBlastAlgo";
    }

    @Override
    public String getName() {
        return "BLAST at NCBI";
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
        return Collections.singletonList(new ExternalBlastProgramAlgoParameters(parameters));
    }

    @Override
    public void calculate(OutputHandler handler, CallableExecutor objectModificationExecutor) throws AlgoException, InterruptedException {
        ExternalBlastProgramAlgoParameters ep = new ExternalBlastProgramAlgoParameters(getParameters());
        BlastProgram program = ep.getBlastProgram();
        BlastProgramParameters p = ep.getBlastParameters();
        List<Sequence> queries = BlastPlus.sequencesOf(getInputObjects());
        if (queries.isEmpty()) {
            throw new AlgoException("No query sequences");
        }
        Map<String, Sequence> ids = new LinkedHashMap<>();
        StringBuilder fasta = new StringBuilder();
        for (Sequence s : queries) {
            String id = "Query_" + (ids.size() + 1);
            ids.put(id, s);
            fasta.append('>').append(id).append('\n').append(s.getString()).append('\n');
        }
        Map<String, String> put = new LinkedHashMap<>();
        put.put("CMD", "Put");
        put.put("PROGRAM", program.name());
        put.put("DATABASE", p.getDatabase());
        put.put("QUERY", fasta.toString());
        put.put("EXPECT", String.valueOf(p.getEvalue()));
        put.put("WORD_SIZE", String.valueOf(p.getWord_size()));
        put.put("HITLIST_SIZE", String.valueOf(p.getMaxNumHits()));
        put.put("FILTER", p.isMaskLowComplexity() ? "L" : "F");
        String entrez = BlastParameterDefinitions.PredefinedQuery.queryFor(p.getEntrezQuery());
        if (!entrez.isEmpty()) {
            put.put("ENTREZ_QUERY", entrez);
        }
        if (program == BlastProgram.blastn) {
            BlastParameterDefinitions.MatchMismatchAndGapCost m = p.getMatchMismatchAndGapCosts();
            put.put("NUCL_REWARD", String.valueOf(m.getMatchMismatch().getMatch()));
            put.put("NUCL_PENALTY", String.valueOf(m.getMatchMismatch().getMismatch()));
            put.put("GAPCOSTS", m.getGapCosts().getExistence() + " " + m.getGapCosts().getExtension());
        } else {
            put.put("MATRIX_NAME", p.getMatrix().name());
            if (program != BlastProgram.tblastx) {
                BlastParameterDefinitions.ProteinGapCost g = p.getMatrixAndGapCosts().getProteinGapCosts();
                put.put("GAPCOSTS", g.getExistence() + " " + g.getExtension());
            }
        }
        if (program.isQueryTranslating()) {
            put.put("QUERY_GENETIC_CODE", String.valueOf(p.getQueryGeneticCode()));
        }
        if (program.isDbTranslating()) {
            put.put("DB_GENETIC_CODE", String.valueOf(p.getDbGeneticCode()));
        }
        String url = AbstractExternalBlast.getServerUrl();
        try {
            Matcher rid = RID.matcher(new String(request(url, put), StandardCharsets.UTF_8));
            if (!rid.find()) {
                throw new AlgoException("The BLAST service did not accept the search");
            }
            String r = rid.group(1);
            while (true) {
                Map<String, String> info = new LinkedHashMap<>();
                info.put("CMD", "Get");
                info.put("FORMAT_OBJECT", "SearchInfo");
                info.put("RID", r);
                Matcher status = STATUS.matcher(new String(request(url, info), StandardCharsets.UTF_8));
                String s = status.find() ? status.group(1) : "UNKNOWN";
                if ("READY".equals(s)) {
                    break;
                }
                if (!"WAITING".equals(s)) {
                    throw new AlgoException("The BLAST search " + r + " failed (status " + s + ")");
                }
                Thread.sleep(5000);
            }
            Map<String, String> get = new LinkedHashMap<>();
            get.put("CMD", "Get");
            get.put("FORMAT_TYPE", "XML");
            get.put("RID", r);
            List<BlastOutput> outputs = BlastPlus.parseXml(request(url, get), ids, r, program.name(), p.getDatabase());
            if (outputs.size() == 1) {
                handler.postOutputObjects(Collections.singletonList(outputs.get(0)), this);
            } else {
                handler.postOutputObjects(Collections.singletonList(new BlastOutputList("BLAST of " + outputs.size() + " sequences", outputs)), this);
            }
        } catch (IOException e) {
            throw new AlgoException("Communication with the BLAST service at " + url + " failed: " + e.getMessage());
        }
    }

    private static byte[] request(String url, Map<String, String> form) throws IOException {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> e : form.entrySet()) {
            body.append(body.length() == 0 ? "" : "&").append(URLEncoder.encode(e.getKey(), StandardCharsets.UTF_8)).append('=')
                .append(URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        if (c.getResponseCode() != 200) {
            throw new IOException("HTTP " + c.getResponseCode());
        }
        try (InputStream in = c.getInputStream()) {
            return in.readAllBytes();
        }
    }
}
