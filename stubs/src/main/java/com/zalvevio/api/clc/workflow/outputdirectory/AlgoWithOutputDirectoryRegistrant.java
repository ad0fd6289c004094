// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.workflow.outputdirectory;

public abstract class AlgoWithOutputDirectoryRegistrant {
}
