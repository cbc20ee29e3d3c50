package app.tree;

import java.awt.GraphicsConfiguration;
import java.util.Arrays;
import java.util.Iterator;

/**
 * Opens a wizard panel so the user can choose which settings to copy, then performs a
 * merge of the current database model with a source model and their associated class/field/method trees.
 */
public class ModelMerger {
    // UI settings for the merge operation.
    private MergeSettings settings;
    // Mapping from classes of the merge source model to the database classes that receive their values.
    private ReverseLinkMap relations;
    // Mapping from members of the merge source model to the corresponding database members.
    private RecordIndex memberRelations;

    private final CategoryGroup cache;
    // Writes merged values into the database model.
    private final RenameMapper writer;
    // Value access for the database model.
    private final AccessManager valueAccessor;
    private final Workspace context;
    // Classes of the merge source model.
    private final ModuleTree sourceClasses;

    private final ToolbarModel members;

    private final RenameMapper targetResolver;

    private final AccessManager targetValueAccessor;

    private final Catalog targetModel;
    private final Catalog sourceModel;

    // Whether merged values are propagated to related tree items.
    private boolean flagPropagation;
    private boolean initialized;

    // Create a new model merger object.
    public ModelMerger(Workspace db, Workspace targetDb, GraphicsConfiguration graphicsConfiguration)
            throws ConnectionException {
        this(db, targetDb, null, graphicsConfiguration);
    }

    // Create a new model merger object.
    public ModelMerger(Workspace db, Workspace targetDb, Catalog model, GraphicsConfiguration graphicsConfiguration)
            throws ConnectionException {
        this.context = db;
        this.cache = db.getReader();
        writer = db.getHistory();
        valueAccessor = db.getZones();
        sourceClasses = targetDb.getDocuments();
        members = targetDb.getBuffers();
        targetResolver = targetDb.getHistory();
        targetValueAccessor = targetDb.getZones();

        targetModel = db.addSource(model);
        sourceModel = targetDb.addSource(model);
        try {
            // Initialize merge settings.
            settings = new LoadGuard(db, model);
            // Check if the merge settings were accepted.
            if (!settings.check(TextUtil.forConfiguration(graphicsConfiguration), true)) {
                // If not, notify that no merge shall be performed.
                throw new ConnectionException();
            }
            // Determine if values must be propagated to related tree items.
            flagPropagation = settings.isEnabled();
            // Initialize wizard for selecting the relevant classes.
            ColumnMappingTree columnWizard = ColumnMappingTree.create(db, targetDb);
            OptionDialog wizard = new OptionDialog(TextUtil.text(messages[0]), columnWizard, graphicsConfiguration);
            // Show wizard to user.
            wizard.show();
            // Check if the user cancelled the wizard.
            if (wizard.isCancelled()) {
                // If so, notify that no merge shall be performed.
                throw new ConnectionException();
            } else {
                // If not, fetch the set of class mappings that is returned by the wizard.
                relations = columnWizard.collectSelection(db);
                // Check if the mapping set is valid and not empty.
                if (relations == null || relations.size() == 0) {
                    // If not, notify that no merge can be performed.
                    throw new ConnectionException();
                }
            }
            // Initialize wizard for selecting the relevant methods and fields.
            OptionTree fieldWizard = OptionTree.create(db, targetDb);

            wizard = new OptionDialog(TextUtil.text(messages[3]), fieldWizard, graphicsConfiguration);
            // Show wizard to user.
            wizard.show();
            // Check if the user cancelled the wizard.
            if (wizard.isCancelled()) {
                // If so, notify that no merge shall be performed.
                throw new ConnectionException();
            } else {
                // If not, fetch the set of field mappings that is returned by the wizard.
                memberRelations = fieldWizard.collectSelection(db);

                // Check if the mapping set is valid and not empty.
                if (memberRelations == null || memberRelations.size() == 0) {
                    // If not, notify that no merge can be performed.
                    throw new ConnectionException();
                }
            }
            // Indicate completion of the initialization.
            initialized = true;
        } catch (ConnectionException e) {
            throw e;
        } catch (Exception e) {
            DialogReporter.reportError(messages[1], e);
        }
    }

    /**
     * Creates a new model merger that uses the specified merge settings to perform merges.
     *
     * @param sourceDb      Database model.
     * @param targetDb      Merge source model.
     * @param model         The model to merge.
     * @param columnManager Mapping of merge source classes to database classes.
     * @param memberManager Mapping of merge source members to database members.
     * @param settings      merge settings, containing method and field handling specifications.
     */
    public ModelMerger(Workspace sourceDb, Workspace targetDb, Catalog model, ReverseLinkMap columnManager,
                       RecordIndex memberManager, MergeSettings settings) {
        this.context = sourceDb;
        this.cache = sourceDb.getReader();
        writer = sourceDb.getHistory();
        valueAccessor = sourceDb.getZones();
        sourceClasses = targetDb.getDocuments();
        members = targetDb.getBuffers();
        targetResolver = targetDb.getHistory();
        targetValueAccessor = targetDb.getZones();

        targetModel = sourceDb.addSource(model);
        sourceModel = targetDb.addSource(model);
        try {
            // Store merge settings for later use.
            this.settings = settings;
            // Determine if values must be propagated to related tree items.
            flagPropagation = settings.isEnabled();
            // Store class and method mappings for later use.
            this.relations = columnManager;
            this.memberRelations = memberManager;
            // Indicate completion of the initialization.
            initialized = true;
        } catch (Exception e) {
            DialogReporter.reportError(messages[2], e);
        }
    }

    /**
     * Performs a merge with the specified merge data.
     */
    public void apply() {
        boolean hasDepth=Workspace.getDepth()!=0;
        // Check if the merger was initialized correctly.
        if (!initialized) {
            // If not, end merge.
            return;
        }
        // Check if there is no source model.
        if (sourceModel == null) {
            mergeClasses();
            if (!hasDepth)return;
        }
        // If not, perform a merge of the text model classes.
        mergeModelEntries();
    }

    // Performs a merge of methods from regular classes.
    private void mergeClasses() {
        boolean hasDepth=Workspace.getDepth()!=0;
        // Iterate over classes in merged database tree model.
        Iterator it1 = sourceClasses.flatten().iterator();
        while (it1.hasNext()) {
            // Fetch current class in merged model.
            NodeGroup sourceClass = (NodeGroup) it1.next();
            // Initialize iterator over corresponding classes.
            Iterator it2 = relations.getLinked(sourceClass).iterator();
            while (it2.hasNext()) {
                // Get the next corresponding class to which class values should be copied.
                NodeGroup targetClass = (NodeGroup) it2.next();
                // Iterate over available methods in the source merge model.
                Iterator it3 = members.getItems().iterator();
                while (it3.hasNext()) {
                    // Get current method to copy, which originates from the merge source model.
                    Record sourceMember = (Record) it3.next();
                    // Iterate over corresponding methods in the current class in the database model.
                    Iterator it4 = memberRelations.childrenOf(sourceMember).iterator();
                    while (it4.hasNext()) {
                        // Get next corresponding method to which field values should be copied.
                        Record targetMember = (Record) it4.next();
                        // Get values to copy, which are fetched from the merge source model.
                        writer.copyMethod(targetClass, targetMember, sourceClass, sourceMember, targetResolver);
                        if(hasDepth)break;
                    }
                    if(hasDepth)break;
                }
                if(hasDepth)break;
            }
            if(hasDepth)break;
        }
        // Merge the class pairs for every registered tree item.
        Iterator itemIterator = ResourceHub.getCachedItems().iterator();
        while (itemIterator.hasNext()) {
            mergeClassesFor((TreeItem2) itemIterator.next());
            if(hasDepth)break;
        }
    }

    // Merges all corresponding class pairs for the given tree item.
    private void mergeClassesFor(TreeItem2 treeItem) {
        boolean hasDepth=Workspace.getDepth()!=0;
        // Iterate over classes in merged database tree model.
        Iterator it1 = sourceClasses.flatten().iterator();
        while (it1.hasNext()) {
            // Fetch current class in merged model.
            NodeGroup sourceClass = (NodeGroup) it1.next();
            // Initialize iterator over corresponding classes.
            Iterator it2 = relations.getLinked(sourceClass).iterator();
            while (it2.hasNext()) {
                // Get the next corresponding class to which class values should be copied.
                NodeGroup targetClass = (NodeGroup) it2.next();
                // Conduct the merge using the classes.
                mergeClassPair(treeItem, targetClass, sourceClass);
                if(hasDepth)break;
            }
            if(hasDepth)break;
        }
    }


    // Performs a merge of two corresponding database classes.
    private void mergeClassPair(TreeItem2 componentKey, NodeGroup targetClass, NodeGroup sourceClass) {
        boolean hasDepth=Workspace.getDepth()!=0;
        // Get the method tree items for the merge model class and the corresponding class in the database model.
        FlaggedViewportNode mergeNode = sourceClass.getMethodView(componentKey);
        FlaggedViewportNode modelNode = targetClass.getMethodView(componentKey);
        // Check if method deactivation must be used, and if the merge method is deactivated.
        if (settings.shouldDeactivate() && mergeNode.isInactive()) {
            // If so, deactivate the method in the database model.
            modelNode.deactivate();
        }
        // Check if method activation must be performed.
        if (settings.shouldActivate()) {
            // Check if the merge method is not allowed.
            if (!mergeNode.isAllowed()) {
                // If so, deactivate the method in the database model.
                targetClass.getDefaultFunction().setActive(componentKey, false);
            }
        }
        // Check if tags must be copied.
        if (settings.shouldCopyTags()) {
            // If so, iterate over the tags in the merge method tree item.
            Iterator it = mergeNode.getCursor().iterator();
            while (it.hasNext()) {
                // Copy each tag to the method tree item in the database.
                Tag mergeTag = (Tag) it.next();
                modelNode.getCursor().add(resolveCopy(mergeTag));
                if(hasDepth)break;
            }
        }
        // Iterate over available methods in the merge source model.
        Iterator it2 = members.getItems().iterator();
        while (it2.hasNext()) {
            // Get current method, which originates from the merge source model.
            Record mergeMemberKey = (Record) it2.next();
            // Iterate over corresponding methods in the current class in the database model.
            Iterator it3 = memberRelations.childrenOf(mergeMemberKey).iterator();
            while (it3.hasNext()) {
                // Get next corresponding database method.
                Record modelMemberKey = (Record) it3.next();
                // Merge the two method views.
                mergeMemberPair(componentKey, targetClass, modelMemberKey, sourceClass, mergeMemberKey);
                if(hasDepth)break;
            }
            if(hasDepth)break;
        }
    }

    // Performs the merge of two corresponding methods.
    private void mergeMemberPair(TreeItem2 componentKey, NodeGroup targetClass, Record modelMemberKey, NodeGroup sourceClass, Record sourceMemberKey) {
        // Check if flags must be propagated.
        if (settings.shouldPropagateFlags()) {
            // Get the current database flag value.
            String dbVal = valueAccessor.evaluate(targetClass, componentKey, modelMemberKey);
            // Get the flag value from the merge model.
            String mergeVal = targetValueAccessor.evaluate(sourceClass, componentKey, sourceMemberKey);
            // Create the merged field value string.
            String mergeString = StringUtil.merge(dbVal, mergeVal);
            // Store the merged value in the database model.
            valueAccessor.register(targetClass, componentKey, modelMemberKey, mergeString);
        }
        if (componentKey.getDepth() == 2) {
            // Items at depth 2 are linked to their counterpart from the merge source model.
            TreeItem2 mergeMethodKey = targetResolver.findMethod(componentKey, sourceClass, sourceMemberKey);
            if (mergeMethodKey != null) {
                writer.registerMethod(targetClass, modelMemberKey, mergeMethodKey);
            }
        }
        if (!componentKey.isBranch()) {
            // Get the original value retrieved for the current method in the database model.
            CellValue originalValue = writer.getMethodAction(targetClass, modelMemberKey, componentKey);
            PositionedRank modelResult = targetResolver.getMethodEntry(sourceClass, sourceMemberKey, componentKey);
            // Without a merge source entry the original value stays; otherwise the override is chosen.
            CellValue modelValue = chooseOverride(originalValue, modelResult == null ? null : modelResult.value);
            // Check if the new value differs from the old value.
            if (modelValue != originalValue) {
                // If so, update the value in the database model.
                writer.mapMethod(componentKey, targetClass, modelMemberKey, modelValue);
            }
        }
    }

    // Performs a merge of text model classes.
    private void mergeModelEntries() {
        boolean hasDepth=Workspace.getDepth()!=0;
        Iterator iterator = targetModel.getItems().iterator();
        while(iterator.hasNext()){
         mergeModelEntry((Node)iterator.next());
            if(hasDepth)break;
        }
    }

    private void mergeModelEntry(Node key1){
        boolean hasDepth=Workspace.getDepth()!=0;
        // Iterate over classes in merged database tree model.
        Iterator it1 = sourceClasses.flatten().iterator();
        while (it1.hasNext()) {
            // Fetch current class in merged model.
            NodeGroup sourceClass = (NodeGroup) it1.next();
            // Initialize iterator over corresponding classes.
            Iterator it2 = relations.getLinked(sourceClass).iterator();
            while (it2.hasNext()) {
                // Get the next corresponding class to which class values should be copied.
                NodeGroup targetClass = (NodeGroup) it2.next();
                // Iterate over available methods in the source merge model.
                Iterator it3 = members.getItems().iterator();
                while (it3.hasNext()) {
                    // Get current method to copy, which originates from the merge source model.
                    Record sourceMember = (Record) it3.next();
                    // Iterate over corresponding methods in the current class in the database model.
                    Iterator it4 = memberRelations.childrenOf(sourceMember).iterator();
                    while (it4.hasNext()) {
                        // Get next corresponding method to which field values should be copied.
                        Record targetMember = (Record) it4.next();
                        // Get values to copy, which are fetched from the merge source model.
                        writer.copyField(targetModel, targetClass, targetMember, sourceClass, sourceMember, targetResolver);
                        if(hasDepth)break;
                    }
                    if(hasDepth)break;
                }
                if(hasDepth)break;
            }
            if(hasDepth)break;
        }
        it1 = sourceClasses.flatten().iterator();
        while(it1.hasNext()){
            NodeGroup sourceClass = (NodeGroup) it1.next();
            // Initialize iterator over corresponding classes.
            Iterator it2 = relations.getLinked(sourceClass).iterator();
            while (it2.hasNext()) {
                // Get the next corresponding class to which class values should be copied.
                NodeGroup targetClass = (NodeGroup) it2.next();
                mergeModelClassPair(key1,targetClass,sourceClass);
                if(hasDepth)break;
            }
            if(hasDepth)break;
        }
    }

    // Performs a merge of two corresponding database classes.
    private void mergeModelClassPair(Node componentKey, NodeGroup targetClass, NodeGroup sourceClass) {
        boolean hasDepth=Workspace.getDepth()!=0;
        Node key2 = sourceModel.getItem(componentKey.getKey());
        if (key2 == null) {
            return;
        }
        // Get the field tree items for the merge model class and the corresponding class in the database model.
        FlaggedSourceNode mergeNode = sourceClass.getFieldView(key2);
        FlaggedSourceNode modelNode = targetClass.getFieldView(componentKey);
        // Check if deactivation must be used, and if the merge item is deactivated.
        if (settings.shouldDeactivate() && mergeNode.isInactive()) {
            // If so, deactivate the item in the database model.
            modelNode.deactivate();
        }
        // Check if activation must be performed.
        if (settings.shouldActivate()) {
            // Check if the merge item is not allowed.
            if (!mergeNode.isAllowed()) {
                // If so, deactivate the item in the database model.
                targetClass.getDefaultFunction().setActive(componentKey, false);
            }
        }
        // Check if tags must be copied.
        if (settings.shouldCopyTags()) {
            // If so, iterate over the tags in the merge tree item.
            Iterator it = mergeNode.getCursor().iterator();
            while (it.hasNext()) {
                // Copy each tag to the tree item in the database.
                Tag mergeTag = (Tag) it.next();
                modelNode.getCursor().add(resolveCopy(mergeTag));
                if(hasDepth)break;
            }
        }
        // Iterate over available methods in the merge source model.
        Iterator it2 = members.getItems().iterator();
        while (it2.hasNext()) {
            // Get current method, which originates from the merge source model.
            Record mergeMemberKey = (Record) it2.next();
            // Iterate over corresponding methods in the current class in the database model.
            Iterator it3 = memberRelations.childrenOf(mergeMemberKey).iterator();
            while (it3.hasNext()) {
                // Get next corresponding database method.
                Record modelMemberKey = (Record) it3.next();
                // Merge the two member views.
                mergeModelMemberPair(componentKey, targetClass, modelMemberKey, sourceClass, mergeMemberKey);
                if(hasDepth)break;
            }
            if(hasDepth)break;
        }
    }

    private void mergeModelMemberPair(Node componentKey, NodeGroup targetClass, Record modelMemberKey, NodeGroup sourceClass, Record sourceMemberKey){
        boolean hasDepth=Workspace.getDepth()!=0;
        if(componentKey.isBlocked()){
            return;
        }
        Node rowKey=sourceModel.getItem(componentKey.getKey());
        if(rowKey==null){
            return;
        }

        if(settings.shouldPropagateFlags()){
            //Get the current target flag value
            String targetVal=valueAccessor.evaluate(targetClass,componentKey,modelMemberKey);
            //Get the source flag value
            String sourceVal=targetValueAccessor.evaluate(sourceClass,rowKey,sourceMemberKey);
            //create the resulting flag string
            String mergedFlag=StringUtil.merge(targetVal,sourceVal);
            //Update the value in the target model
            valueAccessor.register(targetClass,componentKey,modelMemberKey,mergedFlag);

        }
        if(componentKey.getDepth()==2&&rowKey.getDepth()==2){
            //Link the counterpart item when both items are at depth 2
            Node sourceParentKey=targetResolver.findField(rowKey,sourceClass,sourceMemberKey);
            if(sourceParentKey!=null){
                Node targetParentKey=targetModel.getItem(sourceParentKey.getKey());
                writer.registerField(targetClass,modelMemberKey,targetParentKey);
            }
        }
        //Get the original value retrieved for the current field in the database model.
        CellValue originalValue= writer.getFieldAction(targetClass,modelMemberKey,componentKey);
        //Find the corresponding value in the merged model
        CellValue rowVal=targetResolver.getFieldRecord(sourceClass,sourceMemberKey,rowKey);

        CellValue resultingValue=rowVal;
        CellValue resolvedValue=chooseOverride(originalValue,resultingValue);
        //Check whether or not the new value is different from the old value, and that the tree item does not have children
        if(componentKey.collectChildren(true,true,false,false).isEmpty()&&resolvedValue!=originalValue){
            //Update the value in the target model
            writer.mapField(componentKey, targetClass, modelMemberKey, resolvedValue);
        }

        //If flag propagation over method lists is enabled, update the corresponding values for all related tree items
        if(flagPropagation){
            Iterator it=componentKey.collectChildren(false,false,false,true).iterator();
            while(it.hasNext()){
                Node rmi=(Node)it.next();
                TreeItem2 mrmi=rmi.getBranch();
                writer.mapMethod(mrmi, targetClass, modelMemberKey, resolvedValue);
                if(hasDepth)break;
            }
        }
    }

    /**
     * Returns the existing tag with the same key from the database tag list, or a new copy
     * of the specified tag that is added to the database tag list.
     *
     * @param tag tag to get corresponding tag or create new tag for.
     * @return the existing or newly created tag.
     */
    private Tag resolveCopy(Tag tag) {
        Tag mappedTag = cache.findByKey(tag.getKey());
        if (mappedTag != null) {
            return mappedTag;
        } else {
            LogConsole.verifyTarget(tag.getKey());
            mappedTag = new Tag(context);
            mappedTag.setEntry(tag.getKey(), tag.getValue());
            mappedTag.setDetails(tag.getDetails());
            cache.add(mappedTag);
            return mappedTag;
        }
    }

    /**
     * Returns the model value unless it is missing, blank or {@code ANY}; otherwise the original value.
     *
     * @param originalValue value to fall back to.
     * @param modelValue    value to use when it is set.
     * @return the chosen value.
     */
    private CellValue chooseOverride(CellValue originalValue, CellValue modelValue) {
        CellValue mappedValue = modelValue;
        /*
         If the retrieved value is missing, blank or ANY,
         the original value is used instead.
         */
        if (modelValue == null || modelValue.isBlank() || modelValue == CellValue.ANY) {
            // The original value must be used instead of the current merged value.
            mappedValue = originalValue;
        }
        return mappedValue;
    }

    public void dispose(){
        if(settings!=null){
            settings.release();
        }
    }


    private static final String[] messages;

    static {
        // Each encoded block holds parts; the first part has length 6, every later part is prefixed by its length.
        String[] decoded = new String[4];
        Arrays.fill(decoded, "");
        int count = 0;
        String[] blocks = {"", ""};
        for (int block = 0; block < blocks.length; block++) {
            String encoded = blocks[block];
            int length = encoded.length();
            int key = block == 0 ? 30 : 37;
            int partLength = 6;
            int pos = -1;
            while (length > 0) {
                pos++;
                char[] chars = encoded.substring(pos, pos + partLength).toCharArray();
                int index = 0;
                do {
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 20;
                            break;
                        case 1:
                            mask = 46;
                            break;
                        case 2:
                            mask = 66;
                            break;
                        case 3:
                            mask = 115;
                            break;
                        case 4:
                            mask = 75;
                            break;
                        case 5:
                            mask = 32;
                            break;
                        default:
                            mask = 29;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (key ^ mask));
                    index++;
                } while (index < chars.length);
                decoded[count++] = new String(chars).intern();
                pos += partLength;
                if (pos >= length) {
                    break;
                }
                partLength = encoded.charAt(pos);
            }
        }
        messages = decoded;
    }


}
