/*
 * Builds the algorithm parameters an input element gets for one batch from the input objects
 * assigned to it. The objects' type picks the path. With no objects, the element's own parameters
 * are used. Imported files rebuild the configured importer parameters with the batch's file URLs,
 * and stored objects are put on the element's input key. Mixed object types or mixed importers are
 * rejected with an IllegalStateException.
 */
package com.zalvevio.progene.workflow.execution.batch;

import com.zalvevio.api.base.algorithm.parameter.AlgoParameters;
import com.zalvevio.api.base.algorithm.parameter.ClcUrlBean;
import com.zalvevio.api.base.algorithm.parameter.Parameter;
import com.zalvevio.api.base.algorithm.parameter.ParameterFactory;
import com.zalvevio.api.base.algorithm.parameter.ParameterFactoryManager;
import com.zalvevio.api.base.algorithm.parameter.keys.ClcObjectKey;
import com.zalvevio.api.base.workflow.WorkflowElement;
import com.zalvevio.api.clc.base.workflow.control.StaticAlgoParametersAccessor;
import com.zalvevio.api.clc.base.workflow.execution.WorkflowInputElementRanks;
import com.zalvevio.api.clc.workflow.util.WorkflowBaseTool;
import com.zalvevio.api.clc.workflows.InputWorkflowElementInterpreter;
import com.zalvevio.api.clc.workflows.WorkflowElementBeanParameterInternal;
import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.progene.base.workflow.input.ClcObjectAsWorkflowInputObject;
import com.zalvevio.progene.base.workflow.input.ImportedWorkflowInputObject;
import com.zalvevio.progene.base.workflow.input.WorkflowInputObject;
import com.zalvevio.progene.base.workflow.input.WorkflowInputObjectType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class InputSplitupCommons
{

    /**
     * Collects the distinct object types first. Two imported files plus one stored object give two
     * types and fail, while three imported files give one type and take the import path.
     */
    public static AlgoParameters getAlgoParametersForInputWithObjects ( WorkflowElement element,
            Collection< ? extends WorkflowInputObject > batchObjects, WorkflowElementBeanParameterInternal configured )
    {
        Set< WorkflowInputObjectType > distinctTypes = new HashSet<>();
        for ( WorkflowInputObject each : batchObjects )
        {
            distinctTypes.add( each.getType() );
        }
        // With no objects, the element's own parameters are returned with the input key handed an
        // empty list; configured is not read.
        if ( distinctTypes.isEmpty() )
        {
            AlgoParameters algoParameters = WorkflowBaseTool.toAlgoParameters( element );
            InputWorkflowElementInterpreter interpreter = new InputWorkflowElementInterpreter( algoParameters );
            interpreter.inputKey.putAll( Collections.emptyList() );
            return algoParameters;
        }
        if ( distinctTypes.size() > 1 )
        {
            throw new IllegalStateException( "Got unsupported mix up input object types: " + distinctTypes );
        }
        WorkflowInputObjectType distinctType = distinctTypes.iterator().next();
        switch ( distinctType )
        {
            case IMPORTED:
                return getAlgoParametersForImportBatch( element, batchObjects, configured );

            case CLC_OBJECT:
                return getAlgoParametersForPersistenceBatch( element, batchObjects );

            default:
                throw new IllegalArgumentException( "Unexpected input object type " + distinctType );
        }
    }


    /**
     * All objects must come from one importer. Three files whose files key is the same key k give
     * filesKeys {k} and three URLs in batch order, while files from two importers give two keys
     * and fail. The configured parameters form the base. An explicitly set rank for the element in
     * the static parameters is put on the result.
     */
    private static AlgoParameters getAlgoParametersForImportBatch ( WorkflowElement element,
            Collection< ? extends WorkflowInputObject > batchObjects, WorkflowElementBeanParameterInternal configured )
    {
        List< ClcUrlBean > fileUrls = new ArrayList<>( batchObjects.size() );
        Set< String > filesKeys = new HashSet<>();
        for ( WorkflowInputObject each : batchObjects )
        {
            ImportedWorkflowInputObject cast = (ImportedWorkflowInputObject)each;
            ClcUrlBean fileUrl = cast.getFileUrl();
            fileUrls.add( fileUrl );
            filesKeys.add( cast.getFilesKey() );
        }
        // An empty key set can't occur here, since this path is only taken with at least one
        // object.
        if ( filesKeys.size() != 1 )
        {
            // programmer error 
            throw new IllegalStateException( "Expected exactly one importer" );
        }
        String filesKey = filesKeys.iterator().next();

        if ( configured == null )
        {
            // programmer error 
            throw new IllegalStateException( "No algo parameters for " + element.getName() );
        }
        AlgoParameters algoParameters = new AlgoParameters();
        Map< String, Parameter< ? > > configuredParameters = configured.getInternalAlgoParameters();
        algoParameters.restoreFromMap( configuredParameters );
        Integer rank = WorkflowInputElementRanks.tryGetExplicitlySetRank( element,
                                                                          StaticAlgoParametersAccessor.STATIC_PARAMETERS );
        if ( rank != null )
        {
            WorkflowInputElementRanks.setRank( algoParameters, rank );
        }

        // The configured map must already hold the importer's files parameter, which serves as the
        // template for the new one.
        Parameter< ClcUrlBean > configuredParameter = algoParameters.getClcUrl( filesKey );
        if ( configuredParameter == null )
        {
            // programmer error 
            throw new IllegalStateException( "No parameter for " + filesKey + " on " + element.getName() );
        }
        Parameter< ClcUrlBean > copyOfParameter = getFilesParameterWithFiles( configuredParameter, fileUrls );
        // Only the files entry is replaced; every other configured parameter keeps its restored
        // value.
        algoParameters.putClcUrl( filesKey, copyOfParameter );
        return algoParameters;
    }


    /**
     * Creates a new URL parameter through the global parameter factory, copying option, both
     * descriptions, value definition and mandatory flag from baseOnParameter, with fileUrls as
     * values. baseOnParameter must be non-null, and an empty list gives a parameter without files.
     */
    public static Parameter< ClcUrlBean > getFilesParameterWithFiles ( Parameter< ClcUrlBean > baseOnParameter,
            List< ClcUrlBean > fileUrls )
    {
        ParameterFactory pf = ParameterFactoryManager.getParameterFactory();
        return pf.createClcUrlParameter( baseOnParameter.getOption(),
                                         baseOnParameter.getShortDescription(),
                                         baseOnParameter.getLongDescription(),
                                         baseOnParameter.getValueDefinition(),
                                         baseOnParameter.isMandatory(),
                                         fileUrls );
    }


    /**
     * Starts from the element's own parameters and puts the batch's stored objects on the
     * interpreter's input key, in collection order. The cast assumes every CLC_OBJECT-typed object
     * is a ClcObjectAsWorkflowInputObject.
     */
    private static AlgoParameters getAlgoParametersForPersistenceBatch ( WorkflowElement element,
            Collection< ? extends WorkflowInputObject > batchObjects )
    {

        AlgoParameters algoParameters = WorkflowBaseTool.toAlgoParameters( element );
        InputWorkflowElementInterpreter interpreter = new InputWorkflowElementInterpreter( algoParameters );
        List< ClcObject > clcObjects = new ArrayList<>( batchObjects.size() );
        for ( WorkflowInputObject each : batchObjects )
        {
            ClcObject object = ( (ClcObjectAsWorkflowInputObject)each ).getObject();
            clcObjects.add( object );
        }
        ClcObjectKey inputKey = interpreter.inputKey;
        inputKey.putClcObjects( clcObjects );
        return algoParameters;
    }

}
