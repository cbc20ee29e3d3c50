package app.tree;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.Locale;

public abstract class JsonWriter {
   public static JsonWriter open(File file, String encoding, Workspace project) throws FileNotFoundException, UnsupportedEncodingException {
      JsonWriter writer;
      try {
         if (file.getName().endsWith(suffixes[2])) {
            return new ElementWriter(file, project);
         }

         if (file.getName().endsWith(suffixes[1])) {
            writer = new IndentingXmlWriter(file, project);
            return writer;
         }

         writer = new CompactXmlWriter(file, encoding, project);
      } catch (FileNotFoundException e) {
         throw rethrow(e);
      }

      return writer;
   }

   public abstract void stringProperty(String name, String value);

   public abstract void elementProperty(String name, CashFlow value);

   public abstract void numberProperty(String name, Quantity value);

   public abstract void objectProperty(String name, Object value);

   abstract void booleanProperty(String name, boolean value);

   public abstract void intProperty(String name, int value);

   public abstract void longProperty(String name, long value);

   public abstract void doubleProperty(String name, double value);

   public abstract void nullProperty(String name);

   public abstract void writeString(String text);

   public abstract void name(String name);

   abstract void value(String text);

   abstract void writeStringProperty(String name, String value);

   abstract void booleanValue(String name, boolean value);

   abstract void intValue(String name, int value);

   abstract void longValue(String name, long value);

   abstract void doubleValue(String name, double value);

   abstract void writeRaw(String text);

   abstract void endObject();

   public abstract void beginObject();

   abstract void beginArray();

   public abstract void endArray();

   public void optionalString(String name, String value) {
      if (value != null && value.length() != 0) {
         this.writeStringProperty(name, value);
      }

   }

   // ---- a property of another type, written the way its type is (ProfileXml)

   public void stringProperty(String name, Quantity value) {
      this.numberProperty(name, value);
   }

   public void stringProperty(String name, CashFlow value) {
      this.elementProperty(name, value);
   }

   public void stringProperty(String name, double value) {
      this.doubleProperty(name, value);
   }

   public void stringProperty(String name, long value) {
      this.longProperty(name, value);
   }

   public void stringProperty(String name, Object value) {
      this.objectProperty(name, value);
   }

   static String formatDouble(double value) {
      TextUtil[] guards = Node2.getGuards();
      if (value == 0.0D) {
         return "";
      } else {
         double scaled = Math.abs(value);
         double scale = 1.0D;

         // scale the magnitude to between 199.5 and 1999.5 and round it to a whole number there
         scaling: {
            while (scaled < 199.5D) {
               scale *= 10.0D;
               scaled *= 10.0D;
               if (guards == null) {
                  break scaling;
               }
            }

            while (scaled > 1999.5D) {
               scale /= 10.0D;
               scaled /= 10.0D;
               if (guards == null) {
                  break scaling;
               }
            }

            scaled = Math.floor(scaled + 0.5D) / scale;
         }

         if (value < 0.0D) {
            scaled = -scaled;
            if (guards == null) {
               scaled = -scaled;
            }
         }

         return limitDigits(String.format((Locale)null, suffixes[0], scaled));
      }
   }

   private static String limitDigits(String text) {
      StringBuilder builder = new StringBuilder();
      int state = 0;
      int remaining = 100;
      TextUtil[] guards = Node2.getGuards();

      for (int index = 0; index < text.length(); ++index) {
         if (guards == null) {
            return text;
         }

         char ch = text.charAt(index);
         handled: {
            switch(state) {
            case 0:
               if (ch == '.') {
                  if (remaining <= 0) {
                     return builder.toString();
                  }

                  if (builder.length() == 0) {
                     builder.append('0');
                  }

                  builder.append('.');
                  state = 10;
                  if (guards != null) {
                     break handled;
                  }
               }

               if (ch == '0') {
                  builder.append('0');
                  --remaining;
                  if (guards != null) {
                     break handled;
                  }
               }

               if (ch == '1') {
                  if (remaining > 10) {
                     remaining = 4;
                  }

                  if (remaining > 0) {
                     builder.append(ch);
                     if (guards == null) {
                        builder.append('0');
                     }
                  } else {
                     builder.append('0');
                  }

                  --remaining;
                  if (guards != null) {
                     break handled;
                  }
               }

               if (remaining > 10) {
                  remaining = 3;
               }

               if (remaining > 0) {
                  builder.append(ch);
                  if (guards == null) {
                     builder.append('0');
                  }
               } else {
                  builder.append('0');
               }

               --remaining;
               if (guards != null) {
                  break handled;
               }
               break;
            case 10:
               break;
            default:
               break handled;
            }

            // digits after the decimal point
            if (remaining <= 0) {
               return trimTrailingZeros(builder);
            }

            --remaining;
            builder.append(ch);
            if (remaining > 10) {
               if (ch == '1') {
                  remaining = 3;
                  if (guards != null) {
                     break handled;
                  }
               }

               if (ch > '1') {
                  remaining = 2;
               }
            }
         }
      }

      String formatted = builder.toString();
      return formatted;
   }

   private static String trimTrailingZeros(StringBuilder builder) {
      TextUtil[] guards = Node2.getGuards();
      int end = builder.length() - 1;
      while (builder.charAt(end) == '0') {
         --end;
         if (guards == null) {
            return builder.substring(0, end + 1);
         }
      }

      if (builder.charAt(end) == '.') {
         --end;
      }

      return builder.substring(0, end + 1);
   }

   private static FileNotFoundException rethrow(FileNotFoundException e) {
      return e;
   }

   private static final String[] suffixes;


   static {
      // the constants are kept xor-encoded and unpacked once here
      String[] decoded = new String[3];
      Arrays.fill(decoded, "");
      int count = 0;
      String packed = "";
      int packedLength = packed.length();
      char segmentLength = '\u0005';
      int position = -1;
      while (packedLength > 0) {
         ++position;
         char[] chars = packed.substring(position, position + segmentLength).toCharArray();
         int index = 0;
         do {
            int mask;
            switch (index % 7) {
            case 0:
               mask = 115;
               break;
            case 1:
               mask = 67;
               break;
            case 2:
               mask = 52;
               break;
            case 3:
               mask = 48;
               break;
            case 4:
               mask = 12;
               break;
            case 5:
               mask = 109;
               break;
            default:
               mask = 2;
               break;
            }
            chars[index] = (char) (chars[index] ^ (59 ^ mask));
            ++index;
         } while (index < chars.length);

         decoded[count++] = new String(chars).intern();
         position += segmentLength;
         if (position >= packedLength) {
            break;
         }
         segmentLength = packed.charAt(position);
      }
      suffixes = decoded;
   }

}
