package com.zalvevio.progene.base.workflow.control.batchset;

/**
 * Where the input objects of a channel of a batch unit come from (a workflow input, a folder...).
 */
public interface InputSource {

    /** The caption of the column that shows the objects from this source. */
    String getCaption();
}
