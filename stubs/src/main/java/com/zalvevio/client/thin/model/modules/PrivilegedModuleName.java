// Stand-in for the absent workbench host.
package com.zalvevio.client.thin.model.modules;

public enum PrivilegedModuleName {
    WORKFLOWS
}
