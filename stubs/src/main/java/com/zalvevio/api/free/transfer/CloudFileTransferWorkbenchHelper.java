// Stand-in for the absent workbench host.
package com.zalvevio.api.free.transfer;

// Moves files between the workbench and cloud storage.
public abstract class CloudFileTransferWorkbenchHelper {
    public enum CloudFileType {
        DIRECTORY_FOR_UPLOAD, FILE_FOR_DOWNLOAD
    }
}
