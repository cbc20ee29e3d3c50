/*
 * Mouse listener for a text component that records each press point and, for button 3, shows a
 * popup holding one WordAction built on this listener. wordAt finds the run of word characters
 * around a text offset, where whitespace, double quotes, commas and brackets end a word. Static
 * accessors expose the target, the last press point and the word lookup within the package.
 */
package app.tree;

import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;
import javax.swing.text.JTextComponent;

public class TextPopupListener
extends MouseAdapter {
   private Point pressPoint;
   private final JTextComponent target;
   private final boolean allowPopup;
   private final JPopupMenu menu;

   public TextPopupListener(JTextComponent jTextComponent, boolean bl) {
      this.target = jTextComponent;
      this.allowPopup = bl;
      this.menu = new JPopupMenu();
      this.menu.add(new WordAction(this));
   }

   @Override
   public void mousePressed(MouseEvent mouseEvent) {
      // The point is stored on every press before the menu opens, so code run from the menu sees
      // where it was opened.
      this.pressPoint = mouseEvent.getPoint();
      // Button 3 is MouseEvent.BUTTON3, usually the right mouse button.
      if (mouseEvent.getButton() == 3) {
         this.menu.show(this.target, mouseEvent.getX(), mouseEvent.getY());
      }
   }

   /**
    * Expects 0 <= n < text length, since both scans read charAt(n). With "foo(bar)" and n = 5, the
    * start scan stops at '(' and gives 4, the end scan stops at ')' and gives 7, so the result is
    * "bar"; an offset on a separator gives start n+1 and end n, so the result is null.
    */
   private String wordAt(JTextComponent jTextComponent, int n) {
      String string = jTextComponent.getText();
      if (string == null || string.length() == 0) {
         return null;
      }
      int n2 = this.wordStart(string, n);
      int n3 = this.wordEnd(string, n);
      if (n2 >= n3) {
         return null;
      }
      return string.substring(n2, n3);
   }

   /**
    * Walks left from n while characters are word characters, returning the index after the first
    * separator, or 0 at the start of the text.
    */
   private int wordStart(String string, int n) {
      boolean bl = Flags.isEnabled();
      int n2 = n;
      while (n2 >= 0) {
         boolean bl2 = this.isWordChar(string.charAt(n2));
         if (!bl) {
            return bl2 ? 1 : 0;
         }
         if (!bl2) {
            return n2 + 1;
         }
         --n2;
         if (!bl) {
            break;
         }
      }
      return 0;
   }

   /**
    * Walks right from n while characters are word characters, returning the index of the first
    * separator, or the text length.
    */
   private int wordEnd(String string, int n) {
      boolean bl = Flags.isDisabled();
      int n2 = n;
      while (n2 < string.length()) {
         boolean bl2 = this.isWordChar(string.charAt(n2));
         if (bl) {
            return bl2 ? 1 : 0;
         }
         if (!bl2) {
            return n2;
         }
         ++n2;
         if (bl) {
            break;
         }
      }
      return string.length();
   }

   /**
    * Only whitespace and the listed quote, comma and bracket characters split words; periods,
    * apostrophes and other punctuation stay inside a word.
    */
   private boolean isWordChar(char c2) {
      if (Character.isWhitespace(c2)) {
         return false;
      }
      if (c2 == '\"' || c2 == ',' || c2 == '(' || c2 == ')' || c2 == '[' || c2 == ']' || c2 == '{' || c2 == '}' || c2 == '<' || c2 == '>') return false;
      return true;
   }

   static JTextComponent getTarget(TextPopupListener textPopupListener) {
      return textPopupListener.target;
   }

   static Point getPressPoint(TextPopupListener textPopupListener) {
      return textPopupListener.pressPoint;
   }

   static String wordAtOf(TextPopupListener textPopupListener, JTextComponent jTextComponent, int n) {
      return textPopupListener.wordAt(jTextComponent, n);
   }
}
