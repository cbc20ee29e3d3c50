package app.tree;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ConfigStore {
   private static String lastError;
   private static ConfigStore instance;
   private final Workspace source;
   private int pilarLevel;
   private int nistLevel;
   private List<TreeItem2> candidates;
   private BitSet visited;
   private final Map<String, ConfigEntry> entries = new HashMap();
   private final Map<String, ConfigEntry> secondaryEntries = new HashMap();
   private Integer defaultMode;
   private final Map<String, Integer> overrides = new HashMap();
   private final Set<String> disabled = new HashSet();
   private int defaultValue = 0;
   Boolean supported = null;
    private String lastSummary = "";
   private static final String[] strings;

   public ConfigStore(Workspace source) {
      this.source = source;
      if (source != null) {
         this.pilarLevel = TextUtil.getPilarLevel();
         DebugLog.logPair(strings[1], this.pilarLevel);
         this.nistLevel = TextUtil.getNistLevel();
         this.refreshSummary();
      }
   }

   public static boolean isAffirmative(char c) {
      c = Character.toLowerCase(c);
      return c == '1' || c == 't' || c == 'y';
   }

   public static ConfigStore getInstance() {
      if (instance == null) {
         instance = new ConfigStore(null);
      }

      return instance;
   }

   public int getLevel(ComplianceStandard standard) {
      return standard == ComplianceStandard.PILAR ? this.pilarLevel : this.nistLevel;
   }

   public void setLevel(ComplianceStandard standard, int level) {
       String npath = Node.getCurrentPath();
      if (standard == ComplianceStandard.PILAR) {
         this.pilarLevel = level;
         if (npath == null) {
            return;
         }
      }

      this.nistLevel = level;
   }

   public boolean isEnforced(ComplianceStandard standard) {
      return testBit(this.getLevel(standard), 2);
   }

   public void setEnforced(ComplianceStandard standard, boolean flag) {
       String npath = Node.getCurrentPath();
      if (standard == ComplianceStandard.PILAR) {
         this.pilarLevel = withBit(this.pilarLevel, 2, flag);
         if (npath == null) {
            return;
         }
      }

      this.nistLevel = withBit(this.nistLevel, 2, flag);
   }

   public boolean isVisible(ComplianceStandard standard) {
      return testBit(this.getLevel(standard), 0);
   }

   public void setVisible(ComplianceStandard standard, boolean flag) {
       String npath = Node.getCurrentPath();
      if (standard == ComplianceStandard.PILAR) {
         this.pilarLevel = withBit(this.pilarLevel, 0, flag);
         if (npath == null) {
            return;
         }
      }

      this.nistLevel = withBit(this.nistLevel, 0, flag);
   }

   public boolean isLocked(ComplianceStandard standard) {
      return testBit(this.getLevel(standard), 3);
   }

   public void setLocked(ComplianceStandard standard, boolean flag) {
       String npath = Node.getCurrentPath();
      if (standard == ComplianceStandard.PILAR) {
         this.pilarLevel = withBit(this.pilarLevel, 3, flag);
         if (npath == null) {
            return;
         }
      }

      this.nistLevel = withBit(this.nistLevel, 3, flag);
   }

   public int visibilityCode(ComplianceStandard standard) {
      return this.isVisible(standard) ? -2 : 0;
   }

   public void reload() {
      String npath = Node.getCurrentPath();
      this.source.resetWorker();
      this.source.clearEntries();
      this.candidates = null;
      this.visited = null;
       for(Catalog cell : this.source.getSourceList()) {
         cell.refreshItems();
         if (npath != null) {
            return;
         }

         if (npath != null) {
            break;
         }
      }

      this.source.reset();
      this.refreshSummary();
   }

   public List<TreeItem2> getCandidates() {
      String npath = Node.getCurrentPath();
      if (this.candidates == null) {
         this.candidates = new ArrayList();
         Iterator iterator = ResourceHub.getDefaultCatalog().getChildNodes().iterator();

         do {
            if (!iterator.hasNext()) {
               break;
            }

            TreeItem2 item = (TreeItem2)iterator.next();
            if (item.isFederal()) {
               if (!this.isEnforced(ComplianceStandard.NIST)) {
                  continue;
               }

               this.candidates.add(item);
               if (npath == null) {
                  continue;
               }
            }

            if (this.isEnforced(ComplianceStandard.PILAR)) {
               this.candidates.add(item);
            }
         } while (npath == null);
      }

      return this.candidates;
   }

   public boolean isMarked(TreeItem2 item) {
      String npath = Node.getCurrentPath();
      if (this.visited == null) {
         this.visited = new BitSet();
         Iterator iterator = this.getCandidates().iterator();

          while (iterator.hasNext()) {
              TreeItem2 candidate = (TreeItem2)iterator.next();
              if (npath != null) {
                 return this.visited.get(item.getIndex());
              }

              this.markRecursive(this.visited, candidate);
          }
      }

      return this.visited.get(item.getIndex());
   }

   private void markRecursive(BitSet mask, TreeItem2 item) {
       String npath = Node.getCurrentPath();
      mask.set(item.getIndex());
      Iterator iterator = item.getChildren().iterator();

       while(iterator.hasNext()) {
           TreeItem2 child = (TreeItem2)iterator.next();
         this.markRecursive(mask, child);
         if (npath != null) {
            break;
         }
      }
   }

   public String getLabel(Catalog rec) {
      return rec == null ? "" : this.getValue(rec.getName());
   }

   public String getValue(String name) {
      if (name != null && !name.isEmpty()) {
         ConfigEntry cfgEntry = this.entries.get(name);
         if (cfgEntry == null) {
            cfgEntry = new ConfigEntry(this.source, name, (Marker7)null);
            this.entries.put(name, cfgEntry);
         }

         return cfgEntry.flagsString();
      } else {
         return "";
      }
   }

   public void setValue(Catalog rec, String value) {
      if (rec != null) {
         this.setValue(rec.getName(), value);
      }
   }

    public void setValue(String name, String value) {
      if (name != null && !name.isEmpty()) {
         DebugLog.logf(strings[13], name, value);
         ConfigEntry cfgEntry = new ConfigEntry(this.source, name, value);
         this.entries.put(name, cfgEntry);
          LogConsole.refreshMenuAndLog(LogLevel.INFO, name + strings[8] + cfgEntry);
      }
   }

   public void warnUnknown(String label, int severity) {
       LogConsole.logFormatted(LogLevel.WARNING, strings[2], new Object[]{label});
   }

   public boolean isDefined(Catalog rec) {
      if (rec == null) {
         return false;
      } else {
         return this.isDefined(rec.getName());
      }
   }

   public boolean isDefined(String name) {
      if (name != null && !name.isEmpty()) {
         ConfigEntry cfgEntry = this.entries.get(name);
         if (cfgEntry == null) {
            cfgEntry = new ConfigEntry(this.source, name, (Marker7)null);
            this.entries.put(name, cfgEntry);
         }

         return cfgEntry.isEnabled();
      } else {
         return false;
      }
   }

   void setEnabled(String name, boolean flag) {
      if (name != null && !name.isEmpty()) {
         ConfigEntry cfgEntry = this.entries.get(name);
         if (cfgEntry == null) {
            DebugLog.logPair(strings[6], name);
         }

         if (cfgEntry != null) {
            cfgEntry.setEnabled(flag);
         }

      }
   }

   public boolean isAllowed(Catalog rec) {
      if (rec == null) {
         return false;
      } else {
         return this.isAllowed(rec.getName());
      }
   }

   public boolean isAllowed(String name) {
      if (name != null && !name.isEmpty()) {
         ConfigEntry cfgEntry = this.entries.get(name);
         if (cfgEntry == null) {
            cfgEntry = new ConfigEntry(this.source, name, (Marker7)null);
            cfgEntry.setPersistent(this.defaultAllowed(name));
            this.entries.put(name, cfgEntry);
         }

         return cfgEntry.isPersistent();
      } else {
         return false;
      }
   }

   private boolean defaultAllowed(String name) {
       String key = name + strings[12];
      if (TextUtil.lookup(key) != null) {
         return TextUtil.parseFlag(key);
      } else if (this.defaultMode == null) {
         return true;
      } else if (this.defaultMode == PreferencesEditor.MODE_ALLOW) {
         return true;
      } else if (this.defaultMode == PreferencesEditor.MODE_DENY) {
         return false;
      } else {
         Integer modeOverride = this.overrides.get(name);
         if (modeOverride == null) {
            return true;
         } else if (modeOverride == PreferencesEditor.MODE_ALLOW) {
            return true;
         } else {
            return modeOverride != PreferencesEditor.MODE_DENY;
         }
      }
   }

   public void setAllowed(Catalog rec, boolean flag) {
      if (rec != null) {
         this.setAllowed(rec.getName(), flag);
      }
   }

   void setAllowed(String name, boolean flag) {
      ConfigEntry cfgEntry = this.entries.get(name);
       if (cfgEntry == null) {
           DebugLog.logPair(strings[0], name);
       }

      if (cfgEntry != null) {
         cfgEntry.setPersistent(flag);
      }

   }

   public boolean hasOption(Catalog rec, String option) {
      if (rec == null) {
         return false;
      } else {
         return this.addOption(rec.getName(), option);
      }
   }

   public boolean addOption(String name, String option) {
      if (name != null && !name.isEmpty()) {
         if (option != null && !option.isEmpty()) {
            ConfigEntry cfgEntry = this.entries.get(name);
            if (cfgEntry == null) {
               cfgEntry = new ConfigEntry(this.source, name, (Marker7)null);
               this.entries.put(name, cfgEntry);
            }

            return ConfigEntry.checkExcepted(cfgEntry, option);
         } else {
            return false;
         }
      } else {
         return false;
      }
   }

   void setOption(String name, String option, boolean flag) {
      if (name != null && !name.isEmpty()) {
         if (option != null && !option.isEmpty()) {
            ConfigEntry cfgEntry = this.entries.get(name);
            if (cfgEntry == null) {
               DebugLog.logPair(strings[4], name);
            }

            if (cfgEntry != null) {
               cfgEntry.setException(option, flag);
            }

         }
      }
   }

   public void enableOption(String name, String option) {
      this.setOption(name, option, true);
   }

   public void disableOption(String name, String option) {
      this.setOption(name, option, false);
   }

   public int getRank(Catalog rec) {
      return rec == null ? this.defaultValue : this.getRankOf(rec.getName());
   }

   public int getRankOf(String name) {
      if (name != null && !name.isEmpty()) {
         ConfigEntry cfgEntry = this.entries.get(name);
         if (cfgEntry == null) {
            cfgEntry = new ConfigEntry(this.source, name, (Marker7)null);
            cfgEntry.blocked = this.defaultValue == -2;
            this.entries.put(name, cfgEntry);
         }

         return cfgEntry.getStatus();
      } else {
         return this.defaultValue;
      }
   }

   public void setDefaultValue(int value) {
      this.defaultValue = value;
   }

   public void setDefaultMode(int value) {
      this.defaultMode = value;
   }

   public void setOverride(Catalog rec, int mode) {
      if (rec != null) {
         this.overrides.put(rec.getName(), mode);
      }

   }

   public void setOverride(String name, int value) {
      if (name != null) {
         this.setOverride(this.source.findSource(name), value);
      }

   }

   public void setDisabled(String name, int value) {
       String npath = Node.getCurrentPath();
      if (name == null) {
         return;
      }

      if (value == 0) {
         this.disabled.add(name);
         if (npath == null) {
            return;
         }
      }

      this.disabled.remove(name);
   }

   private boolean isNotDisabled(String name) {
      return !this.disabled.contains(name);
   }

   private static boolean testBit(int value, int bit) {
      return (value >> bit & 1) != 0;
   }

   public static int withBit(int value, int bit, boolean flag) {
      if (flag) {
         return value |= 1 << bit;
      } else {
         int mask = 1 << bit;
         return value &= ~mask;
      }
   }

   private static boolean isAffirmativeAt(String text, int index) {
      try {
         return isAffirmative(text.charAt(index));
      } catch (Exception e) {
         return false;
      }
   }

   private void refreshSummary() {
       String npath = Node.getCurrentPath();
      StringBuilder builder = new StringBuilder(TextUtil.getMessage(strings[10]));
      builder.append(strings[14]);
      if (this.isVisible(ComplianceStandard.PILAR)) {
         builder.append(strings[15]);
      }

      if (this.isVisible(ComplianceStandard.NIST)) {
         builder.append(strings[5]);
      }

      for(Catalog recordObj : ResourceHub.getFilteredItems()) {
          if (this.hasOption(recordObj, strings[3])) {
            builder.append(strings[16] + recordObj.getName()).append(strings[7]);
         }

         if (this.hasOption(recordObj, strings[17])) {
            builder.append(strings[18] + recordObj.getName()).append(strings[9]);
         }

         if (npath != null) {
            break;
         }
      }

      String summary = builder.toString();
      if (summary.endsWith(strings[9])) {
         summary = summary.substring(0, summary.length() - strings[9].length());
      }

      if (!this.lastSummary.equals(summary)) {
         this.lastSummary = summary;
          LogConsole.refreshMenuAndLog(LogLevel.INFO, summary);
      }
   }

   public Set<String> getKeys() {
      return this.entries.keySet();
   }

   public boolean isSupported(Node node) {
      if (this.supported == null) {
         this.supported = TextUtil.getBoolean(strings[19], true);
      }

      return this.supported;
   }

   public Collection<String> getEnabledOptions(String name) {
      String npath = Node.getCurrentPath();
      ConfigEntry cfgEntry = this.entries.get(name);
      if (cfgEntry == null) {
         cfgEntry = new ConfigEntry(this.source, name, (Marker7)null);
         this.entries.put(name, cfgEntry);
      }

      List<String> result = new ArrayList();

       for(String option : cfgEntry.exceptions.keySet()) {
         if (cfgEntry.exceptions.get(option)) {
            result.add(option);
         }

         if (npath != null) {
            break;
         }
      }

      return result;
   }

   static boolean affirmativeAt(String text, int index) {
      return isAffirmativeAt(text, index);
   }

   static boolean notDisabled(ConfigStore store, String name) {
      return store.isNotDisabled(name);
   }

   // Decodes the string table: the first block uses mask 10, the second mask 97.
   static {
      String[] decoded = new String[20];
      Arrays.fill(decoded, "");
      int count = 0;
      String packed = "";
      int packedLength = "".length();
      char segmentLength = '!';
      int offset = -1;
      int mask = 10;
      boolean secondBlock = false;

      while (packedLength > 0) {
         offset++;
         char[] chars = packed.substring(offset, offset + segmentLength).toCharArray();
         int pos = 0;

         do {
            int key;
            switch (pos % 7) {
               case 0:
                  key = 61;
                  break;
               case 1:
                  key = 55;
                  break;
               case 2:
                  key = 91;
                  break;
               case 3:
                  key = 77;
                  break;
               case 4:
                  key = 22;
                  break;
               case 5:
                  key = 114;
                  break;
               default:
                  key = 81;
                  break;
            }

            chars[pos] = (char) (chars[pos] ^ (mask ^ key));
            pos++;
         } while (pos < chars.length);

         decoded[count++] = new String(chars).intern();
         if ((offset += segmentLength) < packedLength) {
            segmentLength = packed.charAt(offset);
            continue;
         }

         if (secondBlock) {
            break;
         }

         packed = "";
         packedLength = "".length();
         segmentLength = '\u0003';
         offset = -1;
         mask = 97;
         secondBlock = true;
      }
      strings = decoded;
      lastError = strings[11];
  }
}
