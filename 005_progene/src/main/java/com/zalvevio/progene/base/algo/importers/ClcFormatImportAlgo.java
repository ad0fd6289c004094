/*
 * Imports files that hold Java-serialized data objects. files resolves each import url to an
 * existing file, open buffers it and unwraps gzip, read checks the serialization header and reads
 * objects until the stream ends, and collect flattens what was read into ClcObject instances. Both
 * a run of objects one after another and a packed map with its main object under key -1 are
 * handled. Deserialization passes through an ObjectInputFilter that admits com.zalvevio classes
 * and java.lang, java.util and java.util.concurrent types and rejects all others. A file without
 * objects either fails the run or is skipped with a message, depending on the ignore-unknown
 * parameter.
 */
package com.zalvevio.progene.base.algo.importers;

import com.zalvevio.api.base.algorithm.AlgoException;
import com.zalvevio.api.base.algorithm.CallableExecutor;
import com.zalvevio.api.base.algorithm.Multiplicity;
import com.zalvevio.api.base.algorithm.OutputChannel;
import com.zalvevio.api.base.algorithm.OutputHandler;
import com.zalvevio.api.base.algorithm.parameter.AlgoParameters;
import com.zalvevio.api.base.algorithm.parameter.AlgoParametersInterpreter;
import com.zalvevio.api.base.algorithm.parameter.ClcUrlBean;
import com.zalvevio.api.base.algorithm.parameter.ParameterFactoryManager;
import com.zalvevio.api.base.session.ApplicationContext;
import com.zalvevio.api.base.util.clcurl.InvalidClcUrlException;
import com.zalvevio.api.clc.base.algo.ImportAlgo;
import com.zalvevio.api.clc.base.algorithm.parameter.ImportParameters;
import com.zalvevio.api.free.datatypes.ClcObject;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/**
 * Imports files of saved data objects: the objects are stored with Java serialization, either one
 * after another in an object stream or as a packed file (a map from id to object, the main object
 * under -1). Gzipped files are read too. Only the workbench's data classes are read back.
 */
public class ClcFormatImportAlgo extends ImportAlgo {

    /**
     * Receives the objects of all files together, posted once after every file has been read.
     */
    public static final OutputChannel<ClcObject> OUTPUT_CHANNEL = new OutputChannel<>("Imported", ClcObject.class, Multiplicity.ZERO_OR_MORE);

    /** The packed file's key of its main object. */
    private static final int MAIN_OBJECT = -1;

    /** Data classes of the workbench and the plain Java types they hold. */
    private static final ObjectInputFilter FILTER = ObjectInputFilter.Config.createFilter(
            "com.zalvevio.**;java.lang.*;java.util.*;java.util.concurrent.*;!*");

    public ClcFormatImportAlgo(ApplicationContext applicationContext) {
        super(applicationContext);
    }

    @Override
    public String getClassKey() {
        return ImportParameters.CLC_FORMAT_CLASS_KEY;
    }

    @Override
    public String getName() {
        return "CLC Format";
    }

    @Override
    public Collection<? extends AlgoParametersInterpreter> getInterpreters(AlgoParameters parameters) {
        return Collections.singletonList(ImportParameters.createClcFormatParameters(parameters));
    }

    @Override
    public Collection<? extends Class<? extends ClcObject>> getImportTypes() {
        return Collections.singletonList(ClcObject.class);
    }

    @Override
    public boolean canImportAllTypes() {
        return true;
    }

    @Override
    public List<? extends OutputChannel<? extends ClcObject>> getOutputChannels() {
        return Collections.singletonList(OUTPUT_CHANNEL);
    }

    @Override
    public void calculate(OutputHandler handler, CallableExecutor objectModificationExecutor)
            throws AlgoException, InterruptedException {
        ImportParameters parameters = ImportParameters.createClcFormatParameters(getParameters());
        // Skipping is the default: only an explicit FALSE makes a file without objects fail the
        // run.
        boolean ignoreUnknown = !Boolean.FALSE.equals(parameters.ignoreUnknownFilesKey.get());
        List<File> files = ImportFiles.files(parameters);
        List<ClcObject> imported = new ArrayList<ClcObject>();
        for (File file : files) {
            if (Thread.interrupted()) {
                throw new InterruptedException();
            }
            List<ClcObject> objects;
            try {
                // A class rejected by the filter makes readObject throw InvalidClassException, an
                // IOException, so it fails the run like any read error; a class that cannot be
                // found does the same via ClassNotFoundException.
                objects = read(file);
            } catch (IOException | ClassNotFoundException e) {
                throw new AlgoException("Could not read " + file.getName(), e);
            }
            // null means no serialization header; an empty list means the file was read but
            // nothing in it was or held a data object.
            if (objects == null || objects.isEmpty()) {
                if (!ignoreUnknown) {
                    throw new AlgoException(file.getName() + " is not a file of saved data objects");
                }
                handler.postMessage(file.getName() + " is not a file of saved data objects and was skipped", this);
                continue;
            }
            imported.addAll(objects);
        }
        handler.postOutputObjects(imported, this);
    }

    /** The data objects saved in the file; null when the file holds no serialized objects. */
    static List<ClcObject> read(File file) throws IOException, ClassNotFoundException {
        try (InputStream in = ImportFiles.open(file)) {
            // The stream from ImportFiles.open is buffered, so mark and reset work and the header
            // is left in place for ObjectInputStream to read.
            in.mark(2);
            int b1 = in.read();
            int b2 = in.read();
            in.reset();
            // Java serialization streams start with 0xACED.
            if (b1 != 0xAC || b2 != 0xED) {
                return null;
            }
            List<ClcObject> objects = new ArrayList<ClcObject>();
            ObjectInputStream objectIn = new ObjectInputStream(in);
            objectIn.setObjectInputFilter(FILTER);
            // Reading stops only at EOFException, so a file holding several objects in a row
            // yields all of them in order.
            while (true) {
                Object o;
                try {
                    o = objectIn.readObject();
                } catch (EOFException e) {
                    break;
                }
                collect(o, objects);
            }
            return objects;
        }
    }

    /**
     * A Map gives its main object when key -1 (looked up as Integer -1) is present, otherwise all
     * its values; maps, arrays and collections are flattened recursively, and anything else is
     * ignored.
     */
    private static void collect(Object o, List<ClcObject> objects) {
        if (o instanceof ClcObject) {
            objects.add((ClcObject) o);
        } else if (o instanceof ClcObject[]) {
            Collections.addAll(objects, (ClcObject[]) o);
        } else if (o instanceof Map) {
            Map<?, ?> packed = (Map<?, ?>) o;
            Object main = packed.get(MAIN_OBJECT);
            if (main != null) {
                collect(main, objects);
            } else {
                for (Object each : packed.values()) {
                    collect(each, objects);
                }
            }
        } else if (o instanceof Collection) {
            for (Object each : (Collection<?>) o) {
                collect(each, objects);
            }
        }
    }

    /** Files named by import parameters, and how they are opened. */
    static final class ImportFiles {
        private ImportFiles() {
        }

        static List<File> files(ImportParameters parameters) throws AlgoException {
            // Every url must resolve to an existing file before any file is read, so one bad url
            // fails the whole import.
            List<ClcUrlBean> urls = parameters.filesKey.getAll();
            if (urls == null || urls.isEmpty()) {
                throw new AlgoException("No files to import");
            }
            List<File> files = new ArrayList<File>();
            for (ClcUrlBean url : urls) {
                File f;
                try {
                    f = ParameterFactoryManager.getParameterFactory().getFileFromUrl(url);
                } catch (InvalidClcUrlException e) {
                    throw new AlgoException("Not a file: " + url.getUrl(), e);
                }
                if (f == null || !f.isFile()) {
                    throw new AlgoException("The file could not be found: " + url.getUrl());
                }
                files.add(f);
            }
            return files;
        }

        /** A buffered stream of the file, uncompressed when it is gzipped. */
        static InputStream open(File file) throws IOException {
            // The gzip stream gets its own BufferedInputStream so read can mark and reset on the
            // uncompressed bytes.
            InputStream in = new BufferedInputStream(Files.newInputStream(file.toPath()));
            try {
                in.mark(2);
                int b1 = in.read();
                int b2 = in.read();
                in.reset();
                if (b1 == 0x1f && b2 == 0x8b) {
                    return new BufferedInputStream(new GZIPInputStream(in));
                }
                return in;
            } catch (IOException | RuntimeException e) {
                try {
                    in.close();
                } catch (IOException suppressed) {
                    e.addSuppressed(suppressed);
                }
                throw e;
            }
        }
    }
}
