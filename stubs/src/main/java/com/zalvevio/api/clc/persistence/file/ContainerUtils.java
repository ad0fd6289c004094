// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.persistence.file;

public abstract class ContainerUtils {
}
