/*
 * Auto-associate step model whose keys come from the metadata tables in
 * AssociateMetadataParameters and whose elements come from an InputObjectsSource. Construction, a
 * factory reset and every change of role or matching scheme copy the current value into the
 * parameters' role and matchingScheme fields, so those fields follow the step's choices. Input
 * snapshots also record the table list, so a change of tables, input objects or scheme makes
 * sameAs return false.
 */
package com.zalvevio.progene.metadata.associate;

import com.zalvevio.api.base.session.ApplicationContext;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.bridge.MetadataTableObject;
import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepModel;
import com.zalvevio.base.algo.metadata.AssociateMetadataParameters;
import com.zalvevio.base.algo.metadata.AutoAssociateMetadataMatchingDeterminer;
import com.zalvevio.base.algo.metadata.MatchingScheme;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class TableAutoAssociateStepModel extends AutoAssociateStepModel {
  private final AssociateMetadataParameters parameters;
  private final InputObjectsSource inputObjectsSource;
  private final ApplicationContext applicationContext;
  
  public TableAutoAssociateStepModel(AssociateMetadataParameters parameters, InputObjectsSource inputObjectsSource, ApplicationContext applicationContext, ClcWizardStepModel nextStep) {
    super(nextStep);
    this.parameters = parameters;
    this.inputObjectsSource = inputObjectsSource;
    this.applicationContext = applicationContext;
    // These calls come after the fields are assigned, because they write into parameters.
    reflectRoleInParameters();
    reflectMatchingSchemeInParameters();
  }

  @Override
  public void restoreToFactory() {
    // The base defaults are restored first, and the reset values are then copied into the
    // parameters.
    super.restoreToFactory();
    reflectRoleInParameters();
    reflectMatchingSchemeInParameters();
  }

  @Override
  public void setMatchingScheme(MatchingScheme matchingScheme) {
    // super runs first, so getMatchingScheme already returns the new scheme when it is copied.
    super.setMatchingScheme(matchingScheme);
    reflectMatchingSchemeInParameters();
  }

  @Override
  public void setRole(String role) {
    super.setRole(role);
    reflectRoleInParameters();
  }

  @Override
  protected Collection<AutoAssociateMetadataMatchingDeterminer.MetadataTableObjectAsKeySource> createKeySources() {
    // Builds one key source per table, in the order the parameters list the tables.
    List<? extends MetadataTableObject> tables = parameters.getTableObjects(applicationContext);
    Collection<AutoAssociateMetadataMatchingDeterminer.MetadataTableObjectAsKeySource> keySources = new ArrayList<>(tables.size());
    for (MetadataTableObject table : tables) {
      keySources.add(new AutoAssociateMetadataMatchingDeterminer.MetadataTableObjectAsKeySource(table));
    }
    return keySources;
  }

  @Override
  protected List<? extends ClcObject> getInputObjects() {
    // The source is asked on every call, with nothing cached here.
    return inputObjectsSource.getInputObjects();
  }

  @Override
  protected TableInputSnapshot createInputSnapshot() {
    // The lists are copied so that later changes to the parameters or the source cannot change a
    // snapshot that was already taken.
    List<? extends MetadataTableObject> tables = new ArrayList<>(parameters.getTableObjects(applicationContext));
    List<? extends ClcObject> inputObjects = new ArrayList<>(getInputObjects());
    MatchingScheme matchingScheme = getMatchingScheme();
    return new TableInputSnapshot(tables, inputObjects, matchingScheme);
  }

  private void reflectRoleInParameters() {
    String role = getRole();
    parameters.role.put(role);
  }

  private void reflectMatchingSchemeInParameters() {
    MatchingScheme matchingScheme = getMatchingScheme();
    parameters.matchingScheme.put(matchingScheme);
  }

  private static class TableInputSnapshot extends InputSnapshot {
    private final List<? extends MetadataTableObject> tables;

    public TableInputSnapshot(List<? extends MetadataTableObject> tables, List<? extends ClcObject> inputObjects, MatchingScheme matchingScheme) {
      super(inputObjects, matchingScheme);
      this.tables = tables;
    }

    @Override
    public boolean sameAs(InputSnapshot that) {
      // A snapshot of any other class never matches. With equal table lists, the base class
      // compares the input objects and the scheme.
      if (that instanceof TableInputSnapshot) {
        TableInputSnapshot tableInputSnapshot = (TableInputSnapshot) that;
        if (!tables.equals(tableInputSnapshot.tables)) {
          return false;
        }
        return super.sameAs(that);
      }
      return false;
    }
  }

  /**
   * Supplies the objects to be associated. It is queried each time the input objects are needed.
   */
  public interface InputObjectsSource {
    List<? extends ClcObject> getInputObjects();
  }
}
