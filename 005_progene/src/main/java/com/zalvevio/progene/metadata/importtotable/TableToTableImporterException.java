/*
 * Checked exception for table-to-table import failures, with an optional cause.
 */
package com.zalvevio.progene.metadata.importtotable;

public class TableToTableImporterException extends Exception {

  private static final long serialVersionUID = 1L;

  public TableToTableImporterException(String message, Throwable cause) {
    super(message, cause);
  }

  public TableToTableImporterException(String message) {
    super(message);
  }

}
