/*
 * Writes a workflow's parameters to a UTF-8 XML file: a workflow element carrying the workflow
 * name, one element child for each input and element, and a parameter child for each key, with
 * name and value attributes. Keys come from the registered facade, and values come from
 * getValueFromKey without a connection map, so object keys show their stored objects rather than
 * their sources. Progress is reported after each element is written.
 */
package com.zalvevio.progene.workflow.execution.export;

import com.zalvevio.api.base.algorithm.parameter.keys.Key;
import com.zalvevio.api.base.io.ClcFileFilter;
import com.zalvevio.api.base.process.Activity;
import com.zalvevio.api.base.workflow.ParameterisedWorkflow;
import com.zalvevio.api.base.workflow.Workflow;
import com.zalvevio.api.base.workflow.WorkflowElement;
import com.zalvevio.api.clc.workflow.util.WorkflowBaseTool;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.api.progene.workflow.FileBasedParameterExporter;
import com.zalvevio.api.progene.workflow.WorkflowParameterExportFacade;
import com.zalvevio.api.progene.workflow.WorkflowParameterExporter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.List;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

class XmlParameterExporter
    extends FileBasedParameterExporter
{
    XmlParameterExporter(WorkbenchManager workbenchManager) {
        super(workbenchManager);
    }

    public String getDescription() {
        return "Exports the parameter to Xml";
    }

    @Override
    public String getClassKey() {
        return "xml-parameter-exporter";
    }

    protected ClcFileFilter getFileFilter() {
        return new ClcFileFilter(new String[] { "xml" }, "Xml Format (.xml)");
    }

    protected void exportToFile(ParameterisedWorkflow pWorkflow, Activity activity, File exportFile)
            throws WorkflowParameterExporter.WorkflowParameterExportException {

        final XMLOutputFactory factory = XMLOutputFactory.newInstance();
        XMLStreamWriter writer = null;
        // The file stream is closed by the try-with-resources, and the XML writer separately in
        // finally.
        try (OutputStreamWriter fileWriter = new OutputStreamWriter(new FileOutputStream(exportFile), StandardCharsets.UTF_8)) {
            writer = factory.createXMLStreamWriter(fileWriter);
            // Only the XML version is declared; the bytes are UTF-8 because of the stream writer
            // above.
            writer.writeStartDocument("1.0");
            final Workflow workflow = pWorkflow.getWorkflow();
            writer.writeStartElement("workflow");
            writer.writeAttribute("name", workflow.getName());
            final Collection<WorkflowElement> workflowElements = WorkflowBaseTool
                .getInputsAndElements(workflow);
            int progress = 0;
            for (WorkflowElement workflowElement : workflowElements) {
                writeElement(pWorkflow, writer, workflowElement);
                // Progress counts finished elements against the total; with three elements it
                // reports 1/3, 2/3 and then 3/3.
                activity.setProgress(++progress, workflowElements.size());
            }
            writer.writeEndElement();
            writer.writeEndDocument();
            // Flushing inside the try pushes the buffered XML into the file before the resource
            // block closes the stream.
            writer.flush();
        } catch (XMLStreamException | IOException e) {
            // XML and I/O failures surface as the exporter's checked exception. Nothing here
            // deletes the file, so part of the document may already be written.
            throw new WorkflowParameterExporter.WorkflowParameterExportException(e);
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (XMLStreamException e) {
                }
            }
        }
    }

    private void writeElement(ParameterisedWorkflow pWorkflow, XMLStreamWriter writer, WorkflowElement workflowElement)
        throws XMLStreamException {
        writer.writeStartElement("element");
        writer.writeAttribute("name", workflowElement.getName());
        // Uses whichever facade getInstance returns; the field manager comes from the superclass.
        final List<Key<?>> parameter = WorkflowParameterExportFacade.
                getInstance().getParameters(workflowElement, pWorkflow, manager);
        for (Key<?> key : parameter) {
            writer.writeStartElement("parameter");
            writer.writeAttribute("name", key.getShortDescription());
            // The empty-string concatenation turns the rendered value into a string for the
            // attribute.
            writer.writeAttribute("value", "" + WorkflowParameterExportFacadeImpl.getValueFromKey(key, manager));
            writer.writeEndElement();
        }
        writer.writeEndElement();
    }
}
