/*
 * Builds a workflow output element that hands its name, its location and its string form to the
 * ElementParts it creates, so these behave as in the other editable element kinds.
 */
package com.zalvevio.progene.base.workflow.editor;

import com.zalvevio.api.base.math.misc.DoubleDouble;
import com.zalvevio.plugins.workflow.OutputWorkflowElement;

/**
 * An editable workflow output.
 */
public class EditableOutputWorkflowElement extends OutputWorkflowElement implements ElementSupport {

    private final ElementParts parts;

    public EditableOutputWorkflowElement(String classKey, String name) {
        // The parts get this element, the class key and the name; setName later goes to the parts,
        // not to the superclass.
        parts = new ElementParts(this, classKey, name);
    }

    @Override
    public ElementParts parts() {
        return parts;
    }

    @Override
    public void setName(String name) {
        parts.setName(name);
    }

    @Override
    public DoubleDouble getLocation() {
        return parts.getLocation();
    }

    @Override
    public String toString() {
        return parts.getName();
    }
}
