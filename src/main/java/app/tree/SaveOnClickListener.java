/*
 * Handles a mouse press by asking the user for a save target, writing to it and marking the owning
 * exit handler as finished and saved. The loop repeats until a save succeeds or the chooser
 * returns no file. An IOException shows an error dialog naming the chosen path, any other
 * exception logs a message, and both reopen the chooser. When work is still pending after a
 * successful save, AnalysisMode.prepare is called once more.
 */
package app.tree;

import java.awt.GraphicsConfiguration;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;

class SaveOnClickListener extends MouseAdapter {
    final ExitHandler owner;
    private static final String[] strings;

    private SaveOnClickListener( ExitHandler owner ) {
        this.owner = owner;
    }

    @Override
    public void mousePressed( MouseEvent evt ) {
        AnalysisMode.prepare();
        while(true) {
            File saveFile = null;
            try {
                GraphicsConfiguration gc = TextUtil.configurationOf(evt );
                saveFile = ExitHandler.getChooser().chooseFile(gc );
                if( saveFile == null )
                    return;
                TextUtil.saveFile(saveFile, gc);
                // finish runs before markSaved, and both run only after saveFile returns without
                // throwing, so a failed write leaves the owner unmarked.
                ExitHandler.finish(owner);
                ExitHandler.markSaved(owner );
            } catch( IOException ex ) {
                DialogReporter.reportError( ExitHandler.frameOf( owner ), saveFile.getAbsolutePath(), ex );
                continue;
            } catch( Exception ex ) {
                LogConsole.logFormatted( LogLevel.ERROR, strings[0], Display.getTitle(), ApplicationContext.produce( strings[1] ), ApplicationContext.produce( strings[2] ) );
                continue;
            }

            // Reached only after a successful save, because the cancel path returns before this
            // point.
            if (TextUtil.getPending() != null) {
                AnalysisMode.prepare("");
            }

            break;
        }

    }

    /**
     * The close listener argument is not stored; only the owner is kept.
     */
    SaveOnClickListener( ExitHandler owner, ExitOnCloseListener onClose ) {
        this( owner );
    }

    // Decodes the string table from a packed block
    static {
        // Fills the three message strings used by the error log, using a per-character XOR with a
        // seven-step mask.
        String[] decoded = new String[3];
        Arrays.fill(decoded, "");
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char segmentLength = '\f';
        int position = -1;
        while (packedLength > 0) {
            position++;
            char[] chars = packed.substring( position, position + segmentLength ).toCharArray();
            int index = 0;
            do {
                int mask;
                switch( index % 7 ) {
                    case 0: mask = 22; break;
                    case 1: mask = 45; break;
                    case 2: mask = 13; break;
                    case 3: mask = 120; break;
                    case 4: mask = 60; break;
                    case 5: mask = 91; break;
                    default: mask = 7; break;
                }
                chars[index] = (char) (chars[index] ^ (22 ^ mask));
                index++;
            } while( index < chars.length );
            decoded[count++] = new String( chars ).intern();
            if( (position += segmentLength) < packedLength ) {
                segmentLength = packed.charAt( position );
                continue;
            }
            break;
        }

        strings = decoded;
    }
}
