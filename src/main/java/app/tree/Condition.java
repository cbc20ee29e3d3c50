package app.tree;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Condition {
   
   private final String value;
   private final List<Condition> operands;
   private final BoolOperator operator;
   private static final String[] tokens;
   
      public Condition( String conditionString) {
      this.value = conditionString;
      this.operands = null;
      this.operator = BoolOperator.AND;
   }
      
      public Condition( BoolOperator operator) {
      this.value = null;
      this.operands = new ArrayList();
      this.operator = operator;
   }

   public void prependOperand(Object obj) {
      this.operands.add(0, (Condition)obj);
   }

   @Override
   public String toString() {
      StringBuilder sb = new StringBuilder();
      this.appendTo(sb);
      return sb.toString();
   }

   private void appendTo(StringBuilder sb) {
    String npath = Node.getCurrentPath();
      if (this.value != null) {
         sb.append(this.value);
      } else if (this.operands.size() > 0) {
         sb.append('(');
         ((Condition)this.operands.get(0)).appendTo(sb);

         for(int i = 1; i < this.operands.size(); ++i) {
            if (npath != null) {
               return;
            }

            if (this.operator == BoolOperator.AND) {
               sb.append(tokens[1]);
               if (npath != null) {
                  sb.append(tokens[0]);
               }
            } else {
               sb.append(tokens[0]);
            }

            ((Condition)this.operands.get(i)).appendTo(sb);
         }

         sb.append(')');
      }

   }
   
     // Decodes the string table.
     static {
      String[] decoded = new String[2];
      Arrays.fill(decoded, "");
      int count = 0;
      String packed = "";
      int packedLength = "".length();
      char segmentLength = '\u0004';
      int offset = -1;

      while (packedLength > 0) {
         offset++;
         char[] chars = packed.substring(offset, offset + segmentLength).toCharArray();
         int pos = 0;

         do {
            int key;
            switch (pos % 7) {
               case 0:
                  key = 79;
                  break;
               case 1:
                  key = 113;
                  break;
               case 2:
                  key = 101;
                  break;
               case 3:
                  key = 5;
                  break;
               case 4:
                  key = 107;
                  break;
               case 5:
                  key = 100;
                  break;
               default:
                  key = 127;
                  break;
            }

            chars[pos] = (char) (chars[pos] ^ (5 ^ key));
            pos++;
         } while (pos < chars.length);

         decoded[count++] = new String(chars).intern();
         if ((offset += segmentLength) < packedLength) {
            segmentLength = packed.charAt(offset);
            continue;
         }

         break;
      }
      tokens = decoded;
  }
   
}
