package com.zalvevio.progene.base.workflow.editor;

import com.zalvevio.api.base.algorithm.Algo;
import com.zalvevio.api.base.math.misc.DoubleDouble;
import com.zalvevio.plugins.workflow.AlgoWorkflowElement;

/**
 * An editable element that runs a tool.
 */
public class EditableAlgoWorkflowElement extends AlgoWorkflowElement implements ElementSupport {

    private final ElementParts parts;

    public EditableAlgoWorkflowElement(String classKey, String name) {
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

    /** The tool's name; the class key while the tool is not known. */
    @Override
    public String getAlgoName() {
        Algo algo = parts.getAlgo();
        return algo != null ? algo.getName() : parts.getClassKey();
    }

    /** The tools of this plug-in do not branch. */
    @Override
    public boolean isBranching() {
        return false;
    }

    /** The tools of this plug-in post new objects on their outputs. */
    @Override
    public boolean isRepostOutputChannel(String outputChannelClassKey) {
        return false;
    }

    @Override
    public String toString() {
        return parts.getName();
    }
}
