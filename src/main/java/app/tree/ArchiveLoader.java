/*
 * Loads a gzip-compressed document archive into three node trees, two definition registries and a
 * file set, and routes single resource files to static loaders by a type keyword. export clears
 * the option registry and the primary tree, then loadArchive reads the root element, pushes its
 * name, text, file and enabled flag to ResourceHub, and hands each tagged section to its loader in
 * a fixed order. exportAll loads the settings file, sends each spec pair from TextUtil through
 * dispatchEntry, and then scans the archive's directory for specially named files. Tag names,
 * attribute names and log texts come from the static strings table, which the static initializer
 * fills once. Most branches and loops read ResourceHub.getDefaultTag(): when it is null, each
 * branch ends after its match; otherwise control falls through to later checks, and loops stop
 * after one pass.
 */
package app.tree;

import java.awt.GraphicsConfiguration;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Iterator;
import java.util.zip.GZIPInputStream;

/**
 * Overrides the ImageExporter getters so they expose the instances loaded here, and overrides its
 * export methods so they fill those instances.
 */
public class ArchiveLoader extends ImageExporter {

   /**
    * Cleared by export before each archive load and refilled from the archive section and from
    * properties blocks; getHeaderStyle hands it out.
    */
   private final DefinitionRegistry importOptions = new DefinitionRegistry();
   /**
    * An UppercaseName registry that is cleared only inside loadArchive, just before its own
    * section is loaded.
    */
   private final DefinitionRegistry uppercaseNames = new UppercaseName();
   /**
    * Only this tree is cleared by export; the two trees below are built with argument 1 and are
    * loaded without being cleared in this class.
    */
   private final NodeTree primaryTree   = new NodeTree();
   private final NodeTree secondaryTree = new NodeTree(1);
   private final NodeTree tertiaryTree  = new NodeTree(1);
   /**
    * Collects files that a type keyword or a probed tag selects; nothing in this class clears it.
    */
   private final FileSet cache = new FileSet();

   /**
    * Indexed table of lookup tags, keyword prefixes and log texts, assigned once by the static
    * initializer; every index used here falls in the range 0 to 75.
    */
   private static final String[] strings;
   public ArchiveLoader() {
   }

   /**
    * Each getter returns the same live instance on every call, so callers see the results of later
    * loads and clears.
    */
   @Override
   public DefinitionRegistry getHeaderStyle() {
      return this.importOptions;
   }

   @Override
   public DefinitionRegistry getFooterStyle() {
      return this.uppercaseNames;
   }

   @Override
   public NodeTree getTitleFormat() {
      return this.primaryTree;
   }

   @Override
   public NodeTree getBodyFormat() {
      return this.secondaryTree;
   }

   @Override
   public NodeTree getCaptionFormat() {
      return this.tertiaryTree;
   }

   @Override
   public FileSet getPageLayout() {
      return this.cache;
   }

   /**
    * The file is registered before anything is cleared. A LocalizedException from loading becomes
    * an ArchiveException that carries only the file name, so its message and cause are dropped;
    * IOException and BaseKey pass through unchanged.
    */
   @Override
   public void export(File file, GraphicsConfiguration configuration) throws IOException, BaseKey {
      EntryRegistry.register(file);
      // Clearing first makes a new archive replace the previous options and primary nodes instead
      // of adding to them.
      this.importOptions.clear();
      this.primaryTree.clearNodes();

      try {
         this.loadArchive(file, configuration);
      } catch (LocalizedException e) {
         throw new ArchiveException(file.getName());
      }

   }

   private void loadArchive(File file, GraphicsConfiguration configuration) throws IOException, BaseKey, LocalizedException {
      // Stream chain is file, then EntryInputStream with the file name and configuration, then
      // GZIPInputStream, so the file's payload must be gzip data.
      EntryInputStream entryStream = new EntryInputStream(file.getName(), new FileInputStream(file), configuration);
      InputStream stream = new GZIPInputStream(entryStream);
      Node2 document = DocumentLoader.loadStream(file.getName(), stream);
      // The whole document is parsed before this close, and closing the gzip stream also closes
      // the streams it wraps.
      stream.close();
      // The root element must exist, because the calls below use it without a null check.
      Node2 root = document.findFirstByTag(strings[64]);
      // The attribute value becomes the hub's primary name, and the root's text then becomes its
      // secondary name.
      String name = root.putAttr("", strings[32]);
      ResourceHub.setPrimaryName(name);
      name = root.getText();
      ResourceHub.setSecondaryName(name);
      ResourceHub.setCurrentFile(file);
      boolean enabled = root.getBooleanAttr(strings[60]);
      ResourceHub.setEnabled(enabled);
      // Verification runs only after the names, file and enabled flag are already set on the hub.
      ResourceHub.verifyEntry(root);
      Node2 section = root.findFirstByTag(strings[75]);
      NameRegistry.loadEntries(section, null);
      section = root.findFirstByTag(strings[36]);
      this.importOptions.load(section, null);
      // This registry is cleared here, after the option registry has been loaded; export does not
      // clear it.
      this.uppercaseNames.clear();
      section = root.findFirstByTag(strings[37]);
      this.uppercaseNames.load(section, null);
      section = root.findFirstByTag(strings[49]);
      ThreatCatalog.load(section, null);
      section = root.findFirstByTag(strings[73]);
      ItemRegistry2.load(section, null);
      section = root.findFirstByTag(strings[7]);
      if(section != null) {
         Entry entry = new Entry();
         // The Entry wraps a nested child of the section, and ItemRegistry.init receives both the
         // section and that Entry.
         entry.setNode(section.findFirstByTag(strings[31]));
         ItemRegistry.init(section, entry);
      }

      section = root.findFirstByTag(strings[62]);
      ItemSource2.load(section, null);
      section = root.findFirstByTag(strings[29]);
      // The three trees are loaded last and in this order, after every registry and catalog has
      // been filled.
      this.primaryTree.loadTree(section, null);
      section = root.findFirstByTag(strings[23]);
      this.secondaryTree.loadTree(section, null);
      section = root.findFirstByTag(strings[66]);
      this.tertiaryTree.loadTree(section, null);
   }

   @Override
   public void exportAll(File file, GraphicsConfiguration configuration) {
      // Read once and used to stop both loops below after their first pass when it is non-null.
      String guard = ResourceHub.getDefaultTag();
      File directory = file.getParentFile();
      // Settings load before any spec is dispatched, and dispatchEntry may load them again for a
      // matching keyword.
      this.loadSettings(configuration);
      // A single panel is shared by every spec, so one file selection decides which files
      // loadFileEntry accepts.
      FileSourcePanel sourcePanel = new FileSourcePanel(directory, configuration);

      // Each spec is a pair: element 0 is the type keyword and element 1 is the path, resolved
      // against the archive's directory.
      for(String[] spec : TextUtil.getSpecs()) {
         this.dispatchEntry(directory, spec[0], spec[1], sourcePanel, configuration);
         if(guard != null) {
            break;
         }
      }

      // Both name checks run on every directory entry independently, so one file could match both.
      File[] files = directory.listFiles();
      int count = files.length;
      int index = 0;

      while(index < count) {
         File child = files[index];
         String name = child.getName();

         try {
            // The prefix is compared against the lowercased name, so only a lowercase prefix can
            // ever match.
            if(name.toLowerCase().startsWith(strings[34])) {
               MenuUtil.process(child);
            }
         } catch (NullPointerException e) {
            throw passThrough(e);
         }

         try {
            if(name.equalsIgnoreCase(strings[0])) {
               DefinitionRegistry.loadMappingsFile(child);
            }
         } catch (NullPointerException e) {
            throw passThrough(e);
         }

         ++index;
         if(guard != null) {
            break;
         }
      }
   }

   @Override
   public void exportWithOptions(File directory, String type, String path, FileSourcePanel sourcePanel, GraphicsConfiguration configuration) {
      String guard = ResourceHub.getDefaultTag();

      try {
         File target = this.resolveFile(directory, path);
         this.validateFile(target);
         String kind = type.toLowerCase();

         try {
            if(kind.equals(strings[22])) {
               EntryLoader.loadFromFile(target);
               if(guard == null) {
                  return;
               }
            }

            if(kind.equals(strings[51])) {
               ScaleTable.loadFile(target);
               if(guard == null) {
                  return;
               }
            }

            if(kind.equals(strings[6])) {
               ItemRegistry.load(target);
               if(guard == null) {
                  return;
               }
            }

            if(kind.equals(strings[21])) {
               NoticeManager.loadFromFile(target);
               if(guard == null) {
                  return;
               }
            }

            if(kind.equals(strings[19])) {
               ConfigLoader3.loadFile(target);
               if(guard == null) {
                  return;
               }
            }

            if(kind.equals(strings[30])) {
               Node2 settings = DocumentLoader.loadFile(target);
               ItemRegistry.loadCategories(settings);
               if(guard == null) {
                  return;
               }
            }

            if(kind.equals(strings[46])) {
               Node2 document = DocumentLoader.loadFile(target);
               // Falls back to a second tag when the first is missing; when both are missing,
               // nothing is applied and the branch still counts as handled.
               Node2 properties = document.findFirstByTag(strings[17]);
               if(properties == null) {
                  properties = document.findFirstByTag(strings[25]);
               }

               if(properties != null) {
                  this.applyProperties(path, properties);
               }

               if(guard == null) {
                  return;
               }
            }

            if(kind.equals(strings[10])) {
               this.cache.addFile(target);
               if(guard == null) {
                  return;
               }
            }

            if(kind.equals(strings[35])) {
               ConfigLoader4.load(target);
               if(guard == null) {
                  return;
               }
            }

            // This is a prefix match, so a keyword can carry a colon-separated suffix;
            // loadFileEntry receives the lowercased kind.
            if(kind.startsWith(strings[65])) {
               this.loadFileEntry(kind, sourcePanel, path, target, configuration);
               if(guard == null) {
                  return;
               }
            }

            // Unlike the checks above, this comparison uses the original type and is
            // case-sensitive.
            if(type.equals(strings[33])) {
               this.loadSingleFile(target, configuration);
               if(guard == null) {
                  return;
               }
            }

            LogConsole.refreshMenuAndLog(LogLevel.INFO, strings[58] + type);
         } catch (NullPointerException e) {
            throw passThrough(e);
         }
      } catch (NullPointerException e) {
         // A NullPointerException is logged as a formatted error. IOException and
         // LocalizedException open a dialog tied to the configuration, and anything else opens a
         // dialog without it.
         LogLevel level = LogLevel.ERROR;
         LogConsole.logFormatted(level, strings[39], TextUtil.getMessage(strings[24]), path);
      } catch (IOException e) {
         DialogReporter.reportError(configuration, path, e);
      } catch (LocalizedException e) {
         DialogReporter.reportError(configuration, path, e);
      } catch (Exception e) {
         DialogReporter.reportError(path, e);
      }

   }

   /**
    * Skips files that the panel has not selected, and a null panel accepts every file. Any
    * failure, including one from validateFile or from parsing, becomes a plain ArchiveException
    * without a cause.
    */
   private void loadFileEntry(String type, FileSourcePanel sourcePanel, String path, File file, GraphicsConfiguration configuration) throws ArchiveException {
      String guard = ResourceHub.getDefaultTag();

      try {
         if(sourcePanel != null && !sourcePanel.isSelected(file)) {
            return;
         }

         this.validateFile(file);
         // The input is opened through KeyFile with the configuration, not read directly, and is
         // closed only after parsing.
         InputStream stream = (new KeyFile(file)).openInput(configuration);
         Node2 document = DocumentLoader.loadStream(path, stream);
         stream.close();
         Catalog definition = Catalog.parseDefinition(document, file);
         // A null definition means the document held no catalog, so nothing is recorded in the
         // recent list.
         if(definition == null) {
            return;
         }

         ResourceHub.addRecent(definition);
         // 58 is the character code of a colon; for a type "lib:one,two" the colon is at index 3,
         // and "one,two" is passed to Splitter.split.
         int colon = type.indexOf(58);
         if(colon < 0) {
            return;
         }

         for(String name : Splitter.split(type.substring(colon + 1))) {
            if(guard == null) {
               continue;
            }

            return;
         }
      } catch (Exception e) {
         throw new ArchiveException();
      }
   }

   /**
    * Same shape as exportWithOptions but with more keywords. Some branches build new
    * File(directory, path) directly, which always places the path under the directory, while
    * others use resolveFile, which keeps absolute paths. After the keyword block, every name from
    * the path is registered.
    */
   private void dispatchEntry(File directory, String type, String path, FileSourcePanel sourcePanel, GraphicsConfiguration configuration) {
      String guard = ResourceHub.getDefaultTag();

      try {
         String kind = type.toLowerCase();

         handled: {
            try {
               if(kind.equals(strings[63])) {
                  EntryLoader.loadFromFile(new File(directory, path));
                  if(guard == null) {
                     break handled;
                  }
               }

               if(kind.equals(strings[74])) {
                  ScaleTable.loadFile(new File(directory, path));
                  if(guard == null) {
                     break handled;
                  }
               }

               Node2 settings;
               if(kind.equals(strings[26])) {
                  // readEntry returns null after reporting a failure, so the loaders in these
                  // branches may receive null.
                  settings = this.readEntry(directory, path, configuration);
                  ItemRegistry.loadAliases(settings);
                  if(guard == null) {
                     break handled;
                  }
               }

               if(kind.equals(strings[50])) {
                  NoticeManager.loadFromFile(new File(directory, path));
                  if(guard == null) {
                     break handled;
                  }
               }

               File file;
               if(kind.equals(strings[42])) {
                  file = this.resolveFile(directory, path);
                  this.validateFile(file);
                  ConfigLoader3.loadFile(file);
                  if(guard == null) {
                     break handled;
                  }
               }

               if(kind.equals(strings[7])) {
                  settings = this.readEntry(directory, path, configuration);
                  ItemRegistry.loadCategories(settings);
                  if(guard == null) {
                     break handled;
                  }
               }

               if(kind.equals(strings[28])) {
                  Node2 document = this.readEntry(directory, path, configuration);

                  try {
                     Node2 properties = document.findFirstByTag(strings[8]);
                     if(properties == null) {
                        properties = document.findFirstByTag(strings[59]);
                     }

                     if(properties != null) {
                        this.applyProperties(path, properties);
                     }
                  } catch (Exception e) {
                     DebugLog.unwrap(e);
                  }

                  if(guard == null) {
                     break handled;
                  }
               }

               if(kind.equals(strings[53])) {
                  // The path is a comma-separated list whose names are trimmed before use: for
                  // "a.xml, b.xml", both a.xml and b.xml under the directory are logged and added
                  // to the cache.
                  for(String name : Splitter.split(path, ',')) {
                     file = this.resolveFile(directory, name.trim());
                     this.validateFile(file);
                     this.cache.addFile(file);
                     if(guard != null) {
                        break handled;
                     }
                  }

                  if(guard == null) {
                     break handled;
                  }
               }

               if(kind.equals(strings[18])) {
                  file = this.resolveFile(directory, path.trim());
                  this.validateFile(file);
                  RecordTable.loadTable(file, configuration);
                  if(guard == null) {
                     break handled;
                  }
               }

               if(kind.equals(strings[20])) {
                  settings = this.readEntry(directory, path, configuration);
                  ConfigLoader4.loadConfig(settings);
                  if(guard == null) {
                     break handled;
                  }
               }

               // Prefix keywords keep their suffix; loadFileEntry parses the part after the colon.
               if(kind.startsWith(strings[40])) {
                  file = this.resolveFile(directory, path);
                  this.loadFileEntry(kind, sourcePanel, path, file, configuration);
                  if(guard == null) {
                     break handled;
                  }
               }

               if(kind.startsWith(strings[44])) {
                  ParsedRule rule = ParsedRule.parse(this.resolveFile(directory, path));
                  RuleRegistry.addRule(rule);
                  if(guard == null) {
                     break handled;
                  }
               }

               if(kind.startsWith(strings[71])) {
                  file = this.resolveFile(directory, path);
                  MetaRegistry.loadFile(file);
                  if(guard == null) {
                     break handled;
                  }
               }

               if(kind.startsWith(strings[70])) {
                  file = this.resolveFile(directory, path);
                  RelationLoader.load(file);
                  if(guard == null) {
                     break handled;
                  }
               }

               // Case-sensitive match on the original type, like the matching branch in
               // exportWithOptions.
               if(type.equals(strings[61])) {
                  this.loadSingleFile(this.resolveFile(directory, path), configuration);
                  if(guard == null) {
                     break handled;
                  }
               }

               if(kind.startsWith(strings[56])) {
                  for(String name : Splitter.split(path, ',')) {
                     file = this.resolveFile(directory, name.trim());
                     // The settings object receives the original, non-lowercased type together
                     // with each listed file.
                     ResourceHub.getSettings().load(type, file);
                     if(guard != null) {
                        break handled;
                     }
                  }

                  if(guard == null) {
                     break handled;
                  }
               }

               if(kind.equals(strings[1])) {
                  this.loadSettings(configuration);
                  if(guard == null) {
                     break handled;
                  }
               }

               LogConsole.refreshMenuAndLog(LogLevel.INFO, strings[43] + type);
            } catch (Exception e) {
               // Rethrown unchanged so that the typed handlers at the end of the method report it.
               throw passThrough(e);
            }
         }

         // Each name from the path is resolved and registered, both after a handled keyword and
         // after the unknown-type log; with a non-null guard, only the first name is registered.
         for(String name : Splitter.split(path)) {
            EntryRegistry.register(this.resolveFile(directory, name));
            if(guard == null) {
               continue;
            }

            return;
         }
      } catch (FileNotFoundException e) {
         DialogReporter.reportError(configuration, path, e);
      } catch (LocalizedException e) {
         DialogReporter.reportError(configuration, path, e);
      } catch (ArchiveException e) {
         DialogReporter.reportError(configuration, path, e);
      } catch (Exception e) {
         DialogReporter.reportError(path, e);
      }

   }

   /**
    * Resolves, logs and parses the file; on any failure it reports the error and returns null, so
    * callers must accept a null result.
    */
   private Node2 readEntry(File directory, String path, GraphicsConfiguration configuration) {
      try {
         File file = this.resolveFile(directory, path);
         this.validateFile(file);
         return DocumentLoader.loadFile(file);
      } catch (IOException e) {
         DialogReporter.reportError(configuration, path, e);
      } catch (LocalizedException e) {
         DialogReporter.reportError(configuration, path, e);
      } catch (Exception e) {
         DialogReporter.reportError(path, e);
      }

      return null;
   }

   /**
    * Returns the path unchanged when there is no directory or when the path is absolute; otherwise
    * resolves it under the directory. For example, directory /data and path cfg/a.xml give
    * /data/cfg/a.xml.
    */
   private File resolveFile(File directory, String path) {
      File file = new File(path);

      try {
         if(directory == null) {
            return file;
         }
      } catch (NullPointerException e) {
         throw passThrough(e);
      }

      try {
         if(file.isAbsolute()) {
            return file;
         }
      } catch (NullPointerException e) {
         throw passThrough(e);
      }

      return new File(directory, path);
   }

   /**
    * Parses the file and probes the document's tags in a fixed order, and the first tag that is
    * present decides the loader. It returns true for a handled document, false when no tag
    * matches, and false after a caught exception, which is reported and then logged as an error.
    */
   private boolean loadSingleFile(File file, GraphicsConfiguration configuration) {
      try {
         String name = file.getName();
         InputStream stream = (new KeyFile(file)).openInput(configuration);
         Node2 document = DocumentLoader.loadStream(name, stream);
         stream.close();
         if(document == null) {
            LogLevel level = LogLevel.ERROR;
            LogConsole.logFormatted(level, strings[48], TextUtil.getMessage(strings[12]), name);
            return true;
         } else {
            // The properties tag is checked first, so a document that holds it alongside other
            // tags is only applied as properties.
            Node2 properties = document.findFirstByTag(strings[8]);
            if(properties != null) {
               this.applyProperties(name, properties);
               return true;
            } else if(document.findFirstByTag(strings[63]) != null) {
               EntryLoader.loadEntries(document);
               return true;
            } else if(document.findFirstByTag(strings[50]) != null) {
               NoticeManager.loadDefinitions(document);
               return true;
            } else if(document.findFirstByTag(strings[42]) != null) {
               ConfigLoader3.parse(document);
               return true;
            } else if(document.findFirstByTag(strings[7]) != null) {
               ItemRegistry.loadCategories(document);
               return true;
            } else if(document.findFirstByTag(strings[68]) != null) {
               this.cache.addFile(file);
               return true;
            } else if(document.findFirstByTag(strings[5]) != null) {
               ConfigLoader4.loadConfig(document);
               return true;
            } else if(document.findFirstByTag(strings[38]) != null) {
               // Only the catalog branch logs the file through validateFile before parsing.
               this.validateFile(file);
               Catalog definition = Catalog.parseDefinition(document, file);
               if(definition != null) {
                  ResourceHub.addRecent(definition);
               }

               return true;
            } else {
               LogLevel level = LogLevel.ERROR;
               LogConsole.logFormatted(level, strings[48], TextUtil.getMessage(strings[12]), name);
               return false;
            }
         }
      } catch (IOException e) {
         DialogReporter.reportError(configuration, file.getName(), e);
      } catch (LocalizedException e) {
         DialogReporter.reportError(configuration, file.getName(), e);
      } catch (Exception e) {
         DialogReporter.reportError(file.getName(), e);
      }

      LogLevel level = LogLevel.ERROR;
      LogConsole.logFormatted(level, strings[48], TextUtil.getMessage(strings[12]), file.getName());
      return false;
   }

   /**
    * Walks the direct child elements of the parent and picks a loader by the lowercased tag name.
    * The source name is passed to the section loaders, and an unknown tag goes to DebugLog
    * together with the tag.
    */
   private void applyProperties(String source, Node2 parent) {
      String guard = ResourceHub.getDefaultTag();
      Iterator iterator = parent.getElements().iterator();

      while(iterator.hasNext()) {
         Node2 child = (Node2)iterator.next();
         String tag = child.getTagName().toLowerCase();

         handled: {
            try {
               if(tag.equals(strings[7])) {
                  // A nested group is built into items by loadEntries rather than handed to a
                  // registry.
                  this.loadEntries(child);
                  if(guard == null) {
                     break handled;
                  }
               }

               if(tag.equals(strings[27])) {
                  ResourceHub.getSecondaryService().loadSection(source, child);
                  if(guard == null) {
                     break handled;
                  }
               }

               if(tag.equals(strings[2])) {
                  this.importOptions.loadSection(source, child);
                  if(guard == null) {
                     break handled;
                  }
               }

               if(tag.equals(strings[3])) {
                  NameRegistry.loadDefinitions(child);
                  if(guard == null) {
                     break handled;
                  }
               }

               if(tag.equals(strings[49])) {
                  ThreatCatalog.loadSection(source, child);
                  if(guard == null) {
                     break handled;
                  }
               }

               if(tag.equals(strings[9])) {
                  NodeLoader2.loadNodes(child);
                  if(guard == null) {
                     break handled;
                  }
               }

               DebugLog.logPair(strings[55], (Object)tag);
            } catch (NullPointerException e) {
               throw passThrough(e);
            }
         }

         // With a non-null guard, only the first child element is processed.
         if(guard != null) {
            break;
         }
      }
   }

   /**
    * A missing property makes this a silent no-op, and a missing file logs an error with the
    * absolute path. Otherwise the file, resolved against the base directory, is logged and its
    * parsed document is loaded into ThreatCatalog.
    */
   private void loadSettings(GraphicsConfiguration configuration) {
      String name = TextUtil.getProperty(strings[49]);
      if(name == null) {
         return;
      }

      File file = new File(TextUtil.getBaseDir(), name);
      if(!file.exists()) {
         LogConsole.refreshMenuAndLog(LogLevel.ERROR, TextUtil.formatMessage(strings[16], file.getAbsolutePath()));
         return;
      }

      this.validateFile(file);

      try {
         ThreatCatalog.load(DocumentLoader.loadStream(name, new FileInputStream(file)), null);
      } catch (IOException e) {
         DialogReporter.reportError(configuration, name, e);
      } catch (LocalizedException e) {
         DialogReporter.reportError(configuration, name, e);
      }

   }

   /**
    * Looks up the parent item named by an attribute, where an absent attribute passes null, then
    * loads each child that matches any of three tags as a module under that parent.
    */
   private void loadEntries(Node2 node) {
      String guard = ResourceHub.getDefaultTag();

      try {
         // The lookup may yield a null parent, and loadModule accepts that by skipping the
         // parent-based naming and scope.
         Footnote parent = ItemRegistry.find(node.putAttr(strings[41], (String)null));

         for(Node2 child : node.getElementsByAnyTag(strings[57], strings[69], strings[7])) {
            this.loadModule(parent, child);
            if(guard == null) {
               continue;
            }

            return;
         }
      } catch (Exception e) {
         // errors in a group are ignored
      }
   }

   /**
    * Builds one item from an element and then recurses into its child elements, so nesting depth
    * follows the document. Elements flagged by the boolean attribute, where absence means false,
    * are skipped together with all their children.
    */
   private void loadModule(Footnote parent, Node2 node) {
      String guard = ResourceHub.getDefaultTag();

      try {
         if(node.getBooleanAttr(strings[4], false)) {
            return;
         }
      } catch (NullPointerException e) {
         throw passThrough(e);
      }

      String text = node.getText();
      // A missing name attribute logs an error and drops the element and its whole subtree.
      String name = node.putAttr(strings[72], (String)null);

      try {
         if(name == null) {
            LogConsole.refreshMenuAndLog(LogLevel.ERROR, strings[14]);
            return;
         }
      } catch (NullPointerException e) {
         throw passThrough(e);
      }

      String qualifiedName = name;

      try {
         // The parent's qualified name is joined directly with no separator added here: a parent
         // "core." and a name "io" give "core.io".
         if(name.startsWith("") && parent != null) {
            qualifiedName = parent.getQualifiedName() + name;
         }
      } catch (NullPointerException e) {
         throw passThrough(e);
      }

      Footnote existing = ItemRegistry.find(qualifiedName);

      try {
         // A duplicate qualified name logs an error and keeps the existing item, so the new
         // element's children are not loaded either.
         if(existing != null) {
            LogConsole.refreshMenuAndLog(LogLevel.ERROR, strings[45] + TextUtil.formatMessage(strings[67], qualifiedName));
            return;
         }
      } catch (NullPointerException e) {
         throw passThrough(e);
      }

      // The scope comes from the first attribute, then from the second, then from the parent's
      // scope id. For example, with neither attribute set and a parent in scope 3, the scope is 3;
      // without a parent it stays -1.
      int scope = node.getIntAttr(strings[54], -1);
      if(scope < 0) {
         scope = node.getIntAttr(strings[52], -1);
      }

      try {
         if(scope < 0 && parent != null) {
            scope = parent.getScopeId();
         }
      } catch (NullPointerException e) {
         throw passThrough(e);
      }

      Footnote type = new Footnote(qualifiedName, text, parent, scope);
      // The item is marked and linked under its parent before its children are loaded, so each
      // child's lookup and duplicate check can find it.
      type.mark();
      ItemRegistry.link(parent, type);

      for(Node2 child : node.getElementsByAnyTag(strings[11], strings[13], strings[7])) {
         this.loadModule(type, child);
         if(guard != null) {
            break;
         }
      }
   }

   /**
    * Only writes log lines and checks nothing about the file. The file must have a parent
    * directory, since the parent is compared with the default directory: a file there logs just
    * its name, and any other file logs its absolute path.
    */
   private void validateFile(File file) {
      String guard = ResourceHub.getDefaultTag();

      try {
         if(file.getParentFile().equals(TextUtil.getDefaultDir())) {
            LogConsole.refreshMenuAndLog(LogLevel.INFO, strings[47] + file.getName());
            if(guard == null) {
               return;
            }
         }

         LogConsole.refreshMenuAndLog(LogLevel.INFO, strings[15] + file.getAbsolutePath());
      } catch (NullPointerException e) {
         throw passThrough(e);
      }

   }

   // returns the given exception unchanged
   private static <T extends Exception> T passThrough(T e) {
      // Because T is inferred from the argument, throw passThrough(e) rethrows with the exact
      // static type that the catch clause declared.
      return e;
   }

   static {
      // Fills the 76-slot table in order from encoded text blocks; any slot that no piece reaches
      // keeps the fill value rather than null.
      String[] decoded = new String[76];
      Arrays.fill(decoded, "");
      int count = 0;
      String data = "";
      int dataLength = "".length();
      int pieceLength = 12;
      int position = -1;
      int key = 99;
      boolean lastBlock = false;

      // The loop runs while the current block has data. position starts at -1, so the first
      // increment lands on index 0, and each later increment steps over the length character.
      while (dataLength > 0) {
         ++position;
         // For example, with pieceLength 12 the first piece covers indexes 0 to 11, position then
         // becomes 12, the character there gives the next length, and the next piece starts at 13.
         char[] chars = data.substring(position, position + pieceLength).toCharArray();
         int index = 0;
         // a piece of at most one character is decoded before its length is checked
         boolean decodeFirst = chars.length <= 1;

         while(decodeFirst || index < chars.length) {
            decodeFirst = false;
            int mask;
            // The mask cycles through seven values by index mod 7, so character 7 of a piece
            // reuses the mask of character 0.
            switch(index % 7) {
            case 0:
               mask = 7;
               break;
            case 1:
               mask = 91;
               break;
            case 2:
               mask = 40;
               break;
            case 3:
               mask = 38;
               break;
            case 4:
               mask = 106;
               break;
            case 5:
               mask = 32;
               break;
            default:
               mask = 18;
            }

            // XOR with the block key and the position mask; because XOR is its own inverse,
            // applying the same step again restores the original character.
            chars[index] = (char)(chars[index] ^ key ^ mask);
            ++index;
         }

         // Interning lets equal table entries share a single instance.
         decoded[count++] = (new String(chars)).intern();
         position += pieceLength;
         // If more data follows, the character at position is read as the next piece's length.
         if(position < dataLength) {
            pieceLength = data.charAt(position);
            continue;
         }

         // After the second block is finished the loop ends; after the first, the state is reset
         // for the second block with piece length 13 and key 105.
         if(lastBlock) {
            break;
         }

         data = "";
         dataLength = "".length();
         pieceLength = 13;
         position = -1;
         key = 105;
         lastBlock = true;
      }
      // The table is assigned once to the static final field, after all decoding is done.
      strings = decoded;
   }
}
