package com.zalvevio.progene.base.workflow.editor;

/**
 * Validity of an element in an editable workflow.
 */
public enum ElementState {
    VALID,
    /** The tool behind the element is not known to this workbench. */
    UNKNOWN,
    /** The element was made by another version of its tool. */
    WRONG_VERSION,
    INVALID_PARAMETERS
}
