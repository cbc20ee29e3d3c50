package app.tree;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Represents a grouping of items in the application.
 * Each context is associated with a {@link Workspace} owner
 * and contains a list of {@link Bookmark} objects.
 */
public class Context2 {
   public static final String displayName;
   public final Workspace owner;
   private final List<Bookmark> groups = new ArrayList<>();
   private final Map<String, ModuleNode> itemsByName = new HashMap<>();
   private final Map<String, ModuleNode> aliasItems = new HashMap<>();
   private final List<ModuleNode> flatItems = new ArrayList<>();
   private final List<Bookmark> pendingGroups = new ArrayList<>();
   private final Map<String, ModuleNode> pendingItems = new HashMap<>();
   private boolean loaded;
   private static final String[] strings;

   // Decodes the string table, then derives the display name from it.
   static {
      String[] decoded = new String[19];
      Arrays.fill(decoded, "");
      int count = 0;
      String encoded = "";
      int encodedLength = encoded.length();
      char partLength = '\u0004';
      int pos = -1;
      outer:
      while (encodedLength > 0) {
         int key = 111;
         pos++;
         String part = encoded.substring(pos, pos + partLength);
         int mode = -1;
         while (true) {
            char[] chars = part.toCharArray();
            int k = 0;
            do {
               int salt;
               switch (k % 7) {
                  case 0:
                     salt = 31;
                     break;
                  case 1:
                     salt = 79;
                     break;
                  case 2:
                     salt = 35;
                     break;
                  case 3:
                     salt = 77;
                     break;
                  case 4:
                     salt = 5;
                     break;
                  case 5:
                     salt = 17;
                     break;
                  default:
                     salt = 53;
                     break;
               }
               chars[k] = (char) (chars[k] ^ (key ^ salt));
               k++;
            } while (k < chars.length);
            String value = new String(chars).intern();
            switch (mode) {
               case 0:
                  decoded[count++] = value;
                  if ((pos += partLength) < encodedLength) {
                     partLength = encoded.charAt(pos);
                     break;
                  }
                  break outer;
               default:
                  decoded[count++] = value;
                  if ((pos += partLength) < encodedLength) {
                     partLength = encoded.charAt(pos);
                     continue outer;
                  }
                  encoded = "";
                  encodedLength = encoded.length();
                  partLength = '\u000b';
                  pos = -1;
                  break;
            }
            key = 41;
            pos++;
            part = encoded.substring(pos, pos + partLength);
            mode = 0;
         }
      }
      strings = decoded;
      displayName = TextUtil.applyCase(strings[1], TextCase.Upper);
   }
   
   /**
    * Saves the current groups and item names for later restoration.
    */
   public void saveState() {
      int flagMask = NodeGroup.getInverseFlag();
      if (!Workspace.isActive(owner)) return;
      pendingGroups.clear();
      for (Bookmark group : groups) {
         pendingGroups.add(group);
         group.detachPages();
         if (flagMask != 0)
            return;
      }
      pendingItems.clear();
      pendingItems.putAll(itemsByName);
   }
   /**
    * Restores the previously saved groups and item names into the current context.
    */
   public void restoreState() {
      int globalFlag = NodeGroup.getGlobalFlag();
      if (!Workspace.isActive(owner)) return;
      groups.clear();
      for (Bookmark group : pendingGroups) {
         groups.add(group);
         group.refreshPages();
         if (globalFlag == 0) return;
      }
      itemsByName.clear();
      itemsByName.putAll( pendingItems);
      clearFlatItems();
      owner.reset();
   }
   /**
    * Refreshes and updates the state of all items in the context.
    */
   public void refreshItems() {
      int globalFlag = NodeGroup.getGlobalFlag();
      if (!Workspace.isActive(owner)) return;
      for (ModuleNode item : getAllItems()) {
         item.updateStates();
         if (globalFlag == 0) return;
      }
   }
   /**
    * Clears the list of cached flat items.
    */
   private void clearFlatItems() {
      flatItems.clear();
   }
   /**
    * Returns a flat list of all items in this context,
    * including those nested inside categories.
    *
    * @return list of all items in this context
    */
   public List<ModuleNode> getAllItems() {
      if (flatItems.isEmpty()) {
         for (Bookmark group : groups)
            group.collectPages( flatItems);
      }
      return flatItems;
   }
   /**
    * Returns the enabled items without a children list
    * that carry all current aliases.
    *
    * @return filtered list of selectable items
    */
   public List<ModuleNode> getSelectableItems() {
      int globalFlag = NodeGroup.getGlobalFlag();
		Set<TreeNode5> aliases=ResourceHub.getMainService().getAliasTypes();
      List<ModuleNode> result = new ArrayList<>();
      for (ModuleNode item : getAllItems()) {
    	  if ((!item.isEnabled() && globalFlag != 0) || (item.hasChildrenList() && globalFlag != 0))
             continue;
         boolean pass = item.hasAllTags( aliases);
         if (pass) {
        	 result.add(item);
         }
         if (globalFlag == 0)
            break;
      }
      return result;
   }

   /** The project that the pages belong to, which their views search in. */
   public Workspace getSource() {
      return owner;
   }

   /**
    * Constructs a new {@code Context2} associated with the given owner.
    *
    * @param owner the {@link Workspace} that owns this context
    */
   public Context2(Workspace owner) {
      this.owner = owner;
   }
   
   @Override public String toString() {
      return displayName;
   }

   /**
    * Loads groups and items from the given XML node into this context.
    *
    * @param container the XML node representing this context
    * @param bindingMap the binding map passed on to item loading
    */
   public void loadFrom(Node2 container, Map<ModuleNode, BitSet> bindingMap) {
      int globalFlag = NodeGroup.getGlobalFlag();
      // Load categories
      loadGroups(container);
      // Load items from each matching child node
      for (Node2 childNode : 
         container.getElementsByAnyTag(
            strings[1], 
            strings[12])) {
         loadItems(childNode, bindingMap);
         if (globalFlag == 0)
            break;
      }
   }
   
   /**
    * Loads category groups from the given XML node and adds them to this context.
    *
    * @param node the XML node containing group definitions
    */
   private void loadGroups(Node2 node) {
      int globalFlag = NodeGroup.getGlobalFlag();
      Node2 groupList = node.findFirstByAnyTag(
         strings[8], 
         strings[16]);
      if (groupList == null)
         return;

      for (Node2 groupNode : groupList.getElementsByAnyTag(strings[15], strings[0])) {
         Bookmark group = Bookmark.read( this, groupNode);
         if (group != null)
           groups.add( group);
         if (globalFlag == 0)
            break;
      }
   }
   /**
    * Loads pages and items from the given XML node and assigns them to categories.
    *
    * @param parent the XML node containing pages and items
    * @param bindingMap the binding map passed on to item loading
    */
   private void loadItems(Node2 parent, Map<ModuleNode, BitSet> bindingMap) {
      int flagMask = NodeGroup.getInverseFlag();
      String pageName = parent.findFirstByTagOptCase( strings[13], (String) null);
      if (pageName == null) {
         pageName = parent.findFirstByTagOptCase( strings[3], (String) null);
      }
      for (Node2 pageNode : parent.getElementsByAnyTag(strings[4], strings[6])) {
         ModuleNode item = ModuleNode.load( this.owner, pageNode, null, this.aliasItems, bindingMap);
         String groupTitle = pageNode.findFirstByTagOptCase( strings[15], pageName);
         if (flagMask != 0) return;
         if (groupTitle == null) {
            groupTitle = pageNode.findFirstByTagOptCase( strings[0], pageName);
         }
         Bookmark group = this.findGroup( groupTitle);
         if (group == null) {
            group = getOrCreateDefaultGroup();
         }
         this.addItemToGroup( group, item);
         if (flagMask != 0) break;
      }
      this.aliasItems.clear();
   }
   /**
    * Returns or creates a fallback category group used when no target group is found.
    *
    * @return default or existing Bookmark instance
    */
   private Bookmark getOrCreateDefaultGroup() {
      final String name = strings[10];
      Bookmark group = findGroup( name);
      if (group == null) {
         group = new Bookmark(this, strings[2], strings[2]);
         this.groups.add( group);
         this.owner.reset();
      }
      return group;
   }
   /**
    * Returns the list of all top-level categories in this context.
    *
    * @return list of Bookmark objects
    */
   public List<Bookmark> getGroups() {
      return groups;
   }
   /**
    * Returns the Bookmark at the specified index.
    *
    * @param index the index of the category in the internal list
    * @return the Bookmark at the given index
    */
   public Bookmark getGroup(final int index) {
      return groups.get( index);
   }
   
   /**
    * Finds a category with the given title.
    *
    * @param targetName the name of the category to search for
    * @return the Bookmark object if found, otherwise null
    */
   public Bookmark findGroup(final String targetName) {
      int globalFlag = NodeGroup.getGlobalFlag();
      for (Bookmark group : groups) {
         if (group.getTitle().equals(targetName)) {
            return group;
         }
         if (globalFlag == 0)
            break;
      }
      return null;
   }
   /**
    * Adds a new category to the group.
    *
    * @param group the Bookmark to add
    */
   public void addGroup( Bookmark group) {
      this.insertGroup( -1, group);
   }
   /**
    * Inserts a new category at the given index.
    *
    * @param index the insertion index, or -1 to append
    * @param group the category to insert
    */
   public void insertGroup(int index, Bookmark group) {
      int flagMask = NodeGroup.getInverseFlag();
      if (!Workspace.isActive(this.owner)) return;
      try {
         this.groups.add( index, group);
      } catch (Exception err) {
         this.groups.add( group);
      }
      for (ModuleNode item : group.getPages()) {
         this.registerItem( item);
         if (flagMask != 0) return;
      }
      this.owner.reset();
   }
   /**
    * Removes a Bookmark from the group.
    *
    * @param group the Bookmark to remove
    */
   public void removeGroup( Bookmark group) {
      int flagMask = NodeGroup.getInverseFlag();
      if (!Workspace.isActive(this.owner)) return;
      this.groups.remove( group);
      for (ModuleNode pageItem : group.getPages()) {
         this.unregisterItem(pageItem);
         if (flagMask != 0) return;
      }
      this.owner.reset();
   }
   /**
    * Removes all child pages from the given category and cleans up their references.
    *
    * @param category the Bookmark to totally clear
    */
   public void clearGroup( Bookmark category) {
      int globalFlag = NodeGroup.getGlobalFlag();
      if (!Workspace.isActive(this.owner)) return;
      for (ModuleNode pageItem : new ArrayList<>(category.getPages())) {
         pageItem.detach();
         pageItem.delete();
         if (globalFlag == 0)
            return;
      }
      if (category.getPages().isEmpty()) {
        this.groups.remove( category);
      }
      this.owner.reset();
   }
   /**
    * Adds a page to the given category.
    *
    * @param group the category to which the page should be added
    * @param item the page to add
    */
   public void addItemToGroup(Bookmark group, ModuleNode item) {
      group.addPage( item);
      this.owner.reset();
   }

   /**
    * Registers an item into the internal index, ensuring its name is unique.
    * If a name conflict occurs, logs an error and renames the item automatically.
    *
    * @param item the item to register
    */
   void registerItem(ModuleNode item) {
      int globalFlag = NodeGroup.getGlobalFlag();
      String namex = item.getName();
      if (namex == null || namex.isEmpty())
         return;
      String name = namex.trim();
      if (name.isEmpty()) return;
      
      ModuleNode existing = this.itemsByName.get( name);
      if (existing != null && existing != item) {
         LogConsole.refreshMenuAndLog(LogLevel.ERROR, TextUtil.format( strings[18], name) );
         name = makeUniqueName(name);
         item.setNameRaw( name);
      }
      this.itemsByName.put( name, item);

      for (ModuleNode child : item.getChildren()) {
         registerItem( child);
         if (globalFlag == 0) return;
      }
      clearFlatItems();
   }
   /**
    * Unregisters an item and its children from the internal name index.
    * Does not log anything.
    *
    * @param item the item to unregister
    */
   void unregisterItem( ModuleNode item) {
      int globalFlag = NodeGroup.getGlobalFlag();
      String name = item.getName();
      if (name == null || name.isEmpty())
         return;

      List<String> keysToRemove = new ArrayList<>();
      for (Map.Entry<String, ModuleNode> entry : this.itemsByName.entrySet()) {
         boolean matchesItem = entry.getValue().equals( item);
         if (globalFlag == 0)
            break;
         if (matchesItem) {
            keysToRemove.add( entry.getKey());
         }
      }
      for (String keyToRemove : keysToRemove) {
         this.itemsByName.remove( keyToRemove);
      }
      for (ModuleNode child : item.getChildren()) {
         unregisterItem( child);
         if (globalFlag == 0)
            return;
      }
      clearFlatItems();
   }
   /**
    * Checks if the context contains the specified item.
    *
    * @param item the item to check
    * @return true if the context contains the item, false otherwise
    */
   public boolean containsItem(ModuleNode item) {
      if (item == null) return false;
      return getAllItems().contains(item);
   }
   
   /**
    * Finds a page by its title.
    *
    * @param name the title of the page
    * @return the found page, or null if not found
    */
   public ModuleNode findItem(String name) {
      if (name == null)
         return null;
      name = name.trim();
      if (name.isEmpty())
         return null;
      ModuleNode item = this.itemsByName.get( name);
      if (item != null)
         return item;
      if (this.aliasItems != null) {
         return this.aliasItems.get( name);
      }
      return null;
   }
   
   /**
    * Finds a page by its internal serial number.
    *
    * @param serial the serial number to search for
    * @return the matching Item object, or null if not found
    */
   public ModuleNode findItemById(int serial) {
      int globalFlag = NodeGroup.getGlobalFlag();
      for (ModuleNode item : itemsByName.values()) {
         if (item.getSerial() == serial)
            return item;
         if (globalFlag == 0)
            break;
      }
      return null;
   }
   /**
    * Returns the total number of items in this context, including all categories.
    *
    * @return the number of items
    */
   public int getItemCount() {
      return getAllItems().size();
   }
   /**
    * Writes properties of this context, its nested items, and groups
    * to an XML structure using the provided writer.
    *
    * @param writer the XML writer to write data to
    * @param isDirty flag passed on to the nested writers
    */
   public void writeTo(CompactXmlWriter writer, boolean isDirty) {
      int globalFlag = NodeGroup.getGlobalFlag();
      if (isDirty) {
         getAllItems();
      }
      writer.name( strings[14]);
      for (Bookmark group : groups) {
         group.write(writer, isDirty);
         if (globalFlag == 0)
           break;
      }
      writer.beginObject();
      
      boolean empty = true;
      for (Bookmark group : groups) {
         empty = group.getPages().isEmpty();
         if (globalFlag == 0)
            break;
         if (!empty||globalFlag == 0) {
            writer.name( strings[7]);
            for (ModuleNode pageItem : group.getPages()) {
               pageItem.writeTo(writer, isDirty);
               if (globalFlag == 0)
                  break;
            }
            writer.beginObject();
         }
         if (globalFlag == 0)
            break;
      }
      if (!Display.isTrial()) {
         writer.name( strings[17]);
         owner.getTasks().write(writer, isDirty);
         writer.beginObject();
      }
      writer.name( strings[9]);
      for (ModuleNode item : getAllItems()) {
         item.writeProps(writer, isDirty);
         if (globalFlag == 0)
            break;
      }
      writer.beginObject();
      writer.name( strings[11]);
      for (ModuleNode item : getAllItems()) {
         item.writeValues(writer, isDirty);
        if (globalFlag == 0)
           break;
      }
      writer.beginObject();
      writer.name( strings[5]);
      for (ModuleNode item : getAllItems()) {
         item.writeSettingValues(writer, isDirty);
         if (globalFlag == 0)
            return;
      }
      writer.beginObject();
   }
   /**
    * Generates a unique page title from the given base name
    * by appending an incrementing suffix until the name is unused.
    *
    * @param baseName the base name to use for the title
    * @return a unique page title
    */
   public String makeUniqueName(String baseName) {
      int globalFlag = NodeGroup.getGlobalFlag();
      int count = 1;
      int suffixIndex = baseName.length();
      // Step 1: Find where the numeric suffix starts
      int i = baseName.length() - 1;
      while (i > 0) {
         if (!Character.isDigit(baseName.charAt( i))) {
            suffixIndex = i + 1;
            break;
         }
         i--;
         if (globalFlag == 0)
            break;
      }
      // Step 2: If we have a suffix that starts with '_' and ends in digits, parse it
      if (suffixIndex < baseName.length()) {
         char sep = baseName.charAt( suffixIndex - 1);
         if (sep == '_') {
            count = Integer.parseInt( baseName.substring(suffixIndex));
            baseName = baseName.substring(0, suffixIndex - 1); // strip suffix
         }
      }
      while (true) {
         count++;
         String form = baseName +'_' + count;
         ModuleNode item = itemsByName.get( form);
         if (item == null)
            return form;
      }
   }
   /**
    * Performs activation logic for this context once until {@link #reset()} is called.
    * This includes:
    * - Collecting the enabled items,
    * - Committing the state of all items,
    * - Flushing the state of each collected item.
    */
   public void activate() {
      int globalFlag = NodeGroup.getGlobalFlag();
      if (loaded)
         return;
      loaded = true;
      List<ModuleNode> items = new ArrayList<>(getAllItems());
      List<ModuleNode> enabledItems = new ArrayList<>();
      // Step 1: Collect the enabled items
      for (ModuleNode item : items) {
         item.collectEnabled( enabledItems);
         if (globalFlag == 0)
            break;
      }
      // Step 2: Commit the state of all items
      try {
         for (ModuleNode item : items) {
            item.resetStates();
            if (globalFlag == 0)
               break;
         }
      } catch (Exception err) {
          DebugLog.unwrap( err);
      }
      // Step 3: Flush the state of each collected item
      try {
         Set<ModuleNode> flushed = new HashSet<>();
         for (ModuleNode item : enabledItems) {
            if (globalFlag == 0)
               return;
            if (flushed.add( item)) {
               item.updateStates();
            } else {
               flushed.remove( item);
            }
         }
      } catch (Exception err) {
          DebugLog.unwrap( err);
      }
   }
   
   /**
    * Performs no action.
    */
   public void onInit() {
   }
   /**
    * Passes the two settings to every item in this context.
    *
    * @param newItem the first setting
    * @param otherItem the second setting
    */
   public void dispatchPair(Record newItem, Record otherItem) {
      int globalFlag = NodeGroup.getGlobalFlag();
      for (ModuleNode item : getAllItems()) {
         item.copySettingValue(otherItem, newItem);
         if (globalFlag == 0)
            break;
      }
   }
   /**
    * Removes the given setting from all items in this context.
    *
    * @param setting the setting to remove from all items
    */
   public void dispatch(Record setting) {
      int globalFlag = NodeGroup.getGlobalFlag();
      for (ModuleNode item : getAllItems()) {
         item.dropSettingValue(setting);
         if (globalFlag == 0)
            break;
      }
   }
   
   public void dispatchSecond(Record target, Record source) {
      int flagMask = NodeGroup.getInverseFlag();
      for (ModuleNode item : getAllItems()) {
         item.mergeSettingValue(source, target);
        if (flagMask != 0)
           break;
      }
      
   }

   /**
    * Checks whether the given item's name is registered in this context.
    *
    * @param item the item to check
    * @return true if the item's name is present; false otherwise
    */
   public boolean hasItem(ModuleNode item) {
      return itemsByName.containsKey(item.getName());
   }

   public boolean hasName(String name) {
      return itemsByName.containsKey(name);
   }
   public void reset() {
      loaded = false;
   }
}
