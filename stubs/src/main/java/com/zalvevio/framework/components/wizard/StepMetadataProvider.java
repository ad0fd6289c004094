// Stand-in for the absent workbench host.
package com.zalvevio.framework.components.wizard;

public interface StepMetadataProvider {
}
