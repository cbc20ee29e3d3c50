package app.tree;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.Action;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

public final class Navigator {

    /** Gruppen von Aktionen */
    private final List<ArrayList<Command>> groups = new ArrayList<>();
    private int index = -1;
    private int markIndex = -1;

    /** Aktion für Rückgängig. */
    private Action previousAction;

    /** Aktion für Vorwärts. */
    private Action nextAction;

    /**
     * Setzt die Aktionen.
     *
     * @param previous      Undo-Aktion oder <code>null</code>
     * @param nextAction2   Redo-Aktion oder <code>null</code>
     */
    public void setActions(Action previous, Action nextAction2) {
        if (previous == null) {
            DebugLog.info(strings[0]);
        }
        this.previousAction = previous;
        this.nextAction = nextAction2;
        updateActions();
    }

    /**
     * Entfernt alle Navigatorpositionen.
     */
    public void clear() {
        groups.clear();
        this.index = -1;
        this.markIndex = -1;
        updateActions();
    }

    /**
     * Setzt die Aktionen.
     *
     * @param previousAction    Undo-Aktion oder <code>null</code>
     * @param nextAction        Redo-Aktion oder <code>null</code>
     * @param panel             Container für Tastenkombinationen oder <code>null</code>
     */
    public void bindActions(Action previousAction, Action nextAction, JPanel panel) {
        if (previousAction == null) {
            DebugLog.info(strings[3]);
        }
        if (panel != null) {
            panel.getInputMap().put(KeyStroke.getKeyStroke(strings[5]), previousAction);
            panel.getInputMap().put(KeyStroke.getKeyStroke(strings[4]), nextAction);
        }
        this.previousAction = previousAction;
        this.nextAction = nextAction;
        updateActions();
    }

    /**
     * Fügt eine Aktion hinzu.
     *
     * @param nextAction Undo-Aktion
     */
    public void addItem(Command nextAction) {
        if (index < 0) {
            DebugLog.logPair(strings[2], strings[1]);
            addGroup();
        }
        groups.get(index).add(nextAction);
    }

    /**
     * Gibt an, ob es eine ungespeicherte Marke gibt.
     */
    public boolean hasPendingMark() {
        return markIndex != index;
    }

    /**
     * Gibt an, ob es eine frühere Aktion gibt.
     * @return ob Navigatorposition
     */
    public boolean hasGroups() {
        return index >= 0;
    }

    /**
     * Gibt an, ob es eine spätere Aktion gibt.
     * @return ob höhere Navigatorposition
     */
    private boolean hasForward() {
        return index < groups.size() - 1;
    }

    /**
     * Fügt eine neue Sammelaktion hinzu.
     */
    public void addGroup() {
        final boolean fast = DialogReporter.getModeCode() == 0;
        int i = index + 1;
        newGroup: {
            // Sammelaktionen nach der aktuellen Aktion löschen
            while (i < groups.size()) {
                groups.remove(i);
                if (!fast) {
                    break newGroup;
                }
            }
            // Neue Gruppe beginnen
            if (index < 0) {
                index = 0;
                groups.add(new ArrayList<>());
            }
        }
        // Nur dann eine weitere Gruppe, wenn die aktuelle nicht leer ist
        if (!groups.get(index).isEmpty()) {
            index++;
            groups.add(new ArrayList<>());
        }
        updateActions();
    }

    /**
     * Macht Elemente zurück.
     */
    public void undo() {
        final boolean fast = DialogReporter.getMode() == 0;
        if (index < 0) {
            return;
        }
        List<Command> group = groups.get(index--);
        for (int i = group.size() - 1; i >= 0; i--) {
            Command ds = group.get(i);
            ds.undo();
            if (fast) {
                return;
            }
        }
        updateActions();
    }

    /**
     * Wiederholt Rückgängig gemachte Elemente.
     */
    public void redo() {
        final boolean fast = DialogReporter.getModeCode() != 0;
        if (index >= groups.size() - 1) {
            return;
        }
        List<Command> group = groups.get(index + 1);
        index++;
        for (Command ds : group) {
            ds.redo();
            if (fast) {
                return;
            }
        }
        updateActions();
    }

    /**
     * Die Spaltenmarke der Tabelle rückt nach links: die folgenden Aktionen bilden eine neue Sammelaktion.
     */
    public void moveFocusLeft() {
        addGroup();
    }

    /**
     * Die Spaltenmarke rückt nach rechts: die folgenden Aktionen bilden eine neue Sammelaktion.
     */
    public void moveFocusRight() {
        addGroup();
    }

    /**
     * Die Spaltenauswahl wächst nach links: die folgenden Aktionen bilden eine neue Sammelaktion.
     */
    public void growSelectionLeft() {
        addGroup();
    }

    /**
     * Die Spaltenauswahl wächst nach rechts: die folgenden Aktionen bilden eine neue Sammelaktion.
     */
    public void growSelectionRight() {
        addGroup();
    }

    /**
     * Schreibt die Knopfinformationen.
     */
    private void updateActions() {
        if (previousAction != null) {
            previousAction.setEnabled(hasGroups());
        }
        if (nextAction != null) {
            nextAction.setEnabled(hasForward());
        }
    }

    private static final String[] strings;
    static {
        String[] strarray = new String[6];
        Arrays.fill(strarray, "");
        int strindex = 0;
        String strconst = "";
        int strlen = strconst.length();
        int step = 32;
        int offset = -1;
        int xor = 75;
        boolean lastBlock = false;
        string_decode_loop: while (strlen > 0) {
            offset++;
            char[] charray = strconst.substring(offset, offset + step).toCharArray();
            int i = 0;
            do {
                int mask = switch (i % 7) {
                    case 0 -> 108;
                    case 1 -> 78;
                    case 2 -> 55;
                    case 3 -> 47;
                    case 4 -> 8;
                    case 5 -> 94;
                    default -> 80;
                };
                charray[i] = (char) (charray[i] ^ (xor ^ mask));
                i++;
            } while (i < charray.length);
            strarray[strindex++] = new String(charray).intern();
            if ((offset += step) < strlen) {
                step = strconst.charAt(offset);
                continue string_decode_loop;
            }
            if (lastBlock) {
                break string_decode_loop;
            }
            // Zweiter Block mit eigener Blocklänge und eigenem Schlüssel
            strconst = "";
            strlen = strconst.length();
            step = 9;
            offset = -1;
            xor = 17;
            lastBlock = true;
        }
        strings = strarray;
    }

}
