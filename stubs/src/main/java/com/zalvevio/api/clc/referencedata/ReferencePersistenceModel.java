// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.referencedata;

public abstract class ReferencePersistenceModel {
}
