// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.persistence.file;

import java.io.IOException;

/** A file holding a main object and numbered objects. */
public interface PackedFile extends AutoCloseable {
    Object readMainObject() throws IOException;

    void writeMainObject(Object object) throws IOException;

    Object readObject(int id) throws IOException, ClassNotFoundException;

    int allocateNewId() throws IOException;

    void overWriteObject(int id, Object object) throws IOException;

    @Override
    void close() throws IOException;
}
