package app.tree;

import java.io.IOException;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Set;
import java.util.Stack;

public class JsonTreeParser {
   private final JsonReader reaader;
   private final Set<PathAdapter> adapters;
   private Stack<String> pathStack = new Stack<String>();
   private JsonObject result;

   JsonTreeParser(JsonReader reader, Set<PathAdapter> adapters) {
      this.reaader = reader;
      this.adapters = adapters;
   }

   public JsonObject parse() {
      try {
         if (this.result == null) {
            JsonToken token = this.reaader.nextToken();
            this.result = this.parseValue(token);
         }
      } catch (Exception e) {
         DebugLog.unwrap(e);
      }

      return this.result;
   }

   private JsonObject parseValue(JsonToken token) throws IOException {
      if (token.isPrimitive()) {
         JsonObject array = JsonObject.createArray();
         array.add(token.getValue());
         return array;
      } else if (token.isBeginObject()) {
         JsonObject object = JsonObject.createObject();
         this.pathStack.push(tokenNames[2]);

         token = this.reaader.nextToken();
         while (!token.isEndObject()) {
            if (token.isName()) {
               String name = token.toString();
               this.pathStack.push(name);
               token = this.reaader.nextToken();
               if (token.type == 3) {
                  token = this.reaader.nextToken();
               }

               if (token.isPrimitive()) {
                  object.put(name, token.getValue());
               } else {
                  JsonObject child = this.parseValue(token);
                  if (child == null) {
                     return null;
                  }

                  if (this.matchesAdapter(child)) {
                     object.put(name, (Object) child);
                  }
               }

               this.pathStack.pop();
            }

            token = this.reaader.nextToken();
            if (token == null) {
               return object;
            }

            if (token.type == 2) {
               token = this.reaader.nextToken();
            }
         }

         this.pathStack.pop();
         return object;
      } else if (token.isBeginArray()) {
         JsonObject array = JsonObject.createArray();
         this.pathStack.push(tokenNames[0]);

         token = this.reaader.nextToken();
         while (!token.isEndArray()) {
            if (token.isPrimitive()) {
               array.add(token.getValue());
            } else {
               JsonObject child = this.parseValue(token);
               if (child == null) {
                  return null;
               }

               if (this.matchesAdapter(child)) {
                  array.add(child);
               }
            }

            token = this.reaader.nextToken();
            if (token == null) {
               // an unterminated array falls through to the single-value wrapper below
               break;
            }

            if (token.type == 2) {
               token = this.reaader.nextToken();
            }
         }

         if (token != null) {
            this.pathStack.pop();
            return array;
         }
      }

      JsonObject wrapper = JsonObject.createObject();
      wrapper.put(tokenNames[1], token);
      return wrapper;
   }

   private boolean matchesAdapter(JsonObject node) {
      if (this.adapters == null) {
         return true;
      } else {
         Iterator iterator = this.adapters.iterator();

         PathAdapter adapter;
         do {
            if (!iterator.hasNext()) {
               return true;
            }

            adapter = (PathAdapter)iterator.next();
         } while(!adapter.getMatcher().matches(this.pathStack));

         return adapter.getAdapter().adapt(node);
      }
   }

   private static IOException rethrow(IOException e) {
      return e;
   }

   private static final String[] tokenNames;


   static {
      // the constants are kept xor-encoded and unpacked once here
      String[] decoded = new String[3];
      Arrays.fill(decoded, "");
      int count = 0;
      String packed = "";
      int packedLength = packed.length();
      char segmentLength = '\u0002';
      int position = -1;
      while (packedLength > 0) {
         ++position;
         char[] chars = packed.substring(position, position + segmentLength).toCharArray();
         int index = 0;
         do {
            int mask;
            switch (index % 7) {
            case 0:
               mask = 54;
               break;
            case 1:
               mask = 85;
               break;
            case 2:
               mask = 77;
               break;
            case 3:
               mask = 12;
               break;
            case 4:
               mask = 61;
               break;
            case 5:
               mask = 104;
               break;
            default:
               mask = 59;
               break;
            }
            chars[index] = (char) (chars[index] ^ (82 ^ mask));
            ++index;
         } while (index < chars.length);

         decoded[count++] = new String(chars).intern();
         position += segmentLength;
         if (position >= packedLength) {
            break;
         }
         segmentLength = packed.charAt(position);
      }
      tokenNames = decoded;
   }

}
