// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.persistence.file;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.nio.file.Files;
import java.util.HashMap;

/** A packed file kept as one serialized map (id to object, -1 for the main object), written back on close. */
public class PackedFileImpl implements PackedFile {
    private static final int MAIN = -1;
    private final File file;
    private final boolean writable;
    private final HashMap<Integer, Serializable> objects;
    private boolean changed;

    @SuppressWarnings("unchecked")
    private PackedFileImpl(File file, boolean writable) throws IOException {
        this.file = file;
        this.writable = writable;
        if (file.exists() && file.length() > 0) {
            try (InputStream in = Files.newInputStream(file.toPath()); ObjectInputStream oin = new ObjectInputStream(in)) {
                objects = (HashMap<Integer, Serializable>) oin.readObject();
            } catch (ClassNotFoundException e) {
                throw new IOException("Unreadable packed file " + file, e);
            }
        } else {
            objects = new HashMap<>();
        }
    }

    public static PackedFile getPackedFileForReading(File file) throws IOException {
        if (!file.isFile()) {
            throw new FileNotFoundException(file.getPath());
        }
        return new PackedFileImpl(file, false);
    }

    public static PackedFile getPackedFile(File file) throws IOException {
        return new PackedFileImpl(file, true);
    }

    @Override
    public Object readMainObject() {
        return objects.get(MAIN);
    }

    @Override
    public void writeMainObject(Object object) throws IOException {
        write(MAIN, object);
    }

    @Override
    public Object readObject(int id) throws IOException {
        if (!objects.containsKey(id)) {
            throw new IOException("No object " + id + " in " + file); // e.g. the file was rewritten meanwhile
        }
        return objects.get(id);
    }

    @Override
    public int allocateNewId() {
        int id = 0;
        while (objects.containsKey(id)) {
            id++;
        }
        objects.put(id, null);
        return id;
    }

    @Override
    public void overWriteObject(int id, Object object) throws IOException {
        write(id, object);
    }

    private void write(int id, Object object) throws IOException {
        if (!writable) {
            throw new IOException("Packed file opened for reading: " + file);
        }
        if (object != null && !(object instanceof Serializable)) {
            throw new IOException("Not serializable: " + object.getClass().getName());
        }
        objects.put(id, (Serializable) object);
        changed = true;
    }

    @Override
    public void close() throws IOException {
        if (writable && changed) {
            try (OutputStream out = Files.newOutputStream(file.toPath()); ObjectOutputStream oout = new ObjectOutputStream(out)) {
                oout.writeObject(objects);
            }
        }
    }
}
