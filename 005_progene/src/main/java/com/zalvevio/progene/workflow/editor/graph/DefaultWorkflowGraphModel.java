/*
 * Holds one mxGraph model and converts it to and from XML with mxCodec. deSerialize creates and
 * fills the model once, and serialize encodes whatever model is held.
 */
package com.zalvevio.progene.workflow.editor.graph;

import com.zalvevio.api.base.util.Null;
import com.zalvevio.api.clc.workflow.util.WorkflowBaseTool;
import com.zalvevio.progene.base.workflow.editor.EditableWorkflowGraphModel;
import com.mxgraph.io.mxCodec;
import com.mxgraph.model.mxCell;
import com.mxgraph.model.mxGraphModel;
import com.mxgraph.util.mxXmlUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;

class DefaultWorkflowGraphModel implements EditableWorkflowGraphModel {

    private Object model;

    /**
     * Each cell whose id marks an input action is made connectable and remembered; after encoding,
     * every remembered cell is set back to non-connectable, whatever its earlier value.
     */
    public String serialize() {

        List<mxCell> inputCells = new ArrayList<mxCell>();
        // input action cells are made connectable only while the model is encoded
        if (model != null) {
            mxGraphModel m = (mxGraphModel) model;
            Map<String, Object> cells = m.getCells();
            for (Map.Entry<String, Object> cell : cells.entrySet()) {
                if (WorkflowBaseTool.isInputAction(cell.getKey())) {
                    mxCell inputCell = (mxCell) cell.getValue();
                    inputCell.setConnectable(true);
                    inputCells.add(inputCell);
                }
            }
        }

        String serialized = mxXmlUtils.getXml(new mxCodec().encode(model));

        inputCells.forEach(inputCell -> inputCell.setConnectable(false));

        return serialized;
    }


    /**
     * Only the first call builds the model; later calls return it and ignore their argument. A
     * string that Null.isEmpty treats as empty yields an empty model.
     */
    public Object deSerialize(String serializedVersion) {
        if (model != null) {
            return model;
        }

        model = new mxGraphModel();

        if (Null.isEmpty(serializedVersion)) {
            return model;
        }

        Document document = mxXmlUtils.parseXml(serializedVersion);
        mxCodec codec = new mxCodec(document);
        // Decodes into the held model instance, so the field refers to the model that was filled
        // from the XML.
        return codec.decode(document.getDocumentElement(), model);
    }
}
