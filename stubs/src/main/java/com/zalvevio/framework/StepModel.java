// Stand-in for the absent workbench host.
package com.zalvevio.framework;

public abstract class StepModel {
}
