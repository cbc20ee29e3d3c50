package app.tree;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class TabList {
   private static final String[] texts;
   private final Workspace owner;
   private final List<Tab> tabs;
   private long modCount;
   private int selectedIndex;
   private static final String title;

   // texts are stored XOR-masked in two blobs of length-prefixed parts
   static {
      String[] decoded = new String[8];
      Arrays.fill(decoded, "");
      int count = 0;
      String blob = "";
      int blobLength = blob.length();
      char partLength = '\u0007';
      int pos = -1;
      int key = 108;
      boolean lastBlob = false;

      while (blobLength > 0) {
         pos++;
         char[] chars = blob.substring(pos, pos + partLength).toCharArray();
         int index = 0;
         do {
            int mask;
            switch(index % 7) {
            case 0:
               mask = 90;
               break;
            case 1:
               mask = 90;
               break;
            case 2:
               mask = 94;
               break;
            case 3:
               mask = 112;
               break;
            case 4:
               mask = 111;
               break;
            case 5:
               mask = 70;
               break;
            default:
               mask = 13;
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
         partLength = '\u0007';
         pos = -1;
         key = 15;
         lastBlob = true;
      }

      texts = decoded;
      title = TextUtil.applyCase(texts[1], TextCase.Upper);
   }


   public String toString() {
      return title;
   }

   public TabList(Workspace owner) {
      this.tabs = new ArrayList();
      this.modCount = -9223372036854775808L;
      this.selectedIndex = 0;
      this.owner = owner;
   }

   private void ensureDefault() {
      if(this.tabs.isEmpty()) {
         Tab tab = new Tab(this.owner);
         tab.set(texts[7], "");
         this.tabs.add(tab);
      }

   }

   public void setSelectedIndex(int index) {
      this.selectedIndex = index;
   }

   public void select(Tab tab) {
      if(tab == null) {
         return;
      }
      int idx = this.tabs.indexOf(tab);
      if(idx < 0) {
         return;
      }
      this.selectedIndex = idx;
   }

   public int getSelectedIndex() {
      return this.selectedIndex;
   }

   public void add(Tab tab) {
      if(!Versions.isAtLeast(2021,02)) return;
      if(this.tabs.contains(tab)) {
         return;
      } else {
         this.tabs.add(tab);
         this.incrementModCount();
      }
   }

   public int size() {
      this.ensureDefault();
      return this.tabs.size();
   }

   public Tab getSelected() {
      Tab tab = this.get(this.selectedIndex);
      if(tab == null) {
         this.ensureDefault();
         this.selectedIndex = 0;
         tab = this.tabs.get(0);
      }

      return tab;
   }

   /** The name of the selected tab. */
   public String getTitle() {
      return this.getSelected().getName();
   }

   public Tab get(int i) {
      this.ensureDefault();
      return i >= 0 && i < this.size()?this.tabs.get(i):null;

   }

   public Tab findByName(String s) {
      int flag = Workspace.getDepth();
      this.ensureDefault();
      Iterator iterator = this.tabs.iterator();

      while(iterator.hasNext()) {
         Tab tab = (Tab)iterator.next();
         if(tab.getName().equals(s)) {
            return tab;
         }
         if(flag != 0) {
            break;
         }
      }

      return null;
   }

   public List<Tab> getTabs() {
      this.ensureDefault();
      return this.tabs;
   }

   void load(Node2 node) {
      int flag = Workspace.getDepth();
      Node2 tabsNode = node.findFirstByTag(texts[2]);
      if(tabsNode == null) {
         return;
      }

      Iterator iterator = tabsNode.getElementsByTag(texts[5]).iterator();
      while(iterator.hasNext()) {
         Node2 tabNode = (Node2)iterator.next();
         String name = tabNode.getAttr("");
         if(flag != 0) {
            return;
         }
         if(name == null && flag == 0) {
            continue;
         }

         String value = tabNode.getText();
         Tab tab = new Tab(this.owner);
         tab.set(name, value);

         try {
            String extra = tabNode.findFirstByTag(texts[4]).getText();
            tab.setExtra(extra);
         } catch (Exception ignored) {
            ;
         }

         this.add(tab);
         tab.load(tabNode);
         if(flag != 0) {
            break;
         }
      }

      int index = node.getIntAttr(texts[0], 0);
      this.selectedIndex = index;
   }

   void save(CompactXmlWriter writer, boolean nameOnly) {
      writer.name(texts[3]);
      int flag = Workspace.getDepth();
      writer.intProperty(texts[6], this.selectedIndex);
      Iterator iterator = this.getTabs().iterator();

      while(iterator.hasNext()) {
         Tab tab = (Tab)iterator.next();
         tab.save(writer, nameOnly);
         if(flag != 0) {
            return;
         }

         if(flag != 0) {
            break;
         }
      }

      writer.beginObject();
   }

   void incrementModCount() {
      ++this.modCount;
   }

   public int indexOf(Tab tab) {
      return this.tabs.indexOf(tab);
   }

   public void updateAll() {
      int flag = Workspace.getFlag();
      Iterator iterator = this.tabs.iterator();

      while(iterator.hasNext()) {
         Tab tab = (Tab)iterator.next();
         tab.refreshStyles();
         if(flag == 0) {
            break;
         }
      }

   }

   public void markAllModified() {
      int flag = Workspace.getDepth();
      Iterator iterator = this.tabs.iterator();

      while(iterator.hasNext()) {
         Tab tab = (Tab)iterator.next();
         tab.markStylesModified();
         if(flag != 0) {
            break;
         }
      }

   }

   public void resetAll() {
      int flag = Workspace.getFlag();
      Iterator iterator = this.tabs.iterator();

      while(iterator.hasNext()) {
         Tab tab = (Tab)iterator.next();
         tab.resetStyles();
         if(flag == 0) {
            break;
         }
      }

   }

   public boolean isSelected(Tab tab) {
      try {
         return this.tabs.get(this.selectedIndex) == tab;
      } catch (Exception ignored) {
         return false;
      }
   }

}
