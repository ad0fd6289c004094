// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.baseimplementation;

public abstract class ClcClassesRegistry {
}
