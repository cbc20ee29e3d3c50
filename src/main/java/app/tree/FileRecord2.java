/*
 * Pairs a file with a description formatted once at construction from the file name, catalog name
 * and source name; toString returns that text.
 */
package app.tree;

import java.io.File;

class FileRecord2 {

    final File file;

    final String description;
    
	FileRecord2(String catalogEName, String sourceName, File file) {
		description = String.format(
				DESCRIPTION_TEMPLATE,
				file.getName(), 
				catalogEName,
				sourceName);
		
		this.file = file;
	 }
	
	@Override
	public String toString() {
		return description;
	}
	
	private final static String DESCRIPTION_TEMPLATE = "";
	
}
