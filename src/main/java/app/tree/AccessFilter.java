/*
 * Builds an allow-list of scopes and resources from the child elements of a Node2, then answers
 * whether a scope/resource pair is permitted. The constructor sends each child whose tag name
 * matches one of the two entries in keys to addScopes or addResources. Those methods split the
 * child's text into tokens, resolve each one through ResourceHub's main service or ThreatCatalog,
 * and drop any token that does not resolve. allows requires both checks to pass. Each check treats
 * a set that was never created as allow-all and an empty set as deny-all; otherwise it walks up
 * the parent chain looking for a listed ancestor.
 */
package app.tree;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;

class AccessFilter
{
    /**
     * Stays null until a matching child element is seen, meaning no scope restriction; a set that
     * exists but is empty denies every scope.
     */
    private Collection<TreeNode5>   allowedScopes;
    private Collection<ThreatEntry> allowedResources;

    /**
     * Tag names are compared case-insensitively against keys[0] and keys[1]. When isUnflagged() is
     * false, every child is examined, and a child matching keys[0] skips the keys[1] test. When
     * isUnflagged() is true, only the first child is examined, and that child can feed both sets.
     */
    AccessFilter(Node2 node)
    {
        boolean unflagged = CatalogItemBase.isUnflagged();
        for (Node2 child : node.getElements())
        {
            if (child.getTagName().equalsIgnoreCase(keys[0]))
            {
                addScopes(child);
                if (!unflagged)
                {
                    continue;
                }
            }

            if (child.getTagName().equalsIgnoreCase(keys[1]))
            {
                addResources(child);
            }
            if (unflagged)
            {
                break;
            }
        }
    }

    /**
     * The set is created before any token is resolved, so a matching element whose tokens all fail
     * to resolve still leaves an empty, deny-all set; with isUnflagged() true only the first token
     * is looked up.
     */
    private void addScopes(Node2 node)
    {
        boolean unflagged = CatalogItemBase.isUnflagged();
        if (allowedScopes == null)
        {
            allowedScopes = new HashSet<>();
        }
        for (String token : Splitter.split(node.getText()))
        {
            TreeNode5 tag = ResourceHub.getMainService().find(token);
            if (tag != null)
            {
                allowedScopes.add(tag);
            }
            if (unflagged)
            {
                break;
            }
        }
    }

    /**
     * Same pattern as addScopes over ThreatCatalog, except the token loop continues only while
     * getFlag() is true.
     */
    private void addResources(Node2 node)
    {
        boolean flag = CatalogItemBase.getFlag();
        if (allowedResources == null)
        {
            allowedResources = new HashSet<>();
        }
        for (String token : Splitter.split(node.getText()))
        {
            ThreatEntry entry = ThreatCatalog.find(token);
            if (entry != null)
            {
                allowedResources.add(entry);
            }
            if (!flag)
            {
                break;
            }
        }
    }

    /**
     * A null scope or resource is refused before either set is consulted.
     */
    boolean allows(TreeNode5 scope, ThreatEntry resource)
    {
        if (scope == null || resource == null)
        {
            return false;
        }
        return scopeAllowed(scope) && resourceAllowed(resource);
    }

    /**
     * Walks from scope up through getParent(), so listing an ancestor permits all its descendants;
     * e.g. with {A} allowed and a scope C whose chain is C, B, A, the third step matches and
     * returns true. When getFlag() is false, only scope itself is tested.
     */
    private boolean scopeAllowed(TreeNode5 scope)
    {
        boolean flag = CatalogItemBase.getFlag();
        if (allowedScopes == null)
        {
            return true;
        }
        if (allowedScopes.isEmpty())
        {
            return false;
        }
        TreeNode5 current = scope;
        while (current != null)
        {
            boolean contains = allowedScopes.contains(current);
            if (!flag)
            {
                return contains;
            }
            if (contains)
            {
                return true;
            }
            current = current.getParent();
            if (!flag)
            {
                break;
            }
        }
        return false;
    }

    /**
     * Same rule as scopeAllowed, applied over ThreatEntry parents; the single-step check is taken
     * when isUnflagged() is true.
     */
    private boolean resourceAllowed(ThreatEntry resource)
    {
        boolean unflagged = CatalogItemBase.isUnflagged();
        if (allowedResources == null)
        {
            return true;
        }
        if (allowedResources.isEmpty())
        {
            return false;
        }
        ThreatEntry current = resource;
        while (current != null)
        {
            boolean contains = allowedResources.contains(current);
            if (unflagged)
            {
                return contains;
            }
            if (contains)
            {
                return true;
            }
            current = current.getParent();
            if (unflagged)
            {
                break;
            }
        }
        return false;
    }
    /**
     * Index 0 names the elements read as scopes and index 1 the elements read as resources.
     */
    private static final String[] keys;

    static
    {
        // unpack the length-prefixed, xor-masked key table
        String[] keys0 = new String[2];
        // Pre-filling means any slot the unpacking loop does not reach holds a string rather than
        // null, so equalsIgnoreCase in the constructor is never passed null.
        Arrays.fill(keys0, "");
        int index = 0;
        String raw = "";
        int len = raw.length();
        // Only the first block's length is fixed here; each later block's length is read from the
        // character right after the previous block.
        char blockLength = '\b';
        int pos = -1;
        while (len > 0)
        {
            pos++;
            char[] chars = raw.substring(pos, pos + blockLength).toCharArray();
            int i = 0;
            do
            {
                int mask;
                switch (i % 7)
                {
                    case 0:
                        mask = 4;
                        break;
                    case 1:
                        mask = 97;
                        break;
                    case 2:
                        mask = 117;
                        break;
                    case 3:
                        mask = 92;
                        break;
                    case 4:
                        mask = 74;
                        break;
                    case 5:
                        mask = 76;
                        break;
                    default:
                        mask = 89;
                        break;
                }
                // Each character is XORed with 111 combined with a key that cycles every seven
                // positions.
                chars[i] = (char) (chars[i] ^ (111 ^ mask));
                i++;
            }
            while (i < chars.length);
            keys0[index++] = new String(chars).intern();
            if ((pos += blockLength) < len)
            {
                blockLength = raw.charAt(pos);
                continue;
            }
            break;
        }
        keys = keys0;
    }
	}
