// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.search.actions;

import com.zalvevio.api.base.process.ClcProcess;
import com.zalvevio.api.free.datatypes.BusyClcObject;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.region.Region;
import com.zalvevio.api.free.workbench.WorkbenchManager;

/**
 * Downloads entries from an NCBI database by id into the busy placeholder object. The stand-in
 * host has no download service; the process ends with an error saying so.
 */
public class DownloadProcess extends ClcProcess {
    private final String database;
    private final String[] ids;
    private final BusyClcObject busyModel;
    private final int count;
    private boolean snp;
    private Region[] sequenceSelections;
    private volatile int progress;

    public DownloadProcess(WorkbenchManager manager, String database, String[] ids, BusyClcObject busyModel, int count) {
        super(manager);
        this.database = database;
        this.ids = ids.clone();
        this.busyModel = busyModel;
        this.count = count;
    }

    public void setSnp(boolean snp) {
        this.snp = snp;
    }

    public boolean isSnp() {
        return snp;
    }

    /** The part of each entry to keep (one region per id), or null for whole entries. */
    public void setSequenceSelections(Region[] sequenceSelections) {
        this.sequenceSelections = sequenceSelections == null ? null : sequenceSelections.clone();
    }

    public String getDatabase() {
        return database;
    }

    public String[] getIds() {
        return ids.clone();
    }

    public BusyClcObject getBusyModel() {
        return busyModel;
    }

    @Override
    public int getProgress() {
        return progress;
    }

    @Override
    public String getDescription() {
        return "Downloading " + count + (count == 1 ? " entry" : " entries") + " from " + database;
    }

    @Override
    public void run() {
        setTerminationReason(TerminationReason.ERROR_OCCURRED, "Downloading from NCBI is not available in this installation");
        progress = 100;
    }
}
