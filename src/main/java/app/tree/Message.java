/*
 * Log entry pairing a severity with its text; color maps ERROR to red, WARNING to orange and any
 * other level, null included, to white.
 */
package app.tree;

import java.awt.Color;

class Message {
   final String text;
   final LogLevel severity;

   Message(LogLevel severity, String text) {
      this.severity = severity;
      this.text = text;
   }

   Color color() {
      if (this.severity == LogLevel.ERROR) {
         return Color.RED;
      } else {
         return this.severity == LogLevel.WARNING ? Color.ORANGE : Color.WHITE;
      }
   }
}
