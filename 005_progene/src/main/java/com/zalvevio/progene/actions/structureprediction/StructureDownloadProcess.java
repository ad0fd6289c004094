/*
 * Downloads one PDB entry in a background process and imports its first model into a structure
 * project. When modeling is on, it may replace the project with a generated biological assembly
 * and model the query sequence onto the template chains. run drives the stages in order: download,
 * import, generateBiomolecule, generateChainModelList, predictor setup, applyModeling (which
 * models and builds the initial visualization state), then spawnEditors on the Swing event thread
 * to open the project and optional alignments. The chainModel list is shared state: the
 * constructor fills it with unresolved entries, generateChainModelList swaps in resolved ones, and
 * cleanup clears it. isDone is checked between stages so a stop request abandons the remaining
 * work.
 */
package com.zalvevio.progene.actions.structureprediction;

import com.zalvevio.api.base.process.ClcProcess;
import com.zalvevio.api.base.session.ApplicationContext;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.sidepanel.FeatureColorMap;
import com.zalvevio.api.clc.util.WebTools;
import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.datatypes.bioinformatics.aminoacid.AminoAcidReplacement;
import com.zalvevio.api.free.datatypes.bioinformatics.aminoacid.AminoAcidVariant;
import com.zalvevio.api.free.datatypes.bioinformatics.aminoacid.AminoAcidVariantTools;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.alignment.Alignment;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.alignment.AlignmentTools;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.feature.FeatureTypes;
import com.zalvevio.api.free.datatypes.framework.history.HistoryEntry;
import com.zalvevio.api.free.datatypes.framework.listener.ObjectListener;
import com.zalvevio.api.free.editors.framework.AreaSplitType;
import com.zalvevio.api.free.editors.framework.Editor;
import com.zalvevio.api.free.gui.dialog.ClcMessages;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.api.structure.base.datatypes.Atom;
import com.zalvevio.api.structure.base.datatypes.AtomGroup;
import com.zalvevio.api.structure.base.datatypes.BiologicalUnitTransformation;
import com.zalvevio.api.structure.base.datatypes.Chain;
import com.zalvevio.api.structure.base.datatypes.Ligand;
import com.zalvevio.api.structure.base.datatypes.Molecule;
import com.zalvevio.api.structure.base.datatypes.MoleculeAtom;
import com.zalvevio.api.structure.base.datatypes.NucleicAcid;
import com.zalvevio.api.structure.base.datatypes.Project;
import com.zalvevio.api.structure.base.datatypes.ProjectItem;
import com.zalvevio.api.structure.base.datatypes.ProteinChain;
import com.zalvevio.api.structure.base.datatypes.Residue;
import com.zalvevio.api.structure.base.io.pdb.PdbImporter;
import com.zalvevio.api.structure.base.math.Vector3;
import com.zalvevio.api.structure.base.utils.BiologicalUnitTransformationUtils;
import com.zalvevio.api.structure.viewer.editors.Assembler;
import com.zalvevio.api.structure.viewer.editors.ColorScheme;
import com.zalvevio.api.structure.viewer.editors.ProjectItemState;
import com.zalvevio.api.structure.viewer.editors.Warnings;
import com.zalvevio.api.structure.viewer.objects.Object3D;
import com.zalvevio.progene.base.algo.structureprediction.AminoAcidVariantUtils;
import com.zalvevio.progene.base.algo.structureprediction.ProteinChainChanges;
import com.zalvevio.progene.base.algo.structureprediction.StructurePredictor;
import com.zalvevio.progene.base.algo.structureprediction.StructurePredictorChain;
import com.zalvevio.progene.base.algo.structureprediction.StructurePredictorException;
import com.zalvevio.progene.base.algo.structureprediction.StructurePredictorUtils;
import com.zalvevio.structure.base.algorithms.biomolecule.BiomoleculeGenerator;
import com.zalvevio.structure.viewer.actions.StructurePresentationHelper;
import com.zalvevio.structure.viewer.actions.StructureSequenceHelper;
import com.zalvevio.structure.viewer.editors.ProjectEditor;

import java.awt.Color;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

public class StructureDownloadProcess extends ClcProcess {

  private static final Logger LOGGER = Logger.getLogger(StructureDownloadProcess.class.getName());
  /**
   * Distance, in the units of atom positions, within which a heavy ligand atom counts as touching
   * a variant residue. findInteractingMolecules compares it squared (25.0) against squared
   * distances, so no square root is needed.
   */
  private static final double STERIC_INTERACTION_THRESHOLD = 5.0;
    
  /**
   * Stays -1 until run ends normally, stops early or handles one of its checked errors; each of
   * those paths sets it to 100 and nothing sets values in between.
   */
  private int progress = -1;
  /**
   * Query amino acid sequence, handed to the predictor once for each resolved template chain.
   */
  private String sequence;

  /**
   * Holds one entry per ProteinChainChanges with a null chain until generateChainModelList
   * replaces it with entries bound to real template chains.
   */
  private List<ChainModel> chainModel = new ArrayList<ChainModel>();
  /**
   * When true, run builds a biomolecule, models the structure and names the project after both
   * query and accession.
   */
  private boolean applyModeling;
  private boolean showSequenceAlignment;
  /**
   * The single PDB accession shared by all chain changes; it forms the download file name and the
   * project name.
   */
  private String accession;
  private final String queryName;
  /**
   * Optional substring matched against ligand names; applyModeling uses it to find a ligand to
   * focus the view on.
   */
  private String interactingMoleculeName;


  /**
   * Creates a new instance of StructureDownloadProcess
   */
  public StructureDownloadProcess(WorkbenchManager manager, String queryName, String sequence, List<ProteinChainChanges> proteinChainChanges, boolean applyModeling, boolean showSequenceAlignment) {
    super(manager);
    // At least one chain change is needed because the accession is read from the first; the
    // assertion runs only with assertions enabled, and get(0) on an empty list fails regardless.
    assert proteinChainChanges.size() > 0;
    accession = proteinChainChanges.get(0).getPdbMatch().getAccession();
    for (ProteinChainChanges pcc : proteinChainChanges) {
      // Only one PDB file is downloaded, so every change must point to the same entry; a mismatch
      // is caught only when assertions are enabled.
      assert (pcc.getPdbMatch().getAccession().equals(accession)) : "Multiple chains must originate from same PDB structure.";
      // The chain is left null here; it can only be resolved after the structure has been imported
      // in run.
      chainModel.add(new ChainModel(null, pcc));
    }
    this.queryName = queryName;
    this.sequence = sequence;
    this.applyModeling = applyModeling;
    this.showSequenceAlignment = showSequenceAlignment;
  }

  public StructureDownloadProcess(WorkbenchManager manager, String queryName, String sequence, List<ProteinChainChanges> proteinChainChanges, boolean applyModeling, boolean showSequenceAlignment, String interactingMoleculeName) {
    // Same as the other constructor, plus the ligand name filter that applyModeling uses to pick
    // an interacting ligand.
    this(manager, queryName, sequence, proteinChainChanges, applyModeling, showSequenceAlignment);
    this.interactingMoleculeName = interactingMoleculeName;
  }

  public int getProgress() {
    return progress;
  }


  @Override
  public String getDescription() {
    return "Download and show structure";
  }


  @Override
  public String getDescToolTip() {
    return "Downloading structure from PDB";
  }


  @Override
  public boolean isStoppable() {
    return true;
  }


  @Override
  public boolean isSuspendable() {
    return false;
  }


  @Override
  public void cleanup() {
    // Releases the chain list; any method that iterates chainModel would throw after this, so it
    // must not run before run has finished.
    chainModel = null;
  }


  /**
   * applyModeling passes index 0 of a chain predictor's modeled chains as the template, index 1 as
   * the model, and any index above 0 as predicted. With variants applied, the template and model
   * chains are hidden and the remaining predicted chains shown; without variants, only the
   * template is hidden and wireframe is added to template and predicted chains. Predicted chains
   * use temperature coloring, all others one fixed custom color.
   */
  private ProjectItemState getChainItemState(Chain chain, boolean applyVariants, boolean isTemplateChain, boolean isModelChain, boolean isPredicted) {
    Set<Object3D.QuickStyle> styles = new HashSet<Object3D.QuickStyle>();
    styles.add(Object3D.QuickStyle.BACKBONE);
    if (!applyVariants && (isPredicted || isTemplateChain)) {
      styles.add(Object3D.QuickStyle.WIREFRAME);
    }
    boolean isVisible = !isTemplateChain && !(applyVariants && isModelChain);
    ColorScheme colorScheme = isPredicted ? ColorScheme.TEMPERATURE : ColorScheme.createCustom(new Color(233, 146, 41));
    ProjectItemState newItem = new ProjectItemState(chain.getVisualizationID(), isVisible, styles);
    newItem.setAtomColor(colorScheme).
        setBackboneColor(colorScheme);
    return newItem;
  }

  /**
   * Builds the display state for a residue selection. Variant groups get a label and are always
   * visible. Reference groups are visible only when flanking regions are not shown, so their
   * residues appear just for equal-length replacements.
   */
  private ProjectItemState getAtomGroupItemState(AtomGroup selection, boolean isVariant, boolean showFlankingRegions) {
    Set<Object3D.QuickStyle> styles = new HashSet<Object3D.QuickStyle>();
    styles.add(Object3D.QuickStyle.BALL_AND_STICK);
    styles.add(Object3D.QuickStyle.HYDROGEN_BONDS);

    if (isVariant) {
      styles.add(Object3D.QuickStyle.LABEL);
    }
    Color color = isVariant ? Color.getHSBColor(0.5f, .795f, .864f) : new Color(204, 92, 197);
    boolean isVisible = isVariant || !showFlankingRegions;
    ColorScheme customColorScheme = ColorScheme.createCustom(color);
    ProjectItemState newItem = new ProjectItemState(selection.getVisualizationID(), isVisible, styles);
    newItem.setAtomColor(customColorScheme)
        .setLabelColor(customColorScheme);
    return newItem;
  }

  /**
   * Like getLigandOrCofactorItemState, but with ball and stick and element coloring.
   */
  private ProjectItemState getInteractingMoleculeItemState(ProjectItem item) {
    // Always visible, with element-based atom coloring; applyModeling uses it for ligands placed
    // in its interacting set.
    Set<Object3D.QuickStyle> styles = new HashSet<Object3D.QuickStyle>();
    styles.add(Object3D.QuickStyle.BALL_AND_STICK);
    ProjectItemState newItem = new ProjectItemState(item.getVisualizationID(), true, styles);
    newItem.setAtomColor(ColorScheme.ELEMENT);
    return newItem;
  }


  private ProjectItemState getLigandOrCofactorItemState(ProjectItem item) {
    // Used for ligands outside the interacting set and for every cofactor: visible, stick style,
    // one fixed custom color.
    Set<Object3D.QuickStyle> styles = new HashSet<Object3D.QuickStyle>();
    styles.add(Object3D.QuickStyle.STICK);
    ProjectItemState newItem = new ProjectItemState(item.getVisualizationID(), true, styles);
    newItem.setAtomColor(ColorScheme.createCustom(new Color(233, 202, 33)));
    return newItem;
  }


  private ProjectItemState getNucleicAcidItemState(ProjectItem item) {
    // Applied to each nucleic acid chain separately: visible backbone with atom and backbone
    // sharing one custom color.
    Set<Object3D.QuickStyle> styles = new HashSet<Object3D.QuickStyle>();
    styles.add(Object3D.QuickStyle.BACKBONE);
    ColorScheme customColorScheme = ColorScheme.createCustom(new Color(255, 218, 149));
    ProjectItemState newItem = new ProjectItemState(item.getVisualizationID(), true, styles);
    newItem.setAtomColor(customColorScheme).
        setBackboneColor(customColorScheme);
    return newItem;
  }


  private AtomGroup getAtomGroupForAminoAcidVariant(Project project, AminoAcidVariant aav, List<Residue> residues, boolean isVariantChain) {
    // Pairs every atom of the given residues with its chain's parent molecule, then registers an
    // atom group named "Variant: …" or "Reference: …" followed by the variant's user string.
    List<MoleculeAtom> modelAtoms = new ArrayList<MoleculeAtom>();
    for (Residue r : residues) {
      Chain c = r.getParentChain();
      for (Atom a : r.getAtoms()) {
        modelAtoms.add(new MoleculeAtom(c.getParent(), a));
      }
    }
    String selectionType = isVariantChain ? "Variant" : "Reference";
    return StructurePresentationHelper.addAtomGroup(project, selectionType + ": " + AminoAcidVariantTools.toUserString(aav), modelAtoms);
  }

  private String getProjectName() {
    // For example, query "Q1" and accession "1ABC" give "Q1 model 1ABC" with modeling on, and
    // "1ABC" with it off.
    if (applyModeling) {
      return queryName + " model " + accession;
    }
    return accession;
  }

  @Override
  public void run() {
    super.run();
    try {
      // A stop requested before the process starts skips the download entirely.
      if (isDone()) {
        progress = 100;
        doStop();
        return;
      }

      // The base location can be overridden with the progene.pdb.url system property; by default
      // the RCSB download service is used, and accession "1ABC" becomes that base plus "1ABC.pdb".
      String url = System.getProperty("progene.pdb.url", "https://files.rcsb.org/download/") + accession + ".pdb";
      URL ncbi = new URL(url);
      InputStream downloadStream = ncbi.openStream();
      // Opening the stream can take a while, so the stop request is checked again, and the stream
      // is closed before returning.
      if (isDone()) {
        downloadStream.close();
        progress = 100;
        doStop();
        return;
      }

      Project initialProject = new Project();
      PdbImporter importer = new PdbImporter(initialProject);
      // Only the first model is imported, so a multi-model entry contributes a single set of
      // coordinates.
      importer.setMaxNumberOfModelsToImport(1);
      try {
        importer.readFromStream(downloadStream, accession);
      } finally {
        downloadStream.close();
      }
      if (applyModeling) {
        // The result may be a new Project built from the assembly, so every later step uses the
        // returned instance.
        initialProject = generateBiomolecule(initialProject);
      }

      final Project project = initialProject;
      // Template chains must be looked up after the biomolecule step so that they belong to the
      // project that will be modeled and shown.
      generateChainModelList(project);
      // Naming, history and modeling changes are made inside a no-undo block that is closed after
      // modeling.
      project.startNoUndoBlock();
      ApplicationContext context = WorkbenchManager.getSharedInstance();
      importer.setNameDescriptionAndHistory(project, getProjectName(), context);

      StructurePredictor sp = new StructurePredictor(project);

      // Chain predictions are also registered when only alignments are wanted, because
      // spawnEditors builds alignments from the predictor's chain predictors.
      if (applyModeling || showSequenceAlignment) {
        for (ChainModel cm : chainModel) {
          sp.addChainPrediction(queryName, sequence, cm.chain, cm.pcc);
        }
      }

      if (applyModeling) {
        // Computed from the final project before modeling: atoms of ligands, cofactors, nucleic
        // acids and any protein chain that is not being modeled.
        List<MoleculeAtom> moleculesToAvoid = getInteractingAtoms(project, chainModel);
        sp.setInteractingAtoms(moleculesToAvoid);
        HistoryEntry entry = new HistoryEntry(String.format("Modeling PDB %s to match query sequence %s",
            accession, queryName), context);
        project.getHistory().addEntry(entry);
        applyModeling(project, sp);
      }

      project.endNoUndoBlock();

      // Last stop check before any UI is created.
      if (isDone()) {
        progress = 100;
        doStop();
        return;
      }

      spawnEditors(project, sp);
    }
    catch (StructurePredictorException e) {
      Warnings.showError("Warning", e.getMessage());
    }
    catch (MalformedURLException e) {
      Warnings.showError("Error", "The submitted URL is not legal.", e);
    }
    catch (IOException e) {
      Warnings.showError("Error", WebTools.parseIOExceptionMessages(e, "PDB"), e);
    }

    progress = 100;
    doStop();
  }

  /**
   * If any chain change carries amino acid variants, only the first matching template chain is
   * kept for each change; otherwise every matching chain is kept. For example, a homodimer whose
   * chains A and B both match gives two entries without variants and one with them.
   */
  private void generateChainModelList(Project project) {
    boolean modelSingleChain = false;
    for (ChainModel cm : chainModel) {
      List<AminoAcidVariant> variants = cm.pcc.getAminoAcidVariants();
      if (variants != null && !variants.isEmpty()) {
        modelSingleChain = true;
        break;
      }
    }

    List<ChainModel> newChainModel = new ArrayList<ChainModel>();
    for (ChainModel cm : chainModel) {
      List<Chain> chainList = StructurePredictorUtils.retrieveTemplateChains(project, cm.pcc.getPdbMatch());
      for (Chain chain : chainList) {
        newChainModel.add(new ChainModel(chain, cm.pcc));
        if (modelSingleChain) {
          break;
        }
      }
    }
    chainModel = newChainModel;
  }

  /**
   * Gathers the atoms a model must take into account: every ligand, cofactor and nucleic acid
   * atom, plus all atoms of protein chains that are not in cmList. Chain membership is checked
   * with List.contains.
   */
  private List<MoleculeAtom> getInteractingAtoms(Project initialProject, List<ChainModel> cmList) {
    List<MoleculeAtom> interactingAtoms = new ArrayList<MoleculeAtom>();
    for (Molecule ligand : initialProject.getLigands()) {
      addAllMoleculeAtoms(ligand, interactingAtoms);
    }
    for (Molecule cofactor : initialProject.getCofactors()) {
      addAllMoleculeAtoms(cofactor, interactingAtoms);
    }
    for (NucleicAcid nucleicAcid : initialProject.getNucleicAcids()) {
      addAllMoleculeAtoms(nucleicAcid, interactingAtoms);
    }

    List<Chain> modeledChains = new ArrayList<Chain>();
    for (ChainModel cm : cmList) {
      modeledChains.add(cm.chain);
    }

    for (ProteinChain chain : initialProject.getProteinChains()) {
      if (!modeledChains.contains(chain.getChain())) {
        for (Atom a : chain.getChain().getAtomsCached()) {
          interactingAtoms.add(new MoleculeAtom(chain.getProtein(), a));
        }
      }
    }
    return interactingAtoms;
  }

  private void addAllMoleculeAtoms(Molecule m, List<MoleculeAtom> interactingAtoms) {
    for (Atom a : m.getAtoms()) {
      interactingAtoms.add(new MoleculeAtom(m, a));
    }
  }

  /**
   * Returns the biomolecule to use in further work. It is attempted to match
   * all unique templates to a single bio unit. The biomolecule is generated
   * from the found unit if a single unit is found.
   */
  private Project generateBiomolecule(Project project) {
    // When the file already holds only the biological unit, its transformation data is dropped and
    // the project is used as is.
    if (BiologicalUnitTransformationUtils.projectContainsOnlyBiologicalUnit(project)) {
      BiologicalUnitTransformationUtils.removeBiologicalUnitInformation(project);
      return project;
    }

    BiologicalUnitTransformation bestBut = null;
    // Every chain change must resolve to the same best biological unit, compared by reference; if
    // any two disagree, the unit data is dropped and the asymmetric unit is kept.
    for (ChainModel cm : chainModel) {
      Chain c = StructurePredictorUtils.getSingleTemplateChain(project, cm.pcc.getPdbMatch());
      BiologicalUnitTransformation bestForChain = BiologicalUnitTransformationUtils.getBestBiologicalUnit(c);
      if (bestBut == null) {
        bestBut = bestForChain;
      }
      else if (bestBut != bestForChain) {
        BiologicalUnitTransformationUtils.removeBiologicalUnitInformation(project);
        return project;
      }
    }
    // If no unit is found, the project is returned unchanged; otherwise a new project is generated
    // from the shared unit.
    if (bestBut == null) {
      return project;
    }
    return new BiomoleculeGenerator(project, bestBut).generate();
  }

  private void applyModeling(Project project, StructurePredictor predictor) throws StructurePredictorException {
    List<ProjectItemState> itemStates = new ArrayList<ProjectItemState>();
    List<Chain> seenChains = new ArrayList<Chain>();

    // Whether variants are applied is decided from the first chain model only, so the list must
    // hold at least one resolved chain.
    boolean applyVariants = !chainModel.get(0).pcc.getAminoAcidVariants().isEmpty();
    Set<Molecule> interactingMolecules = new HashSet<Molecule>();
    List<Ligand> candidateLigands = new ArrayList<Ligand>();
    // Ligands are filtered by name substring. Exactly one match is fixed as interacting right
    // away; several matches are narrowed below by distance to the variant residues; zero matches
    // leave the set empty.
    if (interactingMoleculeName != null && !interactingMoleculeName.isEmpty()) {
      for (Ligand l : project.getLigands()) {
        if (l.getName().contains(interactingMoleculeName)) {
          candidateLigands.add(l);
        }
      }
      assert (candidateLigands.size() > 0);
      if (candidateLigands.size() == 1) {
        interactingMolecules.add(candidateLigands.get(0));
      }
    }

    int atomGroupSize = 0;
    // Modeling must run before chain predictors are queried for modeled chains and residue maps.
    predictor.modelStructure();
    // Sum of atom-group centers and default zoom; both may be overridden further down.
    Vector3 center = Vector3.ZERO;
    double scale = 2.0;
    for (ChainModel cm : chainModel) {
      StructurePredictorChain predictorPerChain = predictor.getChainPredictor(cm.chain);
      Map<AminoAcidVariant, List<Residue>> aacToResiduesModel = predictorPerChain.getAacToResiduesModel();
      Map<AminoAcidVariant, List<Residue>> aacToResiduesVariant = predictorPerChain.getAacToResiduesVariant();

      for (int i = 0; i < predictorPerChain.getModeledChains().size(); i++) {
        Chain c = predictorPerChain.getModeledChains().get(i);
        itemStates.add(getChainItemState(c, applyVariants, i == 0, i == 1, i > 0));
        seenChains.add(c);
      }

      for (Map.Entry<AminoAcidVariant, List<Residue>> aacEntry : aacToResiduesModel.entrySet()) {
        // The distance search runs only while a name filter is set and nothing has been chosen
        // yet, so it stops after the first variant that yields any ligand; it searches the model
        // chain at index 1.
        if (interactingMoleculeName != null && interactingMolecules.isEmpty()) {
          List<Residue> modelResiduesInVariant = aacEntry.getValue();
          Chain modelChain = predictorPerChain.getModeledChains().get(1);
          Set<Molecule> moleculesFound = findInteractingMolecules(modelResiduesInVariant, modelChain, candidateLigands);
          interactingMolecules.addAll(moleculesFound);
        }

        AminoAcidVariant aav = aacEntry.getKey();
        AtomGroup modelSelection = getAtomGroupForAminoAcidVariant(project, aav, aacEntry.getValue(), false);
        // Flanking regions are hidden only for replacements whose alternative and reference symbol
        // counts match, for example one residue swapped for one; insertions and deletions keep
        // them shown.
        boolean showFlankingRegions = true;
        if (aav.getSequenceAlteration() instanceof AminoAcidReplacement &&
            AminoAcidVariantUtils.getAlternativeSymbols(aav).length ==
                AminoAcidVariantUtils.getReferenceSymbols(aav).length) {
          showFlankingRegions = false;
        }
        itemStates.add(getAtomGroupItemState(modelSelection, false, showFlankingRegions));
        // Each variant adds two centers, one for the model group and one for the variant group.
        center = center.addBy(modelSelection.getCenter(false));
        atomGroupSize++;

        AtomGroup variantAtomGroup = getAtomGroupForAminoAcidVariant(project, aacEntry.getKey(), aacToResiduesVariant.get(aacEntry.getKey()), true);
        itemStates.add(getAtomGroupItemState(variantAtomGroup, true, showFlankingRegions));
        center = center.addBy(variantAtomGroup.getCenter(false));
        atomGroupSize++;
      }
    }

    // For example, one variant on one chain gives two groups, and the view centers on the midpoint
    // of their two centers.
    if (atomGroupSize == 2) {
      // Only use the center if we expect exactly two atom groups to be found,
      // otherwise the position will be arbitrary.
      center = center.divideBy(atomGroupSize);
    }
    else {
      center = null;
    }

    // Water states are created hidden and appended last.
    List<ProjectItemState> waterStates = Assembler.getDefaultProjectItemStates(project,
        project.getWaterMolecules());
    for (ProjectItemState is : waterStates) {
      is.setVisible(false);
    }

    // Intermolecular bonds are added hidden and with no styles.
    for (ProjectItem item : project.getIntermolecularBonds()) {
      ProjectItemState newItemState = new ProjectItemState(item.getVisualizationID(),
          false, new HashSet<Object3D.QuickStyle>());
      itemStates.add(newItemState);
    }

    for (Ligand ligand : project.getLigands()) {
      if (interactingMolecules.contains(ligand)) {
        itemStates.add(getInteractingMoleculeItemState(ligand));
        // A matching ligand overrides the computed center and zooms in to 1.5; if several ligands
        // are in the set, the last one in project order wins.
        center = ligand.getCenter(false);
        scale = 1.5;
      } else {
        itemStates.add(getLigandOrCofactorItemState(ligand));
      }
    }

    for (ProjectItem item : project.getCofactors()) {
      itemStates.add(getLigandOrCofactorItemState(item));
    }

    for (NucleicAcid na : project.getNucleicAcids()) {
      for (ProjectItem item : na.getChains()) {
        itemStates.add(getNucleicAcidItemState(item));
      }
    }

    // Protein chains that were not modeled are added as visible chains with the fixed custom color
    // and no wireframe.
    for (ProteinChain pc : project.getProteinChains()) {
      Chain c = pc.getChain();
      if (!seenChains.contains(c)) {
        itemStates.add(getChainItemState(c, applyVariants, false, false, false));
      }
    }

    itemStates.addAll(waterStates);

    // The center may be null here, which happens when the number of atom groups is not two and no
    // interacting ligand was found.
    StructurePresentationHelper.setState(project, "Initial visualization", itemStates, center, scale);
  }

  private Set<Molecule> findInteractingMolecules(List<Residue> modelResiduesInVariant, Chain modelChain,
                                                 List<Ligand> candidateLigands) {
    // Returns each candidate ligand that has a heavy atom within the threshold of any heavy atom
    // in the model-chain span from the first to the last variant residue, including residues in
    // between. The residue list must be non-empty and its residues must belong to modelChain.
    Set<Molecule> interactingMoleculesFound = new HashSet<Molecule>();
    Residue startResidue = modelResiduesInVariant.get(0);
    Residue stopResidue = modelResiduesInVariant.get(modelResiduesInVariant.size() - 1);
    List<Residue> modelResidues = modelChain.getResidues();
    int startIndex = modelResidues.indexOf(startResidue);
    // Adding 1 makes the stop index an exclusive bound, so the last variant residue is included.
    int stopIndex = modelResidues.indexOf(stopResidue) + 1;
    List<Atom> residueAtoms = new ArrayList<Atom>();
    for (int i = startIndex; i < stopIndex; i++) {
      for (Atom a : modelResidues.get(i).getAtoms()) {
        if (a.isH()) {
          // Disregard if the atom is not heavy.
          continue;
        }
        residueAtoms.add(a);
      }
    }
    for (Ligand cl : candidateLigands) {
      for (Atom cla : cl.getAtoms()) {
        if (cla.isH()) {
          // Disregard if the atom is not heavy.
          continue;
        }
        for (Atom ra : residueAtoms) {
          if (Vector3.sqrLength(ra.getPosition(), cla.getPosition()) < STERIC_INTERACTION_THRESHOLD*STERIC_INTERACTION_THRESHOLD) {
            interactingMoleculesFound.add(cl);
            // Leaves only the residue loop; later atoms of the same ligand are still compared, and
            // adding the ligand to the set again changes nothing.
            break;
          }
        }
      }
    }
    return interactingMoleculesFound;
  }

  private Alignment createAlignmentForStructurePredictor(StructurePredictorChain predictor) throws StructurePredictorException {
    Alignment alignment = predictor.getDisplayAlignment(applyModeling);
    alignment.startNoUndoBlock();
    alignment.setName(getProjectName());
    // Identity is taken against the shorter sequence: 45 identities with lengths 100 and 90 give
    // 100*45/90 = 50.00%.
    double identity = 100 * AlignmentTools.numIdentities(alignment, 0, 1) /
        (double) Math.min(alignment.getSequence(0).getLength(), alignment.getSequence(1).getLength());
    alignment.setDescription(String.format("Alignment of query sequence and template structure. Sequence identity: %.2f%%", identity));
    HistoryEntry he = new HistoryEntry("Created alignment of query sequence and template structure", WorkbenchManager.getSharedInstance());
    // The history entry refers back to the structure project the alignment was derived from.
    he.addReferredObject(predictor.getProject());
    alignment.addHistory(he);
    alignment.endNoUndoBlock();
    return alignment;
  }

  private void spawnEditors(final Project project, final StructurePredictor sp) {
    // Editors are Swing components, so they are opened on the event dispatch thread after the
    // background work is done.
    SwingUtilities.invokeLater(new Runnable() {
      @Override
        public void run() {
          Editor editor = WorkbenchManager.getSharedInstance().getWorkspaceManager().getCurrentWorkspace().edit(new ClcObject[]{project});
          if (showSequenceAlignment) {
            List<Sequence> sequences = new ArrayList<Sequence>();
            Set<String> previouslySeenChains = new HashSet<String>();
            for (StructurePredictorChain spc : sp.getChainPredictors()) {
              // never attempt to create more than one alignment per chain
              if (previouslySeenChains.contains(spc.getOriginalChain().getIdentifier())) {
                continue;
              }
              previouslySeenChains.add(spc.getOriginalChain().getIdentifier());

              Alignment alignment = null;
              try {
                alignment = createAlignmentForStructurePredictor(spc);
              } catch (StructurePredictorException e) {
                // A failed alignment is reported and that chain is skipped; the project editor
                // stays open.
                ClcMessages.showError(WorkbenchManager.getSharedInstance().getMainFrame(), "Warning", e.getMessage());
                continue;
              }

              if (editor instanceof ProjectEditor) {
                for (Chain c : spc.getModeledChains()) {
                  // attachSelectionListener returns null when the structure sequence is not in the
                  // alignment; such chains are not linked.
                  final Sequence s = attachSelectionListener((ProjectEditor) editor, c, alignment);
                  if (s != null) {
                    sequences.add(s);
                  }
                }
              }

              // Adding features while linking sequences leaves undo history in the alignment; it
              // is cleared so the new editor starts with nothing to undo.
              alignment.getUndoManager().discardAllEdits();
              final Editor alignmentEditor = WorkbenchManager.getSharedInstance().getWorkspaceManager().getCurrentWorkspace().edit(new ClcObject[]{alignment});

              if (editor instanceof ProjectEditor) {
                final ProjectEditor pe = (ProjectEditor) editor;
                // When the alignment editor closes, its sequences are unsubscribed from the
                // project editor so that no listeners are left behind.
                alignmentEditor.addCleanupHook(new Runnable() {
                  @Override
                  public void run() {
                    pe.unsubscribeSequenceListeners(sequences);
                  }
                });
              }

              // Sets the color and default visibility of the "PDB numbering" feature type
              // globally; this runs again for each alignment.
              FeatureColorMap.addColorMapEntry("PDB numbering", Color.WHITE);
              FeatureTypes.setIsShownByDefault("PDB numbering", true);

              // The alignment editor opens below the structure editor in the current workspace.
              WorkbenchManager.getSharedInstance().getWorkspaceManager().getCurrentWorkspace().splitCurrentArea(alignmentEditor, AreaSplitType.BOTTOMSPLIT);
            }
          }
        }
      });
  }

  /**
   * Attach a listener to workbench selection and vice versa (if possible).
   * It is expected that the <code>alignment</code> instance has two sequence, and that
   * the second sequences alignment is the structure sequence.
   */
  Sequence attachSelectionListener(ProjectEditor editor, Chain c, Alignment alignment) {
    // Builds a sequence from the chain and locates its counterpart in the alignment, copies the
    // chain's features onto it, and subscribes a listener that links that sequence to the
    // structure viewer. The returned sequence is what the alignment editor's cleanup hook later
    // unsubscribes.
    Sequence proteinSequence = StructureSequenceHelper.createProteinSequence(c.getParent(), c);
    Sequence sequenceInAlignment = StructureSequenceHelper.findStructureSequence(alignment, proteinSequence);

    if (sequenceInAlignment == null) {
      LOGGER.warning("Did not locate structure sequence (" + proteinSequence + ") in alignment");
      return null;
    }

    sequenceInAlignment.addFeatures(proteinSequence.getFeatures());
    ObjectListener listener = StructureSequenceHelper.createSequenceListener(c, editor.getProjectEditorPanel().getViewer());

    editor.addSequenceListener(sequenceInAlignment, c, listener);
    return sequenceInAlignment;
  }

  /**
   * Pairs a template chain with the chain changes to be modeled onto it; the chain is null until
   * generateChainModelList resolves it.
   */
  private static class ChainModel {
    private Chain chain;
    private final ProteinChainChanges pcc;

    ChainModel(Chain chain, ProteinChainChanges pcc) {
      this.chain = chain;
      this.pcc = pcc;
    }
  }
}
