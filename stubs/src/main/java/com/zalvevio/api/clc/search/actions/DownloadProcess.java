// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.search.actions;

import com.zalvevio.api.base.process.ClcProcess;
import com.zalvevio.api.free.datatypes.BusyClcObject;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.region.Region;
import com.zalvevio.api.free.workbench.WorkbenchManager;

/**
 * Downloads entries from an NCBI database by id in place of the busy placeholder object (from the
 * records service at getServiceUrl()).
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

    // The records service (NCBI E-utilities; another address through the system property progene.ncbi.eutils).
    public static String getServiceUrl() {
        return System.getProperty("progene.ncbi.eutils", "https://eutils.ncbi.nlm.nih.gov/entrez/eutils/");
    }

    private volatile com.zalvevio.api.free.datatypes.ClcObject result;

    // What the download produced (a sequence, or a list of several), once done.
    public com.zalvevio.api.free.datatypes.ClcObject getResult() {
        return result;
    }

    // Fetches the records as FASTA, keeps the selected part of each, and puts the result in the busy
    // object's destination, or in its place in the editor area (else opens it).
    @Override
    public void run() {
        java.util.List<com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence> found = new java.util.ArrayList<>();
        try {
            String url = getServiceUrl() + "efetch.fcgi?db=" + java.net.URLEncoder.encode(database, "UTF-8") + "&rettype=fasta&retmode=text&id="
                + java.net.URLEncoder.encode(String.join(",", ids), "UTF-8");
            String fasta;
            try (java.io.InputStream in = new java.net.URL(url).openStream()) {
                fasta = new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
            }
            String type = "protein".equalsIgnoreCase(database)
                ? com.zalvevio.api.free.datatypes.bioinformatics.sequence.alphabet.AlphabetTools.PROTEINTYPE
                : com.zalvevio.api.free.datatypes.bioinformatics.sequence.alphabet.AlphabetTools.DNATYPE;
            for (String record : fasta.split("(?m)^>")) {
                if (record.trim().isEmpty()) {
                    continue;
                }
                String[] lines = record.split("\\R", 2);
                String[] head = lines[0].trim().split("\\s+", 2);
                com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence seq =
                    com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence.create(head[0],
                        lines.length > 1 ? lines[1].replaceAll("\\s", "") : "", type);
                if (head.length > 1) {
                    seq.setDescription(head[1]);
                }
                int index = found.size();
                if (sequenceSelections != null && sequenceSelections.length == ids.length && index < ids.length) {
                    seq = seq.getSubsequence(sequenceSelections[index]);
                    seq.setName(head[0]);
                }
                found.add(seq);
            }
        } catch (java.io.IOException e) {
            setTerminationReason(TerminationReason.ERROR_OCCURRED, "Download from " + getServiceUrl() + " failed: " + e.getMessage());
            progress = 100;
            return;
        }
        if (found.isEmpty()) {
            setTerminationReason(TerminationReason.ERROR_OCCURRED, "No entries found for " + String.join(", ", ids));
            progress = 100;
            return;
        }
        com.zalvevio.api.free.datatypes.ClcObject object = found.size() == 1 ? found.get(0)
            : com.zalvevio.api.free.datatypes.bioinformatics.sequence.list.SequenceList.create("Downloaded sequences", found);
        result = object;
        try {
            if (busyModel != null && busyModel.getDestination() != null) {
                busyModel.getDestination().insertBefore(object, null, null);
            } else {
                WorkbenchManager manager = (WorkbenchManager) getApplicationContext();
                com.zalvevio.api.free.framework.workspace.Workspace ws = manager.getWorkspaceManager().getCurrentWorkspace();
                com.zalvevio.api.free.editors.framework.EditorArea area = ws.getCurrentEditorArea();
                if (area != null && java.util.Arrays.asList(area.getBottomObjects()).contains(busyModel)) {
                    area.doBottomSplit(new com.zalvevio.api.free.datatypes.ClcObject[] {object});
                } else {
                    ws.edit(new com.zalvevio.api.free.datatypes.ClcObject[] {object});
                }
            }
        } catch (com.zalvevio.api.base.persistence.PersistenceException e) {
            setTerminationReason(TerminationReason.ERROR_OCCURRED, e.getMessage());
        }
        progress = 100;
    }
}
