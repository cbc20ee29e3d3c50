package app.tree;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class Element {
   public static final List<Category> KINDS;
   private static int instanceCount;
   private int index;
   private final Set<TypeInfo> tags;
   public final Category kind;
   public final Workspace schematic;
   private String name;
   private String label;
   private String note;
   private final ItemSet properties;
   private final NodeTree2 bindings;
   private List<PlanNode> cachedBranches;
   private String cachedString;
   private static int flag;
   private static final String[] strings;

   public static Category parseKind(String text) {
      if (text != null && !text.isEmpty()) {
         if (text.equalsIgnoreCase(strings[16])) {
            return Category.LOG;
         } else if (text.equalsIgnoreCase(strings[22])) {
            return Category.PHYS;
         } else if (text.equalsIgnoreCase(strings[21])) {
            return Category.TEMPEST;
         } else {
            return text.length() > 1 ? parseKind(text.substring(0, 1)) : null;
         }
      } else {
         return null;
      }
   }

   public static String kindLabel(Category kind) {
      if (kind == Category.PHYS) {
         return TextUtil.getString(strings[14]);
      } else {
         return kind == Category.TEMPEST ? TextUtil.getString(strings[23]) : TextUtil.getString(strings[7]);
      }
   }

   public Element(Category kind, Workspace schematic, String name, String label) {
      this.tags = new HashSet();
      this.note = "";
      this.cachedString = null;
      this.index = instanceCount++;
      this.kind = kind;
      this.schematic = schematic;
      this.name = name;
      this.label = label;
      this.properties = new ItemSet(schematic);
      this.bindings = new NodeTree2(ResourceHub.getSettings().getItems());
   }

   public Category getKind() {
      return this.kind;
   }

   public String getName() {
      return this.name;
   }

   public void setName(String name) {
      if (name == null) {
         return;
      }

      if (!this.name.equals(name)) {
         if (this.isEditable()) {
            this.name = name;
            this.cachedString = null;
         }

      }
   }

   public String getDisplayName(boolean anonymous) {
      String result;
      if (anonymous) {
         int position = this.schematic.getChannel(this.kind).getElements().indexOf(this);
         if (this.kind == Category.PHYS) {
            result = strings[18] + position;
         } else if (this.kind == Category.TEMPEST) {
            result = strings[11] + position;
         } else {
            result = strings[10] + position;
         }
      } else {
         result = this.name;
      }

      return result;
   }

   public String getLabel() {
      return this.label;
   }

   public void setLabel(String label) {
      if (label == null) {
         return;
      }

      if (!this.label.equals(label)) {
         if (this.isEditable()) {
            this.label = label;
            this.cachedString = null;
         }

      }
   }

   @Override
   public String toString() {
      if (this.cachedString == null) {
         this.cachedString = String.format(strings[5], this.name, this.label);
      }

      return this.cachedString;
   }

   public String getNote() {
      return this.note;
   }

   public void setNote(String note) {
      if (!this.note.equals(note)) {
         if (this.isEditable()) {
            if (note == null) {
               note = "";
            }

            this.note = note.trim();
         }

      }
   }

   public ItemSet getProperties() {
      return this.properties;
   }

   public boolean isEditable() {
      return Workspace.isActive(this.schematic);
   }

   public Collection<ModuleNode> getLinks() {
      int flag = getFlag();
      List links = new ArrayList();
      Iterator iterator = this.schematic.getPages().getAllItems().iterator();

      while(iterator.hasNext()) {
         ModuleNode module = (ModuleNode)iterator.next();
         if (module.getFlagsFor(this.kind).contains(this)) {
            links.add(module);
         }

         if (flag == 0) {
            break;
         }
      }

      return links;
   }

   public NodeTree2 getBindings() {
      return this.bindings;
   }

   public Set<TypeInfo> getTags() {
      return this.tags;
   }

   public List<PlanNode> getBranches() {
      int fallback = fallbackFlag();
      if (this.cachedBranches != null) {
         return this.cachedBranches;
      } else {
         this.cachedBranches = new ArrayList();
         Iterator iterator = this.bindings.iterator();
         Element owner;

         while(true) {
            if (iterator.hasNext()) {
               PlanNode node = PlanNode.create((TreeNode5)iterator.next(), this);
               owner = this;
               if (fallback != 0) {
                  break;
               }

               owner.collectBranches(node, this.cachedBranches, this.schematic.getChannelState(this.kind));
               if (fallback == 0) {
                  continue;
               }
            }

            owner = this;
            break;
         }

         return owner.cachedBranches;
      }
   }

   private void collectBranches(PlanNode node, List<PlanNode> branches, GroupIndex index) {
      int flag = getFlag();
      if (node != null) {
         branches.add(node);

         groupLoop:
         for (Object entry : index.getGroups()) {
            while(true) {
               JoinPair group = (JoinPair)entry;
               Element other = group.getOther(this);
               if (other == null && flag != 0 || node.hasStage(other) && flag != 0 || other.getBindings().contains(node.getSource()) && flag != 0) {
                  break;
               }

               Collection targets = group.collectTargets(node);
               Branch branch = node.getBranch();
               Iterator iterator = targets.iterator();

               targetLoop:
               while(true) {
                  if (iterator.hasNext()) {
                     Branch target = (Branch)iterator.next();
                     entry = branch;
                     if (flag == 0) {
                        break;
                     }

                     if (entry == null || branch.getKey() == target.getKey()) {
                        Iterator children = PlanNode.createChildren(node, group, target, other).iterator();

                        do {
                           if (!children.hasNext()) {
                              break;
                           }

                           other.collectBranches((PlanNode)children.next(), branches, index);
                           if (flag == 0) {
                              continue targetLoop;
                           }
                        } while(flag != 0);
                     }

                     if (flag != 0) {
                        continue;
                     }
                  }

                  if (flag == 0) {
                     return;
                  }

                  continue groupLoop;
               }
            }
         }
      }

   }

   public void writeTo(CompactXmlWriter writer, boolean anonymous) {
      writer.name(strings[15]);
      boolean fallback = fallbackFlag() != 0;
      writer.intProperty(strings[1], this.getIndex());
      writer.objectProperty(strings[9], this.kind);
      writer.stringProperty("", this.getDisplayName(anonymous));
      if (!anonymous) {
         writer.writeStringProperty(strings[24], this.getLabel());
         writer.optionalString(strings[20], this.getNote());
      }

      this.properties.write(writer, anonymous);
      this.bindings.write(writer);
      Iterator iterator = this.tags.iterator();

      while(true) {
         if (iterator.hasNext()) {
            TypeInfo tag = (TypeInfo)iterator.next();
            writer.writeStringProperty(strings[4], tag.getName());
            if (fallback) {
               break;
            }

            if (!fallback) {
               continue;
            }
         }

         iterator = this.schematic.getPages().getAllItems().iterator();
         break;
      }

      while(iterator.hasNext()) {
         ModuleNode module = (ModuleNode)iterator.next();
         if (fallback) {
            return;
         }

         if ((module.isEnabled() || fallback) && (!module.hasChildrenList() || fallback) && (module.getFlagsFor(this.kind).contains(this) || fallback)) {
            writer.name("");
            writer.stringProperty("", module.formatName(anonymous));
            writer.beginObject();
            if (fallback) {
               break;
            }
         }
      }

      writer.beginObject();
   }

   public void save(SqlWriter writer) throws SQLException {
      int fallback = fallbackFlag();
      writer.setValue(strings[17], String.format(strings[26], this.kind.name(), this.getName()));
      this.writeField(writer, strings[8], this.getLabel());
      this.writeField(writer, strings[19], this.getNote());
      this.writeField(writer, strings[2], String.valueOf(this.getIndex()));
      Iterator iterator = this.properties.iterator();

      while(true) {
         if (iterator.hasNext()) {
            Tag property = (Tag)iterator.next();

            try {
               this.writeField(writer, strings[13], property.getValue());
            } catch (SQLException e) {
               throw unwrap(e);
            }

            if (fallback != 0) {
               break;
            }

            if (fallback == 0) {
               continue;
            }
         }

         iterator = this.bindings.iterator();
         break;
      }

      while(true) {
         if (iterator.hasNext()) {
            TreeNode5 binding = (TreeNode5)iterator.next();

            try {
               this.writeField(writer, strings[6], binding.getPrimaryName());
            } catch (SQLException e) {
               throw unwrap(e);
            }

            if (fallback != 0) {
               break;
            }

            if (fallback == 0) {
               continue;
            }
         }

         iterator = this.tags.iterator();
         break;
      }

      while(true) {
         if (iterator.hasNext()) {
            TypeInfo tag = (TypeInfo)iterator.next();

            try {
               this.writeField(writer, strings[12], tag.getName());
            } catch (SQLException e) {
               throw unwrap(e);
            }

            if (fallback != 0) {
               break;
            }

            if (fallback == 0) {
               continue;
            }
         }

         iterator = this.schematic.getPages().getAllItems().iterator();
         break;
      }

      while(iterator.hasNext()) {
         ModuleNode module = (ModuleNode)iterator.next();

         if (!module.isEnabled() && fallback == 0) {
            continue;
         }

         if (module.hasChildrenList() && fallback == 0) {
            continue;
         }

         try {
            if (module.getFlagsFor(this.kind).contains(this)) {
               this.writeField(writer, strings[3], module.getName());
            }
         } catch (SQLException e) {
            throw unwrap(e);
         }

         if (fallback != 0) {
            break;
         }
      }

      if (TextUtil.getValue() != null) {
         ++fallback;
         setFlag(fallback);
      }
   }

   private void writeField(SqlWriter writer, String column, String value) throws SQLException {
      if (value == null || value.isEmpty()) {
         return;
      }

      writer.setValue(strings[4], column);
      writer.setValue(strings[25], value);
      writer.writeRow();
   }

   public static void load(Bundle bundle, Node2 source) {
      Workspace workspace = bundle.getWorkspace();
      Category kind = bundle.getCategory();
      String name = source.getAttr("");
      boolean flagUnset = getFlag() == 0;
      String label = "";
      if (source.findFirstByTag(strings[24]) != null) {
         label = source.findFirstByTag(strings[24]).getText();
      }

      Element element = bundle.find(name);
      if (element == null) {
         element = new Element(kind, workspace, name, label);
         bundle.add(element);
      }

      if (source.findFirstByTag(strings[20]) != null) {
         element.setNote(source.findFirstByTag(strings[20]).getText());
      }

      element.getBindings().readIgnored(name, source);
      Iterator iterator = source.getElementsByTag(strings[4]).iterator();

      String text;
      while(true) {
         if (iterator.hasNext()) {
            Node2 tagNode = (Node2)iterator.next();
            text = tagNode.getText();
            TypeInfo tag = ErrorReporter.parseFactor(text);
            if (flagUnset) {
               break;
            }

            if (tag != null) {
               element.tags.add(tag);
            }

            if (!flagUnset) {
               continue;
            }
         }

         element.getProperties().read(source);
         break;
      }

      Node2 found = source.findFirstByTag(strings[0]);
      Node2 container = found;
      if (found == null) {
         container = source;
      }

      Iterator children = container.getElementsByTag("").iterator();

      while(children.hasNext()) {
         Node2 child = (Node2)children.next();
         text = child.getAttr("");
         if (text == null || text.isEmpty() && !flagUnset) {
            continue;
         }

         ModuleNode module = ErrorReporter.findItem(workspace, text);
         if (module != null) {
            module.addFlag(element);
         }

         if (flagUnset) {
            break;
         }
      }

   }

   public int getIndex() {
      return this.index;
   }

   public void setIndex(int index) {
      this.index = index;
   }

   public static void setFlag(int value) {
      flag = value;
   }

   public static int getFlag() {
      return flag;
   }

   public static int fallbackFlag() {
      int result;
      if (getFlag() == 0) {
         result = 25;
      } else {
         result = 0;
      }

      return result;
   }

   private static SQLException unwrap(SQLException e) {
      return e;
   }

   // Decodes the string table and sets up the static state.
   static {
      String[] decoded = new String[27];
      Arrays.fill(decoded, "");
      int count = 0;
      String data = "";
      int dataLength = "".length();
      char chunkLength = '\u0007';
      setFlag(42);
      int position = -1;

      outer:
      while (dataLength > 0) {
         int key = 99;
         ++position;
         String chunk = data.substring(position, position + chunkLength);
         int mode = -1;

         while(true) {
            int currentMode = mode;
            char[] chars = chunk.toCharArray();
            int charCount = chars.length;
            int charIndex = 0;
            int remaining = charCount;
            char[] buffer = chars;
            int chunkKey = key;
            int step;
            if (charCount <= 1) {
               step = 0;
            } else {
               step = 1;
            }

            while(true) {
               if (step != 0) {
                  if (remaining <= charIndex) {
                     String value = new String(buffer).intern();
                     switch (currentMode) {
                        case 0:
                           decoded[count++] = value;
                           if ((position += chunkLength) < dataLength) {
                              chunkLength = data.charAt(position);
                              break;
                           }

                           break outer;
                        default:
                           decoded[count++] = value;
                           if ((position += chunkLength) < dataLength) {
                              chunkLength = data.charAt(position);
                              continue outer;
                           }

                           data = "";
                           dataLength = "".length();
                           chunkLength = '\u0005';
                           position = -1;
                           break;
                     }

                     key = 116;
                     ++position;
                     chunk = data.substring(position, position + chunkLength);
                     mode = 0;
                     break;
                  }

                  step = 0;
                  continue;
               }

               int mask = chunkKey;
               char[] target = buffer;
               int targetIndex = charIndex;

               while(true) {
                  char current = target[targetIndex];
                  int salt;
                  switch (charIndex % 7) {
                     case 0:
                        salt = 98;
                        break;
                     case 1:
                        salt = 37;
                        break;
                     case 2:
                        salt = 38;
                        break;
                     case 3:
                        salt = 78;
                        break;
                     case 4:
                        salt = 107;
                        break;
                     case 5:
                        salt = 117;
                        break;
                     default:
                        salt = 117;
                        break;
                  }

                  target[targetIndex] = (char)(current ^ (mask ^ salt));
                  ++charIndex;
                  if (chunkKey != 0) {
                     step = 1;
                     break;
                  }

                  mask = chunkKey;
                  target = buffer;
                  targetIndex = chunkKey;
               }
            }
         }
      }
      strings = decoded;
      KINDS = Arrays.asList(new Category[]{Category.LOG, Category.PHYS});
      instanceCount = 1;
   }
}
