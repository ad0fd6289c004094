// Stand-in for the absent workbench host.
package com.zalvevio.client.thin.model.command.clexe.types;

import com.zalvevio.server.model.SOAPBinaryData;

public class TypeBinaryObject extends UserClArg {
    private SOAPBinaryData value;

    public TypeBinaryObject(String id, String displayName, String description) {
        super(id, displayName, description);
    }

    public SOAPBinaryData getValue() {
        return value;
    }

    public void setValue(SOAPBinaryData value) {
        this.value = value;
    }
}
