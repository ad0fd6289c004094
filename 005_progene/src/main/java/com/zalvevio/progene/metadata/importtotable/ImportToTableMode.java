/*
 * Declares four import mode constants; the enum has no fields or methods.
 */
package com.zalvevio.progene.metadata.importtotable;

public enum ImportToTableMode {
	ONLY_COLUMNS,
	MATCH_BY_KEY_OR_ADD_ROW,
	MATCH_BY_KEY,
	ADD_ROWS
}
