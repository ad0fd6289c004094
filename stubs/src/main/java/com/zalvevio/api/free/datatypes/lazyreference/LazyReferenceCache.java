// Stand-in for the absent workbench host.
package com.zalvevio.api.free.datatypes.lazyreference;

// Book-keeping of memory that jobs reserve and allocate, bounded by the JVM's maximum heap.
public final class LazyReferenceCache {
    public static final LazyReferenceCache INSTANCE = new LazyReferenceCache();

    private long reserved;
    private long allocated;

    private LazyReferenceCache() {
    }

    public synchronized long getMaxReservable() {
        Runtime rt = Runtime.getRuntime();
        long free = rt.maxMemory() - (rt.totalMemory() - rt.freeMemory());
        return Math.max(0L, free - reserved);
    }

    public synchronized void reserveMemory(long bytes) {
        reserved += bytes;
    }

    public synchronized void unreserveMemory(long bytes) {
        reserved = Math.max(0L, reserved - bytes);
    }

    public synchronized void allocateMemory(long bytes) {
        allocated += bytes;
    }

    public synchronized void releaseMemory(long bytes) {
        allocated = Math.max(0L, allocated - bytes);
    }
}
