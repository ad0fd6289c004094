package com.zalvevio.progene.base.workflow.input;

import com.zalvevio.api.base.algorithm.parameter.ClcUrlBean;

/**
 * A file that is imported when the workflow runs. The files key names the parameter of the
 * importer that takes the file.
 */
public class ImportedWorkflowInputObject implements WorkflowInputObject {

    private final ClcUrlBean fileUrl;
    private final String filesKey;

    public ImportedWorkflowInputObject(ClcUrlBean fileUrl, String filesKey) {
        this.fileUrl = fileUrl;
        this.filesKey = filesKey;
    }

    public ClcUrlBean getFileUrl() {
        return fileUrl;
    }

    public String getFilesKey() {
        return filesKey;
    }

    /** The file name, as the url gives it. */
    @Override
    public String getName() {
        return fileUrl.getName();
    }

    @Override
    public WorkflowInputObjectType getType() {
        return WorkflowInputObjectType.IMPORTED;
    }

    @Override
    public String toString() {
        return getName();
    }
}
