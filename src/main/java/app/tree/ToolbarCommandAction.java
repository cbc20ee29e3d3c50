/*
 * Sets the action's name from its command string and, when performed, runs ConfigReader steps
 * chosen by the command, then an optional callback. The constructor and actionPerformed both
 * compare the command with seven names unpacked at class load from two packed texts. Whether
 * TextRegistry.getTexts() returns null changes which steps run.
 */
package app.tree;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.Arrays;

import javax.swing.AbstractAction;

class ToolbarCommandAction extends AbstractAction {
    private final Component component;                
    private final Runnable callback;
    private final String command;

    ToolbarCommandAction(                           
        Component component,                    
        Runnable callback,
        String command) 
    {
        super();

        // Only the null-ness of texts is used in this class.
        ActionText[] texts = TextRegistry.getTexts();

        this.component = component;        
        this.callback = callback;
        this.command = command;           
      
        // command must be non-null, or equals throws. When texts is non-null, the method falls
        // through to later setName calls, and the last call made sets the final name.
        if (command.equals(commandNames[0])) {
            ActionText.setName(this,  commandNames[5]);
            if (texts == null) return;
        }
        if (command.equals(commandNames[4])) {
            ActionText.setName(this, commandNames[3]);
            if (texts == null) return;
        }

        // Unless an earlier null check returned, the name always ends as commandNames[1].
        ActionText.setName(this, commandNames[1]);
    }       

    @Override
    public void actionPerformed(ActionEvent e) {

        ActionText[] texts = TextRegistry.getTexts();
        
        // A break done skips the remaining ConfigReader steps and goes straight to the callback.
        done: {
            // When texts is non-null, execution continues after clearFor into the next test.
            if (command.equals( commandNames[6])) {
                ConfigReader.clearFor(component);
                if (texts == null) break done;
            }        
            // commandNames[2] applies the config and flushes only when texts is non-null. Every
            // command that reaches this test and does not match it flushes.
            if (command.equals(commandNames[2])) {
                ConfigReader.applyFor(component);
                if (texts != null) ConfigReader.flush();
            }
            else { 
                ConfigReader.flush();
            }      
        }
                    
        // The callback may be null. It runs after the ConfigReader steps.
        if (callback != null) {                                 
            callback.run();        
        }                   
    }       
    
    /**
     * Seven slots are filled in order by two unpack calls.
     */
    private static final String[] commandNames = unpackAll();

    // The names come from two packed texts, each masked with its own base value.
    private static String[] unpackAll() {
        String[] names = new String[7];
        Arrays.fill(names, "");
        // The first text starts with a part length of 4 and base 37. The second continues at the
        // returned slot with a starting length of 12 and base 114, so its names follow those of
        // the first.
        int next = unpack("", 4, 37, names, 0);
        unpack("", 12, 114, names, next);
        return names;
    }

    // Splits the length-prefixed packed text into names, returns the next free slot.
    private static int unpack(String packed, int length, int base, String[] names, int index) {
        int pos = 0;
        while (packed.length() > 0) {
            names[index++] = decode(packed.substring(pos, pos + length), base);
            pos += length;
            if (pos >= packed.length()) {
                return index;
            }
            length = packed.charAt(pos);
            pos++;
        }
        return index;
    }

    private static String decode(String text, int base) {
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 7) {
                case 0:
                    key = 33;
                    break;
                case 1:
                    key = 68;
                    break;
                case 2:
                    key = 26;
                    break;
                case 3:
                    key = 38;
                    break;
                case 4:
                    key = 75;
                    break;
                case 5:
                    key = 98;
                    break;
                default:
                    key = 105;
                    break;
            }
            // The mask is base ^ key. For example, index 0 gives 37 ^ 33 = 4 for the first text
            // and 114 ^ 33 = 83 for the second.
            chars[i] = (char) (chars[i] ^ (base ^ key));
        }
        return new String(chars).intern();
    }
}
