package app.tree;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class GroupRegistry2
{
   public static final String HEADER;

   private static Map<String,Factor> factorsByKey;
   private static List<Factor> topLevel;
   private static List<Factor> flatList;

   public static void load(Node2 factorsNode, Entry entry) {
      topLevel.clear();
      boolean flag= CatalogItemBase.isUnflagged();
      factorsByKey.clear();
      flatList.clear();
      if (factorsNode == null) return;
      Node2 factorSectionNode =
       factorsNode.findFirstByTag(STRINGS[5]);
      if (factorSectionNode == null)
         factorSectionNode = factorsNode.findFirstByTag(STRINGS[17]);
      if (factorSectionNode == null) return;
      Iterator<Node2>
        i = factorSectionNode.getElementsByAnyTag(new String[] {STRINGS[9],STRINGS[16]}).iterator();

      while (true) {
         if(!(i.hasNext())) break;

         Node2 factorNode = i.next();
         Factor factor = parseFactor(null,factorNode,entry);
         if (factor != null) topLevel.add(factor);
         if(flag) break;
      }
   }

   private static Factor parseFactor(Factor parent, Node2 node, Entry entry) {
      boolean flag= CatalogItemBase.isUnflagged();
      String key;
      keyFound: {
         if (node.hasAttr(STRINGS[11])) {
            key = node.putAttr(STRINGS[13],STRINGS[2]);
            if (!flag) break keyFound;
         }
         String shortKey = node.putAttr("",null);
         if (shortKey == null) {
            DialogReporter.reportFault(
             TextUtil.get(STRINGS[16]),TextUtil.get(STRINGS[3]));
            return null;
         }
         if (parent == null) key = shortKey;
         else key = parent.getKey() + "" + shortKey;
      }
      String description;
      if (entry == null) description = node.getText();
      else description = entry.getDescription(key,"");
      Factor factor = new Factor(parent,key,description);
      factor.setFlags(node.putAttr(STRINGS[15],""));
      factor.setIndex(node.getIntAttr("",0));
      factor.setEnabled(node.getBooleanAttr(STRINGS[0],true));
      addAliases(factor,node.putAttr("",null));
      addRequiredKeys(factor,node.putAttr("",null));
      addEvalFlags(factor,node.putAttr(STRINGS[12],null));
      addTypeFlags(factor,node.putAttr(STRINGS[10],null));
      if (node.getBooleanAttr(STRINGS[8])) factor.markFlagged();
      factorsByKey.put(key,factor);

      List<Node2> children = node.getElementsByAnyTag(new String[] {STRINGS[14],STRINGS[16]});
      Iterator<Node2> i = children.iterator();
      label0: for (;;) {
         if (!(i.hasNext())) break;
         Factor child = parseFactor(factor,i.next(),entry);
         if (flag) return child;
         if (child != null) factor.addChild(child);
         if (flag) break label0;
      }
      return factor;
   }

   private static void addAliases(Factor factor, String str) {
      boolean guard= CatalogItemBase.getFlag();
      if (str == null || str.length() == 0) return;
      Iterator<String> i = Splitter.split(str).iterator();
      label0: for (;;) {
         if (!(i.hasNext())) break;
         String s = i.next();
         if ((s == null) &&     guard) continue label0;
         s = s.trim();
         if (s.length() == 0 && guard) continue label0;
         CatalogKey key = NameRegistry.find(s);
         if (key != null) factor.addAlias(key);
         if(!guard) break;
      }
   }

   private static void addRequiredKeys(Factor factor, String str){
      boolean guard= CatalogItemBase.isUnflagged();
      if (str == null || str.length() == 0) return;
      Iterator<String> i = Splitter.split(str).iterator();

      while (true) {
         boolean more = i.hasNext();
         label0: while (true) {
            if (!more) return;
            String s = i.next();
            if ((s == null) && !guard) break label0;
            s = s.trim();
            if (s.length() == 0 && !guard) break label0;
            ThreatEntry entry =
             ThreatCatalog.find(s);
            handled: {
               if (entry != null) {
                  factor.addRequiredKey(entry);
                  if (!guard) break handled;
               }
               if (s.endsWith(STRINGS[4]))
               {
                  // A suffixed key selects every entry whose name starts with the rest
                  s = s.substring(0,s.length() - 3);
                  Iterator<ThreatEntry> j =
                   ThreatCatalog.getFlatEntries().iterator();
                  while (true)
                  {
                     if(!(j.hasNext())) break;
                     entry = j.next();
                     more = entry.getName().startsWith(s);
                     if (guard) continue label0;
                     if (more) factor.addRequiredKey(entry);
                     if (guard) break;
                  }
                  if (guard) LogConsole.verifyStatus(s);
               }
               else LogConsole.verifyStatus(s);
            }
            if (!guard) break label0;
            return;
         }
      }
   }

   private static void addEvalFlags(Factor factor, String str) {
      boolean guard= CatalogItemBase.getFlag();
      if (str == null || str.length() == 0) return;
      Iterator<String> i = Splitter.split(str).iterator();
      label0: for (;;) {
         if (!(i.hasNext())) break;
         String s = i.next();
         if ((s == null) && guard) continue label0;
         s = s.trim();
         if (s.length() == 0 && guard) continue label0;
         EvalFlag flag = EvalFlag.parse(s);
         if (flag == null)
         {
            LogConsole.verifyStatus(STRINGS[6] + s);
            if(guard) continue label0;
         }
         factor.addEvalFlag(flag);
         if(!guard) break;
      }
   }

   private static void addTypeFlags(Factor factor, String str) {
      boolean guard= CatalogItemBase.isUnflagged();
      if (str == null || str.length() == 0) return;
      Iterator<String> i = Splitter.split(str).iterator();
      label0: for (;;) {
         if (!(i.hasNext())) break;
         String s = i.next();
         if ((s == null) && !guard) continue label0;
         s = s.trim();
         if (s.length() == 0 && !guard) continue label0;
         TypeFlag flag = TypeFlag.parse(s);
         if (flag == null)
         {
            LogConsole.verifyStatus(STRINGS[1] + s);
            if (!guard) continue label0;
         }
         factor.addTypeFlag(flag);
         if(guard) break;
      }
   }

   public static Factor find(String id) {
      if (id == null) return null;
      id = id.trim();
      if (id.length() == 0) return null;
      return factorsByKey.get(id);
   }

   public static List<Factor> getTopLevel() { return topLevel; }
   public static List<Factor> getFlatList() {
      boolean guard= CatalogItemBase.getFlag();
      if (flatList.size() == 0) {
    	  for (Iterator<Factor> itr = topLevel.iterator(); ; )
          {
            if(itr.hasNext()==false) break;

            itr.next().collectInto(flatList);
            if(!guard) break;
         }
      }
      return flatList;
   }

   static List<Factor> getLeafFactors()
   {
	   boolean guard= CatalogItemBase.getFlag();
	   List<Factor> factors = new ArrayList<Factor>();
	   for(Iterator<Factor> itr = getFlatList().iterator(); ;)
      {
        if(itr.hasNext()==false) break;
        Factor factor = itr.next();
        if (factor.getChildren().isEmpty()) factors.add(factor);
        if(!guard) break;
      }
      return factors;
   }
   private static final String[] STRINGS;

   // Decodes the class's string table, then sets up the registries
   static {
      final String[] strings = new String[18];
      Arrays.fill(strings, "");
      int stringsCount = 0;
      String constant = "";
      int constantLength = "".length();
      char chunkLength = '\u0005';
      int offset = -1;
      int key = 5;
      boolean secondPart = false;
      while (constantLength > 0) {
         final char[] charArray = constant.substring(++offset, offset + chunkLength).toCharArray();
         int i = 0;
         do {
            int mask;
            switch (i % 7) {
               case 0:
                  mask = 78;
                  break;
               case 1:
                  mask = 82;
                  break;
               case 2:
                  mask = 107;
                  break;
               case 3:
                  mask = 96;
                  break;
               case 4:
                  mask = 7;
                  break;
               case 5:
                  mask = 5;
                  break;
               default:
                  mask = 76;
                  break;
            }
            charArray[i] = (char) (charArray[i] ^ (key ^ mask));
            ++i;
         } while (i < charArray.length);

         final String intern = new String(charArray).intern();
         strings[stringsCount++] = intern;
         if ((offset += chunkLength) < constantLength) {
            chunkLength = constant.charAt(offset);
            continue;
         }
         if (secondPart) break;
         constant = "";
         constantLength = "".length();
         chunkLength = '\n';
         offset = -1;
         key = 13;
         secondPart = true;
      }

      STRINGS = strings;

      HEADER = TextUtil.get(STRINGS[7],TextCase.Upper);
      factorsByKey = new HashMap<String,Factor>();
      topLevel = new ArrayList<Factor>();
      flatList = new ArrayList<Factor>();
   }
}
