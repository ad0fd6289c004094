// Stand-in for the absent workbench host.
package com.zalvevio.api.base.tools;

/** A file size shown in readable units and ordered by bytes. */
public final class FileSizeString implements Comparable<FileSizeString> {
    private final long bytes;

    public FileSizeString(long bytes) {
        this.bytes = bytes;
    }

    public long getBytes() {
        return bytes;
    }

    @Override
    public int compareTo(FileSizeString o) {
        return Long.compare(bytes, o.bytes);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof FileSizeString && ((FileSizeString) o).bytes == bytes;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(bytes);
    }

    @Override
    public String toString() {
        return com.zalvevio.api.base.util.StringTools.humanReadableSizeFromBytes(bytes);
    }
}
