/*
 * Wizard step that matches the data elements the user picks to rows of an imported metadata table
 * by element name. A change to the spreadsheet data, the element selection or the matching scheme
 * rebuilds the associations through DataAssociator. Each rebuild pushes a fresh table model and a
 * summary to the view. DataAssociator keys the metadata by its first column, asks the matching
 * scheme for a row per element name, and counts matched elements and rows matched more than once.
 * setSpreadsheetData must run before the other setters trigger a rebuild, because
 * createAssociations reads the metadata arrays.
 */
package com.zalvevio.progene.metadata.importsteps;

import com.zalvevio.api.base.persistence.model.PersistenceStructure;
import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepModel;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepView;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.base.algo.metadata.MatchingScheme;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Objects;
import java.util.TreeMap;
import java.util.stream.StreamSupport;

import javax.swing.table.AbstractTableModel;

/**
 * Model for associating the uploaded metadata table with data.
 */
public class AssociateDataStepModel extends ClcWizardStepModel  {

    private final AssociateDataStepView view;
    private final ClcWizardStepModel nextStep;
    /**
     * Starts empty, so the first comparison in setDataElements has something to compare against.
     */
    private ClcObject[] dataElements = new ClcObject[0];
    private MatchingScheme matchingScheme = MatchingScheme.getDefault();
    /**
     * These fields are set together by setSpreadsheetData and are null until then.
     */
    private String[] metadataColumnNames;
    private String[][] metadata;
    private DataAssociation[] associations;

    
    public AssociateDataStepModel(WorkbenchManager wbManager, ClcWizardStepModel nextStep) {
        setDescription("Association setup");
        // The view is given this model so its controls can call back into the setters below.
        view = new AssociateDataStepView(wbManager, this);
        this.nextStep = nextStep;
    }

    @Override
    public String getUniqueStepID() {
        return "import-metadata-associate-data";
    }

    @Override
    public ClcWizardStepView getView() {
        return view;
    }

    @Override
    public String getShortDescription() {
        return "Associate with data";
    }

    @Override
    public ClcWizardStepModel next() {
        return nextStep;
    }

    public void setSpreadsheetData(String[] metadataColumnNames, String[][] metadata) {
        this.metadataColumnNames = Objects.requireNonNull(metadataColumnNames);
        this.metadata = Objects.requireNonNull(metadata);
        createAssociations();
    }

    public void setDataElements(ClcObject[] dataElements) {
        // The comparison is done as sets, so a reordered or repeated copy of the same selection
        // skips the rebuild. The array is copied so later writes to the caller's array are not
        // seen.
        if (!new HashSet<>(Arrays.asList(this.dataElements)).equals(new HashSet<>(Arrays.asList(dataElements)))) {
            this.dataElements = Arrays.copyOf(dataElements, dataElements.length);
            createAssociations(); 
        }
    }

    public MatchingScheme getMatchingScheme() {
        return matchingScheme;
    }
    
    public void setMatchingScheme(MatchingScheme matchingScheme) {
        // MatchingScheme is an enum, so an identity comparison detects a change. Choosing the same
        // scheme again does not rebuild.
        if (this.matchingScheme != matchingScheme) {
            this.matchingScheme = matchingScheme;
            createAssociations();
        }
    }

    private void createAssociations() {
        // Each rebuild replaces both the association array and the view's table model. The summary
        // uses metadata.length as the row count.
        DataAssociator associator = new DataAssociator(matchingScheme, dataElements, metadata);
        associations = associator.getAssociations();
        view.setAssociations(new DataAssociationTableModel(metadataColumnNames, associations));
        view.setSummary(
            dataElements.length,
            metadata.length,
            associator.getMatchCount(),
            associator.getDuplicateCount()
        );
    }
    
    /**
     * All results are computed once in the constructor, and the getters only return them.
     */
    static class DataAssociator {

        private final DataAssociation[] associations; 
        private int matchCount = 0;
        private final long duplicateCount;

        public DataAssociator(MatchingScheme matchingScheme, ClcObject[] dataElements, String[][] metadata) {

            // Sample names are always read from the first metadata column.
            int sampleColumn = 0;
            // Create map from sample name to row
            TreeMap<String, Integer> keyIdMap = new TreeMap<>();
            for (int metadataRow = 0; metadataRow < metadata.length; metadataRow++) {
                String sampleName = metadata[metadataRow][sampleColumn];
                assert sampleName != null;
                // put overwrites, so when sample names repeat the last row wins. For example, if
                // rows 1 and 4 are both named S1, S1 maps to 4.
                keyIdMap.put(sampleName, metadataRow);
            }

            this.associations = new DataAssociation[dataElements.length];
            int[] metadataRowUseCount = new int[metadata.length];
            for (int dataIndex = 0; dataIndex < dataElements.length; dataIndex++) {
                PersistenceStructure dataObject = dataElements[dataIndex];
                String name = dataObject.getName();
                // The scheme decides how an element name maps to a key of the sorted map. A null
                // result means no row matched, and the association stores no row.
                Integer matchingRowNo = matchingScheme.findMatchingRowNo(name, keyIdMap);
                if (matchingRowNo != null) {
                    matchCount++;
                    // Counts the elements that land on each row. A row reached two or more times
                    // counts once toward duplicateCount.
                    metadataRowUseCount[matchingRowNo]++;
                }
                associations[dataIndex] = new DataAssociation(dataElements[dataIndex], metadata, matchingRowNo);
            }
            // Counts rows with more than one use. For example, use counts [2, 0, 3, 1] give 2.
            this.duplicateCount = StreamSupport
                .intStream(Arrays.spliterator(metadataRowUseCount), false)
                .filter(c -> c > 1)
                .count();
        }

        public DataAssociation[] getAssociations() {
            return associations;
        }

        public int getMatchCount() {
            return matchCount;
        }
        
        public long getDuplicateCount() {
            return duplicateCount;
        }

    }

    /**
     * Column 0 shows the element name, and column i shows cell i-1 of the matched metadata row.
     */
    private static class DataAssociationTableModel extends AbstractTableModel {

        private static final long serialVersionUID = -2553381821476838922L;

        private static final int DATA_ELEMENT_COLUMN_NO = 0;
        private static final String DATA_ELEMENT_COLUMN_NAME = "Name";
         
        String[] metadataColumnNames;
        DataAssociation[] dataAssociations;

        DataAssociationTableModel(String[] metaDataColumnNames, DataAssociation[] dataAssociations) {
            this.metadataColumnNames = metaDataColumnNames;
            this.dataAssociations = dataAssociations;
        }

        @Override
        public int getRowCount() {
            return dataAssociations.length;
        }

        @Override
        public int getColumnCount() {
            return 1 + metadataColumnNames.length;
        }

        @Override
        public String getColumnName(int column) {
            if (column == DATA_ELEMENT_COLUMN_NO) {
                return DATA_ELEMENT_COLUMN_NAME;
            } else {
                // A null header falls back to AbstractTableModel's letter naming for the full
                // column index, so column 1 becomes "B".
                Object columnName = metadataColumnNames[column - 1];
                if (columnName == null) {
                    return super.getColumnName(column);
                } else {
                    return columnName.toString();
                }
            }
        }

        @Override
        public String getValueAt(int rowIndex, int columnIndex) {
            DataAssociation row = dataAssociations[rowIndex];
            if (columnIndex == DATA_ELEMENT_COLUMN_NO) {
                return row.getDataElementName();
            } else {
                // The index is shifted by one because column 0 holds the element name.
                return row.getMetadataCellValue(columnIndex - 1);
            }
        }
        
    }

    /**
     * Null until the first rebuild.
     */
    public DataAssociation[] getAssociations() {
        return associations;
    }
}
