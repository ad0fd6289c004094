// Stand-in for the absent workbench host.
package com.zalvevio.api.base.io;

import com.zalvevio.api.base.framework.ClcPlugin;
import com.zalvevio.api.base.persistence.PersistenceException;
import com.zalvevio.api.base.process.Activity;
import com.zalvevio.api.free.datatypes.ClcObject;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;

/** Reads data objects from files of one format. */
public abstract class ImportPlugin implements ClcPlugin {
    /** The files this importer reads. */
    public abstract ClcFileFilter getImportFormat();

    public abstract ClcObject[] doImport(InputStream in, String name, Activity activity)
        throws IOException, ParseException, PersistenceException, InterruptedException;

    @Override
    public String getName() {
        return getImportFormat().getDescription();
    }
}
