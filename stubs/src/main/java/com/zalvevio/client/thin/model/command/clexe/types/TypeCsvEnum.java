// Stand-in for the absent workbench host.
package com.zalvevio.client.thin.model.command.clexe.types;

public class TypeCsvEnum extends UserClArg {
    private final String csvEnumValues;
    private final String csvEnumDisplayValues;
    private String value;

    public TypeCsvEnum(String id, String displayName, String description, String csvEnumValues, String csvEnumDisplayValues, String value) {
        super(id, displayName, description);
        this.csvEnumValues = csvEnumValues;
        this.csvEnumDisplayValues = csvEnumDisplayValues;
        this.value = value;
    }

    public String getCsvEnumValues() {
        return csvEnumValues;
    }

    public String getCsvEnumDisplayValues() {
        return csvEnumDisplayValues;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
