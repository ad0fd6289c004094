// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.datatypes.bioinformatics.feature;

import com.zalvevio.api.free.datatypes.ClcKeyValue;

/**
 * Recognizes a database cross-reference in a feature annotation (for example db_xref "GeneID:1234"
 * or protein_id "AAA12345.1") and gives the web address of the entry.
 */
public class QualifierRecognizer {
    private final String qualifier; // annotation key, e.g. "db_xref"
    private final String prefix; // value prefix before the id, e.g. "GeneID:"; "" for the whole value
    private final String urlTemplate; // "%s" is replaced by the id

    public QualifierRecognizer(String qualifier, String prefix, String urlTemplate) {
        this.qualifier = qualifier;
        this.prefix = prefix;
        this.urlTemplate = urlTemplate;
    }

    /** The id referred to by the annotation, or null if this recognizer does not apply. */
    public String getReference(ClcKeyValue annotation) {
        if (annotation == null || annotation.getValue() == null || !qualifier.equalsIgnoreCase(annotation.getKey())) {
            return null;
        }
        String value = annotation.getValue().toString().trim();
        if (value.startsWith("\"") && value.endsWith("\"") && value.length() > 1) {
            value = value.substring(1, value.length() - 1);
        }
        if (!value.regionMatches(true, 0, prefix, 0, prefix.length())) {
            return null;
        }
        String id = value.substring(prefix.length()).trim();
        return id.isEmpty() ? null : id;
    }

    public String getUrl(String id) {
        return urlTemplate.replace("%s", id);
    }

    private static final QualifierRecognizer ASAP = new QualifierRecognizer("db_xref", "ASAP:", "https://asap.genetics.wisc.edu/asap/feature_info.php?FeatureID=%s");
    private static final QualifierRecognizer CCDS = new QualifierRecognizer("db_xref", "CCDS:", "https://www.ncbi.nlm.nih.gov/CCDS/CcdsBrowse.cgi?REQUEST=CCDS&DATA=%s");
    private static final QualifierRecognizer CDS_PROTEIN = new QualifierRecognizer("protein_id", "", "https://www.ncbi.nlm.nih.gov/protein/%s");
    private static final QualifierRecognizer CDD = new QualifierRecognizer("db_xref", "CDD:", "https://www.ncbi.nlm.nih.gov/Structure/cdd/cddsrv.cgi?uid=%s");
    private static final QualifierRecognizer COSMIC = new QualifierRecognizer("db_xref", "COSMIC:", "https://cancer.sanger.ac.uk/cosmic/search?q=%s");
    private static final QualifierRecognizer ENSEMBL = new QualifierRecognizer("db_xref", "Ensembl:", "https://www.ensembl.org/id/%s");
    private static final QualifierRecognizer ENTREZ_GENE = new QualifierRecognizer("db_xref", "GeneID:", "https://www.ncbi.nlm.nih.gov/gene/%s");
    private static final QualifierRecognizer EST = new QualifierRecognizer("db_xref", "dbEST:", "https://www.ncbi.nlm.nih.gov/nucest/%s");
    private static final QualifierRecognizer HUGO = new QualifierRecognizer("db_xref", "HGNC:", "https://www.genenames.org/data/gene-symbol-report/#!/hgnc_id/HGNC:%s");
    private static final QualifierRecognizer INTERPRO = new QualifierRecognizer("db_xref", "InterPro:", "https://www.ebi.ac.uk/interpro/entry/%s");
    private static final QualifierRecognizer MIM = new QualifierRecognizer("db_xref", "MIM:", "https://www.omim.org/entry/%s");
    private static final QualifierRecognizer PDB = new QualifierRecognizer("db_xref", "PDB:", "https://www.rcsb.org/structure/%s");
    private static final QualifierRecognizer SNP = new QualifierRecognizer("db_xref", "dbSNP:", "https://www.ncbi.nlm.nih.gov/snp/rs%s");
    private static final QualifierRecognizer TAXON = new QualifierRecognizer("db_xref", "taxon:", "https://www.ncbi.nlm.nih.gov/Taxonomy/Browser/wwwtax.cgi?id=%s");
    private static final QualifierRecognizer SWISSPROT = new QualifierRecognizer("db_xref", "UniProtKB/Swiss-Prot:", "https://www.uniprot.org/uniprot/%s");
    private static final QualifierRecognizer TREMBL = new QualifierRecognizer("db_xref", "UniProtKB/TrEMBL:", "https://www.uniprot.org/uniprot/%s");

    public static QualifierRecognizer getAsapQualifierRecognizer() { return ASAP; }

    public static QualifierRecognizer getCcdsQualifierRecognizer() { return CCDS; }

    public static QualifierRecognizer getCdsProteinRefQualifierRecognizer() { return CDS_PROTEIN; }

    public static QualifierRecognizer getConservedDomainQualifierRecognizer() { return CDD; }

    public static QualifierRecognizer getCosmicDbQualifierRecognizer() { return COSMIC; }

    public static QualifierRecognizer getEnsemblDbQualifierRecognizer() { return ENSEMBL; }

    public static QualifierRecognizer getEntrezGeneDbQualifierRecognizer() { return ENTREZ_GENE; }

    public static QualifierRecognizer getEstDbQualifierRecognizer() { return EST; }

    public static QualifierRecognizer getHugoQualifierRecognizer() { return HUGO; }

    public static QualifierRecognizer getInterProQualifierRecognizer() { return INTERPRO; }

    public static QualifierRecognizer getMimDbQualifierRecognizer() { return MIM; }

    public static QualifierRecognizer getPdbDbQualifierRecognizer() { return PDB; }

    public static QualifierRecognizer getSnpDbQualifierRecognizer() { return SNP; }

    public static QualifierRecognizer getTaxonDbQualifierRecognizer() { return TAXON; }

    public static QualifierRecognizer getUniProtKbAndSwissProtQualifierRecognizer() { return SWISSPROT; }

    public static QualifierRecognizer getUniProtKbAndTremblQualifierRecognizer() { return TREMBL; }

    public static QualifierRecognizer[] getAllQualifierRecognizers() {
        return new QualifierRecognizer[] { ASAP, CCDS, CDS_PROTEIN, CDD, COSMIC, ENSEMBL, ENTREZ_GENE, EST, HUGO, INTERPRO, MIM, PDB, SNP, TAXON,
                SWISSPROT, TREMBL };
    }
}
