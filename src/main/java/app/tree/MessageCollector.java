/*
 * Joins text chunks into whole lines and stores each finished line as a Message.
 */
package app.tree;

import java.util.ArrayList;
import java.util.List;

class MessageCollector {
   List<Message> messages = new ArrayList<>();
   String buffer = "";

   private MessageCollector() {
   }

   void append(LogLevel level, String text) {
      if (text != null && !text.isEmpty()) {
         this.buffer += text;
         // A message is made only once the joined text ends in a newline, taking the level of that
         // last chunk: append(INFO, "a") then append(ERROR, "b\n") gives one ERROR message "ab\n".
         if (this.buffer.charAt(this.buffer.length() - 1) == '\n') {
            this.messages.add(new Message(level, this.buffer));
            this.buffer = "";
         }
      }
   }

   MessageCollector(MessageMarker marker) {
      this();
   }
}
