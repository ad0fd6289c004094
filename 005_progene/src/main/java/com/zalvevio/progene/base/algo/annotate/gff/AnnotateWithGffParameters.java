package com.zalvevio.progene.base.algo.annotate.gff;

import com.zalvevio.api.base.algorithm.parameter.AlgoParameters;
import com.zalvevio.api.base.algorithm.parameter.AlgoParametersInterpreter;
import com.zalvevio.api.base.algorithm.parameter.keys.Key;
import com.zalvevio.api.base.algorithm.parameter.keys.Keys;
import com.zalvevio.api.base.session.ApplicationContext;
import com.zalvevio.api.base.util.clcurl.ClcFileUrl;
import com.zalvevio.api.base.util.clcurl.ClcUrlFactory;
import com.zalvevio.api.base.util.clcurl.InvalidClcUrlException;

/**
 * Parameters of Annotate with GFF/GTF/GVF file: the file (as a file url), a type that replaces
 * every record's type (null keeps them), the attribute whose value names the annotations (null
 * keeps the usual names) and whether annotations already on a sequence are skipped.
 */
public class AnnotateWithGffParameters extends AlgoParametersInterpreter {

    public static final String CLASS_KEY = "annotate_with_gff";

    public final Key<String> fileKey;
    public final Key<String> enforcedTypeKey;
    public final Key<String> keyForNamingKey;
    public final Key<Boolean> ignoreDuplicatesKey;

    /** The context is that of the step view or algo; the file url needs none to be read. */
    public AnnotateWithGffParameters(AlgoParameters parameters, ApplicationContext context) {
        super(parameters);
        fileKey = Keys.newKey(this, "file", String.class).labelled("GFF/GTF/GVF file").defaultsToNull().done();
        enforcedTypeKey = Keys.newKey(this, "enforced-type", String.class).labelled("Replace all annotation types with")
            .defaultsToNull().done();
        keyForNamingKey = Keys.newKey(this, "name-qualifier", String.class)
            .labelled("Replace all annotation names with this qualifier").defaultsToNull().done();
        ignoreDuplicatesKey = Keys.newKey(this, "ignore-duplicates", Boolean.class).labelled("Ignore duplicate annotation")
            .defaultsTo(Boolean.FALSE).done();
    }

    @Override
    public String getClassKey() {
        return CLASS_KEY;
    }

    /** The file, or null when none (or no valid file url) is set. */
    public ClcFileUrl getFile() {
        String url = fileKey.get();
        if (url == null || url.isEmpty()) {
            return null;
        }
        try {
            return ClcUrlFactory.castToFileUrl(ClcUrlFactory.createClcUrl(url));
        } catch (InvalidClcUrlException e) {
            return null;
        }
    }

    public void setFile(ClcFileUrl file) {
        fileKey.put(file == null ? null : file.asString());
    }

    public String getEnforcedType() {
        return enforcedTypeKey.get();
    }

    public void setEnforcedType(String type) {
        enforcedTypeKey.put(type);
    }

    public String getKeyForNaming() {
        return keyForNamingKey.get();
    }

    public void setKeyForNaming(String key) {
        keyForNamingKey.put(key);
    }

    public boolean getKeyForIgnoreDuplicates() {
        return Boolean.TRUE.equals(ignoreDuplicatesKey.get());
    }

    public void setKeyForIgnoreDuplicates(boolean ignore) {
        ignoreDuplicatesKey.put(ignore);
    }
}
