/*
 * Subtype of TableToTableImporterException that carries only a message, without a cause.
 */
package com.zalvevio.progene.metadata.importtotable;

public class TableToTableImporterUserException extends TableToTableImporterException {

  private static final long serialVersionUID = 1L;

  public TableToTableImporterUserException(String message) {
    super(message);
  }
}
