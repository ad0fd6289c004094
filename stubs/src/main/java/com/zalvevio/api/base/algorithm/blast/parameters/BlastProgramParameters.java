// Stand-in for the absent workbench host.
package com.zalvevio.api.base.algorithm.blast.parameters;

import com.zalvevio.api.base.algorithm.blast.BlastParameterDefinitions.MatchMismatchAndGapCost;
import com.zalvevio.api.base.algorithm.blast.BlastParameterDefinitions.NucGapCosts;
import com.zalvevio.api.base.algorithm.blast.BlastParameterDefinitions.NucMatchMismatch;
import com.zalvevio.api.base.algorithm.blast.BlastParameterDefinitions.ProteinGapCost;
import com.zalvevio.api.base.algorithm.blast.BlastParameterDefinitions.ProteinMatrix;
import com.zalvevio.api.base.algorithm.blast.BlastParameterDefinitions.ProteinMatrixAndGapCost;
import com.zalvevio.api.base.algorithm.blast.BlastProgram;
import com.zalvevio.api.base.algorithm.blast.parameters.interfaces.BlastParameters;
import com.zalvevio.api.base.algorithm.blast.parameters.interfaces.DbTranslating;
import com.zalvevio.api.base.algorithm.blast.parameters.interfaces.ExternalBlastParameters;
import com.zalvevio.api.base.algorithm.blast.parameters.interfaces.LocalBlastParameters;
import com.zalvevio.api.base.algorithm.blast.parameters.interfaces.MatchMismatchAndGapCostable;
import com.zalvevio.api.base.algorithm.blast.parameters.interfaces.MatrixAndGapCostable;
import com.zalvevio.api.base.algorithm.blast.parameters.interfaces.Matrixable;
import com.zalvevio.api.base.algorithm.blast.parameters.interfaces.QueryTranslating;
import com.zalvevio.api.base.algorithm.parameter.AlgoParameters;
import com.zalvevio.api.base.algorithm.parameter.Parameter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * BLAST settings kept in algorithm parameters under plain names (Evalue, Word size, ...), with the NCBI
 * defaults. create() gives an object with just the setting interfaces that fit the program and the kind
 * of run (local or at the NCBI).
 */
public abstract class BlastProgramParameters implements BlastParameters {
    public static final String EVALUE = "Evalue";
    public static final String WORD_SIZE = "Word size";
    public static final String MAX_NUM_HITS = "Max number of hits";
    public static final String MASK_LOW_COMPLEXITY = "Mask low complexity";
    public static final String MASK_LOWER_CASE = "Mask lower case";
    public static final String THREADS = "Number of threads";
    public static final String BEST_HIT = "Best hit";
    public static final String DATABASE = "Database";
    public static final String ENTREZ_QUERY = "Entrez query";
    public static final String MATRIX = "Matrix";
    public static final String GAP_COSTS = "Gap costs";
    public static final String MATCH_MISMATCH = "Match mismatch";
    public static final String NUC_GAP_COSTS = "Nucleotide gap costs";
    public static final String QUERY_GENETIC_CODE = "Query genetic code";
    public static final String DB_GENETIC_CODE = "Database genetic code";

    private final BlastProgram program;
    private final boolean local;
    private final AlgoParameters parameters;

    private BlastProgramParameters(BlastProgram program, boolean local, AlgoParameters parameters) {
        this.program = program;
        this.local = local;
        this.parameters = parameters;
    }

    /** The settings of the program, local or at the NCBI, in the given parameters. */
    public static BlastProgramParameters create(BlastProgram program, boolean local, AlgoParameters parameters) {
        switch (program) {
            case blastn:
                return local ? new LocalBlastn(parameters) : new ExternalBlastn(parameters);
            case blastp:
                return local ? new LocalBlastp(parameters) : new ExternalBlastp(parameters);
            case blastx:
                return local ? new LocalBlastx(parameters) : new ExternalBlastx(parameters);
            case tblastn:
                return local ? new LocalTblastn(parameters) : new ExternalTblastn(parameters);
            default:
                return local ? new LocalTblastx(parameters) : new ExternalTblastx(parameters);
        }
    }

    public BlastProgram getBlastProgram() {
        return program;
    }

    public AlgoParameters getAlgoParameters() {
        return parameters;
    }

    @Override
    public Set<String> getKeys() {
        Set<String> keys = new LinkedHashSet<>();
        Collections.addAll(keys, EVALUE, WORD_SIZE, MAX_NUM_HITS, MASK_LOW_COMPLEXITY, MASK_LOWER_CASE);
        if (local) {
            Collections.addAll(keys, THREADS, BEST_HIT);
        } else {
            Collections.addAll(keys, DATABASE, ENTREZ_QUERY);
        }
        if (program == BlastProgram.blastn) {
            Collections.addAll(keys, MATCH_MISMATCH, NUC_GAP_COSTS);
        } else {
            keys.add(MATRIX);
            if (program != BlastProgram.tblastx) {
                keys.add(GAP_COSTS);
            }
        }
        if (program.isQueryTranslating()) {
            keys.add(QUERY_GENETIC_CODE);
        }
        if (program.isDbTranslating()) {
            keys.add(DB_GENETIC_CODE);
        }
        return keys;
    }

    /** The NCBI defaults for the program. */
    @Override
    public void setToDefault() {
        setEvalue(10.0);
        setWord_size(program == BlastProgram.blastn ? 11 : 3);
        setMaxNumHits(250);
        setMaskLowComplexity(true);
        setMaskLowerCase(false);
        if (local) {
            setNumberOfThreads(1);
            setUseBestHit(false);
        } else {
            setDatabase(program.isProteinSubject() ? "nr" : "nt");
            setEntrezQuery("All organisms");
        }
        if (program == BlastProgram.blastn) {
            setMatchMismatchAndGapCost(MatchMismatchAndGapCost.getDefault(NucMatchMismatch.M2_3));
        } else {
            setMatrixAndGapCosts(ProteinMatrixAndGapCost.getDefaultForMatrix(ProteinMatrix.BLOSUM62));
        }
        if (program.isQueryTranslating()) {
            setQueryGeneticCode(1);
        }
        if (program.isDbTranslating()) {
            setDbGeneticCode(1);
        }
    }

    private <T> T get(String key, Class<T> type, T fallback) {
        Parameter<T> p = parameters.getParameter(key, type);
        return p == null || p.getValue() == null ? fallback : p.getValue();
    }

    private <T> void put(String key, Class<T> type, T value) {
        Parameter<T> p = parameters.getParameter(key, type);
        if (p == null) {
            p = new Parameter<>(key, type, key, key, null, false, new ArrayList<T>());
            parameters.putParameter(key, p);
        }
        p.setValue(value);
    }

    @Override
    public double getEvalue() {
        return get(EVALUE, Double.class, 10.0);
    }

    @Override
    public void setEvalue(double evalue) {
        put(EVALUE, Double.class, evalue);
    }

    @Override
    public int getWord_size() {
        return get(WORD_SIZE, Integer.class, program == BlastProgram.blastn ? 11 : 3);
    }

    @Override
    public void setWord_size(int wordSize) {
        put(WORD_SIZE, Integer.class, wordSize);
    }

    @Override
    public Integer getMaxNumHits() {
        return get(MAX_NUM_HITS, Integer.class, 250);
    }

    @Override
    public void setMaxNumHits(Integer maxNumHits) {
        put(MAX_NUM_HITS, Integer.class, maxNumHits);
    }

    @Override
    public boolean isMaskLowComplexity() {
        return get(MASK_LOW_COMPLEXITY, Boolean.class, true);
    }

    @Override
    public void setMaskLowComplexity(boolean mask) {
        put(MASK_LOW_COMPLEXITY, Boolean.class, mask);
    }

    @Override
    public boolean isMaskLowerCase() {
        return get(MASK_LOWER_CASE, Boolean.class, false);
    }

    @Override
    public void setMaskLowerCase(boolean mask) {
        put(MASK_LOWER_CASE, Boolean.class, mask);
    }

    public Integer getNumberOfThreads() {
        return get(THREADS, Integer.class, 1);
    }

    public void setNumberOfThreads(Integer threads) {
        put(THREADS, Integer.class, threads);
    }

    public boolean getUseBestHit() {
        return get(BEST_HIT, Boolean.class, false);
    }

    public void setUseBestHit(boolean useBestHit) {
        put(BEST_HIT, Boolean.class, useBestHit);
    }

    public String getDatabase() {
        return get(DATABASE, String.class, program.isProteinSubject() ? "nr" : "nt");
    }

    public void setDatabase(String database) {
        put(DATABASE, String.class, database);
    }

    public String getEntrezQuery() {
        return get(ENTREZ_QUERY, String.class, "All organisms");
    }

    public void setEntrezQuery(String query) {
        put(ENTREZ_QUERY, String.class, query);
    }

    public ProteinMatrix getMatrix() {
        return ProteinMatrix.valueOf(get(MATRIX, String.class, ProteinMatrix.BLOSUM62.name()));
    }

    public void setMatrix(ProteinMatrix matrix) {
        put(MATRIX, String.class, matrix.name());
    }

    public ProteinMatrixAndGapCost getMatrixAndGapCosts() {
        ProteinMatrix m = getMatrix();
        String gap = get(GAP_COSTS, String.class, null);
        return gap == null ? ProteinMatrixAndGapCost.getDefaultForMatrix(m)
            : ProteinMatrixAndGapCost.getInstance(m, ProteinGapCost.valueOf(gap));
    }

    public void setMatrixAndGapCosts(ProteinMatrixAndGapCost matrixAndGapCosts) {
        setMatrix(matrixAndGapCosts.getProteinMatrix());
        put(GAP_COSTS, String.class, matrixAndGapCosts.getProteinGapCosts().name());
    }

    public MatchMismatchAndGapCost getMatchMismatchAndGapCosts() {
        NucMatchMismatch m = NucMatchMismatch.valueOf(get(MATCH_MISMATCH, String.class, NucMatchMismatch.M2_3.name()));
        String gap = get(NUC_GAP_COSTS, String.class, null);
        return gap == null ? MatchMismatchAndGapCost.getDefault(m) : MatchMismatchAndGapCost.getInstance(m, NucGapCosts.valueOf(gap));
    }

    public void setMatchMismatchAndGapCost(MatchMismatchAndGapCost costs) {
        put(MATCH_MISMATCH, String.class, costs.getMatchMismatch().name());
        put(NUC_GAP_COSTS, String.class, costs.getGapCosts().name());
    }

    public int getQueryGeneticCode() {
        return get(QUERY_GENETIC_CODE, Integer.class, 1);
    }

    public void setQueryGeneticCode(int geneticCode) {
        put(QUERY_GENETIC_CODE, Integer.class, geneticCode);
    }

    public int getDbGeneticCode() {
        return get(DB_GENETIC_CODE, Integer.class, 1);
    }

    public void setDbGeneticCode(int geneticCode) {
        put(DB_GENETIC_CODE, Integer.class, geneticCode);
    }

    private static final class LocalBlastn extends BlastProgramParameters implements LocalBlastParameters, MatchMismatchAndGapCostable {
        LocalBlastn(AlgoParameters p) {
            super(BlastProgram.blastn, true, p);
        }
    }

    private static final class LocalBlastp extends BlastProgramParameters implements LocalBlastParameters, Matrixable, MatrixAndGapCostable {
        LocalBlastp(AlgoParameters p) {
            super(BlastProgram.blastp, true, p);
        }
    }

    private static final class LocalBlastx extends BlastProgramParameters
        implements LocalBlastParameters, Matrixable, MatrixAndGapCostable, QueryTranslating {
        LocalBlastx(AlgoParameters p) {
            super(BlastProgram.blastx, true, p);
        }
    }

    private static final class LocalTblastn extends BlastProgramParameters
        implements LocalBlastParameters, Matrixable, MatrixAndGapCostable, DbTranslating {
        LocalTblastn(AlgoParameters p) {
            super(BlastProgram.tblastn, true, p);
        }
    }

    private static final class LocalTblastx extends BlastProgramParameters
        implements LocalBlastParameters, Matrixable, QueryTranslating, DbTranslating {
        LocalTblastx(AlgoParameters p) {
            super(BlastProgram.tblastx, true, p);
        }
    }

    private static final class ExternalBlastn extends BlastProgramParameters implements ExternalBlastParameters, MatchMismatchAndGapCostable {
        ExternalBlastn(AlgoParameters p) {
            super(BlastProgram.blastn, false, p);
        }
    }

    private static final class ExternalBlastp extends BlastProgramParameters implements ExternalBlastParameters, Matrixable, MatrixAndGapCostable {
        ExternalBlastp(AlgoParameters p) {
            super(BlastProgram.blastp, false, p);
        }
    }

    private static final class ExternalBlastx extends BlastProgramParameters
        implements ExternalBlastParameters, Matrixable, MatrixAndGapCostable, QueryTranslating {
        ExternalBlastx(AlgoParameters p) {
            super(BlastProgram.blastx, false, p);
        }
    }

    private static final class ExternalTblastn extends BlastProgramParameters
        implements ExternalBlastParameters, Matrixable, MatrixAndGapCostable, DbTranslating {
        ExternalTblastn(AlgoParameters p) {
            super(BlastProgram.tblastn, false, p);
        }
    }

    private static final class ExternalTblastx extends BlastProgramParameters
        implements ExternalBlastParameters, Matrixable, QueryTranslating, DbTranslating {
        ExternalTblastx(AlgoParameters p) {
            super(BlastProgram.tblastx, false, p);
        }
    }
}
