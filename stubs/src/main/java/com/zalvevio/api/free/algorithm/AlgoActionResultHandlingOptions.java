// Stand-in for the absent workbench host.
package com.zalvevio.api.free.algorithm;

// How an action handles what its algo produced.
public class AlgoActionResultHandlingOptions {
    private boolean makeLog;
    private boolean openResultIfWorkbenchExecution;

    public void setMakeLog(boolean makeLog) {
        this.makeLog = makeLog;
    }

    public boolean isMakeLog() {
        return makeLog;
    }

    public void openResultIfWorkbenchExecution() {
        this.openResultIfWorkbenchExecution = true;
    }

    public boolean isOpenResultIfWorkbenchExecution() {
        return openResultIfWorkbenchExecution;
    }
}
