// Stand-in for the absent workbench host.
package com.zalvevio.api.free.datatypes.bioinformatics.sequence.gbannotation;

// A literature reference of a sequence record.
public class Reference implements java.io.Serializable {
    private final String title;
    private final String pubmed;

    public Reference(String title, String pubmed) {
        this.title = title;
        this.pubmed = pubmed;
    }

    public String getTitle() {
        return title;
    }

    public String getPubmed() {
        return pubmed;
    }
}
