package app.tree;

import java.awt.Window;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.swing.JOptionPane;

public class CommandDispatcher {

    private static final String[] STRINGS;

    // Decodes the class's string table from two encoded blobs
    static {
        String[] decoded = new String[30];
        Arrays.fill(decoded, "");
        int count = 0;
        String blob = "";
        int blobLength = blob.length();
        char chunkLength = '\u0006';
        int pos = -1;
        int key = 40;
        boolean secondBlob = false;
        while (blobLength > 0) {
            pos++;
            char[] chars = blob.substring(pos, pos + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 85;
                        break;
                    case 1:
                        mask = 42;
                        break;
                    case 2:
                        mask = 36;
                        break;
                    case 3:
                        mask = 25;
                        break;
                    case 4:
                        mask = 118;
                        break;
                    case 5:
                        mask = 51;
                        break;
                    default:
                        mask = 112;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((pos += chunkLength) < blobLength) {
                chunkLength = blob.charAt(pos);
                continue;
            }
            if (secondBlob) {
                break;
            }
            blob = "";
            blobLength = blob.length();
            chunkLength = '\u0006';
            pos = -1;
            key = 7;
            secondBlob = true;
        }
        STRINGS = decoded;
    }

    // Runs a selection command by its tag name: asks the user through a dialog, or, when Display.isShown() is true, resolves the selection from settings
    static void execute( ActionContext ctx, Attributes attrs) throws ErrorNameKey {
        if (!Display.isShown()) {
            String tag = attrs.getTagName();

            if (tag.equalsIgnoreCase(STRINGS[2])) {
                promptSelectMany(ctx, attrs);
            } else if (tag.equalsIgnoreCase(STRINGS[14])) {
                promptSelectSingle(ctx, attrs);
            } else if (tag.equalsIgnoreCase(STRINGS[16])) {
                promptSelectFiltered(ctx, attrs);
            } else if (tag.equalsIgnoreCase(STRINGS[29])) {
                promptSelectAll(ctx, attrs);
            } else if (tag.equalsIgnoreCase(STRINGS[13])) {
                promptSelectFromList(ctx, attrs);
            } else if (tag.equalsIgnoreCase(STRINGS[12])) {
                promptSelectOne(ctx, attrs);
            } else {
                String error = TextUtil.format(STRINGS[9], attrs.toString());
                LogConsole.refreshMenuAndLog(LogLevel.ERROR, error);
            }
        }else{
            // resolve the selection from settings without asking the user
            handleCommand(ctx, attrs);    
        }
    }
    
    private static void promptSelectAll( ActionContext ctx, Attributes attributes) throws ErrorNameKey {
        Workspace ws = ctx.getWorkspace();
        Catalog buffer = null;

        if (ctx.getSearchResults().contains(STRINGS[21])) {
            buffer = ctx.getCell();
        }
        String name = attributes.putAttr(STRINGS[25], "");
        List all = new ArrayList();
        all.add(Record.SENTINEL); 
        all.addAll(ws.getBuffers().getItemsFor(buffer));
        SingleItemTreePanel selectPanel = new SingleItemTreePanel(all, null);
        ItemChooser singleMultiPanelClicks = new ItemChooser(selectPanel, selectPanel);
        String text = attributes.getText();
        if (isBlank(text)) {
            text = name;
        }
        Window w = WindowStack.getActiveWindow(ws);
        String chooseTitle = String.format(STRINGS[19], TextUtil.get(STRINGS[15]), text);
        int result = JOptionPane.showConfirmDialog(w, singleMultiPanelClicks, chooseTitle, 2, -1);
        if (result == 2) {
            throw new ErrorNameKey();
        } else if (result == 0) {
            List<Record> selected = new ArrayList();
            if (selectPanel.getSelected() != null) {
                selected.add(selectPanel.getSelected());
            }

            ctx.selectItems(name, selected);
        }
    }

    private static void promptSelectFiltered( ActionContext ctx, Attributes attributes) throws ErrorNameKey {
        Workspace ws = ctx.getWorkspace();
        Catalog buffer = null;
        if (ctx.getSearchResults().contains(STRINGS[23])) {
            buffer = ctx.getCell();
        }
        String name = attributes.putAttr(STRINGS[20], "");
        
        List all = new ArrayList();
        all.add(Record.SENTINEL);
        all.addAll(ws.getBuffers().getItemsFor(buffer));
        ItemTreePanel4 selectPanel = new ItemTreePanel4(all, null);
        NodeChooserPanel dupToolchain = new NodeChooserPanel(selectPanel, selectPanel);
        String text = attributes.getText();
        if (isBlank(text)) {
            text = name;
        }
        Window w = WindowStack.getActiveWindow(ws);
        String chooseTitle = String.format(STRINGS[0], TextUtil.get(STRINGS[17]), text);
        int result = JOptionPane.showConfirmDialog(w, dupToolchain, chooseTitle, 2, -1);
        if (result == 2) {
            throw new ErrorNameKey();
        } else if (result == 0) {
            List<Record> selected = new ArrayList();
            if (selectPanel.getSelected().contains(Record.SENTINEL)) {
                selected.add(Record.SENTINEL);
            }

            Iterator items = ws.getBuffers().getItemsFor(buffer).iterator();

            while(items.hasNext()) {
                Record fw = (Record)items.next();
                if (selectPanel.getSelected().contains(fw)) {
                    selected.add(fw);
                }
            }

            ctx.selectItems(name, selected);
        }
    }


    private static void promptSelectOne(ActionContext ctx, Attributes attributes) throws ErrorNameKey {
        Workspace workspace = ctx.getWorkspace();
        String name = attributes.putAttr(STRINGS[20], "");
        if (workspace.getTabs().size() == 1) {
            List<Tab> single = new ArrayList();
            single.add(workspace.getTabs().getSelected());
            ctx.selectTabs(name, single);
        } else {
            ParseTreePanel tree = new ParseTreePanel(workspace);
            MediaChooserPanel selectMedia = new MediaChooserPanel(tree, tree);
            String text = attributes.getText();
            if (isBlank(text)) {
                text = name;
            }
            
            Window w = WindowStack.getActiveWindow(workspace);
            String chooseTitle = String.format(STRINGS[0], TextUtil.get(STRINGS[7]), text);
            int result = JOptionPane.showConfirmDialog(w, selectMedia, chooseTitle, 2, -1);
            if (result == 2) {
                throw new ErrorNameKey();
            }

            if (result != 0) {
                return;
            }

            List<Tab> selected = new ArrayList();
            if (tree.getSelected() != null) {
                selected.add(tree.getSelected());
            }

            ctx.selectTabs(name, selected);
        }
    }

    private static void promptSelectFromList(ActionContext ctx, Attributes attributes) throws ErrorNameKey {
        Workspace workspace = ctx.getWorkspace();
        String name = attributes.putAttr(STRINGS[20], "");

        if (workspace.getTabs().size() == 1) {
            ctx.selectTabs(name, workspace.getTabs().getTabs());
        } else {
            ArrayList<Tab> all = new ArrayList(workspace.getTabs().getTabs());
            ChoiceTreePanel tree = new ChoiceTreePanel(all, all);
            EntryListPanel selectedPlugins = new EntryListPanel(tree, tree);


            String text = attributes.getText();
            if (isBlank(text)) {
                text = name;
            }

            Window w = WindowStack.getActiveWindow(workspace);
            String chooseTitle = String.format(STRINGS[0], TextUtil.get(STRINGS[4]), text);
            int result = JOptionPane.showConfirmDialog(w, selectedPlugins, chooseTitle, 2, -1);
            if (result == 2) {
                throw new ErrorNameKey();
            }


            if (result != 0) {
                return;
            }

            List<Tab> selected = new ArrayList();


            Iterator<Tab> tabs = workspace.getTabs().getTabs().iterator();

            while (tabs.hasNext()) {
                Tab fw = tabs.next();
                if (tree.getSelected().contains(fw)) {
                    selected.add(fw);
                }
            }

            ctx.selectTabs(name, selected);
        }
    }


    private static void promptSelectSingle(ActionContext ctx, Attributes attributes) throws ErrorNameKey {
        Workspace ws = ctx.getWorkspace();
        String name = attributes.putAttr(STRINGS[20], "");
        
        if (ws.getDocumentList().size() == 1) {
            List<NodeGroup> selected = new ArrayList();
            selected.add(ws.getDocuments().getRoot());
            ctx.selectScopes(name, selected);
        } else {
            HierarchyTreePanel selectKeyRange = new HierarchyTreePanel(ws, null, ws.getDocuments().getRoot());
            SingleItemPanel singleTreePanel = new SingleItemPanel(selectKeyRange, selectKeyRange);

            String text = attributes.getText();
            if (isBlank(text)) {
                text = name;
            }
            
            Window w = WindowStack.getActiveWindow(ws);
            String chooseTitle = String.format(STRINGS[0], TextUtil.get(STRINGS[1]), text);
            int result = JOptionPane.showConfirmDialog(w, singleTreePanel, chooseTitle, 2, -1);
            if (result == 2) {
                throw new ErrorNameKey();
            }

            if (result != 0) {
                return;
            }

            List<NodeGroup> selected = new ArrayList();
            if (selectKeyRange.getSelected() != null) {
                selected.add(selectKeyRange.getSelected());
            }

            ctx.selectScopes(name, selected);
        }
    }

    private static void promptSelectMany(ActionContext ctx, Attributes attributes) throws ErrorNameKey {
        Workspace ws     = ctx.getWorkspace();
        String name = attributes.putAttr(STRINGS[20], "");

        if (ws.getDocumentList().size() == 1) {
            ctx.selectScopes(name, ws.getDocumentList());
            
        } else {
            FilteredNodeTree testClass = new FilteredNodeTree(ws, ctx.getSource());
            SelectionPanel filteredPanel
                    = new SelectionPanel(testClass, testClass);

             String text = attributes.getText();
            if (isBlank(text)) {
                    text = name;
            }
            
      
            Window w = WindowStack.getActiveWindow(ws);
            String chooseTitle = String.format(STRINGS[0],
                                                       TextUtil.get(STRINGS[28]), text);
            int result = JOptionPane.showConfirmDialog(w, filteredPanel, chooseTitle, 2, -1);
            if (result == 2) {
                throw new ErrorNameKey();
            }

            if (result != 0) {
                return;
            }

            List<NodeGroup> selected = new ArrayList();
            Iterator<NodeGroup> scopes = ws.getDocumentList().iterator();

            while (scopes.hasNext()) {
                NodeGroup fw = scopes.next();
                if (testClass.getMatchingItems().contains(fw)) {
                    selected.add(fw);
                }
            }

            ctx.selectScopes(name, selected);
        }
    }

    private static boolean tryAddSoleNode(ActionContext ctx, Attributes attributes) {
        boolean result = false;
        Workspace ws = ctx.getWorkspace();
       

        if (ws.getBuffers().getAllItems().size() != 1) {
            result = false;
        } else {
            String name = attributes.putAttr(STRINGS[20], "");
           
            List<Record> selected = new ArrayList();
            selected.add(ws.getBuffers().getAllItems().get(0));
            ctx.selectItems(name, selected);
            result = true;
        }

        return result;
    }

    private static boolean tryAddSoleTrack(ActionContext ctx, Attributes attributes) {
        boolean result = false;
        Workspace ws = ctx.getWorkspace();
        
        if (ws.getDocumentList().size() != 1) {
            result = false;
        } else {
            String name = attributes.putAttr(STRINGS[20], "");
            
            List<NodeGroup> selected = new ArrayList();
            selected.add(ws.getDocumentList().get(0));
            ctx.selectScopes(name, selected);
            result = true;
        }

        return result;
    }

    private static boolean tryAddSoleMedia(ActionContext ctx, Attributes attributes) {
        boolean result = false;
        Workspace ws = ctx.getWorkspace();

        if (ws.getTabs().size() != 1) {
            result = false;
        } else {
            String name = attributes.putAttr(STRINGS[20], "");
            
            List<Tab> selected = new ArrayList();
            selected.add(ws.getTabs().getSelected());
            ctx.selectTabs(name, selected);
            result = true;
        }

        return result;
    }

    
    private static void handleCommand(ActionContext ctx, Attributes attributes) {
        Workspace ws = ctx.getWorkspace();
       

        List<NodeGroup> selected;
        String name;
        String command;
        String orphanTags;
        String mappedTags;
        List<String> parts;
        Iterator partIterator;
        String part;
        List<NodeGroup> matchedTracks;
        List<Tab> matchedTabs;
        Record item;
        List<Record> sources;

        String command1 = attributes.getTagName();
        if (command1.equalsIgnoreCase(STRINGS[6])) {
            name = attributes.putAttr(STRINGS[20], "");
            command = command1 + "" + name;

            
            selected = new ArrayList();
            orphanTags = ctx.resolveSetting(command);
            if (isBlank(orphanTags)) {
                    if (!tryAddSoleTrack(ctx, attributes)) {
                            LogConsole.logFormatted(LogLevel.WARNING, STRINGS[22], new Object[]{command1});
                    }

                return;
            }

            parts = Splitter.split(orphanTags, ',');
            partIterator = parts.iterator();

            while (true) {
                while (partIterator.hasNext()) {
                    part = (String) partIterator.next();
                    matchedTracks = ctx.scopesNamed(part);
                    if (matchedTracks == null) {
                        NodeGroup match = ws.findDocument(part.trim());
                        if (match != null) {
                            selected.add(match);
                        }
                    } else {
                        SettingsReader.addAllMissing(selected, matchedTracks);
                    }
                }

                ctx.selectScopes(name, selected);
                break;
            }
        } else if (command1.equalsIgnoreCase(STRINGS[3])) {
            name = attributes.putAttr(STRINGS[20], "");
            command = command1 + "" + name;
            mappedTags = ctx.resolveSetting(command);
            if (isBlank(mappedTags)) {
                if (!tryAddSoleTrack(ctx, attributes)) {
                    LogConsole.logFormatted(LogLevel.WARNING, STRINGS[11], new Object[]{command});
                }

                return;
            }

            NodeGroup track = ws.findDocument(mappedTags.trim());
            if (track == null) {
                return;
            }

            selected = new ArrayList();
            selected.add(track);
            ctx.selectScopes(name, selected);
        } else if (command1.equalsIgnoreCase(STRINGS[27])) {
            name = attributes.putAttr(STRINGS[20], "");
            command = ctx.resolveSetting(command1 + "" + name);
            List<Record> matchedBuffers = new ArrayList();
            if (isBlank(command)) {
                if (!tryAddSoleNode(ctx, attributes)) {
                    LogConsole.logFormatted(LogLevel.WARNING, STRINGS[11], new Object[]{command1});
                }

                return;
            }

            parts = Splitter.split(command, ',');
            partIterator = parts.iterator();

            while (true) {
                while (partIterator.hasNext()) {
                    part = (String) partIterator.next();
                    if (isBlank(part)) {
                        continue;
                    }

                    if (part.equalsIgnoreCase(STRINGS[10])) {
                        matchedBuffers.add(Record.SENTINEL);
                        continue;
                    }

                    sources = ctx.itemsNamed(part);
                    if (sources == null) {
                        item = ws.getBuffers().findItem(part);
                        if (item != null) {
                            matchedBuffers.add(item);
                        }
                    } else {
                        SettingsReader.addAllMissing(matchedBuffers, sources);
                    }
                }

                ctx.selectItems(name, matchedBuffers);
                break;
            }
        } else if (command1.equalsIgnoreCase(STRINGS[8])) {
            name = attributes.putAttr(STRINGS[20], "");
            command = command1 + "" + name;
            mappedTags = ctx.resolveSetting(command);
            if (isBlank(mappedTags)) {
                if (!tryAddSoleNode(ctx, attributes)) {
                        LogConsole.logFormatted(LogLevel.WARNING, STRINGS[11], new Object[]{command});
                }

                return;
            }

            
            if (mappedTags.trim().equalsIgnoreCase(STRINGS[26])) {
                item = Record.SENTINEL;
            } else {
                item = ws.getBuffers().findItem(mappedTags.trim());
            }

            if (item == null) {
                LogConsole.verifyTag(mappedTags);
                return;
            }

            sources = new ArrayList();
            sources.add(item);
            ctx.selectItems(name, sources);
        } else if (command1.equalsIgnoreCase(STRINGS[5])) {
            name    = attributes.putAttr(STRINGS[20], "");
            command = ctx.resolveSetting(command1 + "" + name);
            matchedTabs = new ArrayList();
            if (isBlank(command)) {
                if (!tryAddSoleMedia(ctx, attributes)) {
                    LogConsole.logFormatted(LogLevel.WARNING, STRINGS[11], new Object[]{command1});
                }

                return;
            }

            parts = Splitter.split(command, ',');
            partIterator = parts.iterator();

            while (true) {
                while (partIterator.hasNext()) {
                    part = (String) partIterator.next();
                    if (isBlank(part)) {
                        continue;
                    }

                    
                    List<Tab> tabSources = ctx.tabsNamed(part);
                    if (tabSources == null) {
                        Tab fw    = ws.getTabs().findByName(part);
                        if (fw != null) {
                            matchedTabs.add(fw);
                        }
                    } else {
                        SettingsReader.addAllMissing(matchedTabs, tabSources);
                    }
                }

                ctx.selectTabs(name, matchedTabs);
                break;
            }
        } else if (command1.equalsIgnoreCase(STRINGS[24])) {
            name = attributes.putAttr(STRINGS[20], "");
            command = command1 + "" + name;
            mappedTags = ctx.resolveSetting(command);
            if (isBlank(mappedTags)) {
                if (!tryAddSoleMedia(ctx, attributes)) {
                    LogConsole.logFormatted(LogLevel.WARNING, STRINGS[11], new Object[]{command});
                }

                return;
            }

            Tab fw = ws.getTabs().findByName(mappedTags.trim());
            if (fw == null) {
                LogConsole.verifyTarget(mappedTags);
                return;
            }

            matchedTabs = new ArrayList();
            matchedTabs.add(fw);
            
            ctx.selectTabs(name, matchedTabs);
        } else {
            
            String error = TextUtil.format(STRINGS[18], attributes.toString());
            LogConsole.refreshMenuAndLog(LogLevel.ERROR, error);
        }
    }

    private static boolean isBlank(String value) {
        return value == null || value.isEmpty();
    }
    
}
