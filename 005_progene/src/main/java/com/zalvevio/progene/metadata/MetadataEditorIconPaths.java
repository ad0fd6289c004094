/*
 * Holds the icon resource paths used by the metadata editor as shared string constants. Action
 * icons sit under "actions/" and button icons under "buttons/".
 */
package com.zalvevio.progene.metadata;

public class MetadataEditorIconPaths {
    public static final String ASSOCIATE_DATA = "actions/associate_data";
    public static final String ASSOCIATE_METADATA = "actions/associate_metadata";
    public static final String EDIT = "actions/edit";
    public static final String CLOSE = "actions/close";
    public static final String INSERT_COLUMN_BEFORE = "actions/insert_column_before";
    public static final String INSERT_COLUMN_AFTER = "actions/insert_column_after";
    public static final String DELETE_COLUMN = "actions/delete_column";
    public static final String INSERT_ROW = "actions/insert_row_after";
    public static final String DUPLICATE_ROW = "actions/insert_row_after";
    public static final String DELETE_ROW = "actions/delete_row";
    public static final String UNDO = "actions/undo";
    public static final String REDO = "actions/redo";
    public static final String OK = "buttons/green_checkmark";
    public static final String BROWSE = "actions/browse";
    public static final String IMPORT = "actions/import_metadata";
    public static final String NEW_METADATA_TABLE = "actions/new_motiflist";
    public static final String OPEN = "actions/open_file_or_folder";

    /**
     * Icon for the action that looks up the data associated with metadata rows.
     */
    public static final String FIND_ASSOCIATED_DATA = "actions/find_in_project";

    /**
     * Directional arrow icons, all taken from the blue arrow button set.
     */
    public static final String ARROW_UP = "buttons/blue_arrow_up";
    public static final String ARROW_DOWN = "buttons/blue_arrow_down";
    public static final String ARROW_LEFT = "buttons/blue_arrow_left";
    public static final String ARROW_RIGHT = "buttons/blue_arrow_right";
}
