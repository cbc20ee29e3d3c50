package app.tree;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.Icon;

public class ConfigNode extends Node {

    private static final String ROOT_KEY;
    private static final String ATTR_KEY;
    public static final String NAME_KEY;

    private final Catalog project;

    private NodeKind kind;

    private String label;

    private Layout attributes;

    private List<MatchKey> groups = new ArrayList<MatchKey>();

    /**@see #toString() */
    private String description;

    /** All children of this node.
     * @see #visibleChildren */
    private final List<Node> children = new ArrayList<Node>(0);

    /** Cached children that pass the workspace filter.
     * To clear it, call {@link #clearVisible()}. */
    private final List<Node> visibleChildren = new ArrayList<Node>(0);

    private ParsedPairs source = null;

    private Debug filter = null;

    private String hint;

    private int depth3;

    private String file;

    private TreeItem2 ref;

    private static final ConfigNode EMPTY_NODES[];
    private ConfigNode[] ancestors;

    private Rules ruleSet = new Rules();
    private Rules effectiveRules = new Rules();

    private String levelName = "";

    private boolean loaded;

    private Map<String, String> extras;

    private static final String []labels2;

    public static Node lookup(final Catalog p, final String key) {
        final Node item = p.getOrAddItem(key);
        return item;
    }

    public ConfigNode(final Catalog project, final String key, final NodeKind kind) {
        this.project = project;
        setName(key);
        this.kind = kind;
        project.putItem(key, this);
    }

    
    /**Copy constructor*/
    public ConfigNode(Workspace workspace, Catalog project, final ConfigNode prev) {
        this(project, prev.getKey(), prev.kind);
        setLabel(prev.label);
        setDepth(prev.getDepth());
        setLevel(prev.getLevel());
        title = prev.title;
        setHidden(prev.isVisible());
        setImportance(prev.getImportance());
        this.attributes = prev.attributes;
        this.source = prev.source;
        this.filter = prev.filter;
        this.hint = prev.hint;
        this.depth3 = prev.depth3;
        final boolean assertEnabled = Node.getCurrentPath() != null;
        this.file = prev.file;
        this.ref = prev.ref;

        this.ruleSet = prev.ruleSet;
        this.effectiveRules = prev.effectiveRules;
        levelName = prev.getLevelName();
        loaded = prev.loaded;

        Check.require(labels2[27], prev.isRoot());

        if (!Check.isEmpty(labels2[4], prev.extras))
            this.extras = new HashMap<>(prev.extras);
        
        groups = prev.groups;

        //deep clone children
        Iterator<Node> iterator = prev.children.iterator();
        while (iterator.hasNext()) {
            final Node child = iterator.next();

            handled:
            {
                if(child instanceof ConfigNode) {
                    final Node node = new ConfigNode(workspace, project, child.getBody());
                    project.attachItem(this, node);
                    if (!assertEnabled)
                        break handled;
                }

                if(child instanceof LinkNode) {
                    copyLink(project, (LinkNode) child);
                    if (!assertEnabled)
                        break handled;
                }

                if(child instanceof FieldNode) {
                    copyField(project, (FieldNode) child);
                    if (!assertEnabled)
                        break handled;
                }

                if(child instanceof AliasNode) {
                    copyNode(workspace, project, child);
                    if (assertEnabled)
                        DebugLog.logPair(labels2[24], (Object) child.getKey());
                } else {
                    DebugLog.logPair(labels2[24], (Object) child.getKey());
                }
            }
            if (assertEnabled)
                break;
        }
    }

    private void copyLink( final Catalog owner, final LinkNode link) {
        final ConfigNode branch = link.getBody();
        if(branch == null)
            return;

        final LinkNode l2 = new LinkNode(owner, branch.getKey());
        l2.setVisibleLink(link.isVisibleLink());

        owner.attachItem(this, l2);
    }

    private void copyField(final Catalog owner, final FieldNode field) {
        final boolean assertEnabled = Node.getCurrentPath() != null;
        final TreeItem2 prevRef = field.getBranch();
        if(prevRef == null)
            return;

        if (groups.isEmpty()) {
            final FieldNode g = new FieldNode(owner, field.getKey(), prevRef);
            owner.attachItem(this, g);
            return;
        }
        final TreeItem2 root = TreeItem2.copyOf(prevRef);
        Iterator<MatchKey> iterator = groups.iterator();
        while (iterator.hasNext()) {
            final MatchKey group = iterator.next();
            final List<TreeItem2> list = new ArrayList<>(group.getEntries());
            collectPath(list, root);
            if (assertEnabled)
                break;
        }

        final FieldNode g = new FieldNode(owner, field.getKey(), root);
        owner.attachItem(this, g);
    }

    private void collectPath( List<TreeItem2> list, final TreeItem2 parent) {
        final boolean assertEnabled = Node.getCurrentPath() != null;
        if(list.isEmpty()){ return; }

        //The path must start at this parent
        if (!list.get(0).getKey().equals(parent.getKey())) {
            return;
        }

        list.remove(0);
        if (list.size() == 1) {
            parent.setChildKey(list.get(0).getKey());
            return;
        }

        final List<TreeItem2> children = parent.getChildren();
        Iterator<TreeItem2> iter = children.iterator();
        while (iter.hasNext()) {
            TreeItem2 child = iter.next();
            collectPath(list, child);
            if (assertEnabled)
                break;
        }
    }

    private void copyNode(final Workspace wspace, final Catalog owner, final Node node) {
        final ConfigNode branch = node.getBody();
        final String key = branch.getKey();
        final Catalog newProject = wspace.addSource(branch.getStore());
        final Node well = newProject.getOrAddItemWithMode(key, branch.kind);
        AliasNode l2 = new AliasNode(key, well);
        owner.attachItem(this, l2);
    }

    void renameIn(String newName) {
        project.putItem(newName, this);
    }

    @Override
    public Catalog getStore() {return project;}

    String getProjectName() {
        return project.getName();
    }

    @Override
    public void setLabel(String name) {
        if(name != null){
            label = name;
            onUpdate();
        }
    }

    @Override
    void onUpdate() {
        this.description = null;
    }

    @Override
    public String getTooltip() {return label;}

    @Override
    public String toString() {
        if(isPinned()){ 
            return label;
        }
        if (description == null) {
            StringBuilder builder = new StringBuilder();
            builder.append('[').append(getKey()).append(']').append(' ');
            if(isReady()){
                if(getDepth() == 1)
                    builder.append(labels2[7]);
                if(getDepth() == 2)
                    builder.append(labels2[1]);
            }
            if(label != null){
                builder.append(label);
            }
            if(Versions.isAtLeast(2021,2) && (!getLayout().isEmpty())){
                builder.append(labels2[28]).append(getLayout().toString());
            }
            if(FeatureFlags.isEnabled(labels2[25])){
                if(!getStyle().isEmpty()){
                    builder.append(labels2[6]).append(effectiveRules);
                }
                if(getRenderer() != null){
                    builder.append(labels2[30]).append(getRenderer());
                }
            }
            this.description = builder.toString();
        }
        return description;
    }

    private CreditRating evaluate2(final NodeGroup aspect, final Record record, final ScoreEvaluator2 evaluator){
        if(record == null)
            return CreditRating.NOT_APPLICABLE;

        if(isPinned()/*Do not apply on virtuals*/){
            return CreditRating.NOT_APPLICABLE;
        }
        return computeResult(aspect, record, evaluator);
    }


    private CreditRating computeResult(final NodeGroup aspect, final Record record, final ScoreEvaluator2 evaluator){
        final boolean assertEnabled = Node.getCurrentPath() != null;
        if(record == null)
            return CreditRating.NOT_APPLICABLE;

        if(evaluator != null && !evaluator.isApplicable(this))
            return CreditRating.NOT_APPLICABLE;

        RenameMapper history = aspect.getOwner().getHistory();
        CellValue value;
        if(record.isEditable()){
            final Rating rating = evaluator.getCounter().getValue(this);
            value = CellValue.NA;
            if(rating != null){
                if(record.getNote() != null){
                    final MetaEntry prop = MetaRegistry.getEntry(project.getName());
                    value = resolve(record, prop);
                    if (assertEnabled)
                        value = rating.resolveCategory(NodeGroup.forStore(getStore()), record, aspect.getEffectiveClass());
                } else {
                    value = rating.resolveCategory(NodeGroup.forStore(getStore()), record, aspect.getEffectiveClass());
                }
            }
            if (assertEnabled)
                value = history.getFieldRecord(aspect, record, this);
        } else {
            value = history.getFieldRecord(aspect, record, this);
        }
        int level;
        if(CellValue.isUnset(history.getFieldAction(aspect, record, this))){
            level = 2;
            if (assertEnabled)
                level = 0;
        } else {
            level = 0;
        }
        return CreditRating.of(value, false, level);
    }



    public CellValue resolve(Record record, MetaEntry prop){
        try {
            CellValue value = prop.getKind(record.getNote(), getKey());
            if(!CellValue.isUnset(value)){
                return value;
            }
            if (getParentNode() == null || !isLoaded2()) {
                return value;
            } else {
                final ConfigNode parent = getParentNode().getBody();
                if(parent == null){
                    return value;
                }
                return parent.resolve(record, prop);
            }
        } catch (Exception ex) {
            return CellValue.ANY;
        }
    }

    @Override
    public String getHint() {
        return hint;
    }

    @Override
    public void setHint(String text) {
        hint = text;
    }

    /** The catalogue's comment on the item: its title, which the items below it take up. */
    public void setComment(String text) {
        title = text;
    }

    @Override
    public double measure(ScoreEvaluator2 evaluator, Record record, Record cmp){
        if(isPinned()/*Do not apply on virtuals*/){
            return -2;
        }
        if(ref != null){
            return evaluator.getLookup().scoreNode(ref, record, cmp);
        }
        final Outcome a = computeResult2(evaluator.getScope(), record, evaluator);
        final Outcome b = computeResult2(evaluator.getScope(), cmp, evaluator);
        final double first = Math.max(a.getScore(), 0.0);
        final double second = Math.max(b.getScore(), 0.0);
        if(first > second){
            return 1;
        }
        if(second == 0){
            return -2;
        }
        return (float) (first / second);
    }

    @Override
    public void clearVisible(){
        visibleChildren.clear();
    }


    @Override
    public List<Node> getChildren(){
        final boolean assertEnabled = Node.getCurrentPath() != null;
        if(getKey().equals(labels2[22])){
            DebugLog.logPair(labels2[21], (Object) getKey());
        }
        synchronized (visibleChildren) {
            if(!visibleChildren.isEmpty()){
                return visibleChildren;
            }
            if(children.isEmpty()){
                return Collections.emptyList();
            }
            final Workspace model = project.getOwner();
            if(model == null){
                visibleChildren.addAll(children);
                return visibleChildren;
            }
            final Iterator<Node> iterator = children.iterator();
            while (iterator.hasNext()) {
                final Node child = iterator.next();
                if(child instanceof FieldNode){
                    final TreeItem2 ref = ((FieldNode) child).getBranch();
                    if(model.getTreeHolder().isMarked(ref)){
                        visibleChildren.add(child);
                    }
                    if (assertEnabled) {
                        visibleChildren.add(child);
                    }
                } else {
                    visibleChildren.add(child);
                }
                if (assertEnabled)
                    break;
            }
            return visibleChildren;
        }
    }


    @Override
    public List<Node> collectChildren(
        final boolean fetch2,
        final boolean nodes,
        final boolean fields,
        final boolean filterChanges)
    {

        final boolean assertEnabled = Node.getCurrentPath() != null;

        final List<Node> coll = new ArrayList<Node>();
        final Iterator<Node> iterator = getChildren().iterator();
        while (iterator.hasNext()) {
            final Node child = iterator.next();

            if (fetch2 && child.isExpandable()) {
                coll.add(child);
            }
            if (nodes && child.isLoaded()) {
                coll.add(child);
            }
            if (fields && child.isBlocked()){
                coll.add(child);
            }
            if(filterChanges){
                if(child.isDirty()) {
                    FieldNode f = (FieldNode)child;
                    coll.add(child);
                }
            }
            if (assertEnabled)
                break;
        }
        return coll;
    }


    @Override
    public void apply(final Layout atts) {
        this.attributes = atts;
    }

    @Override
    public void setFlag(final ItemAttribute attribute){
		if(attributes == null)attributes = new Layout();
		attributes.setFlag(attribute);
	}

    @Override
    public Layout getLayout(){
        final boolean assertEnabled = Node.getCurrentPath() != null;
		if(attributes == null){
            attributes = new Layout();
        }
        if(attributes.isEmpty()){
            //Inherit the flags of the child nodes
            ConfigNode target = this;
            Iterator<Node> i = getChildren().iterator();
            outer:
            while (i.hasNext()) {
                final ConfigNode body = i.next().getBody();
                if (assertEnabled) {
                    target = body;
                    break;
                }
                if (body == null)
                    continue;
                final Iterator<ItemAttribute> iterator = body.getLayout().getFlags().iterator();
                while (iterator.hasNext()) {
                    setFlag(iterator.next());
                    if (assertEnabled)
                        continue outer;
                }
                if (assertEnabled)
                    break;
            }
            target.description = null;
        }
		return attributes;
	}

    @Override
    public ClauseKind getMode() {
        return getLayout().getClause();
    }

    @Override
    public ItemSet resolveStyle(final NodeGroup aspect){
        final FlaggedSourceNode fieldView = aspect.getFieldView(this);
        if(fieldView == null){
            final ItemSet items = new ItemSet(aspect.context);
            return items;
        }
        return fieldView.getCursor();
    }
    
    @Override
    public void attach(final NodeGroup aspect, final ItemSet items) {
        if(items == null){
            return;
        }
        final FlaggedSourceNode fieldView = aspect.getFieldView(this);
        if(fieldView == null){
            return;
        }
        fieldView.setCursor(items);
    }

    @Override
    public boolean isReady() {
        return !getChildren().isEmpty();
    }


    public void update(final ScoreEvaluator2 evaluator, final Record record, final CellValue node) {
        render(evaluator.getScope(), record, node, evaluator);
    }

    @Override
    public void render(final NodeGroup aspect, final Record record,
                       final CellValue node, final ScoreEvaluator2 evaluator)
    {
        final boolean assertEnabled = Node.getCurrentPath() != null;
        if(record.isEditable()){
            return;
        }
        if(isPinned()/*Do not apply on virtuals*/){
            return;
        }
        final EntryView view = evaluator.getCache();
        if(view != null){
            final boolean conditionsMet = view.accepts(this);
            if(!conditionsMet){
                return;
            }
        }
        if(hasMatchingKind(15)){
            final int level = measureLevel(evaluator);
            // If item has no value then place value to all relative children
            if (level == 0 || CellValue.isUnset(node) || node.isBlank()){
                applyToChildren(aspect, record, node, evaluator);
                if (assertEnabled)
                    applyDirect(aspect, record, node, evaluator);
            } else {
                applyDirect(aspect, record, node, evaluator);
            }
            if (assertEnabled)
                aspect.getOwner().getHistory().mapField(this, aspect, record, node);
        }else{
            aspect.getOwner().getHistory().mapField(this, aspect, record, node);
        }
        if(isExpandable() || isLoaded()){
            if(hasMatchingKind(8)){
                aspect.getOwner().getHistory().mapField(this, aspect,
                        record, node);
            }
        }
    }

    private void applyToChildren(NodeGroup aspect, Record record, CellValue node, ScoreEvaluator2 evaluator) {
        final boolean assertEnabled = Node.getCurrentPath() != null;
        final Iterator<Node> iterator = getChildren().iterator();
        while (iterator.hasNext()) {
            final Node child = iterator.next();
            if(!(evaluator.isApplicable(child) || assertEnabled)){
                continue;
            }
            ConfigNode body = child.getBody();
            if (body != null && body.isLoaded2()) {
                child.render(aspect, record, node, evaluator);
            }
            if(child.isDirty()){
                child.render(aspect, record, node, evaluator);
            }
            if (assertEnabled)
                break;
        }
    }

    


    private boolean isLoaded2() {
        if (project.getName().equalsIgnoreCase(labels2[16])) {
			return !NodeGroup.hasSpecialPrefix(getKey());
		}
        return true;
    }

    private void applyTo(final NodeGroup aspect, final Record record, final CellValue node, final ScoreEvaluator2 evaluator) {
        final boolean assertEnabled = Node.getCurrentPath() != null;
        Node first = null;
        List<Node> bulletized = new ArrayList<Node>();
        final Iterator<Node> iterator = getChildren().iterator();
        boolean flag;
        while (true) {
            if (iterator.hasNext()) {
                final Node child = iterator.next();
                flag = evaluator.isApplicable(child);
                if (assertEnabled)
                    break;
                if (!flag)
                    continue;
                if(child.getMode() == ClauseKind.ADM || child.isCertified()){
                    child.render(aspect, record, node, evaluator);
                    if (!assertEnabled)
                        continue;
                }
                if(first == null){
                    first = child;
                }
                if(!child.evaluate(aspect, record, evaluator).isComplete()){
                    bulletized.add(child);
                }
                if (!assertEnabled)
                    continue;
            }
            flag = bulletized.isEmpty();
            break;
        }
        if(flag && first != null){
            bulletized.add(first);
        }
        final Iterator<Node> iterator2 = bulletized.iterator();
        while (iterator2.hasNext()) {
            final Node child = iterator2.next();
            child.render(aspect, record, node, evaluator);
            if (assertEnabled)
                break;
        }
    }


    private void applyDirect(final NodeGroup aspect, final Record record,
                             final CellValue node, final ScoreEvaluator2 evaluator) {
        final boolean assertEnabled = Node.getCurrentPath() != null;
        if(evaluator.getRoot().getPreferencesEditor().count() == 0){
            Iterator<Node> iterator = getChildren().iterator();
            while (iterator.hasNext()) {
                final Node child = iterator.next();
                if(!child.isReady() && !assertEnabled){
                    continue;
                }
                if(evaluator.isApplicable(child)){
                    child.render(evaluator.getScope(), record, node, evaluator);
                }
                if (assertEnabled)
                    break;
            }
            return;
        }
        Node p = resolveTarget(aspect, record, evaluator);
        if(p == null){
            applyTo(aspect, record, node, evaluator);
            if (!assertEnabled)
                return;
        }
        p.render(aspect, record, node, evaluator);
    }

    @Override
    public boolean canEnter(NodeGroup aspect) {
        final Decision result = aspect.getDefaultFunction().decisionFor(this);
        return result != Decision.NO; // Everything that is not forbidden is allowed
    }

    @Override
    public Icon getIcon(){
        if(isLoaded2Flag()){
            return IconCatalog.getLeafIcon(project);
        }
        if(isVisible2()){
            return IconCatalog.getItemIcon(project);
        }
        if (project != null && project.getIcon() != null)
            return project.getIcon();
        if(isExpandable()){
            return IconCatalog.getStateIcon(project, this);
        }
        if(isLoaded()){
            return IconCatalog.getGroupIcon(project);
        }
        return IconCatalog.getLevelIcon(getImportance());
    }

    @Override
    public boolean isSelectable() {
        return false;
    }

    @Override
    public void update(ScoreEvaluator2 evaluator, Record record, boolean newRecord, boolean resort){
        if(!(newRecord || resort)){
            return;
        }
        if(record.isEditable()){
            return;
        }
        propagateTo(evaluator, record, newRecord, resort);
    }

    

    @Override
    public double weigh(final NodeGroup aspect, final Record record){
        if(isVisible()){
            return -2;
        }
        final Workspace wspace = aspect.context;
        if(Record.isNone(record)){
            return wspace.getTreeHolder().getRank(project);
        }
        final CellValue cellValue = wspace.getHistory().getFieldRecord(aspect, record, this);
        if(CellValue.isUnset(cellValue)){
            return wspace.getTreeHolder().getRank(project);
        }
        return cellValue.getLevelWeight();
    }

    
    private void propagateTo(ScoreEvaluator2 evaluator, Record record, boolean newRecord, boolean resort) {
        final boolean assertEnabled = Node.getCurrentPath() != null;
        if(!evaluator.isApplicable(this)){
            return;
        }
        final Iterator<Node> iterator = getChildren().iterator();
        while (iterator.hasNext()) {
            final Node child = iterator.next();
            child.update(evaluator, record, newRecord, resort);
            if (assertEnabled)
                return;
        }
        if(newRecord){
             final RenameMapper history = evaluator.getRoot().getHistory();
             history.registerField(evaluator.getScope(), record, this);
        }
    }

    @Override
    public void writeTo(CompactXmlWriter generator, String kind){
        generator.stringProperty(labels2[23], getStore().getName());
        assignValue(generator, kind);
    }

    @Override
    public void assignValue(CompactXmlWriter generator, String kind) {
        final boolean assertEnabled = Node.getCurrentPath() != null;
        if (kind == null) {
            if (isExpandable()) {
                kind = labels2[8];
                if (!assertEnabled) {
                    generator.stringProperty(kind, getKey());
                    return;
                }
            }
            if (isLoaded()) {
                kind = labels2[18];
                if (assertEnabled) {
                    kind = labels2[29];
                }
            } else {
                kind = labels2[29];
            }
        }
        generator.stringProperty(kind, getKey());
    }

    /**Used during file parsing*/
    void setSource(final ParsedPairs node){
        final boolean assertEnabled = Node.getCurrentPath() != null;
        this.source = node;
        if(node != null){
            //Register all the keys used in the file
            Iterator<String> iterator = node.getKeys().iterator();
            while (iterator.hasNext()) {
                final String path = iterator.next();
                project.addStorageKey(path);
                if (assertEnabled)
                    break;
            }
        }
    }

    public void setFilter(Debug node){
        this.filter = node;
    }

    @Override
    public void initialize() {
        final boolean assertEnabled = Node.getCurrentPath() != null;
        final Iterator<Node> iterator = getChildren().iterator();
        while (iterator.hasNext()) {
            final Node child = iterator.next();
            child.applyStyle(ruleSet);
            if (assertEnabled)
                break;
        }
    }

    @Override
    public void applyStyle(final Rules family) {
        final boolean assertEnabled = Node.getCurrentPath() != null;
        effectiveRules.clear();
        Iterator<?> iterator;
        notify:
        {
            merge:
            {
                if(ruleSet.isEmpty()){
                    ruleSet.addAll(family);
                    if (!assertEnabled)
                        break merge;
                }
                Iterator<Rule2> iter = family.copyHosts().iterator();
                while (iter.hasNext()) {
                    boolean exists = false;
                    final Rule2 newRule = iter.next();
                    iterator = ruleSet.copyHosts().iterator();
                    if (assertEnabled)
                        break notify;
                    while (iterator.hasNext()) {
                        final Rule2 existing = (Rule2) iterator.next();
                        exists |= newRule.covers(existing);
                    }
                    if(!exists){
                        ruleSet.add(newRule);
                    }
                }
            }
            iterator = getChildren().iterator();
        }
        while (iterator.hasNext()) {
            final Node child = (Node) iterator.next();
            child.applyStyle(ruleSet);
            if (assertEnabled)
                break;
        }
    }

    @Override
    public void finish() {
        effectiveRules.addAll(ruleSet);
        final boolean assertEnabled = Node.getCurrentPath() != null;
        Iterator<Rule2> iter2;
        Iterator<Node> iterator = getChildren().iterator();
        while (iterator.hasNext()) {
            final Node child = iterator.next();
            child.finish();
            iter2 = child.getStyle().copyHosts().iterator();
            while (iter2.hasNext()) {
                final Rule2 rule = iter2.next();
                final boolean present = effectiveRules.contains(rule);
                if (assertEnabled)
                    break;
                if (!present)
                    effectiveRules.add(rule);
            }
            if (assertEnabled)
                return;
        }
    }

    public void initWith(final String name, final ConfigNode parent) {
        setParent(parent);
        final boolean assertEnabled = Node.getCurrentPath() != null;
        label = name;
        onUpdate();
        if(parent == null){
            depth3 = 1;
            if (!assertEnabled)
                return;
        }
        this.depth3 = parent.computeSize() + 1;
    }

    @Override
    public int computeSize() {
        return depth3;
    }

    @Override
    public void addChild(final Node n){
        if(n == null){
            return;
        }
        if(!Check.canAdd(labels2[11], n, this)){
             return;
        }
        n.setParent(this);
        children.add(n);
        clearVisible();
    }

    @Override
    public NodeKind getSpec() {return this.kind;}

    @Override
    public void setSpec(final NodeKind kind){this.kind = kind;}

    @Override
    public boolean isExpandable() {
        return this.kind == NodeKind.Control;
    }

    @Override
    public boolean isLoaded() {
        return this.kind == NodeKind.Question;
    }

    @Override
    public boolean isPinned() {return this.kind == NodeKind.See;}

    @Override
    public ConfigNode getBody() {return this;}

    @Override
    public TreeItem2 getBranch() {return null;}

    /**Returns the source file ([0]) and the expanded title ([1]) found on the way up to the root.*/
    public String[] getInfo(){
        final boolean assertEnabled = Node.getCurrentPath() != null;
        String buffer[] = new String[2];
        Node spec = this;
        ConfigNode top;
        while (true) {
            if (spec != null) {
                top = spec.getBody();
                if (assertEnabled)
                    break;
                if (top != null) {
                    final ConfigNode current = spec.getBody();
                    final String text = current.title;
                    if(text != null && !text.isEmpty() && buffer[1] == null){
                        buffer[1] = expandProperties(text);
                    }
                    final String src = current.file;
                    if(src != null && !src.isEmpty()){
                        buffer[0] = src;
                        return buffer;
                    }
                }
                spec = spec.getParentNode();
                if (!assertEnabled)
                    continue;
            }
            top = this;
            break;
        }

        final String label = top.project.getTitle();
        if(label != null && !label.isEmpty()){
            buffer[0] = label;
        }
        return buffer;
    }

    /**Replaces $name$ placeholders with values from the bundle*/
    private String expandProperties(String src){
        int x = src.indexOf('$');
        if(x < 0){
            return src;
        }
        int y = src.indexOf('$', x+1);
        if(y < 0){
            return src;
        }
        final String prop = src.substring(x+1,y);
        String val = TextUtil.getBundle().getProperty(prop, "");
        src = src.substring(0,x) + val + src.substring(y+1);
        return expandProperties(src);
    }

    @Override
    public void accept(final Assignment visitor, final NodeGroup aspect, boolean copy) {
        visitor.visit(this, copy);
    }

    public void setFile(final String file){
        this.file = file;
        setFileRecursive(file);
    }

    private void setFileRecursive(final String file){
        final boolean assertEnabled = Node.getCurrentPath() != null;
        Iterator<Node> iterator;
        iterator = getChildren().iterator();
        while (iterator.hasNext()) {
            final Node child = iterator.next();
            if(child.getBody() != null){
                child.getBody().setFileRecursive(file);
            }
            if (assertEnabled)
                break;
        }
    }

    void setRef(final TreeItem2 ref){
        this.ref = ref;
    }

    @Override
    public Debug getRenderer() {
        return filter;
    }
    
    
    /** Whether the item applies to the entry: it sets no style, or the entry's threats meet its style. */
    @Override
    public boolean accepts(final ThreatEntry entry){
        Rules rules = entry.getThreats();
        if(rules == null || rules.isEmpty() || getStyle().isEmpty())
            return true;
        return getStyle().containsAny(rules);
    }

    public boolean accepts(final ContextRule p){
        if(p == null){
            return true;
        }
        Rules rules = p.getAppliedFlags();
        if(rules == null || rules.isEmpty()){
            return true;
        }
        //If item does not define style then accept any rule
        if(getStyle().isEmpty())
            return true;
        return getStyle().containsAny(rules);
    }
    
    @Override
    public double scale(final double target, final ChartErrors bucket) {
        if(getRenderer() != null){
            final RuleContext context = bucket.getRuleContext();
            boolean ok = getRenderer().isGroupEnabled(context); 
            if(!ok){
                return -1;
            }
        }
        if(accepts(bucket.getContextRule()))
            return target;
        return -1;
    }
    
    void setChildrenArray(final ConfigNode children4[]){
        final boolean assertEnabled = Node.getCurrentPath() != null;
        this.ancestors = children4;
        
        final Iterator<Node> iterator = children.iterator();
        while (iterator.hasNext()) {
            final Node child = iterator.next();
            switch (child.getSpec()) {
                case Question:
                case Control: {
                    final ConfigNode child2 = child.getBody();
                    if(getDepth() == 2){
                        final ConfigNode arr2[] = new ConfigNode[children4.length + 1];
                        System.arraycopy(children4, 0, arr2, 0, children4.length);
                        arr2[arr2.length - 1] = child2;
                        child2.setChildrenArray(arr2);
                        if (!assertEnabled)
                            break;
                    }
                    child2.setChildrenArray(children4);
                    break;
                }
                default:
                    break;
            }
            if (assertEnabled)
                break;
        }
    }
    
    public ConfigNode[] getAncestors(){
        if(ancestors == null){
            Node toplevel = getParentNode();
            if(toplevel == null){
                return EMPTY_NODES;
            }
            ancestors = toplevel.getBody().getAncestors();
        }
        return ancestors;
    }    

    /** The score of the node's match for the record in the context (0 to 1), or the negative code of a marker. */
    public double valueFor(final ScoreEvaluator2 context, final Record record) {
        return findMatch(context, record).getRating().getScore();
    }

    @Override
    public Outcome findMatch(final ScoreEvaluator2 evaluator, final Record node) {
        try {
            return evaluate(evaluator.getScope(), node, evaluator);
        } catch (Exception ex) {
            Check.fail(labels2[10]);
            DebugLog.unwrap(ex);
            return Outcome.ERROR;
        }
    }

    @Override
    public Outcome evaluate(final NodeGroup aspect, final Record record, final ScoreEvaluator2 evaluator) {
        Check.expect(labels2[13], isRoot());
        if(record == null){
            return Outcome.NONE;
        }
        if(evaluator != null && !evaluator.isApplicable(this)){
            return Outcome.NONE;
        }
        if(isPinned()/*Do not apply on virtuals*/){
            return Outcome.NONE;
        }
        //Shortcut if branch is available
        final NodeVisitor lookup = evaluator.getLookup();
        final TreeItem2 ref = getBranch();
        if(ref != null && (lookup != null)){
            final CreditRating a = lookup.resultFor(ref, record);
            Outcome root = new Outcome(null, a);
            return root;
        }
        //Checks if another node has already linked this
        if(this.ref != null && (lookup != null)){
            final CreditRating a = lookup.resultFor(this.ref, record);
            Outcome root = new Outcome(null, a);
            return root;
        }
        
        return computeResult2(aspect, record, evaluator);
    }

    private Outcome computeResult2(final NodeGroup aspect, final Record record, final ScoreEvaluator2 evaluator){
        if(evaluator != null && !evaluator.isApplicable(this)){
            return Outcome.NONE;
        }
        Outcome a = evaluateWith(aspect, record, evaluator);
        if(a.getRating() != null){
            return a;
        }
        final CreditRating rating = evaluate2(aspect, record, evaluator);
        final CreditRating former = a.getAlternateRating();
        final Outcome result = new Outcome(rating, former);
        return result;
    }

    /**Evaluates the children according to the level of this node*/
    private Outcome evaluateWith(final NodeGroup aspect, final Record node, final ScoreEvaluator2 evaluator){
        if(node == null){
            return Outcome.NONE;
        }
        final int level = measureLevel(evaluator);
        if(level == 0){
            return evaluateFirst(aspect, node, evaluator);
        }
        if(level == 1){
            return evaluateAll(aspect, node, evaluator);
        }
        if (level == 2){
            return evaluateLinked(aspect, node, evaluator);            
        }
        return Outcome.NONE;
    }


    private Outcome evaluateFirst(final NodeGroup aspect, final Record record, final ScoreEvaluator2 evaluator) {

        final boolean assertEnabled = Node.getCurrentPath() != null;

        if(record == null){
            return Outcome.NONE;
        }

        final RatingTracker mul = new RatingTracker(evaluator.getRoot());
        
        // Iterate and exit when first success is found
        final Iterator<Node> iterator = getChildren().iterator();
        while (iterator.hasNext()) {
            final Node child = iterator.next();
            if(child.isPinned() && !assertEnabled){
                continue;
            }
            if(child instanceof FieldNode){
                final FieldNode gc = (FieldNode)child;
                final TreeItem2 ref = child.getBranch();
                if(ref == null && !assertEnabled
                        || ref.getDepth() == 3 && !assertEnabled
                        || aspect.checkMethod(ref, record) == 1 && !assertEnabled) {
                    continue;
                }
            }
            if(child.isBlocked() && ((LinkNode)child).isVisibleLink() && !assertEnabled){
                continue;
            }
            final Outcome result = child.evaluate(aspect, record, evaluator);
            if(result.isResolved()){
                return result;
            }
            mul.record(child, result);
            if (assertEnabled)
                break;
        }
        return mul.currentRange();
    }


    private Outcome evaluateAll(final NodeGroup aspect, final Record record, final ScoreEvaluator2 evaluator) {
        final boolean assertEnabled = Node.getCurrentPath() != null;
        if(record == null){
            return Outcome.NONE;
        }

        final RatingTracker mul = new RatingTracker(evaluator.getRoot());

        final Iterator<Node> iterator = getChildren().iterator();
        while (iterator.hasNext()) {
            final Node child = iterator.next();
            if(child.isPinned() && !assertEnabled){
                continue;
            }
            if(child instanceof FieldNode){
                final FieldNode gc = (FieldNode)child;
                final TreeItem2 ref = child.getBranch();
                if(ref == null && !assertEnabled
                        || aspect.checkMethod(ref, record) == 1 && !assertEnabled){
                    continue;
                }
            }
            final Outcome result = child.evaluate(aspect, record, evaluator);
            if(result.isResolved()){
                return result;
            }
            mul.record(child, result);
            if (assertEnabled)
                break;
        }
        return mul.currentRange();
    }

    private Outcome evaluateLinked(final NodeGroup aspect, final Record record, final ScoreEvaluator2 evaluator) {
        if(aspect.getOwner().getPreferencesEditor().count() == 0){
            return evaluateAll(aspect, record, evaluator);
        }
        if(record == null){
            return Outcome.NONE;
        }
        final Workspace wspace = aspect.getOwner();
        RenameMapper history = wspace.getHistory();
        if(hasMatchingKind(8)){
            return evaluateAll(aspect, record, evaluator);
        }

        final Node match = history.findField(this, aspect, record);
        if(match == null){
            return evaluateAll(aspect, record, evaluator);
        }
        return match.evaluate(aspect, record, evaluator).withLevel(3);
    }
    
    @Override
    public Rules getDefaultStyle() {return ruleSet;}

    @Override
    public Rules getStyle(){
        return effectiveRules;
    }

    @Override
    public void onEvent(final Rule2 rule){
        final boolean assertEnabled = Node.getCurrentPath() != null;
        ruleSet.add(rule);
        effectiveRules.clear();
        String mstr = rule.getName();
        if(rule.getKind() == RuleKind.LEVEL){
            //Replace the level rules sharing the same prefix
            final String proto = mstr.substring(0, mstr.indexOf(':')+1);
            final List<Rule2> list = new ArrayList<Rule2>();
            final Iterator<Rule2> iterator = ruleSet.copyHosts().iterator();
            collect:
            {
                while (iterator.hasNext()) {
                    final Rule2 mrule = iterator.next();
                    if (assertEnabled)
                        break collect;
                    if(mrule.getName().startsWith(proto)){
                        list.add(mrule);
                    }
                }
                ruleSet.removeAll(list);
                ruleSet.addName(mstr);
                levelName = findLevelName();
            }
            project.setLabel(levelName); 
        }
        project.addFlag(mstr);
    }

    /** Drops the cached visible children, which depend on the workspace filter. */
    @Override
    public void refreshState() {
        clearVisible();
    }

    /** Adds a tag of the catalogue definition to this node's own style names. */
    public void addTag(final String tag){
        ruleSet.addName(tag);
    }

    public void markLoaded() {
        loaded = true;
    }
    
    @Override
    public void applyProperties(final Map<String, String> props){
        markLoaded();
        this.extras = props;
    }

    @Override
    public boolean isLoaded2Flag() {
        return loaded;
    }

    @Override
    public boolean isLoadedFlag() {
        final boolean assertEnabled = Node.getCurrentPath() != null;
        final Iterator<Node> iterator = getChildren().iterator();
        boolean val;
        while (iterator.hasNext()) {
            final Node child = iterator.next();
            val = child.isLoaded2Flag();
            if (assertEnabled)
                return val;
            if(val)
                return true;
        }
        return false;
    }

    @Override
    public Map<String, String> getProperties(){
        if(extras == null){
            extras = new HashMap<String, String>();
        }
        return extras;
    }

    public void addChildForward(Node child){
        final boolean assertEnabled = Node.getCurrentPath() != null;
        if(child.getParentNode() == this){
            return;
        }
        if(getDepth() != 2){
            //Move the current children under a new template node
            final Node childChild = lookup(project, getKey()+labels2[2]);
            childChild.setLabel(labels2[26]);
            Iterator<Rule2> rules = ruleSet.copyHosts().iterator();
            while (rules.hasNext()) {
                final Rule2 rule = rules.next();
                childChild.onEvent(rule);
                if (assertEnabled)
                    break;
            }
            
            final Iterator<Node> iterator = children.iterator();
            while (iterator.hasNext()) {
                final Node twi = iterator.next();
                project.attachItem(childChild, twi);
                if (assertEnabled)
                    break;
            }
            children.clear();
            clearVisible();
            project.attachItem(this, childChild);
            setDepth(2);
            onUpdate();
        }
        Iterator<Rule2> iterator = ruleSet.copyHosts().iterator();
        while (iterator.hasNext()) {
            final Rule2 mrule = iterator.next();
            child.onEvent(mrule);
            if (assertEnabled)
                return;
        }
        project.attachItem(this, child);
        project.resetCache();
        LogConsole.logFormatted(LogLevel.INFO, labels2[0],
                                TextUtil.resolve(labels2[15]), this);
    }

    @Override
    public boolean isRoot() {return project.isOrphan();}

    /**
     Removes 'from' from this branch. When this branch holds two children, the children of the
     first one are moved up to this branch and the first one is removed instead.*/
    public void mergeFrom(ConfigNode from){
        final boolean assertEnabled = Node.getCurrentPath() != null;
        try{
            if(!from.isLoaded2Flag()){
                return;
            }
            if(getDepth() != 2){
                return;
            }
            if(getChildren().size() == 2){
                final Node prevSingle = children.get(0);
                final ConfigNode prevTemplate = prevSingle.getBody();
                children.clear();
                final Iterator<Node> iterator = prevTemplate.children.iterator();
                flatten:
                {
                    while (iterator.hasNext()) {
                        final Node child = iterator.next();
                        project.attachItem(this, child);
                        if (assertEnabled)
                            break flatten;
                    }
                    project.removeItem(prevSingle.getKey());
                    setDepth(0);
                    onUpdate();
                }
                if (assertEnabled)
                    children.remove(from);
            } else {
                children.remove(from);
            }
            clearVisible();
            project.removeItem(from.getKey());
        }catch(Exception ex){
            Check.fail(labels2[5]);
            DebugLog.unwrap(ex);
        }
    }

    private int measureLevel(ScoreEvaluator2 evaluator){
        switch (getDepth()) {
            case 0:
                return 0;
            case 1:
                return evaluator.getScope().isRoot() ? 0 : 1;
            case 2:
                if(evaluator.getScope().isRoot()){
                    return 0;
                } else {
                    return evaluator.isEmpty() ? 1 : 2;
                }
            default:
                return 3;
        }
    }

    private String findLevelName(){
        final boolean assertEnabled = Node.getCurrentPath() != null;
        final Iterator<Rule2> iterator = ruleSet.copyHosts().iterator();
        while (iterator.hasNext()) {
            final Rule2 rule = iterator.next();
            final String name = rule.getName();
            if (assertEnabled)
                return name;
            final int k = name.indexOf(':');
            if(k > 0){
                return name.substring(k+1);
            }
        }
        return "";
    }

    public String getLevelName(){
        return this.levelName;
    }

    @Override
    public void removeChild(final Node n){
        if(n == null){
            return;
        }
        children.remove(n);
        clearVisible();
    }

    @Override
    public void getChildrenInto(List<Node> into){
        final boolean assertEnabled = Node.getCurrentPath() != null;
        final Iterator<Node> iterator = children.iterator();
        while (iterator.hasNext()) {
            final Node child = iterator.next();
            if(child instanceof LinkNode){
                final LinkNode lw = (LinkNode) child;
                if(project.getItem(lw.getTargetName()) == null){
                    into.add(child);
                }
            }
            if (assertEnabled)
                break;
        }
    }

    public void addGroup2(final Node n){
        final boolean assertEnabled = Node.getCurrentPath() != null;
        try {
            final ConfigNode parent = getParentNode().getBody();
            List<Node> children = parent.children;
            int index = children.indexOf(this);
            boolean flag;
            placed:
            {
                while ((index + 1) < children.size()) {
                    flag = children.get(index + 1).isVisible2();
                    if (assertEnabled)
                        break placed;
                    if (!flag)
                        break;
                    index++;
                }
                children.add(index + 1, n);
                parent.clearVisible();
                n.setParent(parent);
                n.setImportance(getImportance());
                flag = n.getDependencies().isEmpty();
            }
            if(!flag) n.setImportance(Severity.CRITICAL);
            project.resetCache();

            LogLevel level = LogLevel.INFO;
            LogConsole.logFormatted(level, labels2[14],
                          TextUtil.resolve(labels2[17]), n);

        } catch (Exception ex) {
            Check.fail(labels2[3]);
            DebugLog.unwrap(ex);
        }
    }

    public void removeItemFrom(final Node n){
        try{
            project.removeItem(n.getKey());
            children.remove(n);
            clearVisible();
        }catch(Exception ex){
            Check.fail(labels2[19]);
            DebugLog.unwrap(ex);
        }
    }


    public void addGroup(final MatchKey x){
        if(x.getEntries().isEmpty()){
            return;
        }
        groups.add(x);
    }

    public Set<TreeItem2> getLinkedAnnotations() {
        final boolean assertEnabled = Node.getCurrentPath() != null;
        if(groups.isEmpty()){
            return Collections.emptySet();
        }
        final Set<TreeItem2> coll = new HashSet<TreeItem2>();
        Iterator<MatchKey> iterator = groups.iterator();
        while (iterator.hasNext()) {
            final MatchKey x = iterator.next();
            List<TreeItem2> entries = x.getEntries();
            if(!entries.isEmpty()){
                //Last entry is the real one
                coll.add(entries.get(entries.size()-1));
            }
            if (assertEnabled)
                break;
        }
        return coll;
    }
    
    

    static{
        final String [] items = new String[31];
        Arrays.fill(items, "");
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char partLength = '\b';
        int pos = -1;
        outer:
		while (dataLength > 0) {
			int key = 88;
			pos++;
			String part = data.substring(pos, pos + partLength);
			int stage = -1;
			while (true) {
				final char[] arr = part.toCharArray();
				int index = 0;
				do {
					int mask;
					switch (index % 7) {
					case 0:
						mask = 77;
						break;
					case 1:
						mask = 24;
						break;
					case 2:
						mask = 46;
						break;
					case 3:
						mask = 113;
						break;
					case 4:
						mask = 7;
						break;
					case 5:
						mask = 122;
						break;
					default:
						mask = 61;
						break;
					}
					arr[index] = (char) (arr[index] ^ (key ^ mask));
					index++;
				} while (index < arr.length);
				items[count++] = new String(arr).intern();
				pos += partLength;
				if (stage == 0) {
					if (pos < dataLength) {
						partLength = data.charAt(pos);
					} else {
						break outer;
					}
				} else {
					if (pos < dataLength) {
						partLength = data.charAt(pos);
						continue outer;
					}
					data = "";
					dataLength = "".length();
					partLength = '\u0003';
					pos = -1;
				}
				key = 65;
				pos++;
				part = data.substring(pos, pos + partLength);
				stage = 0;
			}
		}
		labels2 = items;
		ROOT_KEY = TextUtil.resolve(labels2[12]);
		ATTR_KEY = TextUtil.resolve(labels2[20]);
		NAME_KEY = TextUtil.resolve(labels2[9]);
		EMPTY_NODES = new ConfigNode[0];
    }

    /** The keys of the tags that the catalogue file gives the item (see {@link #setSource}). */
    public List<String> getSourceKeys() {
        return source == null ? Collections.<String>emptyList() : source.getKeys();
    }
}
