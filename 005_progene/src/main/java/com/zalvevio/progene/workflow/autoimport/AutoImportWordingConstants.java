package com.zalvevio.progene.workflow.autoimport;

/**
 * Wording shared by the auto-import classes.
 */
public class AutoImportWordingConstants {

    /**
     * The nomer used for imports on the fly
     * 
     */
    static public final String AUTO_IMPORT_NOMER = "on-the-fly";

}
