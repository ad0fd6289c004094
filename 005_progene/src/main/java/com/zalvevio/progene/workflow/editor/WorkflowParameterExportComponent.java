/*
 * Builds a Swing panel holding an "Export to:" label, a combo box of the registered parameter
 * exporters and an export button that runs the chosen exporter on the workflow. createExportPanel
 * assigns the combo and button fields, so it must run before getEnableableElements. Each export
 * saves the chosen exporter's class key in the user settings. When the combo is next built, that
 * key is read back so the last exporter used is preselected. An export exception is shown in an
 * error dialog placed over the panel.
 */
package com.zalvevio.progene.workflow.editor;

import com.zalvevio.api.base.framework.Identifiable;
import com.zalvevio.api.base.process.ProgressMeasurer;
import com.zalvevio.api.base.util.CompareTools;
import com.zalvevio.api.base.util.CreateList;
import com.zalvevio.api.base.util.FilterTools;
import com.zalvevio.api.base.util.IterableTools;
import com.zalvevio.api.base.util.Null;
import com.zalvevio.api.base.workflow.ParameterisedWorkflow;
import com.zalvevio.api.free.gui.dialog.ClcMessages;
import com.zalvevio.api.free.gui.icon.ClcIconButton;
import com.zalvevio.api.free.gui.icon.DefaultClcIcon;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.api.progene.workflow.WorkflowParameterExportFacade;
import com.zalvevio.api.progene.workflow.WorkflowParameterExporter;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;

public final class WorkflowParameterExportComponent {

    /**
     * Settings key for the class key of the last exporter used; written on every export click and
     * read when the combo box is built.
     */
    private static final String USER_SELECTE_EXPORTER_KEY = "workflowexporterkey";

    private final ParameterisedWorkflow workflow;
    private final WorkbenchManager manager;
    /**
     * Assigned only by createExportPanel, together with exportButton, so both stay null until that
     * call.
     */
    private JComboBox<WorkflowParameterExporter> comboBox;
    private ClcIconButton exportButton;

    public WorkflowParameterExportComponent(ParameterisedWorkflow workflow, WorkbenchManager manager) {
        this.workflow = workflow;
        this.manager = manager;
    }

    public JPanel createExportPanel(){
        // Centred flow layout with 10 px horizontal and 5 px vertical gaps; the label and combo
        // are added before the button, so the button ends up last.
        final JPanel exportPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 10, 5));
        comboBox = createExportFormatCombobox(exportPanel);
        exportButton = new ClcIconButton("Export Parameters",new DefaultClcIcon("actions/picture"));
        exportButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try{
                    // Read when the button is clicked, not when the panel is built, so the export
                    // uses whatever the user selected last.
                    final WorkflowParameterExporter exporter = (WorkflowParameterExporter) comboBox.getSelectedItem();
                    // The choice is stored before exporting, so it is remembered even when the
                    // export throws.
                    manager.getUserSettingsManager().putObject(USER_SELECTE_EXPORTER_KEY, exporter.getClassKey());
                    exporter.exportParameters(workflow, new ProgressMeasurer());

                }catch (WorkflowParameterExporter.WorkflowParameterExportException ee){
                    // Only WorkflowParameterExportException is caught; the exception message goes
                    // into the dialog's detail text, under a fixed summary.
                    ClcMessages.showError(exportPanel,"Error","An error occurred during the export of the parameters. Please check the 'Advanced' tab.", ee.getMessage(), ClcMessages.getDimensionForShortMessage());
                }
            }});
        exportPanel.add(exportButton);

        return exportPanel;
    }

    /**
     * Besides returning the combo box, adds the label and the combo to the given panel as a side
     * effect.
     */
    private JComboBox<WorkflowParameterExporter> createExportFormatCombobox(final JPanel panel){

        // Exporters are copied into a local list and sorted there, so the combo shows them in
        // CompareTools.byName() order.
        List<WorkflowParameterExporter> parameterExporter = CreateList.of();
        parameterExporter.addAll(WorkflowParameterExportFacade.getInstance().getRegisteredWorkflowParameterExporter());
        Collections.sort(parameterExporter, CompareTools.byName());

        final JComboBox<WorkflowParameterExporter> box = new JComboBox<>( new Vector<>(parameterExporter));
        box.setRenderer(new DefaultListCellRenderer(){
            private static final long serialVersionUID = 1L;
                public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {

                    // Keeps the default label's selection and focus styling and replaces only its
                    // text with the exporter's name.
                    JLabel comp = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                    comp.setText(((WorkflowParameterExporter) value).getName());
                    return comp;

            }});

        // check if the user has selected an exporter previously
        String id = (String) manager.getUserSettingsManager().getObject(USER_SELECTE_EXPORTER_KEY);
        // With no stored key, the combo keeps the selection Swing gives a non-empty model, which
        // is the first exporter.
        if(!Null.isEmpty(id)){
            // The result is used as the matching exporter or null; a stored key that matches no
            // registered exporter leaves the default selection.
            Identifiable filter = (Identifiable) IterableTools.filter(parameterExporter,FilterTools.identityFilter(id));
            boolean idFound = (filter!=null);
            if(idFound)box.setSelectedItem(filter);
        }
        panel.add(new JLabel("Export to:"));
        panel.add(box);
        return box;
    }

    /**
     * Lets callers enable or disable the combo and the button together; both entries are null if
     * createExportPanel has not run.
     */
    public List<? extends JComponent> getEnableableElements() {
        return Arrays.asList(comboBox,exportButton);
    }


}
