/*
 * Splits imported workflow input objects into named groups, one group per batch. Each object's URL
 * is first parsed as a file URL, and the objects are bucketed by parent folder. If the objects
 * span more than one folder, each folder becomes a group, named from the folder path. If they all
 * share one folder, the import command in the input element parameters decides the grouping:
 * either one group per file, or the groups its importer strategy forms. The returned
 * ImportFileGroups records which of these three groupings was used.
 */
package com.zalvevio.progene.workflow.execution;

import com.zalvevio.api.base.algorithm.Algo;
import com.zalvevio.api.base.algorithm.parameter.AlgoParameters;
import com.zalvevio.api.base.math.misc.Pair;
import com.zalvevio.api.base.util.MapOfLists;
import com.zalvevio.api.base.util.Null;
import com.zalvevio.api.base.util.clcurl.ClcFileUrl;
import com.zalvevio.api.base.util.clcurl.InvalidClcUrlException;
import com.zalvevio.api.clc.base.algo.ImportAlgo;
import com.zalvevio.api.clc.base.workflow.control.importer.DefaultImportSimpleIterateStrategy;
import com.zalvevio.api.clc.base.workflow.control.importer.FileToImport;
import com.zalvevio.api.clc.base.workflow.control.importer.ImportIterateGroup;
import com.zalvevio.api.clc.base.workflow.control.importer.ImportIterateGrouping;
import com.zalvevio.api.clc.base.workflow.control.importer.ImportIterateStrategyException;
import com.zalvevio.api.clc.base.workflow.control.importer.ImportSimpleIterateStrategy;
import com.zalvevio.api.clc.base.workflow.control.importer.ImportSimpleIterateStrategyInput;
import com.zalvevio.api.clc.base.workflow.execution.AlgoLookup;
import com.zalvevio.api.clc.workflows.InputWorkflowElementInterpreter;
import com.zalvevio.progene.base.workflow.control.importer.GroupingByImporterChecker;
import com.zalvevio.progene.base.workflow.input.ImportedWorkflowInputObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

/**
 * Groups import inputs per file, folder or group
 */
public class ImportFileGrouper {
    /**
     * Resolves the import command id into its algorithm when all inputs share a folder.
     */
    private final AlgoLookup algoLookup;
    /**
     * Parameters of the input workflow element. They supply the import command key and are handed
     * to the importer's grouping strategy.
     */
    private final AlgoParameters inputElementParams;

    public ImportFileGrouper(AlgoLookup algoLookup, AlgoParameters inputElementParams) {
        this.algoLookup = algoLookup;
        this.inputElementParams = inputElementParams;
    }

    /**
     * Throws when any URL is not a file URL, when the import command cannot be resolved to an
     * import algorithm, or when the importer strategy fails or forms no groups.
     */
    public ImportFileGroups getInputObjectsPerGroup(List<ImportedWorkflowInputObject> importInputObjects) throws ImportFileGrouperException {
        Map<ImportedWorkflowInputObject, ClcFileUrl> inputObjectToFileUrl = getInputObjectToFileUrl(importInputObjects);
        MapOfLists<File, ImportedWorkflowInputObject> pathToInputObjects = getPathToInputObjects(importInputObjects, inputObjectToFileUrl);
        // An empty input list gives zero folders, so it takes the folder branch and yields an
        // empty PER_FOLDER result.
        if (pathToInputObjects.asMap().size() == 1) {// All input objects are in the same folder, so look at the import algorithm
            return getInputObjectsPerGroupFilesInSameFolder(importInputObjects, inputObjectToFileUrl);
        } else {
            return getInputObjectsPerGroupByFolder(pathToInputObjects);
        }
    }

    private static Map<ImportedWorkflowInputObject, ClcFileUrl> getInputObjectToFileUrl(Collection<ImportedWorkflowInputObject> importInputObjects) throws ImportFileGrouperException {
        // Keys are compared by reference, so two distinct input objects that are equal still each
        // keep their own URL.
        Map<ImportedWorkflowInputObject, ClcFileUrl> inputObjectToFileUrl = new IdentityHashMap<ImportedWorkflowInputObject, ClcFileUrl>();
        for (ImportedWorkflowInputObject inputObject : importInputObjects) {
            try {
                // A URL that is not a file URL raises InvalidClcUrlException, which is rethrown as
                // a grouper exception. The first bad object aborts the whole grouping.
                inputObjectToFileUrl.put(inputObject, ClcFileUrl.valueOf(inputObject.getFileUrl().getUrl()));
            } catch (InvalidClcUrlException e) {
                throw new ImportFileGrouperException("Only file urls are supported", e);
            }
        }
        return inputObjectToFileUrl;
    }

    private static MapOfLists<File, ImportedWorkflowInputObject> getPathToInputObjects(Collection<ImportedWorkflowInputObject> importInputObjects, Map<ImportedWorkflowInputObject, ClcFileUrl> inputObjectToFileUrl) {
        // Insertion order is kept, so folders, and later the folder groups, follow the order in
        // which their first object appears in the input.
        MapOfLists<File, ImportedWorkflowInputObject> pathToFileUrls = MapOfLists.createWrapping(new LinkedHashMap<File, List<ImportedWorkflowInputObject>>());
        for (ImportedWorkflowInputObject inputObject : importInputObjects) {
            // The file URL's resource is treated as a local path string, and its parent directory
            // becomes the grouping key.
            String resource = (String) inputObjectToFileUrl.get(inputObject).getResource();
            File file = new File(resource);
            File parent = file.getParentFile();
            pathToFileUrls.add(parent, inputObject);
        }
        return pathToFileUrls;
    }

    private ImportFileGroups getInputObjectsPerGroupFilesInSameFolder(Collection<ImportedWorkflowInputObject> importInputObjects, Map<ImportedWorkflowInputObject, ClcFileUrl> inputObjectToFileUrl) throws ImportFileGrouperException {
        ImportSimpleIterateStrategy simpleIterateStrategy = getSimpleIterateStrategy();
        // This is a reference comparison. Only the exact default instance gives one group per
        // file. Any other strategy object goes through importer grouping, even one that behaves
        // the same.
        if (simpleIterateStrategy == DefaultImportSimpleIterateStrategy.DEFAULT_INSTANCE) {
            return getInputObjectsPerGroupByFile(importInputObjects, inputObjectToFileUrl);
        } else {
            return getInputObjectsPerGroupByImporter(importInputObjects, simpleIterateStrategy);
        }
    }

    private ImportSimpleIterateStrategy getSimpleIterateStrategy() throws ImportFileGrouperException {
        InputWorkflowElementInterpreter inputParams = new InputWorkflowElementInterpreter(inputElementParams);
        // The command id comes from the input element's import command key. A blank or missing id
        // is rejected before any lookup.
        String commandId = (String) inputParams.importCommandKey.get();
        if (StringUtils.isBlank(commandId)) {
            throw new ImportFileGrouperException("Expected commandId to be set");
        }
        Algo algo;
        try {
            algo = algoLookup.getAlgo(commandId);
        }
        catch (Exception e) {
            // Any lookup failure is wrapped, and the command id is kept in the message.
            throw new ImportFileGrouperException("Failed to look up " + commandId + ": " + e.getMessage(), e);
        }
        // instanceof is also false for null, so a missing algorithm gets this message with "got
        // null".
        if (!(algo instanceof ImportAlgo)) {
            throw new ImportFileGrouperException(commandId + " does not point to an import algo (got " + algo + ")");
        }
        ImportAlgo importAlgo = (ImportAlgo) algo;
        return importAlgo.getSimpleIterateStrategy();
    }

    private static ImportFileGroups getInputObjectsPerGroupByFile(Collection<ImportedWorkflowInputObject> importInputObjects, Map<ImportedWorkflowInputObject, ClcFileUrl> inputObjectToFileUrl) {
        List<ImportFileGroup> groups = new ArrayList<ImportFileGroup>(importInputObjects.size());
        for (ImportedWorkflowInputObject inputObject : importInputObjects) {
            ClcFileUrl fileUrl = inputObjectToFileUrl.get(inputObject);
            // Each group holds exactly one object and is named after the file name in its URL.
            groups.add(new ImportFileGroup(fileUrl.getName(), Collections.singletonList(inputObject)));
        }
        return new ImportFileGroups(ImportFileGroups.GroupingType.PER_FILE, groups);
    }

    private ImportFileGroups getInputObjectsPerGroupByImporter(Collection<ImportedWorkflowInputObject> importInputObjects, ImportSimpleIterateStrategy simpleIterateStrategy) throws ImportFileGrouperException {
        // Each object is wrapped so the strategy sees a FileToImport named after the input object,
        // and can later be mapped back.
        List<ImportedWorkflowInputObjectAsFileToImport> files = new ArrayList<ImportedWorkflowInputObjectAsFileToImport>(importInputObjects.size());
        for (ImportedWorkflowInputObject importInputObject : importInputObjects) {
            files.add(new ImportedWorkflowInputObjectAsFileToImport(importInputObject));
        }
        ImportSimpleIterateStrategyInput<ImportedWorkflowInputObjectAsFileToImport> simpleIterateStrategyInput = new ImportFileGrouperIterateStrategyInput(files);
        ImportIterateGrouping<ImportedWorkflowInputObjectAsFileToImport> groupingByImporter;
        try {
            groupingByImporter = simpleIterateStrategy.groupFiles(simpleIterateStrategyInput);
        } catch (ImportIterateStrategyException e) {
            throw new ImportFileGrouperException(e.getMessage(), e);
        }
        // The checker returns an error text when the grouping yields no usable groups, and null
        // when it is acceptable.
        String producesNoGroupMessage = GroupingByImporterChecker.checkProducesAnyGroups(groupingByImporter);
        if (producesNoGroupMessage != null) {
            throw new ImportFileGrouperException(producesNoGroupMessage);
        }
        List<? extends ImportIterateGroup<ImportedWorkflowInputObjectAsFileToImport>> groupsByImporter = groupingByImporter.getGroups();
        List<ImportFileGroup> groups = new ArrayList<ImportFileGroup>(groupsByImporter.size());
        for (ImportIterateGroup<ImportedWorkflowInputObjectAsFileToImport> groupByImporter : groupsByImporter) {
            String name = groupByImporter.getName();
            List<ImportedWorkflowInputObjectAsFileToImport> filesInGroup = groupByImporter.getFiles();
            List<ImportedWorkflowInputObject> inputObjectsInGroup = new ArrayList<ImportedWorkflowInputObject>(filesInGroup.size());
            // Unwraps the strategy's files back into input objects, keeping the order and the
            // group names the strategy chose.
            for (ImportedWorkflowInputObjectAsFileToImport each : filesInGroup) {
                inputObjectsInGroup.add(each.getInputObject());
            }
            groups.add(new ImportFileGroup(name, inputObjectsInGroup));
        }
        return new ImportFileGroups(ImportFileGroups.GroupingType.BY_IMPORTER, groups);
    }

    private static ImportFileGroups getInputObjectsPerGroupByFolder(MapOfLists<File, ImportedWorkflowInputObject> pathToInputObjects) {
        Map<File, List<ImportedWorkflowInputObject>> pathToInputObjectsMap = pathToInputObjects.asMap();
        // Folder names are made unique before the groups are built, so two folders with the same
        // last path element get different batch names.
        Map<File, String> folderToBatchName = createBatchNames(pathToInputObjectsMap.keySet());
        List<ImportFileGroup> groups = new ArrayList<ImportFileGroup>(pathToInputObjectsMap.size());
        for (Map.Entry<File, List<ImportedWorkflowInputObject>> entry : pathToInputObjectsMap.entrySet()) {
            String batchName = folderToBatchName.get(entry.getKey());
            groups.add(new ImportFileGroup(batchName, entry.getValue()));
        }
        return new ImportFileGroups(ImportFileGroups.GroupingType.PER_FOLDER, groups);
    }

    /**
     * Names each folder by its last path element and prefixes parent names only where names clash.
     * For example, /a/x/data and /b/y/data both start as "data", and one pass turns them into
     * "x-data" and "y-data". For "data" (no parent) and "/data" (root parent with an empty name),
     * no prefix is possible, so they end as "data-1" and "data-2".
     */
    private static Map<File, String> createBatchNames(Collection<File> folders) {
        MapOfLists<String, Pair<File, File>> pathToFilePairs = MapOfLists.createWrapping(new HashMap<String, List<Pair<File,File>>>());
        for (File folder : folders) {
            String name = folder.getName();
            // A root folder such as "/" has an empty name, so its whole path is used instead.
            if (Null.isEmpty(name)) {
                name = folder.getPath();
            }
            // Left holds the next ancestor whose name may be prefixed, and right holds the folder
            // being named.
            pathToFilePairs.add(name, Pair.of(folder.getParentFile(), folder));
        }

        boolean changed = true;
        // Repeats until every key maps to one folder (key count equals folder count), or until a
        // pass adds no prefix, which means the remaining clashes cannot be resolved by prefixing.
        while (folders.size() != pathToFilePairs.asMap().size() && changed) {
            changed = false;
            MapOfLists<String, Pair<File, File>> newMap = MapOfLists.createWrapping(new HashMap<String, List<Pair<File,File>>>());
            for (Iterator<Map.Entry<String, List<Pair<File, File>>>> iterator = pathToFilePairs.iterator(); iterator.hasNext(); ) {
                Map.Entry<String, List<Pair<File, File>>> entry = iterator.next();
                // A key that already names a single folder is carried over unchanged.
                if (entry.getValue().size() == 1) {
                    newMap.add(entry.getKey(), entry.getValue().get(0));
                } else {
                    for (Pair<File, File> filePair : entry.getValue()) {
                        File parentFolder = filePair.left();
                        // No further ancestor name is available, so this folder keeps its current
                        // key. The other folders sharing the key may still be prefixed.
                        if (parentFolder == null || Null.isEmpty(parentFolder.getName())) {
                            newMap.add(entry.getKey(), filePair);
                        } else {
                            changed = true;
                            // Prefixes the ancestor's name with a hyphen and moves the ancestor up
                            // one level. The new key may collide with another key, and such a
                            // collision is handled on the next pass.
                            String newKey = parentFolder.getName() + "-" + entry.getKey();
                            newMap.add(newKey, Pair.of(parentFolder.getParentFile(), filePair.right()));
                        }
                    }
                }
            }
            pathToFilePairs = newMap;
        }

        Map<File, String> result = new HashMap<File, String>();
        for (Iterator<Map.Entry<String, List<Pair<File, File>>>> iterator = pathToFilePairs.iterator(); iterator.hasNext(); ) {
            Map.Entry<String, List<Pair<File, File>>> entry = iterator.next();
            // A key that now names a single folder is that folder's batch name.
            if (entry.getValue().size() == 1) {
                result.put(entry.getValue().get(0).right(), entry.getKey());
            } else {
                List<Pair<File, File>> pairs = entry.getValue();
                // Folders still sharing a key get "-1", "-2", and so on, numbered in the iteration
                // order of the given folder collection. That collection is the insertion-ordered
                // key set, so the numbering follows input order.
                List<File> conflictingFolders = pairs.stream().map(pair -> pair.right()).collect(Collectors.toList());
                int index = 1;
                for (File folder : folders) {
                    if (conflictingFolders.contains(folder)) {
                        result.put(folder, entry.getKey() + "-" + (index++));
                    }
                }
            }
        }

        return result;
    }

    /**
     * This is an inner class rather than a static nested class, because it hands the enclosing
     * grouper's input element parameters to the strategy along with the wrapped files.
     */
    private class ImportFileGrouperIterateStrategyInput implements ImportSimpleIterateStrategyInput<ImportedWorkflowInputObjectAsFileToImport> {
        private final List<ImportedWorkflowInputObjectAsFileToImport> files;

        public ImportFileGrouperIterateStrategyInput(List<ImportedWorkflowInputObjectAsFileToImport> files) {
            this.files = files;
        }

        @Override
        public List<ImportedWorkflowInputObjectAsFileToImport> getFiles() {
            return files;
        }

        @Override
        public AlgoParameters getInputAlgoParameters() {
            return inputElementParams;
        }
    }

    /**
     * Adapter that presents an input object as a file for the importer strategy, using the
     * object's name as the file name.
     */
    private static class ImportedWorkflowInputObjectAsFileToImport implements FileToImport {
        private final ImportedWorkflowInputObject inputObject;

        public ImportedWorkflowInputObjectAsFileToImport(ImportedWorkflowInputObject inputObject) {
            this.inputObject = inputObject;
        }

        @Override
        public String getName() {
            return inputObject.getName();
        }

        public ImportedWorkflowInputObject getInputObject() {
            return inputObject;
        }
    }
}
