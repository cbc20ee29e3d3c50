package app.tree;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class ReportWriter2 {
   private final SignatureVisitor output;
   private final ModelQuery data;
   private static final String[] strings;

   // Decodes the two packed string tables.
   static {
      String[] decoded = new String[6];
      Arrays.fill(decoded, "");
      int count = 0;
      String packed = "";
      int packedLength = packed.length();
      char segmentLength = '\u0002';
      int pos = -1;
      int salt = 85;
      boolean secondTable = false;
      while (packedLength > 0) {
         pos++;
         char[] chars = packed.substring(pos, pos + segmentLength).toCharArray();
         int index = 0;
         do {
            int key;
            switch (index % 7) {
               case 0:
                  key = 4;
                  break;
               case 1:
                  key = 101;
                  break;
               case 2:
                  key = 122;
                  break;
               case 3:
                  key = 11;
                  break;
               case 4:
                  key = 45;
                  break;
               case 5:
                  key = 39;
                  break;
               default:
                  key = 113;
                  break;
            }
            chars[index] = (char) (chars[index] ^ (salt ^ key));
            index++;
         } while (index < chars.length);
         decoded[count++] = new String(chars).intern();
         if ((pos += segmentLength) < packedLength) {
            segmentLength = packed.charAt(pos);
         } else if (secondTable) {
            break;
         } else {
            packed = "";
            packedLength = packed.length();
            segmentLength = '\u000b';
            pos = -1;
            salt = 95;
            secondTable = true;
         }
      }
      strings = decoded;
   }

   ReportWriter2(SignatureVisitor output, ModelQuery data) {
      this.output = output;
      this.data = data;
   }

   void writeTable(int level) {
      boolean live = SignatureVisitor.isLive();
      List phases = this.data.getPhases();
      if (phases.size() != 0) {
         StringIndex index = new StringIndex();
         this.output.visitTypeArg(level, TextUtil.localize(strings[4], TextCase.Sentence));
         this.output.visitCount(1 + phases.size());
         this.output.endBlock();
         this.output.parseDescriptor(strings[0], TextUtil.localizeWords(strings[3]));
         Iterator iterator = phases.iterator();

         while(true) {
            if (iterator.hasNext()) {
               Record phase = (Record)iterator.next();
               this.output.parseDescriptor(strings[5], phase.getKey());
               if (!live) {
                  break;
               }

               if (live) {
                  continue;
               }

               this.output.flush();
            } else {
               this.output.flush();
            }
            break;
         }

         iterator = this.data.getAssets().iterator();

         while(iterator.hasNext()) {
            ModuleNode asset = (ModuleNode)iterator.next();
            this.writeRow(index, asset);
            if (!live) {
               return;
            }

            if (!live) {
               break;
            }
         }

         this.output.beginBlock();
         SignatureEmitters.emitTable(this.output, index);
      }
   }

   private void writeRow(StringIndex index, ModuleNode account) {
      boolean testMode = SignatureVisitor.isTestMode();
      if (!this.hasEntries(account)) {
         return;
      }

      this.output.endBlock();
      this.output.parseDescriptor("", account.toString());
      Iterator phases = this.data.getPhases().iterator();

      while(true) {
         boolean hasNext = phases.hasNext();
         row:
         while(true) {
            if (hasNext) {
               Record phase = (Record)phases.next();
               String note = "";
               String label = "";
               String text = "";
               Descriptor setting = account.getSettingValue(phase);
               if (testMode) {
                  return;
               }

               if (setting != null) {
                  Adjustment adjustment = setting.getPosition();
                  if (adjustment != null) {
                     label = adjustment.getLabel();
                  }

                  Match cell = setting.getMatch();
                  if (cell != null) {
                     text = cell.toString();
                  }

                  String extra = setting.getNote();
                  if (extra != null && extra.length() > 0) {
                     note = note + extra;
                  }

                  Set tags = setting.getChoices();
                  if (tags.size() > 0) {
                     Iterator allTags = ItemSource2.ordered().iterator();

                     do {
                        if (!allTags.hasNext()) {
                           break;
                        }

                        Choice tag = (Choice)allTags.next();
                        hasNext = tags.contains(tag);
                        if (testMode) {
                           continue row;
                        }

                        if (hasNext) {
                           if (note.length() > 0) {
                              note = note + this.output.toSignature();
                           }

                           note = note + tag.label();
                        }
                     } while (!testMode);
                  }
               }

               Element2 buffer = this.output.newTextBuffer();
               buffer.appendText(String.format(strings[1], label, text));
               if (note.length() > 0) {
                  int position = index.getOrAddIndex(note);
                  buffer.appendStyled(String.format(strings[2], position), TokenFlags.DIGITS);
               }

               this.output.appendBuffer(buffer);
               if (!testMode) {
                  break;
               }
            }

            this.output.flush();
            return;
         }
      }
   }

   private boolean hasEntries(ModuleNode account) {
      boolean testMode = SignatureVisitor.isTestMode();
      Iterator phases = this.data.getPhases().iterator();

      while(phases.hasNext()) {
         if (account.getSettingValue((Record)phases.next()) != null) {
            return true;
         }

         if (testMode) {
            break;
         }
      }

      return false;
   }
}
