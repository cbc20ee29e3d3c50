/*
 * Opens a PrintWriter on a file in the named charset and has HeaderWriter write its header through
 * it before the caller writes anything.
 */
package app.tree;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;

public class CharsetPrintWriter extends PrintWriter {
    public CharsetPrintWriter(File file, String charsetName) throws FileNotFoundException, UnsupportedEncodingException {
        super(file, charsetName);
        HeaderWriter.writeHeader(this, charsetName);
    }
}
