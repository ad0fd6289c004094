/*
 * Turns the result of splitting inputs into external batches into a WorkflowBatchSet.
 * createBatchSet first runs an ExternalBatchSplitter on the input and rewraps its two failure
 * kinds. It then converts each ExternalBatch, in list order, into one WorkflowBatch whose
 * parameterised workflow supplies that batch's input objects. The configured parameters are taken
 * once from the context and stripped of the inputs set directly on each batched-on input element.
 * Each batch then receives its own result of createDeepCloneOf on that map. Parameters for the
 * batched-on input elements are built lazily and cached inside each batch workflow.
 */
package com.zalvevio.progene.workflow.execution.batch;

import com.zalvevio.api.base.algorithm.Algo;
import com.zalvevio.api.base.algorithm.parameter.AlgoParameters;
import com.zalvevio.api.base.algorithm.parameter.ClcUrlBean;
import com.zalvevio.api.base.algorithm.parameter.Parameter;
import com.zalvevio.api.base.logging.ClcLogger;
import com.zalvevio.api.base.math.misc.Pair;
import com.zalvevio.api.base.util.CollectionTools;
import com.zalvevio.api.base.workflow.ParameterisedWorkflow;
import com.zalvevio.api.base.workflow.WorkflowElement;
import com.zalvevio.api.clc.base.algo.ImportAlgo;
import com.zalvevio.api.clc.base.workflow.execution.AlgoLookup;
import com.zalvevio.api.clc.base.workflow.metadata.MetadataColumnAndValue;
import com.zalvevio.api.clc.workflow.util.WorkflowBaseTool;
import com.zalvevio.api.clc.workflows.WorkflowElementBeanParameterInternal;
import com.zalvevio.api.free.algorithm.AlgoExecutionEnvironment.WorkflowBatch;
import com.zalvevio.api.free.algorithm.AlgoExecutionEnvironment.WorkflowBatchSet;
import com.zalvevio.progene.base.workflow.control.batch.ExternalBatch;
import com.zalvevio.progene.base.workflow.control.batch.ExternalBatchSplitter;
import com.zalvevio.progene.base.workflow.control.batch.ExternalBatchSplitterException;
import com.zalvevio.progene.base.workflow.control.batch.ExternalBatchSplitterInput;
import com.zalvevio.progene.base.workflow.control.batch.ExternalBatchSplitterUserException;
import com.zalvevio.progene.base.workflow.control.batch.ExternalBatches;
import com.zalvevio.progene.base.workflow.input.WorkflowInputObject;
import com.zalvevio.progene.workflow.execution.batch.WorkflowBatchDecider.WorkflowBatchSetContext;
import com.zalvevio.progene.workflow.execution.batch.support.AbstractWorkflowBatchImpl;
import com.zalvevio.progene.workflow.execution.batch.support.AbstractWorkflowBatchParameterisedWorkflow;
import com.zalvevio.progene.workflow.execution.batch.support.AbstractWorkflowBatchSet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;

/**
 * Holds only static entry points and private helpers; the nested classes are the concrete batch,
 * batch-set and per-batch workflow types it builds.
 */
public class ExternalBatchesToBatchSets
{

    private static final Logger LOGGER = ClcLogger.getLogger(ClcLogger.Core, ExternalBatchesToBatchSets.class);

    /**
     * The order is fixed: the splitter's batches decide how many WorkflowBatch objects are built,
     * one per ExternalBatch. If splitting fails, nothing is built and the failure leaves as a
     * WorkflowBatchDecider exception.
     */
    public static WorkflowBatchSet createBatchSet ( Collection< ? extends WorkflowElement > batchOnInputs,
                                                    ExternalBatchSplitterInput input,
                                                    WorkflowBatchSetContext ctx,
                                                    AlgoLookup algoLookup )
            throws WorkflowBatchDeciderUserException, WorkflowBatchDeciderException
    {
        ExternalBatches externalBatches = splitInExternalBatches( batchOnInputs, input );
        return toWorkflowBatchSet( batchOnInputs, externalBatches, ctx, algoLookup );
    }


    /**
     * Uses a fresh ExternalBatchSplitter for each call. The user exception keeps the splitter's
     * messages and cause, and any other splitter exception is wrapped. Since this method declares
     * no throws clause, both decider exceptions are unchecked.
     */
    private static ExternalBatches splitInExternalBatches ( Collection< ? extends WorkflowElement > batchOnInputs,
                                                            ExternalBatchSplitterInput input )
    {
        ExternalBatchSplitter splitter = new ExternalBatchSplitter();
        try
        {
            return splitter.split( input );
        }
        catch ( ExternalBatchSplitterUserException e )
        {
            throw new WorkflowBatchDeciderUserException( e.getMessages(), e );
        }
        catch ( ExternalBatchSplitterException e )
        {
            throw new WorkflowBatchDeciderException( e );
        }
    }


    /**
     * Works in three steps: take the configured parameters from the context, strip the full inputs
     * of each batched-on element, then build one batch per ExternalBatch with its list index as
     * batch index. For example, three external batches become batches with indices 0, 1 and 2, in
     * the splitter's order. An empty batch list yields a set with no batches.
     */
    private static WorkflowBatchSet toWorkflowBatchSet ( Collection< ? extends WorkflowElement > batchOnInputs,
                                                         ExternalBatches externalBatches,
                                                         WorkflowBatchSetContext ctx,
                                                         AlgoLookup algoLookup )
    {
        List< ? extends ExternalBatch > batches = externalBatches.getBatches();
        Collection< WorkflowBatch > wfBatches = new ArrayList<>( batches.size() );
        Map< String, WorkflowElementBeanParameterInternal > configuredParameters = ctx
                .createCopiedConfiguredParameters();

        // Stripping happens once, before any batch is built, so every batch starts from a map
        // without the inputs set directly on the element and then supplies its own. Elements with
        // no entry in the map are skipped.
        for ( WorkflowElement inputElement : batchOnInputs )
        {
            WorkflowElementBeanParameterInternal inputElementBeanParameterInternal = configuredParameters
                    .get( inputElement.getUniqueId() );
            if ( inputElementBeanParameterInternal != null )
            {
                Map< String, Parameter< ? > > parameterMap = inputElementBeanParameterInternal
                        .getInternalAlgoParameters();
                clearFullInputs( parameterMap, algoLookup );
            }
        }
        // The index, not the batch name, goes into the BatchDefinition, so two batches with the
        // same name still get different indices.
        for ( int i = 0; i < batches.size(); i++ )
        {
            ExternalBatch externalBatch = batches.get( i );
            WorkflowBatch wfBatch = toWorkflowBatch( batchOnInputs,
                                                     externalBatch,
                                                     i,
                                                     ctx,
                                                     configuredParameters );
            wfBatches.add( wfBatch );
        }
        // The set keeps the list built here and hands the context to its base class.
        return new WorkflowBatchSetImpl( wfBatches, ctx );
    }


    /**
     * Mutates inputParameterMap, removing the inputs set on the input element, as they are replaced per batch.
     * This doesn't mutate the workflow itself.
     */
    private static void clearFullInputs ( Map< String, Parameter< ? > > inputParameterMap, AlgoLookup algoLookup )
    {
        // Remove the input parameter when values have been set on it.
        Parameter< ? > inputParameterValue = inputParameterMap.get( WorkflowBaseTool.getUniqueInputParameterKey() );
        // Only a parameter holding at least one value is removed; one with two values is dropped,
        // while one with zero values stays in the map.
        if ( inputParameterValue != null && inputParameterValue.getValues().size() > 0 )
        {
            inputParameterMap.remove( WorkflowBaseTool.getUniqueInputParameterKey() );
        }

        // If an importer is configured, clear its files parameter and leave only the importer command behind
        Parameter< ? > importCommandParameterValue = inputParameterMap
                .get( WorkflowBaseTool.getUniqueInputImporterCommandParameterKey() );
        // A present command parameter with a null value counts as no importer, and the files
        // parameter is left alone.
        if ( importCommandParameterValue != null && importCommandParameterValue.getValue() != null )
        {

            String importCommandKey = (String)importCommandParameterValue.getValue();
            try
            {
                // Any failure in the lookup or in the replacement below ends in the catch and
                // leaves the files entry as it was. A missing files parameter is one such failure,
                // because the replacement reads the old parameter's fields.
                Algo algo = algoLookup.getAlgo( importCommandKey );
                if ( algo instanceof ImportAlgo )
                {
                    // Only an ImportAlgo names the key under which its file list is stored; that
                    // key indexes the same parameter map.
                    String importFilesKey = ( (ImportAlgo)algo ).getFilesKey();
                    @SuppressWarnings ( "unchecked" )
                    Parameter< ClcUrlBean > importFilesParameter = (Parameter< ClcUrlBean >)inputParameterMap
                            .get( importFilesKey );
                    // The replacement copies option, descriptions, value definition and mandatory
                    // flag from the configured parameter but carries an empty file list, so the
                    // importer command stays while its files are cleared.
                    Parameter< ClcUrlBean > clearedImportFilesParameter = InputSplitupCommons
                            .getFilesParameterWithFiles( importFilesParameter,
                                                         Collections
                                                                 .emptyList() );
                    inputParameterMap.put( importFilesKey, clearedImportFilesParameter );
                }
                else
                {
                    // Any other algorithm under the command key is only logged, and the map is
                    // left unchanged.
                    LOGGER.info( "Import command " + importCommandKey + " does not refer to an import algo: " + algo );
                }
            }
            catch ( Exception e )
            {
                // The import algo could not be looked up; this is only logged here.
                LOGGER.info( "Failed to look up import command " + importCommandKey, e );
            }

        }
    }


    /**
     * Pairs each batched-on input element with the objects this external batch assigns to it, in
     * the order of batchOnInputs. It then wraps these pairs, the batch name, the index and the
     * metadata entries into a per-batch workflow. The workflow gets the result of
     * createDeepCloneOf on the shared stripped map rather than that map itself.
     */
    private static WorkflowBatch toWorkflowBatch ( Collection< ? extends WorkflowElement > batchOnInputs,
                                                   ExternalBatch externalBatch,
                                                   int index,
                                                   WorkflowBatchSetContext ctx,
                                                   Map< String, WorkflowElementBeanParameterInternal > configuredParameters )
    {
        Collection< Pair< WorkflowElement, Collection< ? extends WorkflowInputObject > > > inputAndObjects = new ArrayList<>( batchOnInputs
                .size() );
        for ( WorkflowElement batchOnInput : batchOnInputs )
        {
            Collection< WorkflowInputObject > inputObjects = externalBatch.getInputObjects( batchOnInput );
            inputAndObjects.add( Pair.of( batchOnInput, inputObjects ) );
        }

        Map< String, WorkflowElementBeanParameterInternal > copiedConfiguredParameters = CollectionTools
                .createDeepCloneOf( configuredParameters );
        String name = externalBatch.getName();
        BatchDefinition definition = new BatchDefinition( index );
        Collection< MetadataColumnAndValue > metadataEntries = externalBatch.getMetadataEntries();
        ParameterisedWorkflow pmWorkflow = new PerInputBatchParameterisedWorkflow( name,
                                                                                   definition,
                                                                                   inputAndObjects,
                                                                                   copiedConfiguredParameters,
                                                                                   metadataEntries,
                                                                                   ctx );
        // The same name and definition go to both the workflow and the batch that wraps it.
        return new WorkflowBatchImpl( ctx, pmWorkflow, name, definition );
    }

    /**
     * Answers parameter requests for batched-on input elements with parameters built from this
     * batch's objects and defers to the base class for every other element.
     */
    private static class PerInputBatchParameterisedWorkflow extends AbstractWorkflowBatchParameterisedWorkflow
    {
        private final Collection< Pair< WorkflowElement, Collection< ? extends WorkflowInputObject > > > inputAndObjects;
        /**
         * Keyed by element unique id, so each batched-on element's parameters are built at most
         * once per batch workflow and later calls get the same instance.
         */
        private final Map< String, WorkflowElementBeanParameterInternal > snapshotOfInputParameters = new HashMap<>();


        public PerInputBatchParameterisedWorkflow ( String batchName,
                                                    BatchDefinition definition,
                                                    Collection< Pair< WorkflowElement, Collection< ? extends WorkflowInputObject > > > inputAndObjects,
                                                    Map< String, WorkflowElementBeanParameterInternal > copiedConfiguredParameters,
                                                    Collection< MetadataColumnAndValue > resultMetadataEntries,
                                                    WorkflowBatchSetContext ctx )
        {

            super( batchName, definition, copiedConfiguredParameters, resultMetadataEntries, ctx );
            this.inputAndObjects = inputAndObjects;
        }


        @Override
        protected WorkflowElementBeanParameterInternal getParametersInner ( WorkflowElement element )
        {
            String uniqueId = element.getUniqueId();
            // The search over inputAndObjects is linear and matches by unique id. An input action
            // not batched on, and any element that isn't an input action, falls through to the
            // base class.
            if ( WorkflowBaseTool.isInputAction( element ) )
            {
                for ( Pair< WorkflowElement, Collection< ? extends WorkflowInputObject > > pair : inputAndObjects )
                {
                    WorkflowElement curInputElement = pair.left();
                    String curUniqueId = curInputElement.getUniqueId();
                    if ( uniqueId.equals( curUniqueId ) )
                    {
                        // A cached snapshot is returned as is, so all callers share one object per
                        // element within this batch.
                        WorkflowElementBeanParameterInternal existingSnapshot = snapshotOfInputParameters
                                .get( curUniqueId );
                        if ( existingSnapshot != null )
                        {
                            return existingSnapshot;
                        }
                        Collection< ? extends WorkflowInputObject > batchObjects = pair.right();
                        // Combines this batch's objects with the element's configured entry;
                        // InputSplitupCommons picks the path by object type.
                        AlgoParameters algoParameters = getAlgoParametersForBatch( curInputElement, batchObjects );
                        WorkflowElementBeanParameterInternal newSnapshot = WorkflowElementBeanParameterInternal
                                .createFrom( algoParameters );
                        snapshotOfInputParameters.put( curUniqueId, newSnapshot );
                        return newSnapshot;
                    }
                }
            }
            return super.getParametersInner( element );
        }


        /**
         * Reads the element's entry from copiedConfiguredParameters. A missing entry passes null
         * on, which the import path rejects with an IllegalStateException.
         */
        private AlgoParameters getAlgoParametersForBatch ( WorkflowElement element,
                                                           Collection< ? extends WorkflowInputObject > batchObjects )
        {
            WorkflowElementBeanParameterInternal configured = copiedConfiguredParameters.get( element.getUniqueId() );
            return InputSplitupCommons.getAlgoParametersForInputWithObjects( element, batchObjects, configured );
        }

    }


    /**
     * Adds nothing to its base class beyond the constructor argument order.
     */
    private static class WorkflowBatchImpl extends AbstractWorkflowBatchImpl
    {
        public WorkflowBatchImpl ( WorkflowBatchSetContext ctx,
                                   ParameterisedWorkflow pmWorkflow,
                                   String name,
                                   BatchDefinition batchDefinition )
        {
            super( name, pmWorkflow, ctx, batchDefinition );
        }
    }


    /**
     * getBatches returns the very collection given to the constructor, not a copy.
     */
    private static class WorkflowBatchSetImpl extends AbstractWorkflowBatchSet
    {
        private final Collection< WorkflowBatch > batches;


        public WorkflowBatchSetImpl ( Collection< WorkflowBatch > batches, WorkflowBatchSetContext ctx )
        {
            super( ctx );
            this.batches = batches;
        }


        @Override
        public Collection< WorkflowBatch > getBatches ()
        {
            return batches;
        }
    }

}
