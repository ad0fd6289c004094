/*
 * Pairs one data element with the metadata row it matched, or with none. The index and the row are
 * either both null or both set, and the row array is held by reference rather than copied.
 */
package com.zalvevio.progene.metadata.importsteps;

import com.zalvevio.api.free.datatypes.ClcObject;

import java.util.Arrays;
import java.util.Objects;
import java.util.OptionalInt;

public class DataAssociation {

    final ClcObject dataElement;
    final Integer metadataRowIndex;
    final String[] metadataRow;
    
    /**
     * A null index means no match. Otherwise the index must lie inside metadata and name a
     * non-null row, or the constructor throws.
     */
    DataAssociation(ClcObject dataElement, String[][] metadata, Integer metadataRowIndex) {
        this.dataElement = Objects.requireNonNull(dataElement);
        if (metadataRowIndex == null) {
            this.metadataRowIndex = null;
            this.metadataRow = null;
        } else {
            this.metadataRowIndex = metadataRowIndex;
            this.metadataRow = Objects.requireNonNull(metadata[metadataRowIndex]);
        }
    }

    public ClcObject getDataElement() {
        return dataElement;
    }
    
    public String getDataElementName() {
        return dataElement.getName();
    }
    
    public String getMetadataCellValue(int index) {
        // Unmatched elements, and rows shorter than the header, show an empty cell. For example, a
        // 2-cell row asked for index 3 gives an empty cell.
        if (metadataRow == null || metadataRow.length <= index) {
            return "";
        } else {
            return metadataRow[index];
        }
    }

    public OptionalInt getMetadataRowIndex() {
        if (metadataRowIndex == null) {
            return OptionalInt.empty();
        } else {
            return OptionalInt.of(metadataRowIndex);
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) return false;
        if (!(obj instanceof DataAssociation)) return false;
        DataAssociation other = (DataAssociation)obj;
        if (!dataElement.equals(other.dataElement)) return false;
        // Two unmatched associations with equal elements are equal. Matched ones also need equal
        // indexes and equal row contents.
        if (metadataRowIndex == null) return other.metadataRowIndex == null;
        return    metadataRowIndex.equals(other.metadataRowIndex)
               && Arrays.equals(metadataRow, other.metadataRow);
    }

    @Override
    public int hashCode() {
        // Arrays.hashCode hashes the row's contents, matching the content comparison used in
        // equals.
        return Objects.hash(dataElement, metadataRowIndex, Arrays.hashCode(metadataRow));
    }
    
    @Override
    public String toString() {
        return dataElement.getName() + " -> " + Arrays.toString(metadataRow);
    }

}
