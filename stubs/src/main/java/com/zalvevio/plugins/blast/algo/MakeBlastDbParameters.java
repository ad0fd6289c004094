// Stand-in for the absent workbench host.
package com.zalvevio.plugins.blast.algo;

import com.zalvevio.api.base.algorithm.parameter.AlgoParameters;
import com.zalvevio.api.base.algorithm.parameter.AlgoParametersInterpreter;
import com.zalvevio.api.base.algorithm.parameter.keys.Key;
import com.zalvevio.api.base.util.clcurl.ClcFileUrl;
import com.zalvevio.api.base.util.clcurl.InvalidClcUrlException;

// Name, description and target folder of a BLAST database to create.
public class MakeBlastDbParameters extends AlgoParametersInterpreter {
    private final Key<String> name;
    private final Key<String> description;
    private final Key<String> location;

    public MakeBlastDbParameters(AlgoParameters parameters) {
        super(parameters);
        name = register(new Key<>("Database name", String.class));
        description = register(new Key<>("Database description", String.class));
        location = register(new Key<>("Database location", String.class));
    }

    @Override
    public String getClassKey() {
        return "make_blast_db";
    }

    public String getName() {
        return name.get();
    }

    public void setName(String value) {
        name.put(value);
    }

    public String getDescription() {
        return description.get();
    }

    public void setDescription(String value) {
        description.put(value);
    }

    // The folder the database goes into, or null.
    public ClcFileUrl getLocation() {
        String s = location.get();
        try {
            return s == null ? null : ClcFileUrl.valueOf(s);
        } catch (InvalidClcUrlException e) {
            return null;
        }
    }

    public void setLocation(ClcFileUrl url) {
        location.put(url == null ? null : url.asString());
    }
}
