/*
 * Reads a UTF-8 relation file line by line and fills two static lookup tables, plus alias maps on
 * catalogs. Each line has any trailing comment removed, and two keyword lines switch between
 * relation mode (0) and target mode (1). In relation mode a header line sets the current key and
 * value attributes, and later pair lines are recorded in both directions under them. In target
 * mode, lines of space-separated words add a catalog node to that catalog's alias map. Mode, key
 * and value persist across lines of one file, while lastSubject and both tables are static and
 * carry over between files.
 */
package app.tree;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RelationLoader {

    /**
     * Failures to open or read the file are swallowed, so such a file adds nothing.
     */
    public static void load(File file) {

    	String currentPath = Node.getCurrentPath();
    	
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
        	ParseState state = new ParseState(file);
        	state.mode = 0;
            do {
            	// The count is incremented before reading, so the first line is numbered 1, the
            	// number reported in the error log.
            	++ state.lineNumber;
                String line = reader.readLine();
                if (line == null) {
                	if (currentPath != null) continue;
                    break;
                }
                parseLine(state, line);
            } while (currentPath == null);
        } catch (Exception ignored) {
        }
        
    }
    
    private static void parseLine(ParseState state, String line) {
    	
    	try {
            
    		if (line.isEmpty()) return;
    		
    		// strip a trailing comment
    		int index = line.indexOf(KEYWORDS[4]);
            if (index >= 0) {
                // Only lines containing the comment marker are trimmed here; other lines keep
                // their surrounding whitespace.
                line = line.substring(0, index).trim();
            }
            
            if (line.isEmpty()) return;
           
            if (line.equalsIgnoreCase(KEYWORDS[8])) {
                state.mode = 0;
                return;
            }
            
            if (line.equalsIgnoreCase(KEYWORDS[2])) {
            	state.mode = 1;
                return;
            }
            
            // Modes other than 0 or 1 ignore the line; an exception from either parser is caught
            // below and logged with the file name, line number and line text, and loading
            // continues.
            switch (state.mode) {
            case 0 : parseRelation(state, line); break;
            case 1 : {
            	parseTarget(line);
                break;
            }
            }
            
    	} catch (Exception ignored) {
    		
    		 LogConsole.refreshMenuAndLog(LogLevel.ERROR, String.format(KEYWORDS[3], state.file.getName(), state.lineNumber, line));
    	}
    	
    }
    
    private static void parseRelation(ParseState state, String line) throws Exception {
    	
        // A separator found after position 0 marks a header: the text before it becomes the key,
        // and the text from three characters past its start becomes the value.
        int index = line.indexOf(KEYWORDS[1]);
        
        if (index > 0) {
        	state.key = line.substring(0, index).trim();
            state.value = line.substring(index + 3).trim();
            return;
        }
        
        // Pair lines are processed only after a header has set both key and value; before that
        // they are dropped without a log entry.
        if (state.key != null && state.value != null) {

    	String splitter;
    	// The three separators are tried in a fixed order and the first one present wins; a line
    	// containing none throws and is logged as an error.
    	if ((index = line.indexOf(splitter = KEYWORDS[7])) < 0) {
    		if ((index = line.indexOf(splitter = KEYWORDS[0])) < 0) {
    			if ((index = line.indexOf(splitter = KEYWORDS[6])) < 0) {
    				throw new Exception();
    			}
    		}
    	}
    	 
    	String from = line.substring(0, index).trim();
            
    	// An empty left side reuses the previous subject, so a line "A sep B" followed by " sep C"
    	// records A with both B and C.
    	if (from.isEmpty()) {
    		from = lastSubject;
    	}
    	
    	lastSubject = from;
            
        String to = line.substring(index + splitter.length()).trim();
        
        if (from.isEmpty() || to.isEmpty()) return;
		
        // Stored twice so a pair can be found from either side: once under the key attribute
        // starting from the left value, and once under the value attribute starting from the right
        // value.
        addRelation(state.key, from, state.value, to);
		
        addRelation(state.value, to, state.key, from);
        }
    }
    
    /**
     * Reads the first three parts returned by Splitter.split; the third must contain a colon
     * separating catalog code from item code, otherwise substring throws and the line is logged.
     */
    private static void parseTarget(String line) {
    	
    	List<String> targets = Splitter.split(line, ' ');
    	String type = targets.get(1);
    	if (!type.equalsIgnoreCase(KEYWORDS[5])) return;
		
		String from = targets.get(0);
		String to = targets.get(2);
		
		int index = to.indexOf(':');
		String code1 = to.substring(0, index);
		String code2 = to.substring(index + 1);
		
		Catalog catalog = Catalog.getOrCreate(code1);
		
		Node object = catalog.getOrAddItem(code2);
		
		// The first word becomes an alias name, and the node is appended to that alias's list,
		// which is created on first use; repeated lines add the same node again.
		Map<String, List<Node>> map = catalog.getAliasMap();
            
		List<Node> filtered = map.get(from);
		if (filtered == null) {
			map.put(from, filtered = new ArrayList<Node>());
		}
		
		filtered.add(object);
    }
    
    // Records the relation both keyed by attr1 and, in reverse, keyed by attr2.
    private static void addRelation(String attr1, String value1, String attr2, String value2) {
    	
    	// forward is indexed attr1, attr2, value1 to a list of value2, and reverse mirrors it as
    	// attr2, attr1, value2 to a list of value1. Because parseRelation calls this twice with
    	// the sides swapped, each pair ends up in both tables in both orderings.
    	Map<String, Map<String, List<String>>> rule1 = forward.get(attr1);
        if (rule1 == null) {
            rule1 = new HashMap<String, Map<String, List<String>>>();
            forward.put(attr1, rule1);
        }

        Map<String, List<String>> rule2 = rule1.get(attr2);
        if (rule2 == null) {
            rule2 = new HashMap<String, List<String>>();
            rule1.put(attr2, rule2);
        }

        List<String> conditions = rule2.get(value1);
        if (conditions == null) {
            conditions = new ArrayList<String>();
            rule2.put(value1, conditions);
        }
        conditions.add(value2);

        Map<String, Map<String, List<String>>> reverseMap = reverse.get(attr2);
        if (reverseMap == null) {
            reverseMap = new HashMap<String, Map<String, List<String>>>();
            reverse.put(attr2, reverseMap);
        }

        Map<String, List<String>> nestedMap = reverseMap.get(attr1);
        if (nestedMap == null) {
            nestedMap = new HashMap<String, List<String>>();
            reverseMap.put(attr1, nestedMap);
        }
            
        List<String> values = nestedMap.get(value2);
        if (values == null) {
            values = new ArrayList<String>();
            nestedMap.put(value2, values);
        }
        values.add(value1);
    }
    
    /**
     * Subject of the last pair line, kept across lines and files so that an empty left side can
     * inherit it.
     */
    private static String lastSubject;

    private static final Map<String, Map<String, Map<String, List<String>>>> forward = new HashMap<String, Map<String, Map<String, List<String>>>>();
    private static final Map<String, Map<String, Map<String, List<String>>>> reverse = new HashMap<String, Map<String, Map<String, List<String>>>>();

    private static final String[] KEYWORDS = { "", "", "", "", "", "", "", "", "" };

}
