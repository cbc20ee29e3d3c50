package app.tree;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class FileSet {
   private final List<File> files = new ArrayList<>();
   private final Map<File, String> digests = new HashMap<>();
   private final Map<File, Boolean> changed = new HashMap<>();
   private final List<AccessFilter> filters = new ArrayList<>();
   private final Map<ThreatEntry, Registry2> cache = new HashMap<>();
   private int hashCache;
   private CostIndex tree;
   private static final String[] strings;

   public FileSet() {
      this.hashCache = 0;
      this.tree = new CostIndex();
   }

   public FileSet(File file) {
      this.hashCache = 0;
      this.tree = new CostIndex();
      this.addFile(file);
   }

   @Override
   public String toString() {
      boolean flag = CatalogItemBase.getFlag();
      if (this.files.isEmpty()) {
         return "";
      } else if (this.files.size() == 1) {
         return ((File)this.files.get(0)).getAbsolutePath();
      } else {
         StringBuilder builder = new StringBuilder();
         Iterator iterator = this.files.iterator();

         while(iterator.hasNext()) {
            File file = (File)iterator.next();
            if (!flag) {
               return builder.toString();
            }

            if (builder.length() > 0) {
               builder.append(strings[0]);
            }

            builder.append(file.getName());
            if (!flag) {
               break;
            }
         }

         return builder.toString();
      }
   }

   void reset() {
      boolean flag = CatalogItemBase.isUnflagged();

      while(this.files.size() > 1) {
         File file = (File)this.files.get(0);
         this.files.remove(file);
         this.digests.remove(file);
         if (flag) {
            return;
         }

         if (flag) {
            break;
         }
      }

      this.cache.clear();
      this.tree = new CostIndex();
   }

   void addSource(TreeNode5 node) {
      if (node == null) {
         return;
      }

      this.tree.removeNode(node);
   }

   public void addFile(File file) {
      if (file == null) {
         return;
      }

      if (file.exists() && file.isFile() && file.canRead()) {
         try {
            this.files.add(file);
            this.digests.put(file, this.computeDigest(file));
            if (file.getName().toLowerCase().endsWith(strings[4])) {
               (new FileImporter(this)).importFile(file);
               return;
            }

            if (file.getName().toLowerCase().endsWith(strings[1])) {
               ScriptParser parser = new ScriptParser(this, file);
               if (parser.isVersionAbove2()) {
                  parser.processCommands();
                  return;
               }
            }

            if (file.getName().toLowerCase().endsWith(strings[6])) {
               this.addFileList(file);
               return;
            }

            (new ProjectLoader(this)).load(file);
         } catch (Exception e) {
            DebugLog.unwrap(e);
         }

      } else {
         DialogReporter.reportFileError(strings[3], file);
      }
   }

   private void addFileList(File file) {
      boolean flag = CatalogItemBase.isUnflagged();

      try {
         BufferedReader reader = new BufferedReader(new FileReader(file));
         Throwable primary = null;

         try {
            String line;
            do {
               if ((line = reader.readLine()) == null) {
                  if (flag) {
                     continue;
                  }

                  if (!flag) {
                     break;
                  }
               }

               int cut = line.indexOf(strings[2]);
               if (cut >= 0) {
                  line = line.substring(0, cut);
               }

               cut = line.indexOf("");
               if (cut >= 0) {
                  line = line.substring(0, cut);
               }

               if (!line.trim().isEmpty() || flag) {
                  List tokens = Splitter.split(line);
                  if (((String)tokens.get(0)).equalsIgnoreCase(strings[8])) {
                     for(int i = 1; i < tokens.size(); ++i) {
                        String path = (String)tokens.get(i);
                        File listed = new File(path);
                        if (!listed.isAbsolute()) {
                           if (flag) {
                              break;
                           }

                           listed = new File(file.getParent(), path);
                        }

                        this.addFile(listed);
                        if (flag) {
                           break;
                        }
                     }
                  }

                  if (flag) {
                     return;
                  }
               }
            } while(!flag);

            return;
         } catch (Throwable error) {
            primary = error;
            throw error;
         } finally {
            if (reader != null) {
               if (primary != null) {
                  try {
                     reader.close();
                  } catch (Throwable closeError) {
                     primary.addSuppressed(closeError);
                  }
               } else {
                  reader.close();
               }
            }

         }
      } catch (FileNotFoundException e) {
         DialogReporter.reportError(strings[5], e);
      } catch (IOException e) {
         DialogReporter.reportError(strings[3], e);
      }
   }

   public Map<ThreatEntry, RouteCost> getCounts(TreeNode5 node) {
      this.tree.build();
      ScopeTree scope = this.tree.getNode(node);
      return scope == null ? null : scope.getMergedCosts();
   }

   private String computeDigest(File file) {
      boolean flag = CatalogItemBase.isUnflagged();

      try {
         MessageDigest digest = Crypto.digest(strings[9]);
         InputStream stream = Files.newInputStream(file.toPath());
         Throwable primary = null;

         try {
            byte[] buffer = new byte[4096];

            int read;
            do {
               if ((read = stream.read(buffer)) < 0) {
                  if (flag) {
                     continue;
                  }

                  if (!flag) {
                     break;
                  }
               }

               digest.update(buffer, 0, read);
            } while(!flag);
         } catch (Throwable error) {
            primary = error;
            throw error;
         } finally {
            if (stream != null) {
               if (primary != null) {
                  try {
                     stream.close();
                  } catch (Throwable closeError) {
                     primary.addSuppressed(closeError);
                  }
               } else {
                  stream.close();
               }
            }

         }

         byte[] hash = digest.digest();
         return HexUtil.toHex(hash);
      } catch (Exception e) {
         DialogReporter.reportError(strings[7], (Throwable)e);
         return "";
      }
   }

   public File getFirstFile() {
      try {
         return (File)this.files.get(0);
      } catch (Exception e) {
         return null;
      }
   }

   public List<File> getFiles() {
      return this.files;
   }

   public int getSize() {
      return this.tree.countEntries();
   }

   public String getDigest(File file) {
      return (String)this.digests.get(file);
   }

   @Override
   public boolean equals(Object other) {
      boolean flag = CatalogItemBase.isUnflagged();
      if (this == other) {
         return true;
      } else if (other != null && this.getClass() == other.getClass()) {
         FileSet that = (FileSet)other;
         if (!this.files.equals(that.getFiles())) {
            return false;
         } else {
            Iterator iterator = this.digests.keySet().iterator();
            File file;
            boolean same;
            do {
               if (!iterator.hasNext()) {
                  return true;
               }

               file = (File)iterator.next();
               same = this.getDigest(file).equals(that.getDigest(file));
               if (!flag) {
                  if (same) {
                     continue;
                  }

                  return false;
               }

               if (flag) {
                  return same;
               }
            } while(!flag);

            return same;
         }
      } else {
         return false;
      }
   }

   @Override
   public int hashCode() {
      boolean flag = CatalogItemBase.isUnflagged();
      if (this.hashCache == 0) {
         Iterator iterator = this.files.iterator();

         while(iterator.hasNext()) {
            File file = (File)iterator.next();
            if (flag) {
               break;
            }

            this.hashCache ^= this.getDigest(file).hashCode();
            if (flag) {
               break;
            }
         }
      }

      return this.hashCache;
   }

   public void collectScores(Collection<Branch> scores, float weight, Collection<TreeNode5> nodes) {
      boolean flag = CatalogItemBase.isUnflagged();
      Iterator iterator = nodes.iterator();

      while(iterator.hasNext()) {
         TreeNode5 node = (TreeNode5)iterator.next();
         this.collectScores(scores, weight, node);
         if (flag) {
            break;
         }
      }

   }

   public void collectScores(Collection<Branch> scores, float weight, TreeNode5 node) {
      boolean flag = CatalogItemBase.isUnflagged();
      if (node == null) {
         return;
      }

      this.tree.build();
      ScopeTree scope = this.tree.getNode(node);
      Map costs = scope.getMergedCosts();
      Iterator iterator = costs.keySet().iterator();

      while(iterator.hasNext()) {
         ThreatEntry entry = (ThreatEntry)iterator.next();
         this.addScore(scores, entry, (float)(weight * ((RouteCost)costs.get(entry)).getCost()));
         if (flag) {
            break;
         }

         if (!flag) {
            continue;
         }
      }

      iterator = node.getVisibleChildren().iterator();

      while(iterator.hasNext()) {
         TreeNode5 child = (TreeNode5)iterator.next();
         this.collectScores(scores, weight, child);
         if (flag) {
            break;
         }
      }

   }

   private void addScore(Collection<Branch> scores, ThreatEntry entry, float amount) {
      boolean flag = CatalogItemBase.isUnflagged();
      Iterator iterator = scores.iterator();

      Branch branch;
      do {
         if (!iterator.hasNext()) {
            scores.add(new Branch(entry, Measure.of(amount)));
            return;
         }

         branch = (Branch)iterator.next();
         if (flag) {
            return;
         }

         if (branch.getKey() == entry) {
            branch.accumulate(amount);
            return;
         }
      } while(!flag);

   }

   void put(ThreatEntry entry, String name, CellValue kind) {
      Registry2 registry = (Registry2)this.cache.get(entry);
      if (registry == null) {
         registry = new Registry2();
         this.cache.put(entry, registry);
      }

      registry.register(name, kind);
   }

   private boolean accepts(TreeNode5 node, ThreatEntry entry) {
      boolean flag = CatalogItemBase.getFlag();
      if (this.filters.isEmpty()) {
         return true;
      } else {
         Iterator iterator = this.filters.iterator();

         AccessFilter filter;
         boolean allowed;
         do {
            if (!iterator.hasNext()) {
               return false;
            }

            filter = (AccessFilter)iterator.next();
            allowed = filter.allows(node, entry);
            if (!flag) {
               return allowed;
            }

            if (allowed) {
               return true;
            }
         } while(flag);

         return allowed;
      }
   }

   public boolean hasChanged(ChangeSet changeSet) {
      boolean flag = CatalogItemBase.isUnflagged();
      this.changed.clear();
      if (changeSet == null || changeSet.isEmpty()) {
         return false;
      } else if (this.files.size() != changeSet.getEntries().size()) {
         return true;
      } else {
         ArrayList names = new ArrayList();
         HashMap labels = new HashMap();
         boolean anyChanged = false;
         Iterator iterator = changeSet.getEntries().iterator();

         while(iterator.hasNext()) {
            FileEntry entry = (FileEntry)iterator.next();
            boolean added = names.add(entry.getFallbackPath());
            if (flag) {
               anyChanged = added;
               break;
            }

            labels.put(entry.getFallbackPath(), entry.getLabel());
         }

         for(int i = 0; i < this.files.size(); ++i) {
            File file = (File)this.files.get(i);
            String name = file.getName();
            boolean sameName = name.equals(names.get(i));
            if (flag) {
               return sameName;
            }

            if (sameName) {
               boolean differs = !((String)this.digests.get(file)).equalsIgnoreCase((String)labels.get(name));
               anyChanged |= differs;
               this.changed.put(file, differs);
               if (flag) {
                  anyChanged = true;
                  this.changed.put(file, false);
               }
            } else {
               anyChanged = true;
               this.changed.put(file, false);
            }
         }

         return anyChanged;
      }
   }

   public List<AccessFilter> getFilters() {
      return this.filters;
   }

   public void addEvent(TreeNode5 node, ThreatEntry entry, double value, Adjustment adjustment, int[] indices, boolean enabled) {
      if (this.accepts(node, entry)) {
         this.tree.addCost(node, entry, value, adjustment, indices, enabled);
      }
   }

   public void removeNode(TreeNode5 node) {
      this.tree.createNode(node);
   }

   public boolean hasScore(TreeNode5 node, ThreatEntry entry) {
      this.tree.build();
      ScopeTree scope = this.tree.getNode(node);
      return scope == null ? false : scope.isBlocked(entry);
   }

   // Decodes the string table from two length-prefixed blocks, each with its own key.
   static {
      String[] table = new String[10];
      Arrays.fill(table, "");
      int count = 0;
      String data = "";
      int length = "".length();
      char size = '\u0002';
      int pos = -1;
      int key = 60;
      boolean lastBlock = false;

      while (length > 0) {
         ++pos;
         char[] chars = data.substring(pos, pos + size).toCharArray();
         int index = 0;

         do {
            int mask;
            switch (index % 7) {
               case 0:
                  mask = 69;
                  break;
               case 1:
                  mask = 29;
                  break;
               case 2:
                  mask = 74;
                  break;
               case 3:
                  mask = 55;
                  break;
               case 4:
                  mask = 42;
                  break;
               case 5:
                  mask = 39;
                  break;
               default:
                  mask = 112;
                  break;
            }

            chars[index] = (char)(chars[index] ^ (key ^ mask));
            ++index;
         } while(index < chars.length);

         table[count++] = new String(chars).intern();
         pos += size;
         if (pos < length) {
            size = data.charAt(pos);
         } else if (lastBlock) {
            break;
         } else {
            data = "";
            length = "".length();
            size = '\u0007';
            pos = -1;
            key = 89;
            lastBlock = true;
         }
      }

      strings = table;
   }
}
