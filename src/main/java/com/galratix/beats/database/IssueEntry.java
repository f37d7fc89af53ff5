/*
 * Plain holder pairing a SKU string with an int name and its Constants.Managed kind.
 */
package com.galratix.beats.database;

import com.galratix.beats.utils.Constants;

public class IssueEntry {
	
	public String 	sku;
	public int 		name;
	
	public Constants.Managed	managed;

	public IssueEntry(String sku, int name, Constants.Managed managed) {
		super();
		this.sku		= sku;
		this.name 		= name;
		this.managed	= managed;
	}

	
	
}
