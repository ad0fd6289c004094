package com.zalvevio.progene.base.algo.pdbblastdb;

import com.zalvevio.api.base.algorithm.parameter.AlgoParameters;
import com.zalvevio.api.base.algorithm.parameter.AlgoParametersInterpreter;
import com.zalvevio.api.base.algorithm.parameter.keys.Key;
import com.zalvevio.api.base.algorithm.parameter.keys.Keys;

/**
 * Parameters of the structure sequence database download: the BLAST database folder it is saved in
 * (none chosen: the first BLAST database location).
 */
public class DownloadSequenceToStructureDatabaseParameters extends AlgoParametersInterpreter {

    public final Key<String> downloadLocation;

    public DownloadSequenceToStructureDatabaseParameters(AlgoParameters parameters) {
        super(parameters);
        downloadLocation = Keys.newKey(this, "downloadLocation", String.class).labelled("Download location")
            .describedAs("The BLAST database location the database of protein structure sequences is saved in").done();
    }

    @Override
    public String getClassKey() {
        return DownloadSequenceToStructureDatabaseAlgo.CLASS_KEY;
    }
}
