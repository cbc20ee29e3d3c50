package app.tree;

import java.awt.Color;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.Stack;

public class HtmlReportWriter extends SignatureVisitor    {
   private PrintWriter out;
   private boolean highlight = false;
   private int nestLevel = -1;
   private final Stack<Integer> levelStack = new Stack<Integer>();

   private final int maxWidth = 200;

   public HtmlReportWriter(PrintWriter out)  {
      boolean fastMode = SignatureVisitor.isLive();
      headerLines = new String[] {
         stringTable[65], stringTable[79], stringTable[46], stringTable[55], stringTable[97], stringTable[62], "",
         stringTable[60], stringTable[105], stringTable[85], stringTable[111], stringTable[64], stringTable[0], "",
         stringTable[56], stringTable[63], stringTable[95], stringTable[17], stringTable[36], stringTable[32], "",
         stringTable[92], stringTable[63], stringTable[109], stringTable[17], stringTable[36], stringTable[32], "",
         stringTable[21], stringTable[63], stringTable[28], stringTable[17], stringTable[36], stringTable[32], "",
         stringTable[57], stringTable[63], stringTable[107], stringTable[17], stringTable[36], stringTable[32], "",
         stringTable[16], stringTable[63], stringTable[23], stringTable[17], stringTable[36], stringTable[32], "",
         stringTable[24], stringTable[63], stringTable[23], stringTable[17], stringTable[36], stringTable[32], "",
         stringTable[14], stringTable[63], stringTable[23], stringTable[17], stringTable[36], stringTable[32], "",
         stringTable[47], stringTable[63], stringTable[23], stringTable[17], stringTable[36], stringTable[32], "",
         stringTable[42], stringTable[63], stringTable[71], stringTable[17], stringTable[36], stringTable[32], "",
         stringTable[18], stringTable[63], stringTable[6], stringTable[17], stringTable[43], stringTable[32], "",
         stringTable[73], stringTable[63], stringTable[51], stringTable[17], stringTable[36], stringTable[32], "",
         stringTable[80], stringTable[63], stringTable[40], stringTable[17], stringTable[36], stringTable[32], "",
         stringTable[81], stringTable[63], stringTable[6], stringTable[17], stringTable[36], stringTable[32], "",
         stringTable[29], stringTable[63], stringTable[44], stringTable[17], stringTable[36], stringTable[32], "",
         stringTable[103], stringTable[63], stringTable[31], stringTable[17], stringTable[36], stringTable[32], "",
         stringTable[102], stringTable[63], stringTable[23], stringTable[17], stringTable[36], stringTable[32], "",
         stringTable[90], stringTable[63], stringTable[23], stringTable[17], stringTable[36], stringTable[32], "",
         stringTable[1], stringTable[63], stringTable[23], stringTable[17], stringTable[36], stringTable[32], "",
         stringTable[45], stringTable[63], stringTable[23], stringTable[17], stringTable[36], stringTable[32], "",
         stringTable[37]
      };
      this.out = out;

      if (!fastMode){ TextUtil.check(new TextUtil[1]); }
   }

   @Override
   public void attachBuffer(Element2 buffer)  {
      boolean fastMode = SignatureVisitor.isLive();
      open: {
         if (flagged)  {
            out.print(stringTable[77]);
            if (fastMode)  {  break open;  }
         }

         if (nestLevel >= 0)  {
            out.print(stringTable[84]);
            if (fastMode)  {  break open;  }
         }

         Glyph attr = buffer.getOwner();
            String style = "";
            if (attr.getTopMargin() != 0)  {
               if (style.length() == 0)  {  style = stringTable[70];  }
               style += stringTable[83]+attr.getTopMargin()+stringTable[104];
            }

            if (attr.getRightMargin() != 0)  {
               if (style.length() == 0)  {  style = stringTable[106];  }
               style += stringTable[61]+attr.getRightMargin()+stringTable[76];
            }

            if (highlight)  {
               if (style.length() == 0)  {  style = stringTable[106];  }
               style += stringTable[4]+stringTable[25];
            }

            if (style.length() > 0)  {  style += "";  }

          out.println(stringTable[75]+style+"");

      }


      out.print(buffer.toString());

      if (flagged)  {
         out.println(stringTable[39]);
         if (fastMode)  {  return;  }
      }

      if (nestLevel >= 0)  {
         out.println(stringTable[78]);
         if (fastMode)  {  return;  }
      }

      out.println(stringTable[48]);
   }

   @Override
   Element2 newBuffer()  {
      return new ParagraphBlock(state);
   }

   @Override
   public Element2 newTextBuffer()  {
      return newStateBuffer(state);
   }

   @Override
   public Element2 newStateBuffer(Glyph attr)  {
      return new ParagraphBlock(attr);
   }

   @Override
   public String paramName(int width)  {
      if (padding == null)  {
         char[] chars = new char[20];
         Arrays.fill(chars, '\0');
         padding = new String(chars);
      }

      switch (width)  {
         case 0:
            return "";
         case 1:
            return "";
         case 2:
            return stringTable[99];
         case 3:
            return stringTable[54];
         case 4:
            return stringTable[9];
         default:
            return padding.substring(0, width);
      }
   }

   @Override
   public String toSignature()  {
      return "";
   }

   @Override
   public void flush()  {
      writeRowEnd();
   }

   @Override
   public void visitStart()  {
      highlight = false;
   }

   @Override
   public void visitEnd()  {
      highlight = true;
   }

   @Override
   public void visitStateText(Glyph state, String text) {
      Element2 buffer = newStateBuffer(state);
      buffer.appendText(text);
      appendBuffer(buffer);
   }

   @Override
   public void appendBuffer(Element2 child)  {
      attachBuffer(child);
   }
   @Override
public void visitBase(String type)  {
      out.println(stringTable[15]);
      out.println(stringTable[38]);
      out.println(stringTable[35]);
      out.println(stringTable[5]);
      out.println(stringTable[66]+HtmlReportWriter.escapeHtml(type)+stringTable[26]);

      boolean fastMode = SignatureVisitor.isLive();
      for (String l : headerLines)  {
         out.println(l);
         if (!fastMode)  {  return;  }
      }

      out.println(stringTable[20]);
      out.println("");
      out.println(stringTable[53]);
   }

   private String[] headerLines;

   @Override
   public void endBlock()  {
      writeRowStart();
   }

   @Override
public void visitInterface(String type)  {
      out.println(stringTable[33]+HtmlReportWriter.escapeHtml(type)+stringTable[3]);
   }

   @Override
public void visitFormalParam(String name, String cls, String type)  {
   }

   @Override
public void visitSuperType(String tag, String cls, String type)  {
   }

   @Override
public void visitArrayElem(String tag)  {
      out.println(stringTable[7]+HtmlReportWriter.escapeHtml(tag)+stringTable[48]);
   }

   @Override
public void visitTypeArg(int n, String type)  {
      boolean strict = SignatureVisitor.isTestMode();
      String name = ""+n;

      typeParamNesting[n-1]++;

      String codeRef = "";
      output: {
         if (enabled)  {
            for (int i = 0; i < n; i++)  {
               codeRef += typeParamNesting[i]+"";
               if (strict)  {  break output;  }
            }
         }

         out.printf(stringTable[101], name, codeRef, HtmlReportWriter.escapeHtml(type), name);
      }

      for (int i = n; i < typeParamNesting.length; i++)  {
         typeParamNesting[i] = 0;
         if (strict)  {  break;  }
      }
   }

   @Override
public void visitWildcard(int n, String tag)  {
      String ref = stringTable[58]+n+"";
      out.printf(stringTable[11], ref, escapeHtml(tag));
   }

   @Override
   public void endItem() {
      boolean fastMode = SignatureVisitor.isLive();
      out.println(stringTable[13]);

      if (levelStack.empty()) {
         nestLevel = -1;
         if (fastMode) {  return;  }
      }

      nestLevel = levelStack.pop();
   }

   @Override
   public void visitIndex(int level) {
      levelStack.push(nestLevel);
      nestLevel = level;
      out.println(stringTable[52]);
   }

   @Override
   public void visitBound(double points) {
      Glyph copy = new Glyph(state);
      copy.setRightMargin((int)Math.round((points * 28.346456692913385)));
      pushState(copy);
   }

   @Override
   public void visitRange(double pointsArg, double rows) {
      Glyph copy = new Glyph(state);

      copy.setTopMargin((int)Math.round((pointsArg * 28.346456692913385)));
      copy.setRightMargin((int)Math.round((rows * 28.346456692913385)));
      pushState(copy);
   }

   @Override
   public void endGroup() {
      popState();
   }

   public void writeRowStart()  {
      boolean strict = SignatureVisitor.isTestMode();
      String style = stringTable[30];

      if (format != null && format.label.length() > 0)  {
         int j = Math.min(row, (format.label.length() - 1));
         char c = format.label.charAt(j);

         String rowStyle = stringTable[22];
         choose: {
            if (c == 't')  {
               rowStyle += stringTable[110];
               if (!strict)  {  break choose;  }
            }

            if (c == 'c')  {
               rowStyle += stringTable[59];
               if (!strict)  {  break choose;  }
            }

            if (c == 'b')  {  rowStyle += stringTable[86];  }
         }

         style = rowStyle+"";
      }

      out.println(stringTable[113]+style+"");

      row++;
      column = 0;
   }

   public void writeRowEnd()  {
      out.println(stringTable[98]);
   }

   public void openCell()  {
      writeOpenTag(null);
   }

   private void writeOpenTag(Color backColor)  {
      int col = Math.min(column, format.title.length() - 1);
      char left = format.title.charAt(col);

      String align = alignmentClass(left);

      String color = colorSpan(stringTable[19], backColor);

      out.print(stringTable[112]+align+color+"");

      column++;
   }

   private String alignmentClass(char c)  {
      boolean strict = SignatureVisitor.isTestMode();
      String align = stringTable[34];

      choose: {
         if (c == 'l')  {
            align += stringTable[67];
            if (!strict)  {  break choose;  }
         }

         if (c == 'c')  {
            align += stringTable[74];
            if (!strict)  {  break choose;  }
         }

         if (c == 'r')  {  align += stringTable[87];  }
      }

      return align+"";
   }

   public static String colorSpan(String style, Color color)  {
      String colorAttr = "";

      if (color == null)  {
         return colorAttr;
      }

      int rgb = color.getRGB() & 0xFFFFFF;
      colorAttr = String.format(stringTable[68], style, rgb);

      return colorAttr;
   }

   public void closeCell()  {
      out.println(stringTable[82]);
   }
   private void writeOpenTagAlt(Color backColor)  {
      int col = Math.min(column, format.caption.length() - 1);

      char left = format.caption.charAt(col);

      String align = alignmentClass(left);

      String color = colorSpan(stringTable[94], backColor);

      out.print(stringTable[10]+align+color+"");

      column++;
   }

   public void openCellAlt()  {
      writeOpenTagAlt(null);
   }

   private void writeOpenTagPair(Color forecolor, Color backColor)  {
      int col = Math.min(column, format.caption.length() - 1);
      char alignChar = format.caption.charAt(col);

      String align = alignmentClass(alignChar);
      String fore = colorSpan(stringTable[19], forecolor);
      String back = colorSpan(stringTable[93], backColor);

      out.print(stringTable[72]+align+fore+back+"");

      column++;
   }

   public void closeCellAlt()  {
      out.println(stringTable[96]);
   }

   public void writeStyledCell(String text, Color forecolor, Color backColor)  {
      writeOpenTagPair(forecolor, backColor);
      out.print(escapeHtml(text));
      closeCellAlt();
   }

   public void writeCell(String value)  {
      openCell();
      out.print(escapeHtml(value));
      closeCell();
   }

   public void writeCellAlt(String escapeHtml)  {
      openCellAlt();
      out.print(escapeHtml(escapeHtml));
      closeCellAlt();
   }

   public void setFormat(LengthSpec spec)  {
      this.format = spec;

      String style = stringTable[2]+spec.points+stringTable[89];
      String rowsAttr = stringTable[8]+spec.rows+"";
      out.println(stringTable[12]+style+" "+rowsAttr+"");

      row = 0;
      column = 0;
   }

   static String escapeHtml(String text)  {
      boolean strict = SignatureVisitor.isTestMode();

      if (text == null)  {
         return "";
      }

      // Scan for characters that need escaping
      int needsEscape = 0;
      char[] chars = text.toCharArray();
      int i = 0;
      char marker;
      while (true)  {
         scan: {
            if (i < chars.length)  {
               char ch = chars[i];
               marker = ch;
               if (strict)  {  break;  }

               if (ch == '\0' || ch == '\u0001' || ch == '<' || ch == '>' || ch == '&')  {
                  needsEscape = 1;
                  if (!strict)  {  break scan;  }
               }

               i++;
               if (!strict)  {  continue;  }
            }
         }
         marker = (char) needsEscape;
         break;
      }

      if (marker == '\0')  {
         return text;
      }

      StringBuilder builder = new StringBuilder();
      for (char ch : text.toCharArray())  {
         escape: {
            if (ch == '\0')  {
               builder.append(stringTable[49]);
               if (!strict)  {  break escape;  }
            }

            if (ch == '\u0001')  {
               builder.append(stringTable[41]);
               if (!strict)  {  break escape;  }
            }

            if (ch == '<')  {
               builder.append(stringTable[88]);
               if (!strict)  {  break escape;  }
            }

            if (ch == '>')  {
               builder.append(stringTable[100]);
               if (!strict)  {  break escape;  }
            }

            if (ch == '&')  {
               builder.append(stringTable[91]);
               if (strict)  {  builder.append(ch);  }
            }  else  {
               builder.append(ch);
            }
         }

         if (strict)  {  break;  }
      }

      return builder.toString();
   }

   @Override
   public void reset() {
      out.println(stringTable[69]);
      out.println(stringTable[50]);
   }

   @Override
   public void visitNamed(String name) {
      visitStateText(Glyph.TEXT_HALF, name);
   }

   @Override
   public void visitOwner(String name) {
      visitStateText(Glyph.TEXT_ALT, name);
   }

   @Override
   public void visitCount(int marginRows) {
      format = new LengthSpec(0.0, 1, marginRows, "", "", "");

      visitScaled(marginRows, 0.0);
   }

   @Override
   public void visitScaled(int rowSpan, double cellWidth) {
      format = new LengthSpec(cellWidth, 1, rowSpan, "", "", "");

      flagged = true;
      out.println(stringTable[27]);
   }

   @Override
   public void beginBlock() {
      flagged = false;
      out.println(stringTable[108]);
   }

   @Override
public void visitTag(String open)  {
      out.write(open);
   }

   private int[] typeParamNesting = new int[10];
   private boolean flagged = false;
   private int lastIndex = -1;
   private LengthSpec format;
   private int row;
   private int column;
   private String label = "";
   private int count = 0;
   private boolean enabled = true;
   private String padding;
   private static final String[] stringTable;

    // Decodes the string table
    static {
        String[] table = new String[114];
        Arrays.fill(table, "");
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        char chunkLength = '\u0014';
        int pos = -1;
        decode:
        while (encodedLength > 0) {
            int key = 90;
            pos++;
            String chunk = encoded.substring(pos, pos + chunkLength);
            int stage = -1;
            while (true) {
                int mode = stage;
                char[] chars = chunk.toCharArray();
                int length = chars.length;
                int index = 0;
                int pending;
                if (length <= 1) {
                    pending = 0;
                } else {
                    pending = 1;
                }
                while (true) {
                    if (pending != 0) {
                        if (length <= index) {
                            String decoded = new String(chars).intern();
                            switch (mode) {
                                case 0:
                                    table[count++] = decoded;
                                    if ((pos += chunkLength) < encodedLength) {
                                        chunkLength = encoded.charAt(pos);
                                        break;
                                    }
                                    break decode;
                                default:
                                    table[count++] = decoded;
                                    if ((pos += chunkLength) < encodedLength) {
                                        chunkLength = encoded.charAt(pos);
                                        continue decode;
                                    }
                                    encoded = "";
                                    encodedLength = "".length();
                                    chunkLength = '\u0003';
                                    pos = -1;
                                    break;
                            }
                            key = 97;
                            pos++;
                            chunk = encoded.substring(pos, pos + chunkLength);
                            stage = 0;
                            break;
                        }
                        pending = 0;
                        continue;
                    }
                    int currentKey = key;
                    char[] target = chars;
                    int at = index;
                    while (true) {
                        char original = target[at];
                        int mask;
                        switch (index % 7) {
                            case 0:
                                mask = 26;
                                break;
                            case 1:
                                mask = 15;
                                break;
                            case 2:
                                mask = 126;
                                break;
                            case 3:
                                mask = 93;
                                break;
                            case 4:
                                mask = 56;
                                break;
                            case 5:
                                mask = 106;
                                break;
                            default:
                                mask = 23;
                                break;
                        }
                        target[at] = (char) (original ^ (currentKey ^ mask));
                        index++;
                        if (key != 0) {
                            pending = 1;
                            break;
                        }
                        currentKey = key;
                        target = chars;
                        at = key;
                    }
                }
            }
        }
        stringTable = table;
    }
}
