// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.persistence.readonly;

public abstract class ReadOnlyPersistenceContainer {
}
