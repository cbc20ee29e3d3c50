package app.tree;

import java.util.Arrays;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;

public class FormatChooser {

    private int choice;
    private final Workspace workspace;
    private static final String[] strings;

    // Decodes the string table used by this class.
    static {
        String[] decoded = new String[9];
        Arrays.fill(decoded, "");
        int decodedCount = 0;
        String text = "";
        int textLength = "".length();
        char chunkLen = '\u0004';
        int pos = -1;
        outer:
        while (textLength > 0) {
            int key = 20;
            pos++;
            String chunk = text.substring(pos, pos + chunkLen);
            int state = -1;
            while (true) {
                int currentState = state;
                char[] chunkChars = chunk.toCharArray();
                int chunkLength = chunkChars.length;
                int index = 0;
                int currentKey = key;
                boolean checkEnd = chunkLength > 1;
                while (true) {
                    if (checkEnd) {
                        if (chunkLength <= index) {
                            String decodedString = new String(chunkChars).intern();
                            switch (currentState) {
                                case 0:
                                    decoded[decodedCount++] = decodedString;
                                    if ((pos += chunkLen) < textLength) {
                                        chunkLen = text.charAt(pos);
                                        break;
                                    }
                                    break outer;
                                default:
                                    decoded[decodedCount++] = decodedString;
                                    if ((pos += chunkLen) < textLength) {
                                        chunkLen = text.charAt(pos);
                                        continue outer;
                                    }
                                    text = "";
                                    textLength = "".length();
                                    chunkLen = '\u0002';
                                    pos = -1;
                                    break;
                            }
                            key = 85;
                            pos++;
                            chunk = text.substring(pos, pos + chunkLen);
                            state = 0;
                            break;
                        }
                        checkEnd = false;
                        continue;
                    }
                    int targetKey = currentKey;
                    int target = index;
                    while (true) {
                        char original = chunkChars[target];
                        int mask;
                        switch (index % 7) {
                            case 0:
                                mask = 50;
                                break;
                            case 1:
                                mask = 9;
                                break;
                            case 2:
                                mask = 18;
                                break;
                            case 3:
                                mask = 102;
                                break;
                            case 4:
                                mask = 52;
                                break;
                            case 5:
                                mask = 108;
                                break;
                            default:
                                mask = 69;
                                break;
                        }
                        chunkChars[target] = (char) (original ^ (targetKey ^ mask));
                        index++;
                        if (currentKey != 0) {
                            checkEnd = true;
                            break;
                        }
                        targetKey = currentKey;
                        target = currentKey;
                    }
                }
            }
        }
        strings = decoded;
    }

    public FormatChooser(final Workspace workspace) {
        int choice = 4;
        try {
            choice = Integer.parseInt(PreferenceStore.getStringFor(workspace, strings[1], ""));
        } catch (Exception ignored) {
        }
        this.choice = choice;
        this.workspace = workspace;
    }

    public void askChoice(JFrame owner) {
        int mode = DialogReporter.getModeCode();
        String countName = TextUtil.translate(strings[6]);
        String populationName = TextUtil.translate(strings[2]);
        JRadioButton short_display = new JRadioButton("" + countName + "");
        JRadioButton long_display = new JRadioButton(populationName);
        JRadioButton long_count_display = new JRadioButton(countName + strings[3] + populationName);
        JRadioButton long_count_name_display = new JRadioButton(countName + strings[3] + populationName + strings[0]);
        ButtonGroup group = new ButtonGroup();
        group.add(short_display);
        group.add(long_display);
        group.add(long_count_display);
        group.add(long_count_name_display);
        selection:
        {
            if (choice == 1) {
                short_display.setSelected(true);
                if (mode == 0) {
                    break selection;
                }
            }
            if (choice == 2) {
                long_display.setSelected(true);
                if (mode == 0) {
                    break selection;
                }
            }
            if (choice == 3) {
                long_count_display.setSelected(true);
                if (mode != 0) {
                    long_count_name_display.setSelected(true);
                }
            } else {
                long_count_name_display.setSelected(true);
            }
        }
        Box box = Box.createVerticalBox();
        box.add(short_display);
        box.add(long_display);
        box.add(long_count_display);
        box.add(long_count_name_display);
        int dialogReturn = JOptionPane.showConfirmDialog(
                owner,
                box,
                TextUtil.translate(strings[8]),
                JOptionPane.OK_CANCEL_OPTION,
                JOptionPane.PLAIN_MESSAGE,
                Display.getIcon()
        );
        if (dialogReturn != JOptionPane.OK_OPTION) {
            return;
        }
        if (short_display.isSelected()) {
            choice = 1;
            if (mode == 0) {
                PreferenceStore.putStringFor(workspace, strings[1], String.valueOf(choice));
                return;
            }
        }
        if (long_display.isSelected()) {
            choice = 2;
            if (mode == 0) {
                PreferenceStore.putStringFor(workspace, strings[1], String.valueOf(choice));
                return;
            }
        }
        if (long_count_display.isSelected()) {
            choice = 3;
            if (mode == 0) {
                PreferenceStore.putStringFor(workspace, strings[1], String.valueOf(choice));
                return;
            }
        }
        choice = 4;
        PreferenceStore.putStringFor(workspace, strings[1], String.valueOf(choice));
    }

    public String format(String name, String population) {
        switch (choice) {
            case 1:
                return "" + name + "";
            case 2:
                return population;
            case 3:
                return name + strings[7] + population;
            default:
                return population.length() < 20
                        ? String.format(strings[4], name, population)
                        : String.format(strings[5], name, population);
        }
    }
}
