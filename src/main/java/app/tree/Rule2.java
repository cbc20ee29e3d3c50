package app.tree;

import java.util.Arrays;
import java.util.Objects;

/**
 * A rule name together with its kind (LEVEL/THREAT/USER).
 */
public class Rule2 implements Comparable<Rule2> {
    private final RuleKind kind;
    private String name;
    private String originalName;
    private String baseName;
    static final String[] strings;

    // Decodes the string table from two packed blocks
    static {
        String[] decoded = new String[5];
        Arrays.fill(decoded, "");
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char segmentLength = '\u0002';
        int position = -1;
        int key = 116;
        boolean lastBlock = false;
        while (packedLength > 0) {
            position++;
            char[] chars = packed.substring( position, position + segmentLength ).toCharArray();
            int index = 0;
            do {
                int mask;
                switch( index % 7 ) {
                    case 0: mask = 90; break;
                    case 1: mask = 14; break;
                    case 2: mask = 32; break;
                    case 3: mask = 37; break;
                    case 4: mask = 82; break;
                    case 5: mask = 108; break;
                    default: mask = 78; break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while( index < chars.length );
            decoded[count++] = new String( chars ).intern();
            if( (position += segmentLength) < packedLength ) {
                segmentLength = packed.charAt( position );
                continue;
            }
            if( lastBlock )
                break;
            packed = "";
            packedLength = "".length();
            segmentLength = '\u0002';
            position = -1;
            key = 5;
            lastBlock = true;
        }
        strings = decoded;
    }

    public static Rule2 of( String rawName ) {
        String currentPath = Node.getCurrentPath();
        if( rawName == null || rawName.isEmpty() )
            return null;
        Rule2 cached = Registry.find( rawName );
        if( cached != null )
            return cached;
        Rule2 rule;
        select: {
            if( rawName.contains("") ) {
                rule = new Rule2( rawName, RuleKind.LEVEL );
                if( currentPath == null )
                    break select;
            }
            if( rawName.contains("") ) {
                rule = new Rule2( rawName, RuleKind.THREAT );
                if( currentPath == null )
                    break select;
            }
            if( rawName.equals(strings[3]) ) {
                rule = new Rule2( rawName, RuleKind.THREAT );
                if( currentPath == null )
                    break select;
            }
            if( rawName.equals(strings[1]) ) {
                rule = new Rule2( rawName, RuleKind.THREAT );
                if( currentPath == null )
                    break select;
            }
            if( rawName.equals(strings[4]) ) {
                rule = new Rule2( strings[0], RuleKind.THREAT );
                if( currentPath == null )
                    break select;
            }
            rule = new Rule2( rawName, RuleKind.USER );
        }
        Registry.register( rule );
        return rule;
    }

    public Rule2( String rawName, RuleKind kind ) {
        this.kind = kind;
        normalize(rawName);
    }

    public void normalize(String rawName) {
        name = originalName = rawName.trim();
        try {
            if (name.charAt(0) == '[')
                name = name.substring(1, name.indexOf(']')).trim();
        } catch (Exception ex) {
            // ignore
        }

        name = NameNormalizer.normalize( name );
    }

    public RuleKind getKind() {
        return kind;
    }

    public String getName() {
        return name;
    }

    public String getBaseName() {
        if (baseName != null)
            return baseName;

        baseName = name;
        if (kind != RuleKind.THREAT)
            return baseName;

        while (true) {
            int pos = baseName.indexOf('.');
            if (pos == -1)
                break;

            baseName = baseName.substring(0, pos);
        }
        return baseName;
    }

    @Override
    public String toString() {
        return originalName;
    }

    @Override
    public boolean equals( Object obj ) {
        if (this == obj)
            return true;

        if (obj == null || getClass() != obj.getClass())
            return false;

        Rule2 other = (Rule2)obj;

        Check.verify(strings[2], Objects.equals(name, other.name) && kind != other.kind);
        return kind == other.kind && Objects.equals(name, other.name);
    }

    @Override
    public int hashCode() {
        return name == null ? 0 : name.hashCode();
    }

    @Override
    public int compareTo( Rule2 other ) {
        return name.compareTo( other.name );
    }

    public boolean covers( Rule2 other ) {
        if (other == null)
            return true;

        return kind == RuleKind.THREAT && other.getKind() == RuleKind.THREAT ?
               (kind == other.getKind() ? isUnder(name, other.getName()) : false) :
                false;
    }

    private static boolean isUnder( String parent, String child ) {
        String currentPath = Node.getCurrentPath();
        while( true ) {
            int pos;
            if( parent.equals(child) ) {
                pos = 1;
                if( currentPath == null )
                    return true;
            } else
                pos = child.lastIndexOf("");
            if( pos < 0 )
                return false;
            child = child.substring(0, pos);
        }
    }
}
