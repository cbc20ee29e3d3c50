/*
 * Mutable cursor for one file parse, holding the file, line count, current mode and the last
 * header's key and value.
 */
package app.tree;

import java.io.File;

class ParseState {

	File file;
	
	ParseState(File file) {
		this.file = file;
	}
	
    int mode;
    
    int lineNumber;

    String key;
    String value;
    
}
