package app.tree;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class TargetRegistry
{
    private final Workspace context;

    /**
     * All registered targets.
     */
    private final Set<TerminalNode> targets = new HashSet<>();
    /**
     * Mapping of module to target.
     */
    private final Map<ModuleNode, TerminalNode> targetsByKey = new HashMap<>();
    /**
     * Mapping of module name to target.
     */
    private final Map<String, TerminalNode> targetsByName = new HashMap<>();

    private static final String[] lookupStrings;

    static {
        String[] decoded = new String[9];
        Arrays.fill(decoded, "");
        int count = 0;
        // Two packed sections, each a run of length-prefixed chunks with its own key.
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\u0013';
        int key = 53;
        boolean lastSection = false;
        int offset = -1;
        while (packedLength > 0) {
            offset++;
            char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
            int pos = 0;
            do {
                int mask;
                switch (pos % 7) {
                    case 0:
                        mask = 72;
                        break;
                    case 1:
                        mask = 19;
                        break;
                    case 2:
                        mask = 36;
                        break;
                    case 3:
                        mask = 102;
                        break;
                    case 4:
                        mask = 5;
                        break;
                    case 5:
                        mask = 126;
                        break;
                    default:
                        mask = 69;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ (key ^ mask));
                pos++;
            } while (pos < chars.length);
            decoded[count++] = new String(chars).intern();
            offset += chunkLength;
            if (offset < packedLength) {
                chunkLength = packed.charAt(offset);
                continue;
            }
            if (lastSection) break;
            packed = "";
            packedLength = "".length();
            chunkLength = '\u0016';
            key = 5;
            offset = -1;
            lastSection = true;
        }
        lookupStrings = decoded;
    }

    public TargetRegistry(Workspace context)
    {
        this.context = context;
    }

    /**
     * Adds a target to the list of targets.
     *
     * @param target The target to add to the list.
     */
    public void register(TerminalNode target)
    {
        // Never register two targets with the same name.
        if (this.findByName(target.getName()) != null) return;
        if (isReservedName(target.getName())) DebugLog.logPair(lookupStrings[0], Integer.valueOf(target.hashCode()));
        targets.add(target);
    }


    /**
     * Gets the current target for the provided {@link ModuleNode}.
     *
     * @param module The module to look for the target of.
     * @return The TerminalNode corresponding to the provided module.
     */
    public TerminalNode find(ModuleNode module)
    {
        if (Display.isTrial()) {
            return targetsByName.get(module.getName());
        } else {
            return targetsByKey.get(module);
        }
    }


    /**
     * {@link #find(ModuleNode)} that creates and binds a target if none is
     * bound yet.
     *
     * @param module The module to look for the target of.
     * @return The current (or newly bound) target associated with the module.
     */
    public TerminalNode getOrCreate(ModuleNode module)
    {
        TerminalNode result = find(module);
        if (result == null) {
            String name = lookupStrings[3] + module.getName();
            result = findByName(name);
            if (result == null) {
                result = new TerminalNode(context, name);
            }
            bind(module, result);
        }

        if (isReservedName(result.getName())) DebugLog.logPair(lookupStrings[1], Integer.valueOf(result.hashCode()));
        return result;
    }


    /**
     * Binds a target to a module.
     *
     * @param module The module to bind the target to.
     * @param target The target being bound.
     */
    public void bind(ModuleNode module, TerminalNode target)
    {
        int globalFlag = NodeGroup.getGlobalFlag();
        if (module == null || target == null) return;
        if (isReservedName(target.getName())) DebugLog.logPair(lookupStrings[7], Integer.valueOf(target.hashCode()));
        TerminalNode removed;
        if (Display.isTrial()) {
            removed = this.targetsByName.put(module.getName(), target);
            if (globalFlag == 0) removed = targetsByKey.put(module, target);
        } else {
            removed = targetsByKey.put(module, target);
        }
        if (removed != null) {
            this.targets.remove(removed);
        }
        this.targets.add(target);
    }


    /**
     * Gets the target with the specified name.
     *
     * @param name The name of the target.
     * @return The TerminalNode with the specified name, or null.
     */
    public TerminalNode findByName(String name)
    {
        int flagMask = NodeGroup.getInverseFlag();
        TerminalNode found = null;
        Iterator iterator = this.targets.iterator();
        int flags = flagMask;
        boolean logLookup;
        while (true) {
            if (!iterator.hasNext()) {
                logLookup = isReservedName(name);
                break;
            }
            TerminalNode t = (TerminalNode) iterator.next();
            logLookup = t.getName().equals(name);
            if (flags != 0) break;
            if (logLookup)
                found = t;
        }
        if (logLookup) {
            DebugLog.logPair(lookupStrings[4],
                found == null ? (Object) lookupStrings[8] : (Object) Integer.valueOf(found.hashCode()));
        }
        return found;
    }


    /**
     * @return The collection containing all targets.
     */
    public Collection<TerminalNode> allTargets()
    {
        return this.targets;
    }


    /**
     * Checks if a target is contained for this document.
     *
     * @param node The target to check for.
     * @return True if the target is registered here.
     */
    public boolean contains(NodeGroup node)
    {
        isReservedName(node.getName());
        if (!node.isRoot()) return false;
        TerminalNode target = (TerminalNode) node;
        if (isReservedName(node.getName())) {
            DebugLog.logPair(lookupStrings[5], Boolean.valueOf(targets.contains(target)));
        }
        return this.targets.contains(target);
    }

    private boolean isReservedName(String name)
    {
        if (lookupStrings[6] != null && !lookupStrings[2].isEmpty()) {
            return name.equalsIgnoreCase(lookupStrings[2]);
        }
        return false;
    }
}
