/*
 * Checked exception for an item that could not be loaded. It keeps the item's name and URL for
 * callers, and its message reads "Failed to load <name> at <url>", with the cause's message
 * appended when a cause is given.
 */
package com.zalvevio.progene.refdata;

public class ReferenceDataItemLoaderException extends Exception {
	private static final long serialVersionUID = 1L;
	
	private final String itemName;
	private final String itemUrl;
	
	public ReferenceDataItemLoaderException(String itemName, String itemUrl) {
		super("Failed to load " + itemName + " at " + itemUrl);
		this.itemName = itemName;
		this.itemUrl = itemUrl;
	}
	/**
	 * e must be non-null, since its message is read while building this one.
	 */
	public ReferenceDataItemLoaderException(String itemName, String itemUrl, Throwable e) {
		super("Failed to load " + itemName + " at " + itemUrl + ": " + e.getMessage(), e);
		this.itemName = itemName;
		this.itemUrl = itemUrl;
	}
	public String getItemName() {
		return itemName;
	}
	public String getItemUrl() {
		return itemUrl;
	}
	
}
