package app.tree;

import java.awt.Color;

public class Colors {

    /** Akzentfarbe (Blau) */
    public static final Color accentColor = new Color(0, 150, 255);

    /** The background of the cells of trees in the look and feel in use. */
    public static Color background() {
        return javax.swing.UIManager.getColor("Tree.textBackground");
    }

    /** The text colour of the cells of trees in the look and feel in use. */
    public static Color foreground() {
        return javax.swing.UIManager.getColor("Tree.textForeground");
    }

    /**
     * Gibt den niedrigeren Rang einer Benotung zurück.
     * Freigestellte Boxen erhalten einen höheren Rang als Standard-Farben.
     * @param status1 Erste Benotung
     * @param status2 Zweite Benotung
     * @return kleinere Benotung
     */
    public static BoxColor minStatus(BoxColor status1, BoxColor status2) {
        if (status1 == null || status1 == BoxColor.NA || status1 == BoxColor.NONE) {
            return status2;
        }
        if (status2 == null || status2 == BoxColor.NA || status2 == BoxColor.NONE) {
            return status1;
        }
        if (status1 == BoxColor.IGNORED || status2 == BoxColor.IGNORED) {
            return BoxColor.IGNORED;
        }
        BoxColor[] values = BoxColor.values();
        return values[Math.min(status1.ordinal(), status2.ordinal())];
    }

    /**
     * Gibt den höheren Rang einer Benotung zurück.
     * Freigestellte Boxen erhalten einen höheren Rang als Standard-Farben.
     * @param status1 Erste Benotung
     * @param status2 Zweite Benotung
     * @return größere Benotung
     */
    public static BoxColor maxStatus(BoxColor status1, BoxColor status2) {
        if (status1 == null || status1 == BoxColor.NA || status1 == BoxColor.NONE) {
            return status2;
        }
        if (status2 == null || status2 == BoxColor.NA || status2 == BoxColor.NONE) {
            return status1;
        }
        if (status1 == BoxColor.IGNORED || status2 == BoxColor.IGNORED) {
            return BoxColor.IGNORED;
        }
        BoxColor[] values = BoxColor.values();
        return values[Math.max(status1.ordinal(), status2.ordinal())];
    }

    /**
     * Vergleicht zwei Niveau-Einträge.
     *
     * @param entry1 Erster Eintrag
     * @param entry2 Zweiter Eintrag
     * @return Vergleichsbewertung
     */
    public static BoxColor compareLevels(CellValue entry1, CellValue entry2) {
        if (entry1 == CellValue.NS || entry2 == CellValue.NS) {
            return BoxColor.NONE;
        }
        int level = Math.max(0, entry1.ordinal()) - Math.max(0, entry2.ordinal());
        if (level > 0) {
            return BoxColor.ABOVE;
        }
        if (level == 0) {
            return BoxColor.EQUALS;
        }
        if (level == -1) {
            return BoxColor.BELOW;
        }
        return BoxColor.FAR_BELOW;
    }


}
