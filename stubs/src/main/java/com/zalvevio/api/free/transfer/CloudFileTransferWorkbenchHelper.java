// Stand-in for the absent workbench host.
package com.zalvevio.api.free.transfer;

public abstract class CloudFileTransferWorkbenchHelper {
    public static class CloudFileType {
    }
}
