package app.tree;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class ModifierRegistry {
   private final Workspace owner;
   private long timestamp = Long.MIN_VALUE;
   private long pendingTimestamp = Long.MIN_VALUE;
   private Map<NodeGroup, Set<TypeInfo>> modifiersByKey = new HashMap();
   private Map<NodeGroup, Set<TypeInfo>> stagedByKey = new HashMap();
   private Map<ItemStatKey, Set<TypeInfo>> modifiersByItem = new HashMap();
   private Map<ItemStatKey, Set<TypeInfo>> stagedByItem = new HashMap();
   private final ItemStatKey lookupKey = new ItemStatKey((ConstructorMarker2)null);
   private static final String[] stringTable;

   // Decodes the string table from two encoded blocks of length-prefixed chunks.
   static {
      String[] decoded = new String[12];
      Arrays.fill(decoded, "");
      int count = 0;
      String encoded = "";
      int encodedLength = "".length();
      char chunkLength = '\u0005';
      int position = -1;
      int key = 51;
      boolean secondBlock = false;

      while (encodedLength > 0) {
         position++;
         char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
         int index = 0;

         do {
            int mask;
            switch(index % 7) {
               case 0:
                  mask = 55;
                  break;
               case 1:
                  mask = 50;
                  break;
               case 2:
                  mask = 103;
                  break;
               case 3:
                  mask = 88;
                  break;
               case 4:
                  mask = 60;
                  break;
               case 5:
                  mask = 117;
                  break;
               default:
                  mask = 42;
                  break;
            }

            chars[index] = (char)(chars[index] ^ (key ^ mask));
            index++;
         } while(index < chars.length);

         decoded[count++] = new String(chars).intern();
         position += chunkLength;
         if (position < encodedLength) {
            chunkLength = encoded.charAt(position);
            continue;
         }

         if (secondBlock) {
            break;
         }

         encoded = "";
         encodedLength = "".length();
         chunkLength = '\u0003';
         position = -1;
         key = 104;
         secondBlock = true;
      }

      stringTable = decoded;
   }

   public ModifierRegistry(Workspace owner) {
      this.owner = owner;
   }

   public void load(Node2 modifiersNode) {
      boolean flag = CatalogItemBase.isUnflagged();
      Node2 modifierContainer = modifiersNode.findFirstByTag(stringTable[4]);
      if (modifierContainer == null) {
         return;
      }

      Iterator iterator = modifierContainer.getElementsByTag(stringTable[10]).iterator();

      while(iterator.hasNext()) {
         Node2 modifierDataNode = (Node2)iterator.next();
         String scopeName = modifierDataNode.putAttr(stringTable[5], (String)null);
         if (scopeName != null) {
            this.loadModifiers(scopeName, modifierDataNode);
            if (!flag) {
               continue;
            }
         }

         String itemName = modifierDataNode.putAttr(stringTable[6], (String)null);
         if (itemName != null) {
            this.loadItemModifiers(itemName, modifierDataNode);
         }

         if (flag) {
            break;
         }
      }

   }

   private void loadModifiers(String scopeName, Node2 modifierDataNode) {
      NodeGroup group = this.owner.findDocument(scopeName);
      if (group == null) {
         return;
      }

      String modifiersStr = modifierDataNode.putAttr(stringTable[7], (String)null);
      Set<TypeInfo> modifiers = parseModifiers(modifiersStr);
      if (modifiers != null && modifiers.size() > 0) {
         this.modifiersByKey.put(group, modifiers);
      }

   }

   private void loadItemModifiers(String itemName, Node2 modifierDataNode) {
      ModuleNode item = this.owner.getPages().findItem(itemName);
      if (item == null) {
         return;
      }

      String statName = modifierDataNode.putAttr(stringTable[11], (String)null);
      if (statName == null) {
         return;
      }

      ThreatEntry stat = ThreatCatalog.find(statName);
      if (stat == null) {
         return;
      }

      String modifiersStr = modifierDataNode.putAttr(stringTable[7], (String)null);
      Set<TypeInfo> modifiers = parseModifiers(modifiersStr);
      if (modifiers != null && !modifiers.isEmpty()) {
         ItemStatKey key = new ItemStatKey(item, stat);
         this.modifiersByItem.put(key, modifiers);
      }

   }

   public static Set<TypeInfo> parseModifiers(String modifiersStr) {
      boolean flag = CatalogItemBase.getFlag();
      Set<TypeInfo> modifiers = new HashSet();
      Iterator iterator = Splitter.split(modifiersStr).iterator();

      while(iterator.hasNext()) {
         String modifierName = (String)iterator.next();
         TypeInfo modifier = ItemRegistry2.find(modifierName.trim());
         if (modifier != null) {
            modifiers.add(modifier);
         }

         if (!flag) {
            break;
         }
      }

      return modifiers;
   }

   public void save(CompactXmlWriter writer, boolean dartMode) {
      boolean flag = CatalogItemBase.isUnflagged();
      writer.name(stringTable[3]);
      Iterator iterator = this.modifiersByKey.entrySet().iterator();
      boolean docNameShown = false;
      // when set, the item loop takes docNameShown as its first check instead of asking the iterator
      boolean pendingEntry;

      while(true) {
         if (!iterator.hasNext()) {
            iterator = this.modifiersByItem.entrySet().iterator();
            pendingEntry = false;
            break;
         }

         Map.Entry entry = (Map.Entry)iterator.next();
         NodeGroup key = (NodeGroup)entry.getKey();
         docNameShown = this.owner.addDocument(key);
         if (flag) {
            pendingEntry = true;
            break;
         }

         if (!docNameShown) {
            continue;
         }

         Set<TypeInfo> modifiers = (Set)entry.getValue();
         if (modifiers.size() > 0) {
            writer.name(stringTable[1]);
            writer.stringProperty(stringTable[8], key.getDisplayName(dartMode));
            writer.stringProperty(stringTable[9], joinModifierNames(modifiers));
            writer.beginObject();
         }
      }

      while(true) {
         if (!pendingEntry) {
            docNameShown = iterator.hasNext();
         }

         pendingEntry = false;
         if (!docNameShown) {
            break;
         }

         Map.Entry entry = (Map.Entry)iterator.next();
         ItemStatKey key = (ItemStatKey)entry.getKey();
         Set<TypeInfo> modifiers = (Set)entry.getValue();
         if (flag) {
            return;
         }

         if (modifiers.size() > 0) {
            writer.name(stringTable[10]);
            writer.stringProperty(stringTable[0], ItemStatKey.getItem(key).formatName(dartMode));
            writer.stringProperty(stringTable[2], ItemStatKey.getStat(key).getName());
            writer.stringProperty(stringTable[7], joinModifierNames(modifiers));
            writer.beginObject();
         }
      }

      writer.value(stringTable[4]);
   }

   private static String joinModifierNames(Set<TypeInfo> modifiers) {
      StringBuilder sb = new StringBuilder();
      boolean flag = CatalogItemBase.isUnflagged();
      Iterator iterator = modifiers.iterator();

      while(iterator.hasNext()) {
         TypeInfo modifier = (TypeInfo)iterator.next();
         sb.append(modifier.getName()).append(',');
         if (flag) {
            break;
         }
      }

      return sb.toString();
   }

   public void snapshot() {
      this.pendingTimestamp = this.timestamp;
      boolean flag = CatalogItemBase.getFlag();
      this.stagedByKey.clear();
      Iterator iterator = this.modifiersByKey.entrySet().iterator();
      int size = 0;
      // when set, the item loop takes size as its first check instead of asking the iterator
      boolean pendingEntry;

      while(true) {
         if (!iterator.hasNext()) {
            this.stagedByItem.clear();
            iterator = this.modifiersByItem.entrySet().iterator();
            pendingEntry = false;
            break;
         }

         Map.Entry entry = (Map.Entry)iterator.next();
         NodeGroup key = (NodeGroup)entry.getKey();
         Set<TypeInfo> modifiers = (Set)entry.getValue();
         size = modifiers.size();
         if (!flag) {
            pendingEntry = true;
            break;
         }

         if (size > 0) {
            this.stagedByKey.put(key, new HashSet(modifiers));
         }
      }

      while(true) {
         if (!pendingEntry) {
            size = iterator.hasNext() ? 1 : 0;
         }

         pendingEntry = false;
         if (size == 0) {
            return;
         }

         Map.Entry entry = (Map.Entry)iterator.next();
         ItemStatKey key = (ItemStatKey)entry.getKey();
         Set<TypeInfo> modifiers = (Set)entry.getValue();
         if (modifiers.size() > 0) {
            this.stagedByItem.put(new ItemStatKey(key), new HashSet(modifiers));
         }

         if (!flag) {
            return;
         }
      }
   }

   public void commit() {
      this.timestamp = this.pendingTimestamp;
      this.modifiersByKey.clear();
      this.modifiersByKey.putAll(this.stagedByKey);
      this.modifiersByItem.clear();
      this.modifiersByItem.putAll(this.stagedByItem);
   }

   long getTimestamp() {
      return this.timestamp;
   }

   public void addModifier(NodeGroup key, TypeInfo modifier) {
      Set<TypeInfo> modifiers = (Set)this.modifiersByKey.get(key);
      if (modifiers == null) {
         modifiers = new HashSet();
         this.modifiersByKey.put(key, modifiers);
      }

      if (modifier.getSpec().isExclusive()) {
         modifiers.removeAll(modifier.getSpec().getExclusions());
      }

      modifiers.add(modifier);
      this.updateTimestamp();
   }

   public void addItemModifier(ModuleNode item, ThreatEntry stat, TypeInfo modifier) {
      this.lookupKey.set(item, stat);
      Set<TypeInfo> modifiers = (Set)this.modifiersByItem.get(this.lookupKey);
      if (modifiers == null) {
         modifiers = new HashSet();
         ItemStatKey key = new ItemStatKey(this.lookupKey);
         this.modifiersByItem.put(key, modifiers);
      }

      modifiers.add(modifier);
      this.updateTimestamp();
   }

   private void updateTimestamp() {
      this.timestamp = Clock.now();
   }

   public void removeModifier(NodeGroup key, TypeInfo modifier) {
      Set<TypeInfo> modifiers = (Set)this.modifiersByKey.get(key);
      if (modifiers != null) {
         modifiers.remove(modifier);
      }

      this.updateTimestamp();
   }

   public void removeItemModifier(ModuleNode item, ThreatEntry stat, TypeInfo modifier) {
      this.lookupKey.set(item, stat);
      Set<TypeInfo> modifiers = (Set)this.modifiersByItem.get(this.lookupKey);
      if (modifiers != null) {
         modifiers.remove(modifier);
      }

      this.updateTimestamp();
   }

   public boolean hasModifier(NodeGroup key, TypeInfo modifier) {
      if (this.modifiersByKey.isEmpty()) {
         return false;
      } else {
         Set<TypeInfo> modifiers = (Set)this.modifiersByKey.get(key);
         return modifiers != null && modifiers.contains(modifier);
      }
   }

   public boolean hasItemModifier(ModuleNode item, ThreatEntry stat, TypeInfo modifier) {
      if (this.modifiersByItem.isEmpty()) {
         return false;
      } else {
         this.lookupKey.set(item, stat);
         Set<TypeInfo> modifiers = (Set)this.modifiersByItem.get(this.lookupKey);
         return modifiers != null && modifiers.contains(modifier);
      }
   }

   private float multiplierFor(NodeGroup key, ThreatEntry stat) {
      boolean flag = CatalogItemBase.getFlag();
      if (this.modifiersByKey.isEmpty()) {
         return 1.0F;
      } else {
         Set<TypeInfo> modifiers = (Set)this.modifiersByKey.get(key);
         if (modifiers != null && !modifiers.isEmpty()) {
            float multiplier = 1.0F;
            Iterator iterator = modifiers.iterator();

            while(iterator.hasNext()) {
               TypeInfo modifier = (TypeInfo)iterator.next();
               if (modifier.matches(stat)) {
                  int percent = modifier.getPercent();
                  if (percent <= -100) {
                     return 0.0F;
                  }

                  multiplier *= 1.0F + (float)percent / 100.0F;
               }

               if (!flag) {
                  break;
               }
            }

            return multiplier;
         } else {
            return 1.0F;
         }
      }
   }

   float getMultiplier(ModuleNode item, ThreatEntry stat) {
      boolean flag = CatalogItemBase.getFlag();
      if (this.modifiersByItem.isEmpty()) {
         return this.multiplierFor(item.getProfile(), stat);
      } else {
         this.lookupKey.set(item, stat);
         Set<TypeInfo> itemModifiers = (Set)this.modifiersByItem.get(this.lookupKey);
         if (itemModifiers != null && !itemModifiers.isEmpty()) {
            float multiplier = this.multiplierFor(item.getProfile(), stat);
            Iterator iterator = itemModifiers.iterator();

            while(iterator.hasNext()) {
               TypeInfo modifier = (TypeInfo)iterator.next();
               if (modifier.matches(stat)) {
                  int percent = modifier.getPercent();
                  if (percent <= -100) {
                     return 0.0F;
                  }

                  multiplier *= 1.0F + (float)percent / 100.0F;
               }

               if (!flag) {
                  break;
               }
            }

            return multiplier;
         } else {
            return this.multiplierFor(item.getProfile(), stat);
         }
      }
   }

   boolean hasItemEntry(ModuleNode item, ThreatEntry stat) {
      if (this.modifiersByItem.isEmpty()) {
         return false;
      } else {
         this.lookupKey.set(item, stat);
         Set<TypeInfo> modifiers = (Set)this.modifiersByItem.get(this.lookupKey);
         return modifiers != null && !modifiers.isEmpty();
      }
   }

   float multiplierForLevel(ModuleNode item, int level) {
      boolean flag = CatalogItemBase.isUnflagged();
      if (this.modifiersByKey.isEmpty()) {
         return 1.0F;
      } else {
         NodeGroup profile = item.getProfile();
         Set<TypeInfo> modifiers = (Set)this.modifiersByKey.get(profile);
         if (modifiers != null && !modifiers.isEmpty()) {
            float multiplier = 1.0F;
            Iterator iterator = modifiers.iterator();

            while(iterator.hasNext()) {
               TypeInfo modifier = (TypeInfo)iterator.next();
               if (modifier.appliesToLevel(level)) {
                  int percent = modifier.getPercent();
                  if (percent <= -100) {
                     return 0.0F;
                  }

                  multiplier *= 1.0F + (float)percent / 100.0F;
               }

               if (flag) {
                  break;
               }
            }

            return multiplier;
         } else {
            return 1.0F;
         }
      }
   }

   public int countModifiers() {
      boolean flag = CatalogItemBase.isUnflagged();
      int count = 0;
      Iterator iterator = this.modifiersByKey.keySet().iterator();

      do {
         if (!iterator.hasNext()) {
            return count;
         }

         NodeGroup key = (NodeGroup)iterator.next();
         count += ((Set)this.modifiersByKey.get(key)).size();
      } while(!flag);

      return count;
   }
}
