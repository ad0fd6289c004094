/*
 * Fixed menu positions for the annotation editor's actions. The single-selection range spans 1 to
 * 1 and the multi-selection range spans 2 to 8. Range bounds share values with the items at their
 * ends.
 */
package com.zalvevio.progene.plugins.editors.actions;

/** Definition of the menu locations for the annotation actions in the SequenceAnnotationEditor */
public class MultipleSequenceFeaturesMenuLocations {

  public static final int FIRST_SINGLE_SELECTION = 1;
  public static final int EDIT = 1;
  public static final int LAST_SINGLE_SELECTION = 1;
  /**
   * FIRST_MULTI_SELECTION and EXPORT_GFF are both 2, so the export item opens the multi-selection
   * range.
   */
  public static final int FIRST_MULTI_SELECTION = 2;
  public static final int EXPORT_GFF = 2;
  public static final int COPY_SEQUENCE_NAMES = 3;
  public static final int NEW_ANNOTATION = 4;
  public static final int RENAME = 5;
  public static final int RETYPE = 6;
  public static final int DELETE = 7;
  public static final int DELETE_SEQUENCES = 8;
  public static final int LAST_MULTI_SELECTION = 8;
}
