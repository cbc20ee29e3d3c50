package app.tree;

import javax.swing.JButton;
import javax.swing.UIManager;

/**
 * The help buttons of the windows and dialogs: each opens the page of the manual that its names give (a folder
 * and a file there), which UrlOpener finds; whether the page is there is checked once when the button is made.
 */
public class ButtonFactory {

    private ButtonFactory() {
    }

    /** The help button of a topic's own page. */
    public static JButton create(String topic) {
        // A null page stands for the topic's own page.
        return create(topic, null);
    }

    public static JButton create(String topic, String page) {
        // The page is checked once, when the button is made, not on each click.
        UrlOpener.launchOnce(topic, page);
        JButton button = new JButton(UIManager.getIcon("OptionPane.questionIcon"));
        button.addActionListener(e -> UrlOpener.launch(topic, page));
        return button;
    }
}
