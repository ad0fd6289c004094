// Stand-in for the absent workbench host.
package com.zalvevio.api.free.algorithm.internal;

import com.zalvevio.api.base.process.Activity;

import java.util.Collection;

// Cloud folders to fetch after a run, with the activities for upload and for the algo itself.
public class CloudFilesState {
    private final Collection<?> cloudAndLocalFolders;
    private final Activity cloudUploadActivity;
    private final Activity algoActivity;

    public CloudFilesState(Collection<?> cloudAndLocalFolders, Activity cloudUploadActivity, Activity algoActivity) {
        this.cloudAndLocalFolders = cloudAndLocalFolders;
        this.cloudUploadActivity = cloudUploadActivity;
        this.algoActivity = algoActivity;
    }

    public Collection<?> getCloudAndLocalFolders() {
        return cloudAndLocalFolders;
    }

    public Activity getCloudUploadActivity() {
        return cloudUploadActivity;
    }

    public Activity getAlgoActivity() {
        return algoActivity;
    }
}
