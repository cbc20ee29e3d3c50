package app.tree;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class NodeMap {
   private static final String[] texts;
   private final Map<String, Selector> entries;

   // texts are stored XOR-masked in two blobs of length-prefixed parts
   static {
      String[] decoded = new String[6];
      Arrays.fill(decoded, "");
      int count = 0;
      String blob = "";
      int blobLength = blob.length();
      char partLength = '\u0004';
      int pos = -1;
      int key = 60;
      boolean lastBlob = false;

      while (blobLength > 0) {
         pos++;
         char[] chars = blob.substring(pos, pos + partLength).toCharArray();
         int index = 0;
         do {
            int mask;
            switch(index % 7) {
            case 0:
               mask = 55;
               break;
            case 1:
               mask = 111;
               break;
            case 2:
               mask = 35;
               break;
            case 3:
               mask = 35;
               break;
            case 4:
               mask = 33;
               break;
            case 5:
               mask = 93;
               break;
            default:
               mask = 47;
               break;
            }
            chars[index] = (char)(chars[index] ^ (key ^ mask));
            index++;
         } while(index < chars.length);

         decoded[count++] = new String(chars).intern();
         pos += partLength;
         if(pos < blobLength) {
            partLength = blob.charAt(pos);
            continue;
         }

         if(lastBlob) {
            break;
         }

         blob = "";
         blobLength = blob.length();
         partLength = '\u000b';
         pos = -1;
         key = 89;
         lastBlob = true;
      }

      texts = decoded;
   }


   public NodeMap(Node2 root) {
      int flag = RuntimeFlags.loopFlag();
      this.entries = new HashMap();
      Node2 section = root.findFirstByTag(texts[4]);
      if(section == null) {
         section = root;
      }

      for(Iterator iterator = section.getElementsByTag(texts[3]).iterator(); iterator.hasNext(); ) {
         Node2 entry = (Node2)iterator.next();
         this.loadEntry(entry);
         if(flag == 0) {
            break;
         }
      }

   }

   private void loadEntry(Node2 node) {
      String key = node.getAttr(texts[0]);
      if(key == null || key.isEmpty()) {
         return;
      }

      Selector value = this.parseValue(node);
      if(value == null) {
         return;
      }

      this.entries.put(key, value);
   }

   private Selector parseValue(Node2 node) {
      int flag = RuntimeFlags.loopFlag();
      Iterator iterator = node.getElements().iterator();

      while(iterator.hasNext()) {
         Node2 child = (Node2)iterator.next();
         Selector selector = Selector.create(child);
         if(selector != null) {
            return selector;
         }
         if(flag == 0) {
            break;
         }
      }

      return null;
   }

   public int size() {
      return this.entries.size();
   }

   public String toString() {
      int flag = RuntimeFlags.switchFlag();
      if(this.size() == 0) {
         return "";
      } else {
         StringBuilder buffer = new StringBuilder();
         Iterator iterator = this.entries.keySet().iterator();

         while(iterator.hasNext()) {
            String key = (String)iterator.next();
            buffer.append(texts[2]).append(key).append(texts[5]).append("\n");
            buffer.append(((Selector)this.entries.get(key)).toString()).append("\n");
            buffer.append(texts[1]).append("\n");
            if(flag == 0) {
               continue;
            }
            break;
         }

         return buffer.toString();
      }
   }

   public void writeTo(RuleContext context) {
      int flag = RuntimeFlags.loopFlag();
      Iterator iterator = this.entries.keySet().iterator();

      while(iterator.hasNext()) {
         String key = (String)iterator.next();
         context.setFlag(key, ((Selector)this.entries.get(key)).matches(context));
         if(flag == 0) {
            break;
         }
      }

   }
}
