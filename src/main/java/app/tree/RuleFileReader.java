package app.tree;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RuleFileReader {
    private final Map<String, List<String>> leftToRight = new HashMap<>();
    private final Map<String, List<String>> rightToLeft = new HashMap<>();
    private String currentClass;
    private String originalName = "";
    private String obfuscatedName = "";
    private static final String[] strings;

    public static RuleFileReader parse( File file ) {
        String currentPath = Node.getCurrentPath();
        RuleFileReader rules = new RuleFileReader();
        try {
            BufferedReader reader = new BufferedReader( new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8 ) );
            try {
                ParseContext context = new ParseContext( file );
                while( true ) {
                    context.lineNumber++;
                    String line = reader.readLine();
                    if( line == null )
                        break;
                    rules.parseLine( context, line );
                    if( currentPath != null )
                        break;
                }
                RuleFileReader parsed = rules;

                reader.close();

                return parsed;
            } catch( Throwable t ) {
                try {
                    reader.close();
                } catch( Throwable t2 ) {
                    t.addSuppressed( t2 );
                }
                throw t;
            }
        } catch( Exception ex ) {
            // ignore
        }

        return null;
    }

    private RuleFileReader() {
    }

    private void parseLine( ParseContext context, String line ) {
        try {
            if( line.isEmpty() )
                return;

            int pos = line.indexOf( strings[1] );
            if( pos >= 0 )
                line = line.substring( 0, pos ).trim();

            if( line.isEmpty() )
                return;

            if( line.equalsIgnoreCase( strings[5] ) )
                return;

            parseMember( context, line );
        } catch( Exception ex ) {
            String msg = String.format( strings[4], new Object[] { context.file.getName(), Integer.valueOf( context.lineNumber ), line } );
            LogConsole.refreshMenuAndLog( LogLevel.ERROR, msg );
        }
    }

    private void parseMember( ParseContext context, String line ) {
        int pos = line.indexOf( strings[0] );
        if( pos > 0 ) {
            context.originalName = originalName = line.substring( 0, pos ).trim();
            context.obfuscatedName = obfuscatedName = line.substring( pos + 3 ).trim();
        } else if( context.originalName != null && context.obfuscatedName != null ) {
            int opPos = line.indexOf(strings[2]);
            String op = strings[2];
            if( opPos < 0 ) {
                opPos = line.indexOf( op = strings[6] );
                if (opPos < 0) {
                    opPos = line.indexOf(op = strings[3]);
                    if( opPos < 0 )
                        return;
                }
            }

            String leftSide = line.substring( 0, opPos ).trim();
            if( leftSide.isEmpty() )
                leftSide = currentClass;

            currentClass = leftSide;
            String rightSide = line.substring( opPos + op.length() ).trim();
            if( !leftSide.isEmpty() && !rightSide.isEmpty() )
                addMapping( leftSide, rightSide );
        }
    }

    private void addMapping( String left, String right ) {
        leftToRight.computeIfAbsent( left, (k) -> new ArrayList<>() ).add( right );
        rightToLeft.computeIfAbsent( right, (k) -> new ArrayList<>() ).add( left );
    }

    public String getOriginalName() {
        return originalName;
    }

    public String getObfuscatedName() {
        return obfuscatedName;
    }

    public boolean matchesEither( String name ) {
        return name.equals(originalName) || name.equals(obfuscatedName);
    }

    // Decodes the string table from two packed blocks
    static {
        String[] decoded = new String[7];
        Arrays.fill(decoded, "");
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char segmentLength = '\u0003';
        int position = -1;
        int key = 73;
        boolean lastBlock = false;
        while (packedLength > 0) {
            position++;
            char[] chars = packed.substring( position, position + segmentLength ).toCharArray();
            int index = 0;
            do {
                int mask;
                switch( index % 7 ) {
                    case 0: mask = 60; break;
                    case 1: mask = 89; break;
                    case 2: mask = 35; break;
                    case 3: mask = 27; break;
                    case 4: mask = 98; break;
                    case 5: mask = 77; break;
                    default: mask = 4; break;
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
            segmentLength = '\u0007';
            position = -1;
            key = 125;
            lastBlock = true;
        }
        strings = decoded;
    }
}
