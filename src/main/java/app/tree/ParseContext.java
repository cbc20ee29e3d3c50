/*
 * Tracks the file, current line number and name pair during parsing.
 */
package app.tree;

import java.io.File;

class ParseContext {
    File file;
    int lineNumber;
    String originalName;
    String obfuscatedName;

    ParseContext( File file ) {
        this.file = file;
    }
}
