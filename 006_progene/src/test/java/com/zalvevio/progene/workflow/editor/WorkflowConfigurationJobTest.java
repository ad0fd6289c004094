/*
 * Builds a new workflow holding one motif-search element, checks which keys the configuration
 * editor lists for it, changes two of its parameters through the editor manager, and unlocks one
 * parameter for the end user. It then exports the parameters through each of the six exporters of
 * the export facade into a temporary folder. Each file is read back: the text formats as lines,
 * XML as a string, both Excel formats through Apache POI, and PDF as raw bytes. A last export into
 * a folder that does not exist must throw.
 */
package com.zalvevio.progene.workflow.editor;

import com.zalvevio.api.base.algorithm.parameter.AlgoParameters;
import com.zalvevio.api.base.algorithm.parameter.keys.Key;
import com.zalvevio.api.base.process.NullActivity;
import com.zalvevio.api.base.workflow.DefaultParameterisedWorkflow;
import com.zalvevio.api.base.workflow.ParameterisedWorkflow;
import com.zalvevio.api.clc.workflow.util.WorkflowBaseTool;
import com.zalvevio.api.clc.workflows.WorkflowElementBeanParameterInternal;
import com.zalvevio.api.clc.workflows.bean.WorkflowRole;
import com.zalvevio.api.free.actions.framework.ClcAction;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.api.progene.base.algo.motif.MotifSearchParameters;
import com.zalvevio.api.progene.workflow.WorkflowParameterExportFacade;
import com.zalvevio.api.progene.workflow.WorkflowParameterExporter;
import com.zalvevio.launcher.Launcher;
import com.zalvevio.progene.base.workflow.editor.EditableWorkflow;
import com.zalvevio.progene.base.workflow.editor.EditableWorkflowElement;
import com.zalvevio.progene.workflow.execution.export.WorkflowParameterExportFacadeImpl;
import com.zalvevio.progene.workflow.util.WorkflowWorkbenchTool;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The workflow configuration editor: list, set and lock element parameters, then "Export Parameters". */
class WorkflowConfigurationJobTest {

    @Test
    void parametersAreSetLockedAndExportedInEveryFormat(@TempDir Path dir) throws Exception {
        Launcher launcher = new Launcher();
        launcher.start(System.err);
        WorkbenchManager manager = launcher.getManager();
        ClcAction create = manager.getActionManager().getAction("com.zalvevio.progene.workflow.editor.action.CreateWorkflowAction");
        create.actionPerformed(new ActionEvent(create, ActionEvent.ACTION_PERFORMED, "New Workflow"));
        List<?> opened = manager.getWorkspaceManager().getCurrentWorkspace().getOpenedObjects();
        EditableWorkflow workflow = (EditableWorkflow) opened.get(opened.size() - 1);
        DefaultEditableWorkflowManager editor = new DefaultEditableWorkflowManager(workflow, new ArrayList<>(),
                new DefaultEditableWorkflowElementFactory(workflow, manager), manager);
        // Only the tool is added, so index 0 of the element list is the motif element.
        editor.addActions(List.of(manager.getActionManager().getAction("motif_search_action")));
        EditableWorkflowElement motifs = workflow.getWorkflowElements().get(0);

        // The configuration editor lists the element's configurable parameters.
        List<String> listed = new ArrayList<>();
        // The keys are collected in the order getFilteredKeys returns them, and the list equality
        // below depends on that order.
        for (Key<?> each : WorkflowWorkbenchTool.getFilteredKeys(motifs, manager)) {
            listed.add(each.getUniqueKey());
        }
        assertEquals(List.of("motif_search.search-type", "motif_search.motif", "motif_search.motif-list", "motif_search.accuracy",
                "motif_search.negative-strand", "motif_search.exclude-n"), listed);
        assertTrue(motifs.canBeConfigured());

        // The current parameters are kept so that configureElement receives both the new and the
        // old values.
        WorkflowElementBeanParameterInternal old = motifs.getParameters();
        // The parameters are copied into AlgoParameters, edited through the MotifSearchParameters
        // keys, and then turned back into an element bean for configureElement.
        AlgoParameters parameters = WorkflowBaseTool.toAlgoParameters(motifs);
        MotifSearchParameters motifParameters = new MotifSearchParameters(parameters);
        motifParameters.motifKey.put("GAATTC");
        motifParameters.includeNegativeStrandKey.put(false);
        editor.configureElement(motifs, WorkflowElementBeanParameterInternal.createFrom(parameters), old);
        // Reading back from the element rather than from motifParameters shows that the change
        // reached the element.
        assertEquals("GAATTC", new MotifSearchParameters(WorkflowBaseTool.toAlgoParameters(motifs)).motifKey.get());

        // Unlocking the motif lets the end user set it; the rest stay locked for the creator.
        Map<String, WorkflowRole> roles = new LinkedHashMap<>(motifs.getParametersByRole());
        roles.put("motif_search.motif", WorkflowRole.ENDUSER);
        motifs.setParametersByRole(roles);
        assertEquals(WorkflowRole.ENDUSER, motifs.getParametersByRole().get("motif_search.motif"));
        // A key that was not changed keeps the CREATOR role, so only the motif was unlocked.
        assertEquals(WorkflowRole.CREATOR, motifs.getParametersByRole().get("motif_search.accuracy"));

        // The workflow is wrapped together with WorkflowElementBeanParameterInternal::getFrom, and
        // all six exports below share this one wrapper.
        ParameterisedWorkflow exported = new DefaultParameterisedWorkflow(workflow, WorkflowElementBeanParameterInternal::getFrom);
        // Cast to the implementation to reach its factory method for each format.
        WorkflowParameterExportFacadeImpl export = (WorkflowParameterExportFacadeImpl) WorkflowParameterExportFacade.getInstance();
        File csv = dir.resolve("p.csv").toFile();
        File tsv = dir.resolve("p.tsv").toFile();
        File xml = dir.resolve("p.xml").toFile();
        File xls = dir.resolve("p.xls").toFile();
        File xlsx = dir.resolve("p.xlsx").toFile();
        File pdf = dir.resolve("p.pdf").toFile();
        // Nothing reports progress, and each export writes one file.
        export.csvExporter(manager, csv).exportParameters(exported, NullActivity.INSTANCE);
        export.tabDelimitedExporter(manager, tsv).exportParameters(exported, NullActivity.INSTANCE);
        export.xmlExporter(manager, xml).exportParameters(exported, NullActivity.INSTANCE);
        export.xlsExporter(manager, xls).exportParameters(exported, NullActivity.INSTANCE);
        export.xlsxExporter(manager, xlsx).exportParameters(exported, NullActivity.INSTANCE);
        export.pdfExporter(manager, pdf).exportParameters(exported, NullActivity.INSTANCE);

        List<String> csvLines = Files.readAllLines(csv.toPath());
        // The CSV starts with the element's name, followed by name;value rows; the motif row must
        // read Motif;GAATTC and the reverse-complement row false, which are the two values changed
        // above.
        assertEquals("Motif Search", csvLines.get(0));
        assertTrue(csvLines.contains("Motif;GAATTC"), csvLines.toString());
        assertTrue(csvLines.contains("Search for reverse complement;false"), csvLines.toString());
        assertTrue(Files.readAllLines(tsv.toPath()).contains("Motif\tGAATTC"));
        // The XML check fixes both the element tag and the order: the Motif types parameter, with
        // value SIMPLE, comes right before Motif.
        assertTrue(Files.readString(xml.toPath()).contains("<element name=\"Motif Search\"><parameter name=\"Motif types\" value=\"SIMPLE\"></parameter>"
                + "<parameter name=\"Motif\" value=\"GAATTC\"></parameter>"));
        // One sheet scan serves both Excel formats, since WorkbookFactory opens either of them.
        for (File excel : List.of(xls, xlsx)) {
            try (Workbook book = WorkbookFactory.create(excel)) {
                Sheet sheet = book.getSheetAt(0);
                boolean found = false;
                // Missing rows and cells are skipped. The value is read from the second cell of
                // the row whose first cell is Motif, and a later row like that would overwrite the
                // result.
                for (int row = sheet.getFirstRowNum(); row <= sheet.getLastRowNum(); row++) {
                    if (sheet.getRow(row) != null && sheet.getRow(row).getCell(0) != null && "Motif".equals(sheet.getRow(row).getCell(0).toString())) {
                        found = "GAATTC".equals(sheet.getRow(row).getCell(1).toString());
                    }
                }
                assertTrue(found, excel.getName());
            }
        }
        // ISO-8859-1 maps each byte to one char, so the raw PDF can be searched as text for the
        // %PDF header and a string holding the motif row.
        String pdfText = new String(Files.readAllBytes(pdf.toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(pdfText.startsWith("%PDF") && pdfText.contains("(Motif | GAATTC)"));

        // An Excel file that cannot be written fails the export instead of passing for done.
        File unwritable = dir.resolve("gone").resolve("p.xlsx").toFile();
        assertThrows(WorkflowParameterExporter.WorkflowParameterExportException.class,
                () -> export.xlsxExporter(manager, unwritable).exportParameters(exported, NullActivity.INSTANCE));
    }
}
