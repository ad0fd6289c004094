/*
 * Pairs a group name with its imported workflow input objects. The list is stored and returned as
 * given, without copying.
 */
package com.zalvevio.progene.workflow.execution;

import com.zalvevio.progene.base.workflow.input.ImportedWorkflowInputObject;

import java.util.List;

public class ImportFileGroup
{
	private final String name;
	private final List<ImportedWorkflowInputObject> inputObjects;

	public ImportFileGroup(String name, List<ImportedWorkflowInputObject> inputObjects)
	{
		this.name = name;
		this.inputObjects = inputObjects;
	}

	public String getName()
	{
		return name;
	}

	public List<ImportedWorkflowInputObject> getInputObjects()
	{
		return inputObjects;
	}
}
