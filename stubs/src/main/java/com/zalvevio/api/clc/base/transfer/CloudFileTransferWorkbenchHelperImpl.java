// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.base.transfer;

public abstract class CloudFileTransferWorkbenchHelperImpl {
}
