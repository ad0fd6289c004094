// Stand-in for the absent workbench host.
package com.zalvevio.api.base.algorithm.blast.parameters;

import com.zalvevio.api.base.algorithm.blast.BlastProgram;
import com.zalvevio.api.base.algorithm.parameter.AlgoParameters;
import com.zalvevio.api.base.algorithm.parameter.AlgoParametersInterpreter;
import com.zalvevio.api.base.algorithm.parameter.ClcUrlBean;
import com.zalvevio.api.base.algorithm.parameter.ParameterFactory;
import com.zalvevio.api.base.algorithm.parameter.ParameterFactoryManager;
import com.zalvevio.api.base.algorithm.parameter.keys.Key;
import com.zalvevio.api.base.session.ApplicationContext;
import com.zalvevio.api.base.util.clcurl.ClcFileUrl;
import com.zalvevio.api.base.util.clcurl.InvalidClcUrlException;
import com.zalvevio.api.free.datatypes.ClcObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Program and subject of a local BLAST run: either sequences, or a BLAST database (folder and name). */
public class LocalBlastProgramAlgoParameters extends AlgoParametersInterpreter {
    public static final String PROGRAM = "Program";
    public static final String SUBJECT = "Subject";
    public static final String DB_LOCATION = "Database location";
    public static final String DB_NAME = "Database name";

    private final ApplicationContext context;
    private final Key<String> program;
    private final Key<ClcUrlBean> subject;
    private final Key<String> dbLocation;
    private final Key<String> dbName;

    public LocalBlastProgramAlgoParameters(AlgoParameters parameters, ApplicationContext context) {
        super(parameters);
        this.context = context;
        program = register(new Key<>(PROGRAM, String.class));
        subject = register(new Key<>(SUBJECT, ClcUrlBean.class));
        subject.setMultiplicity(0, Integer.MAX_VALUE);
        dbLocation = register(new Key<>(DB_LOCATION, String.class));
        dbName = register(new Key<>(DB_NAME, String.class));
    }

    @Override
    public String getClassKey() {
        return "local_blast";
    }

    /** The folder of a database path. */
    public static String getDbLocationFromPath(String path) {
        File parent = new File(path).getParentFile();
        return parent == null ? "" : parent.getPath();
    }

    /** The database name of a database path (without extension). */
    public static String getDbNameFromPath(String path) {
        return new File(path).getName();
    }

    public BlastProgram getBlastProgram() {
        String p = program.get();
        return p == null ? BlastProgram.blastn : BlastProgram.valueOf(p);
    }

    public void setBlastProgram(BlastProgram blastProgram) {
        program.put(blastProgram == null ? null : blastProgram.name());
    }

    /** The subject sequences (those that can be found). */
    public List<ClcObject> getSubject() {
        ParameterFactory pf = ParameterFactoryManager.getParameterFactory();
        List<ClcObject> result = new ArrayList<>();
        for (ClcUrlBean bean : subject.getAll()) {
            try {
                ClcObject o = pf.getClcObjectFromUrl(bean, context);
                if (o != null) {
                    result.add(o);
                }
            } catch (Exception e) {
                // urls that cannot be resolved are left out
            }
        }
        return result;
    }

    /** Sets the subject sequences; null or empty clears them. */
    public void setSubject(List<? extends ClcObject> objects) {
        List<ClcUrlBean> urls = new ArrayList<>();
        if (objects != null) {
            ParameterFactory pf = ParameterFactoryManager.getParameterFactory();
            for (ClcObject o : objects) {
                urls.add(pf.createClcUrl(o));
            }
        }
        subject.putAll(urls);
    }

    public void setBlastDbLocation(ClcFileUrl location) {
        dbLocation.put(location == null ? null : location.asString());
    }

    /** The database folder, or null. */
    public ClcFileUrl getBlastDbLocation() {
        String s = dbLocation.get();
        if (s == null) {
            return null;
        }
        try {
            return ClcFileUrl.valueOf(s);
        } catch (InvalidClcUrlException e) {
            return null;
        }
    }

    public void setBlastDbName(String name) {
        dbName.put(name);
    }

    public String getBlastDbName() {
        return dbName.get();
    }

    /** Folder and name of the database, or null when no database is chosen. */
    public String getBlastDbPathNoExtension() {
        ClcFileUrl location = getBlastDbLocation();
        String name = getBlastDbName();
        if (location == null || name == null || name.isEmpty()) {
            return null;
        }
        return new File(location.getResource(), name).getPath();
    }

    /** The settings of the current program. */
    public BlastProgramParameters getBlastParameters() {
        return BlastProgramParameters.create(getBlastProgram(), true, getAlgoParameters());
    }
}
