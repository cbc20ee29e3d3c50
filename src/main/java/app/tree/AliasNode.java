package app.tree;

import java.util.Arrays;
import javax.swing.Icon;

public class AliasNode extends Node {
    private final Node target;
    private  String alias;
    private int depth2;

    public AliasNode(String text, Node target) {
        this.target = target;
        target.addListener(this);
    }

    public void setAlias(String alias, ConfigNode parent) {
        setParent(parent);
        this.depth2 = parent==null? 1: parent.computeSize()+1;
        this.alias=alias;
    }


    @Override
    public ConfigNode getBody() {
        if(target instanceof ConfigNode){
            return (ConfigNode) target;
        }
        return null;
    }

    @Override
    public TreeItem2 getBranch() {
        if (this.target == null) {
            return null;
        }
        return this.target.getBranch();
    }

    @Override
    public String getText() {
        return getTarget().getText();
    }

    @Override
    public boolean isSelectable() {
        Node item = getTarget();
        if (item != null) {
            return item.isSelectable();
        }
        return false;
    }

    @Override
    public void update(ScoreEvaluator2 services, Record record, boolean flag, boolean flag2) {
        getTarget().update(services, record, flag, flag2);
    }

    @Override
    public void refreshState() {
        getTarget().refreshState();
    }

    @Override
    public void initialize() {
        DebugLog.info(encodedStrings[6]);
    }

    @Override
    protected void applyStyle(Rules hostSet) {
        DebugLog.info(encodedStrings[5]);
    }

    @Override
    public void finish() {
        DebugLog.info(encodedStrings[3]);
    }

    @Override
    public double weigh(NodeGroup scope, Record record) {
        return getTarget().weigh(scope, record);
    }

    @Override
    public void render(NodeGroup scope, Record record, CellValue value, ScoreEvaluator2 services) {
        getTarget().render(scope, record, value, services);
    }

    @Override
    public void setLabel(String s) {
    }

    @Override
    public String getTooltip() {
        if (alias != null && alias.length() > 0) {
            return this.alias;
        }
        return getTarget().getTooltip();
    }

    private static final String[] encodedStrings;

    // decodes the string table of this class
    static {
        String[] result = new String[9];
        Arrays.fill(result, "");
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char partLength = '\u0002';
        int index = -1;
        decode:
        while (dataLength > 0) {
            int key = 109;
            index++;
            String part = data.substring(index, index + partLength);
            int stage = -1;
            while (true) {
                char[] chars = part.toCharArray();
                int pos = 0;
                do {
                    int mask;
                    switch (pos % 7) {
                        case 0:
                            mask = 4;
                            break;
                        case 1:
                            mask = 126;
                            break;
                        case 2:
                            mask = 123;
                            break;
                        case 3:
                            mask = 3;
                            break;
                        case 4:
                            mask = 40;
                            break;
                        case 5:
                            mask = 67;
                            break;
                        default:
                            mask = 11;
                            break;
                    }
                    chars[pos] = (char) (chars[pos] ^ (key ^ mask));
                    pos++;
                } while (pos < chars.length);
                String value = new String(chars).intern();
                switch (stage) {
                    case 0:
                        result[count++] = value;
                        if ((index += partLength) < dataLength) {
                            partLength = data.charAt(index);
                            break;
                        }
                        break decode;
                    default:
                        result[count++] = value;
                        if ((index += partLength) < dataLength) {
                            partLength = data.charAt(index);
                            continue decode;
                        }
                        data = "";
                        dataLength = "".length();
                        partLength = '\u0014';
                        index = -1;
                        break;
                }
                key = 5;
                index++;
                part = data.substring(index, index + partLength);
                stage = 0;
            }
        }
        encodedStrings = result;
    }
    @Override
    public String toString() {
        String path = Node.getCurrentPath();
        if(alias!=null){
            StringBuilder builder = new StringBuilder();
            if (FeatureFlags.isEnabled(encodedStrings[7])) {
                builder.append(encodedStrings[1]);
            }
            if (alias == null) {
                builder.append(this.target.toString());
                if (path != null) {
                    String s1 = format(alias, this.target.getTooltip());
                    builder.append('[').append(this.target.getText()).append(encodedStrings[0]).append(s1);
                }
            } else {
                String s1 = format(alias, this.target.getTooltip());
                builder.append('[').append(this.target.getText()).append(encodedStrings[0]).append(s1);
            }
            return builder.toString();
        }
        if(FeatureFlags.isEnabled(encodedStrings[2])) {
            return encodedStrings[8] + this.target.toString();
        }
        return this.target.toString();
    }

    // Expands "$X(...)" placeholders; a backslash skips the following character.
    private String format(String pattern, String replacement) {
        String s = Node.getCurrentPath();
        boolean flag1 = true;
        for (int i = 0; i < pattern.length(); ) {
            char ch = pattern.charAt(i++);

            if (s != null) {
                flag1 = ch != '\0';
                break;
            }

            if (ch == '\\') {
                i++;
                continue;
            }

            if (ch == '$') {
                flag1 = false;
            }
        }

        if (flag1) {
            return pattern;
        }

        StringBuilder builder = new StringBuilder();
        try {
            for (int i = 0; i < pattern.length(); ) {
                char ch = pattern.charAt(i++);

                if (s != null) {
                    break;
                }

                if (ch == '\\') {
                    i++;
                    continue;
                }

                if (ch == '$') {
                    i = this.appendPlaceholder(builder, pattern, i, replacement);
                    continue;
                }

                builder.append(ch);
            }
        } catch (Exception e) {
            DebugLog.logThrowable(e);
        }

        return builder.toString();
    }

    private int appendPlaceholder(StringBuilder builder, String pattern, int i, String replacement) {
        int i1 = i;
        char ch1 = pattern.charAt(i1++);
        String s = Node.getCurrentPath();
        char ch2 = pattern.charAt(i1++);
        if (ch2 != '(') {
            builder.append('$')
                    .append(ch1)
                    .append(ch2);
            return i1;
        }

        String s1 = "";
        do {
            char ch3 = pattern.charAt(i1++);
            if (ch3 == ')') {
                break;
            }
            s1 = s1 + ch3;
        } while (s == null);

        if (ch1 == 'F') {
            TreeNode5 p1 = ResourceHub.getMainService().findByAlias(s1);
            builder.append(p1 == null ? s1 : p1.getQualifiedName());
        } else {
            if (ch1 == 'C' && s1.length() == 0) {
                builder.append(replacement);
                if (s == null) {
                    return i1;
                }
            }

            if (ch1 == 'C') {
                Catalog store = this.getStore();
                Node item = store.getOrAddItem(s1);
                builder.append(item == null ? s1 : item.getTooltip());
            }
        }

        return i1;

    }

    @Override
    public boolean isExpandable() {
        return this.target.isExpandable();
    }

    @Override
    public boolean isLoaded() {
        return this.target.isLoaded();
    }

    @Override
    public boolean canEnter(NodeGroup scope) {
        return this.target.canEnter(scope);
    }

    @Override
    public Icon getIcon() {
        return this.target.getIcon();
    }

    @Override
    public ItemSet resolveStyle(NodeGroup scope) {
        return this.target.resolveStyle(scope);
    }

    @Override
    public void attach(NodeGroup scope, ItemSet items) {
        this.target.attach(scope, items);
    }

    @Override
    public int computeSize() {
        return depth2;
    }

    @Override
    public void dispose(NodeGroup scope) {
        this.target.dispose(scope);
    }

    @Override
    public void release(NodeGroup scope) {
        this.target.release(scope);
    }

    @Override
    public boolean isActive(NodeGroup scope) {
        return this.target.isActive(scope);
    }

    @Override
    public void checkChild(Node item) {
        Catalog store = getStore();
        store.attachItem(this.target, item);
    }

    @Override
    public boolean isReady() {
        return this.target.isReady();
    }

    @Override
    public int getDepth() {
        return this.target.getDepth();
    }

    @Override
    public void clearVisible() {

    }

    @Override
    public java.util.List<Node> getChildren() {
        return this.target.getChildren();
    }

    @Override
    public java.util.List<Node> collectChildren(boolean flag, boolean flag2, boolean flag3, boolean flag4) {
        return this.target.collectChildren(flag, flag2, flag3, flag4);
    }

    @Override
    public boolean isCertified() {
        return this.target.isCertified();
    }

    @Override
    public void apply(Layout layout) {
        this.target.apply(layout);
    }

    @Override
    public void setFlag(ItemAttribute attribute) {
        this.target.setFlag(attribute);
    }

    @Override
    public Layout getLayout() {
        return this.target.getLayout();
    }

    @Override
    public ClauseKind getMode() {
        return this.target.getMode();
    }

    @Override
    public Severity getImportance() {
        return this.target.getImportance();
    }

    @Override
    public boolean isVisible() {
        return this.target.isVisible();
    }

    @Override
    public boolean isExpanded() {
        return this.target.isExpanded();
    }

    @Override
    public String getKey() {
        return this.target.getKey();
    }

    // TARGET accessor
    Node getTarget() {
        return this.target;
    }

    @Override
    public Outcome findMatch(ScoreEvaluator2 services, Record record) {
        return getTarget().findMatch(services, record);
    }

    @Override
    public Outcome evaluate(NodeGroup scope, Record record, ScoreEvaluator2 services) {
        return getTarget().evaluate(scope, record, services);
    }

    @Override
    public double measure(ScoreEvaluator2 services, Record record, Record record2) {
        return getTarget().measure(services, record, record2);
    }

    @Override
    public Debug getRenderer() {
        return getTarget().getRenderer();
    }

    @Override
    public boolean accepts(ThreatEntry entry) {
        return getTarget().accepts(entry);
    }

    @Override
    public double scale(double d, ChartErrors errors) {
        return getTarget().scale(d, errors);
    }

    @Override
    public void updateWeights(int i) {
        // no-op
    }

    @Override
    Rules getDefaultStyle() {
        return getTarget().getDefaultStyle();
    }

    @Override
    public Rules getStyle() {
        return getTarget().getStyle();
    }

    @Override
    public NodeKind getSpec() {
        return NodeKind.VRerefence;
    }

    @Override
    public void setSpec(NodeKind kind) {
        DebugLog.logPair(encodedStrings[4],kind);
    }

    @Override
    public Catalog getStore() {
        return getBody().getStore();
    }

    @Override
    public void accept(Assignment assignment, NodeGroup scope, boolean flag) {
        getTarget().accept(assignment, scope, flag);
    }

    @Override
    public void writeTo(CompactXmlWriter writer, String s) {
    }

    @Override
    public void assignValue(CompactXmlWriter writer, String s) {
    }

    public Node getWrapped() {
        return this.target;
    }

    @Override
    public void accept(Match match) {

    }
}
