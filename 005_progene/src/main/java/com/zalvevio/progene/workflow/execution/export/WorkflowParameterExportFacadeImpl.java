/*
 * Collects the parameter exporters and turns each element's settings in a parameterised workflow
 * into readable name/value rows. The constructor registers six exporters (PDF, XLS, XLSX,
 * tab-delimited, CSV and XML) in a list that callers can extend, shrink or search by class key.
 * getKeysForElement picks the keys to show for one element. buildTableModels calls it for each
 * input and element and wraps those with set parameters in a two-column ParameterTableModel, which
 * getParametersAsTables turns into Swing tables. getValueFromKey and extractObject turn a key's
 * value into text for these tables and for XmlParameterExporter.
 */
package com.zalvevio.progene.workflow.execution.export;

import com.zalvevio.api.base.algorithm.Edt;
import com.zalvevio.api.base.algorithm.parameter.AlgoInputSelection;
import com.zalvevio.api.base.algorithm.parameter.AlgoParameters;
import com.zalvevio.api.base.algorithm.parameter.AlgoParametersInterpreter;
import com.zalvevio.api.base.algorithm.parameter.ClcUrlBean;
import com.zalvevio.api.base.algorithm.parameter.ParameterGroupForest;
import com.zalvevio.api.base.algorithm.parameter.keys.ClcObjectKey;
import com.zalvevio.api.base.algorithm.parameter.keys.Key;
import com.zalvevio.api.base.algorithm.parameter.keys.Keys;
import com.zalvevio.api.base.algorithm.parameter.keys.PasswordKey;
import com.zalvevio.api.base.logging.ClcLogger;
import com.zalvevio.api.base.util.CreateList;
import com.zalvevio.api.base.util.IterableTools;
import com.zalvevio.api.base.util.MapOfLists;
import com.zalvevio.api.base.util.Named;
import com.zalvevio.api.base.workflow.ParameterisedWorkflow;
import com.zalvevio.api.base.workflow.Workflow;
import com.zalvevio.api.base.workflow.WorkflowConnection;
import com.zalvevio.api.base.workflow.WorkflowElement;
import com.zalvevio.api.base.workflow.WorkflowParametersRetrieval;
import com.zalvevio.api.clc.workflow.util.WorkflowBaseTool;
import com.zalvevio.api.clc.workflows.InputWorkflowElementInterpreter;
import com.zalvevio.api.clc.workflows.WorkflowElementBeanParameterInternal;
import com.zalvevio.api.free.datatypes.ClcTableModel;
import com.zalvevio.api.free.gui.components.ClcTable;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.api.progene.workflow.WorkflowParameterExportFacade;
import com.zalvevio.api.progene.workflow.WorkflowParameterExporter;
import com.zalvevio.baseimplementation.exportplugins.ExcelExportPlugin;
import com.zalvevio.plugins.workflow.AlgoWorkflowElement;
import com.zalvevio.progene.base.workflow.configure.input.PreconfiguredParametersRegistering;
import com.zalvevio.progene.workflow.util.WorkflowWorkbenchTool;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

public class WorkflowParameterExportFacadeImpl
    extends WorkflowParameterExportFacade
{
    /**
     * Exporters in registration order. Registering does not check for duplicates, so getExporter
     * returns the first exporter whose class key matches.
     */
    private final List<WorkflowParameterExporter> parameterExporter = CreateList.of();

    public WorkflowParameterExportFacadeImpl()
    {
        // Every default exporter shares this manager, and the registration order below fixes the
        // order of getRegisteredWorkflowParameterExporter.
        final WorkbenchManager manager = WorkbenchManager.getSharedInstance();
        registerWorkflowParameterExporter(pdfExporter(manager));
        registerWorkflowParameterExporter(xlsExporter(manager));
        registerWorkflowParameterExporter(xlsxExporter(manager));
        registerWorkflowParameterExporter(tabDelimitedExporter(manager));
        registerWorkflowParameterExporter(csvExporter(manager));
        registerWorkflowParameterExporter(xmlExporter(manager));
    }

    @Override
    public List<WorkflowParameterExporter> getRegisteredWorkflowParameterExporter()
    {
        // Callers get a read-only view, so they cannot change the registry except through register
        // and unregister.
        return Collections.unmodifiableList(parameterExporter);
    }

    @Override
    public ClcObjectKey createInputObjectKey(AlgoInputSelection inputSelection) {
        // The anonymous interpreter only supplies an owner with its own class key; its
        // setToDefault does nothing. Because the key defaults to null, putDefault below leaves it
        // empty.
        final ClcObjectKey key = Keys
            .newClcObjectKey(new AlgoParametersInterpreter(new AlgoParameters()) {
                public void setToDefault() {
                }

                @Override
                public String getClassKey() {
                    return "inputdisplayparameter";
                }
            }, "workflow-input-key")
            .labelled("Input")
            .defaultsToNull().done();
        // A null selection, or one whose input is not yet known, falls through to the default
        // instead of storing a partial input list.
        if (inputSelection != null && inputSelection.isInputKnown()) {
            key.putClcObjects(Arrays.asList(inputSelection.getAllInput()));
        } else {
            key.putDefault();
        }
        return key;
    }

    public void unregisterWorkflowParameterExporter(WorkflowParameterExporter exporter) {
        // Removes one matching entry by equals; if the same exporter was registered twice, one
        // copy stays.
        parameterExporter.remove(exporter);
    }

    public WorkflowParameterExporter getExporter(String id) {
        // Linear search over the registry. A null id matches nothing, so the method returns null
        // for unknown or null ids.
        for (WorkflowParameterExporter each : parameterExporter) {
            if (each.getClassKey().equals(id)) {
                return each;
            }
        }
        return null;
    }

    public void registerWorkflowParameterExporter(WorkflowParameterExporter exporter) {
        parameterExporter.add(exporter);
    }

    public WorkflowParameterExporter csvExporter(WorkbenchManager manager) {
        return new  CsvParameterExporter(manager);
    }

    /**
     * When the file to export to is known in advance.
     */
    public WorkflowParameterExporter csvExporter(WorkbenchManager manager, final File file) {
        // The override makes every export from this exporter write to the given file, whatever the
        // workflow is.
        return new  CsvParameterExporter(manager) {
            protected File getExportFile(Workflow workflow) {
                return file;
            };
        };
    }

    public WorkflowParameterExporter pdfExporter(WorkbenchManager manager) {
        return new PdfParameterExporter(manager);
    }

    public WorkflowParameterExporter xlsExporter(WorkbenchManager manager) {
        return new ExcelParameterExporter(new ExcelExportPlugin.ExcelXlsExportPlugin(), manager);
    }

    /**
     * When the file to export to is known in advance.
     */
    public WorkflowParameterExporter xlsExporter(WorkbenchManager manager, final File file) {
        return new ExcelParameterExporter(new ExcelExportPlugin.ExcelXlsExportPlugin(), manager) {
            protected File getExportFile(Workflow workflow) {
                return file;
            };
        };
    }

    public WorkflowParameterExporter xmlExporter(WorkbenchManager manager) {
        return new XmlParameterExporter(manager);
    }

    /**
     * When the file to export to is known in advance
     */
    public WorkflowParameterExporter xmlExporter(WorkbenchManager manager, final File file) {
        return new  XmlParameterExporter(manager) {
            protected File getExportFile(Workflow workflow) {
                return file;
            };
        };
    }

    /**
     * Same as xlsExporter but with the XLSX plugin; the overload below fixes the target file in
     * the same way as the other fixed-file variants.
     */
    public WorkflowParameterExporter xlsxExporter(WorkbenchManager manager) {
        return new ExcelParameterExporter(new ExcelExportPlugin.ExcelXlsxExportPlugin(), manager);
    }

    public WorkflowParameterExporter xlsxExporter(WorkbenchManager manager, final File file) {
        return new ExcelParameterExporter(new ExcelExportPlugin.ExcelXlsxExportPlugin(), manager) {
            protected File getExportFile(Workflow workflow) {
                return file;
            };
        };
    }

    public WorkflowParameterExporter pdfExporter(WorkbenchManager manager, final File exportFile) {
        return new PdfParameterExporter(manager) {
            protected File getExportFile(Workflow workflow) {
                return exportFile;
            };
        };
    }

    public WorkflowParameterExporter tabDelimitedExporter(WorkbenchManager manager) {

        return new TextTabDelimitedParameterExporter(manager);
    }

    public WorkflowParameterExporter tabDelimitedExporter(WorkbenchManager manager,
            final File file) {
        return new TextTabDelimitedParameterExporter(manager) {
            protected File getExportFile(Workflow workflow) {
                return file;
            };
        };
    }

    @Override
    public List<Key<?>> getParameters(WorkflowElement element, WorkflowParametersRetrieval retrieval, WorkbenchManager manager) {
        // Delegates to the static helper so that buildTableModels can use the same key selection
        // without an instance.
        return getKeysForElement(element, retrieval, manager);
    }

    static List<Key<?>> getKeysForElement(WorkflowElement element,
            WorkflowParametersRetrieval retrieval, WorkbenchManager manager) {

        // The cast assumes the retrieval returns the internal bean type; any other parameter type
        // fails here with a ClassCastException.
        final WorkflowElementBeanParameterInternal parameters = (WorkflowElementBeanParameterInternal)
                retrieval.getParameters(element);
        final AlgoParameters algoParameters = WorkflowBaseTool.toAlgoParameters(parameters);
        final Collection<Key<?>> filteredKeys;
        if (WorkflowBaseTool.isInputAction(element)) {
            // For input actions a LinkedHashSet merges keys from several lookups, keeping the
            // first-seen order and dropping keys that are found again.
            filteredKeys = new LinkedHashSet<>(WorkflowWorkbenchTool.getFilteredKeys(element, algoParameters, manager));
            final InputWorkflowElementInterpreter interpreter = new InputWorkflowElementInterpreter(algoParameters);
            final List<String> importCommandIds = new ArrayList<>();
            // Each preconfigured import id is set before getFilteredKeys runs again, so keys that
            // appear under that import are added. With imports A and B, the set holds the initial
            // keys, then the new keys under A, then the new keys under B.
            for (PreconfiguredParametersRegistering.PreconfiguredImport preconfiguredImport : PreconfiguredParametersRegistering.getPreconfiguredImports(algoParameters)) {
                interpreter.importCommandKey.put(preconfiguredImport.getImportCommandId());
                importCommandIds.add(preconfiguredImport.getImportCommandId());
                filteredKeys.addAll(WorkflowWorkbenchTool.getFilteredKeys(element, algoParameters, manager));
            }
            // After the loop the key holds the ids of all the imports, not just the last one set
            // in the loop.
            interpreter.importCommandKey.putAll(importCommandIds);
        } else {
            filteredKeys = WorkflowWorkbenchTool.getFilteredKeys(element, algoParameters, manager);
        }
        final List<ParameterGroupForest.ParameterGroupNode> buildFull = ParameterGroupForest.buildFull(filteredKeys);
        // Ungrouped keys keep the filter order; grouped keys are flattened group by group,
        // following the order of the group tree.
        if (WorkflowWorkbenchTool.isNonGrouped(buildFull)) {
            return CreateList.from(filteredKeys);
        } else {
            final List<Key<?>> keys = CreateList.of();
            for (ParameterGroupForest.ParameterGroupNode parameterGroupNode : buildFull) {
                keys.addAll(parameterGroupNode.getKeysRecursive());
            }
            return keys;
        }
    }

    @Override
    public List<JTable> getParametersAsTables(ParameterisedWorkflow pWorkflow, WorkbenchManager manager) {


        // The models are built on the calling thread. Only the creation of the Swing tables below
        // runs on the event thread, and executeAndWait blocks until it has finished.
        final List<TableModel> tableModels = buildTableModels(pWorkflow, manager);

        final List<JTable> tables = CreateList.of();
        try {
            Edt.executeAndWait(() -> {
                for (TableModel tableModel : tableModels) {
                    ClcTable table = new ClcTable(manager, tableModel);
                    // Column 0 (parameter names) gets width 175 and column 1 (values) width 200;
                    // any other column keeps its default width.
                    for (int i = 0; i < tableModel.getColumnCount(); i++) {
                        TableColumn column = table.getColumnModel().getColumn(i);
                        switch (i) {
                        case 0:
                            column.setWidth(175);
                            break;
                        case 1:
                            column.setWidth(200);
                            break;
                        default:
                            break;
                        }
                    }

                    tables.add(table);
                }
            });
        } catch (InterruptedException e) {
            // On interrupt the flag is set again for callers, and the list returned may be
            // incomplete or empty.
            ClcLogger.getLogger(ClcLogger.Workflow, WorkflowParameterExporter.class).info("Interrupted during creation of parameter tables");
            Thread.currentThread().interrupt();
        }
        return tables;
    }

    /**
     * Generate table models based on parameters and connectors..
     */
    static List<TableModel> buildTableModels(
        ParameterisedWorkflow pWorkflow,
            WorkbenchManager manager) {

        final List<TableModel> tableModels = CreateList.of();
        final Workflow workflow = pWorkflow.getWorkflow();
        // Inputs are visited together with the other elements, so input elements get their own
        // tables.
        for (WorkflowElement workflowElement : WorkflowBaseTool.getInputsAndElements(workflow))
        {
            final List<Key<?>> parameters = getKeysForElement(workflowElement,
                    pWorkflow, manager);
            // Maps a key's unique key to the connections that feed it. getValueFromKey uses this
            // map to show the sources instead of a stored value.
            final MapOfLists<String, WorkflowConnection> keysWithConnection = WorkflowBaseTool.getSetKeysWithConnection(
                    workflow.getWorkflowConnections(), workflowElement);
            // Elements with no set parameters produce no table, so the list can be shorter than
            // the element count.
            if (WorkflowWorkbenchTool.hasSetParameters(parameters))
            {
                tableModels.add(new ParameterTableModel(parameters,
                        keysWithConnection, buildDisplayName(workflowElement), manager));
            }
        }
        return tableModels;
    }

    /**
     * Appends the algorithm name to the workflow element name when the two differ.
     */
    static String buildDisplayName(WorkflowElement workflowElement) {
        String tableName = workflowElement.getName();
        if (workflowElement instanceof AlgoWorkflowElement) {
            String algoName = ((AlgoWorkflowElement)workflowElement).getAlgoName();
            if (algoName != null && algoName.length() > 0) {
                // Names are compared after trimming. For example, an element named "Trim" running
                // algorithm "Trim Reads" becomes "Trim (Original name: Trim Reads)", while "Trim "
                // with algorithm "Trim" stays unchanged.
                if (!algoName.trim().equals(tableName.trim())) {
                    tableName += " (Original name: " + algoName + ")";
                }
            }
        }
        return tableName;
    }

    /**
     * Read-only model with one row per key. Column 0 holds the key's short description and column
     * 1 its rendered value; the element's display name is the header of column 0 and the table's
     * header text.
     */
    private static final class ParameterTableModel extends AbstractTableModel implements ClcTableModel {
        private static final long serialVersionUID = 1L;

        private final List<? extends Key<?>> value;
        private final MapOfLists<String, WorkflowConnection> keysWithConnection;
        private final String name;
        private final WorkbenchManager manager;

        private ParameterTableModel(List<? extends Key<?>> value, MapOfLists<String, WorkflowConnection> keysWithConnection, String name, WorkbenchManager manager) {
            this.value = value;
            this.keysWithConnection = keysWithConnection;
            this.name = name;
            this.manager = manager;
        }


        /* (non-Javadoc)
         * @see javax.swing.table.TableModel#getValueAt(int, int)
         */
        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            // rowIndex must be in the range [0, getRowCount()); any column other than 0 is treated
            // as the value column.
            final Key<?> key = value.get(rowIndex);
            if (columnIndex == 0) {
                return key.getShortDescription();
            }
            return getValueFromKey(key, keysWithConnection, manager);
        }


        /* (non-Javadoc)
         * @see javax.swing.table.AbstractTableModel#getColumnName(int)
         */
        @Override
        public String getColumnName(int column) {
            // Only the first column is titled, and the value column's header is left blank.
            return column == 0 ? name : "";
        }

        /* (non-Javadoc)
         * @see javax.swing.table.TableModel#getRowCount()
         */
        @Override
        public int getRowCount() {
            return value.size();
        }

        /* (non-Javadoc)
         * @see javax.swing.table.TableModel#getColumnCount()
         */
        @Override
        public int getColumnCount() {
            return 2;
        }


        /* (non-Javadoc)
         * @see com.zalvevio.api.free.datatypes.ClcTableModel#getHeaderText()
         */
        @Override
        public String getHeaderText() {
            return name;
        }
    }

    static Object getValueFromKey(Key<?> key, WorkbenchManager manager) {
        // Passes an empty connection map, so object keys always show their stored objects and
        // never "Defined by".
        return getValueFromKey(key, MapOfLists.<String, WorkflowConnection>createEmpty(), manager);
    }

    /**
     * Try to get a human readable object for the given key.
     * @param keysWithConnection which keys have connectors
     */
    static Object getValueFromKey(Key<?> key,
        MapOfLists<String, WorkflowConnection> keysWithConnection, WorkbenchManager manager) {
        final Object result;
        if (key instanceof ClcObjectKey) { // special handling
            // Connections take priority over stored objects. For example, two connections from
            // elements "Reads" and "Reference" produce "Defined by: Reads, Reference".
            final List<WorkflowConnection> inputs = keysWithConnection.get(key.getUniqueKey());
            if (inputs != null && !inputs.isEmpty()) {
                result = "Defined by: " + inputs.stream().map(elm -> elm.getSource().getName()).collect(Collectors.joining(", "));
            } else {
                result = extractObject(((ClcObjectKey) key).getClcObjects(manager));
            }
        } else if (key instanceof PasswordKey) {
            // hide passwords
            result = "***";
        } else {
            // Other key types render all their stored values through extractObject.
            result = extractObject(key.getAll());
        }
        return result;
    }

    /**
     * If one object is present, use it otherwise comma separated list.
     */
    static Object extractObject(List<?> collection) {
        // Examples: no values give an empty string; one Named value gives its name; values "a" and
        // "b" give "a, b". A single value that is neither Named nor a ClcUrlBean is returned as
        // is, so the caller decides how it is shown.
        switch (collection.size()) {
        case 0:
            return "";
        case 1:
            final Object object = collection.get(0);
            if (Named.class.isAssignableFrom(object.getClass())) {
                return ((Named) object).getName();
            } else if (ClcUrlBean.class.isAssignableFrom(object.getClass())) {
                return ((ClcUrlBean) object).getName();
            }
            return object;
        default:
            return IterableTools.toString(collection, ", ");
        }
    }
}
