// Stand-in for the absent workbench host.
package com.zalvevio.plugins.blast.util;

import com.zalvevio.api.base.algorithm.blast.BlastParameterDefinitions.MatchMismatchAndGapCost;
import com.zalvevio.api.base.algorithm.blast.BlastParameterDefinitions.ProteinMatrixAndGapCost;
import com.zalvevio.api.base.algorithm.blast.BlastProgram;
import com.zalvevio.api.base.algorithm.blast.parameters.BlastProgramParameters;
import com.zalvevio.api.clc.datatypes.bioinformatics.blast.BlastHit;
import com.zalvevio.api.clc.datatypes.bioinformatics.blast.BlastHsp;
import com.zalvevio.api.clc.datatypes.bioinformatics.blast.BlastOutput;
import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.alphabet.AlphabetTools;
import com.zalvevio.api.free.datatypes.bioinformatics.sequencecluster.LocalAlignment;
import com.zalvevio.api.free.datatypes.bioinformatics.sequencecluster.SequenceCluster;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs the NCBI BLAST+ programs (blastn, blastp, blastx, tblastn, tblastx, makeblastdb, blastdbcmd, found on
 * the PATH) and reads their XML output into BLAST results.
 */
public final class BlastPlus {
    private BlastPlus() {
    }

    /** Runs the command; its standard output, or an IOException with its error output when it fails. */
    public static byte[] run(List<String> command) throws IOException, InterruptedException {
        File err = File.createTempFile("blastplus", ".err");
        try {
            Process p = new ProcessBuilder(command).redirectError(err).start();
            p.getOutputStream().close();
            byte[] out;
            try (InputStream in = p.getInputStream()) {
                out = in.readAllBytes();
            }
            int rc = p.waitFor();
            if (rc != 0) {
                String msg = new String(Files.readAllBytes(err.toPath()), StandardCharsets.UTF_8).trim();
                throw new IOException(command.get(0) + " failed (exit " + rc + "): " + msg);
            }
            return out;
        } finally {
            err.delete();
        }
    }

    /** The sequences of the objects (sequences, lists, contigs by their consensus). */
    public static List<Sequence> sequencesOf(List<? extends ClcObject> objects) {
        List<Sequence> result = new ArrayList<>();
        for (ClcObject o : objects) {
            if (o instanceof Sequence) {
                result.add((Sequence) o);
            } else if (o instanceof SequenceCluster && ((SequenceCluster) o).getMainSequence() != null) {
                result.add(((SequenceCluster) o).getMainSequence());
            } else if (o != null && o.getContainedObjects() != null) {
                for (ClcObject c : o.getContainedObjects()) {
                    if (c instanceof Sequence) {
                        result.add((Sequence) c);
                    }
                }
            }
        }
        return result;
    }

    /** An id BLAST keeps: the first word of the name, made unique. */
    private static String idFor(Sequence s, Map<String, Sequence> taken) {
        String base = s.getName().trim().split("\\s+", 2)[0].replaceAll("[,;>]", "_");
        if (!base.matches("(pdb|gi|ref|sp|tr|gb|emb|dbj|lcl)\\|.+")) {
            // a bar is kept only in ids of the NCBI kinds
            base = base.replace('|', '_');
        }
        if (base.isEmpty()) {
            base = "seq";
        }
        String id = base;
        for (int i = 2; taken.containsKey(id); i++) {
            id = base + "_" + i;
        }
        return id;
    }

    /** Writes the sequences as FASTA; the ids used, in order, with their sequences. */
    public static Map<String, Sequence> writeFasta(File file, List<Sequence> sequences) throws IOException {
        Map<String, Sequence> ids = new LinkedHashMap<>();
        try (PrintWriter w = new PrintWriter(file, StandardCharsets.UTF_8)) {
            for (Sequence s : sequences) {
                String id = idFor(s, ids);
                ids.put(id, s);
                String rest = s.getName().trim().contains(" ") ? s.getName().trim().split("\\s+", 2)[1] : s.getDescription();
                w.println(">" + id + (rest == null || rest.isEmpty() ? "" : " " + rest));
                String r = s.getString();
                for (int i = 0; i < r.length(); i += 60) {
                    w.println(r.substring(i, Math.min(r.length(), i + 60)));
                }
            }
        }
        return ids;
    }

    /** Builds a BLAST database (folder and name, no extension) from the sequences with makeblastdb. */
    public static void makeDatabase(List<Sequence> sequences, File dbPath, boolean protein, String title)
        throws IOException, InterruptedException {
        File fasta = File.createTempFile("makeblastdb", ".fa");
        try {
            writeFasta(fasta, sequences);
            run(Arrays.asList("makeblastdb", "-in", fasta.getPath(), "-dbtype", protein ? "prot" : "nucl", "-parse_seqids",
                "-out", dbPath.getPath(), "-title", title == null || title.isEmpty() ? dbPath.getName() : title));
        } finally {
            fasta.delete();
        }
    }

    /** The search command of the program against the database, with the settings, giving XML output. */
    public static List<String> searchCommand(BlastProgram program, File query, String db, BlastProgramParameters p, boolean local) {
        List<String> c = new ArrayList<>(Arrays.asList(program.name(), "-query", query.getPath(), "-db", db, "-outfmt", "5"));
        if (program == BlastProgram.blastn) {
            c.addAll(Arrays.asList("-task", "blastn"));
        }
        c.addAll(Arrays.asList("-evalue", String.valueOf(p.getEvalue()), "-word_size", String.valueOf(p.getWord_size()),
            "-max_target_seqs", String.valueOf(p.getMaxNumHits())));
        if (program == BlastProgram.blastn) {
            MatchMismatchAndGapCost m = p.getMatchMismatchAndGapCosts();
            c.addAll(Arrays.asList("-reward", String.valueOf(m.getMatchMismatch().getMatch()), "-penalty",
                String.valueOf(m.getMatchMismatch().getMismatch()), "-gapopen", String.valueOf(m.getGapCosts().getExistence()),
                "-gapextend", String.valueOf(m.getGapCosts().getExtension()), "-dust", p.isMaskLowComplexity() ? "yes" : "no"));
        } else {
            c.addAll(Arrays.asList("-matrix", p.getMatrix().name()));
            if (program != BlastProgram.tblastx) {
                ProteinMatrixAndGapCost g = p.getMatrixAndGapCosts();
                c.addAll(Arrays.asList("-gapopen", String.valueOf(g.getProteinGapCosts().getExistence()), "-gapextend",
                    String.valueOf(g.getProteinGapCosts().getExtension())));
            }
            if (program != BlastProgram.blastx) {
                c.addAll(Arrays.asList("-seg", p.isMaskLowComplexity() ? "yes" : "no"));
            }
        }
        if (p.isMaskLowerCase()) {
            c.add("-lcase_masking");
        }
        if (program.isQueryTranslating()) {
            c.addAll(Arrays.asList("-query_gencode", String.valueOf(p.getQueryGeneticCode())));
        }
        if (program.isDbTranslating()) {
            c.addAll(Arrays.asList("-db_gencode", String.valueOf(p.getDbGeneticCode())));
        }
        if (local) {
            c.addAll(Arrays.asList("-num_threads", String.valueOf(Math.max(1, p.getNumberOfThreads()))));
        }
        return c;
    }

    /** Reads BLAST XML output: one result per query, the queries taken from the ids written. */
    public static List<BlastOutput> parseXml(byte[] xml, Map<String, Sequence> queries, String rid, String program, String database)
        throws IOException {
        Document doc;
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setValidating(false);
            f.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            DocumentBuilder b = f.newDocumentBuilder();
            doc = b.parse(new ByteArrayInputStream(xml));
        } catch (Exception e) {
            throw new IOException("Unreadable BLAST output: " + e.getMessage(), e);
        }
        BlastProgram prog = BlastProgram.valueOf(program);
        boolean sameKind = !prog.isQueryTranslating() && !prog.isDbTranslating() && prog.isProteinQuery() == prog.isProteinSubject();
        String hitAlphabet = prog.isProteinSubject() && !prog.isDbTranslating() ? AlphabetTools.PROTEINTYPE : AlphabetTools.DNATYPE;
        if (prog == BlastProgram.tblastn) {
            hitAlphabet = AlphabetTools.PROTEINTYPE;
        }
        List<BlastOutput> result = new ArrayList<>();
        List<String> ids = new ArrayList<>(queries.keySet());
        NodeList iterations = doc.getElementsByTagName("Iteration");
        for (int i = 0; i < iterations.getLength(); i++) {
            Element it = (Element) iterations.item(i);
            String def = text(it, "Iteration_query-def");
            String qid = def.split("\\s+", 2)[0];
            Sequence query = queries.containsKey(qid) ? queries.get(qid) : i < ids.size() ? queries.get(ids.get(i)) : null;
            List<BlastHit> hits = new ArrayList<>();
            NodeList hitNodes = it.getElementsByTagName("Hit");
            for (int h = 0; h < hitNodes.getLength(); h++) {
                Element hit = (Element) hitNodes.item(h);
                String id = text(hit, "Hit_id");
                String accession = text(hit, "Hit_accession");
                String description = text(hit, "Hit_def");
                List<BlastHsp> hsps = new ArrayList<>();
                Sequence hitSequence = null;
                NodeList hspNodes = hit.getElementsByTagName("Hsp");
                for (int k = 0; k < hspNodes.getLength(); k++) {
                    Element e = (Element) hspNodes.item(k);
                    int qFrom = Integer.parseInt(text(e, "Hsp_query-from"));
                    int qTo = Integer.parseInt(text(e, "Hsp_query-to"));
                    BlastHsp hsp = new BlastHsp(Double.parseDouble(text(e, "Hsp_bit-score")), Double.parseDouble(text(e, "Hsp_evalue")),
                        Integer.parseInt(text(e, "Hsp_identity")), Integer.parseInt(text(e, "Hsp_align-len")), qFrom, qTo,
                        Integer.parseInt(text(e, "Hsp_hit-from")), Integer.parseInt(text(e, "Hsp_hit-to")));
                    String qseq = text(e, "Hsp_qseq");
                    String hseq = text(e, "Hsp_hseq");
                    Sequence segment = Sequence.create(accession.isEmpty() ? id : accession, hseq.replace("-", ""), hitAlphabet);
                    segment.setDescription(description);
                    if (hitSequence == null) {
                        hitSequence = segment;
                    }
                    hsp.setAlignment(alignment(segment, qseq, hseq, Math.min(qFrom, qTo) - 1, sameKind));
                    hsps.add(hsp);
                }
                if (hitSequence == null) {
                    hitSequence = Sequence.create(accession.isEmpty() ? id : accession, "", hitAlphabet);
                }
                hits.add(new BlastHit(hitSequence, id.startsWith("lcl|") ? id.substring(4) : id, description, hsps));
            }
            String name = query == null ? def : query.getName();
            result.add(new BlastOutput("BLAST of " + name, query, rid, program, database, hits));
        }
        return result;
    }

    private static LocalAlignment alignment(Sequence segment, String qseq, String hseq, int mainStart, boolean sameKind) {
        int n = sameKind ? qseq.length() : segment.getLength();
        boolean[] main = new boolean[n];
        boolean[] match = new boolean[n];
        for (int j = 0; j < n; j++) {
            main[j] = !sameKind || qseq.charAt(j) != '-';
            match[j] = !sameKind || hseq.charAt(j) != '-';
        }
        return new LocalAlignment(segment, mainStart, main, 0, match);
    }

    private static String text(Element parent, String tag) {
        for (Node c = parent.getFirstChild(); c != null; c = c.getNextSibling()) {
            if (c instanceof Element && tag.equals(((Element) c).getTagName())) {
                return c.getTextContent().trim();
            }
        }
        NodeList l = parent.getElementsByTagName(tag);
        return l.getLength() == 0 ? "" : l.item(0).getTextContent().trim();
    }
}
