package app.tree;

import java.awt.event.ActionEvent;
import java.util.Locale;

import javax.swing.JComponent;
import javax.swing.JOptionPane;

/**
 * Sets the language of the program to one that the user picks; the main window takes its title anew.
 */
class LanguageAction extends ActionBase {
    final MainWindow host;

    LanguageAction(MainWindow window) {
        super(window, null);
        host = window;
    }

    @Override
    void launch(ActionEvent e) throws Exception {
        // The ISO language codes, offered with the current default language picked in advance.
        String[] languages = Locale.getISOLanguages();
        Object chosen = JOptionPane.showInputDialog(MainWindow.getFrame(host), null, MainWindow.getTitle(host),
                JOptionPane.PLAIN_MESSAGE, null, languages, Locale.getDefault().getLanguage());
        // A cancelled dialog returns null and leaves the language unchanged.
        if (chosen != null) {
            Locale.setDefault(new Locale(chosen.toString()));
            // Swing components made from now on take the new locale; those that already exist keep
            // theirs.
            JComponent.setDefaultLocale(Locale.getDefault());
            MainWindow.setTitleStale(host, true);
            MainWindow.getSelf(host).onResult(0);
        }
    }
}
