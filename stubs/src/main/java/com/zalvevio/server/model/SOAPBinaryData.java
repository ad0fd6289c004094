// Stand-in for the absent workbench host.
package com.zalvevio.server.model;

import javax.activation.DataHandler;

// A file attached to a server command.
public class SOAPBinaryData {
    public DataHandler dataHandler;
    private String dataName;
    private String localFilePath;

    public String getDataName() {
        return dataName;
    }

    public void setDataName(String dataName) {
        this.dataName = dataName;
    }

    public String getLocalFilePath() {
        return localFilePath;
    }

    public void setLocalFilePath(String localFilePath) {
        this.localFilePath = localFilePath;
    }
}
