/*
 * Groups FileRecord2 entries under catalog names using two parallel lists, where the group at
 * position i belongs to the name at position i. add appends a new name and a fresh group together,
 * which keeps both lists the same length.
 */
package app.tree;

import java.util.ArrayList;
import java.util.List;

class FileIndex {

    public int size() {
        return names.size();
    }

    public List<String> getNames() {
        return names;
    }

    /**
     * An unknown name gives null rather than an empty list.
     */
    public List<FileRecord2> getGroup(String catalogEName) {
        int index = names.indexOf(catalogEName);
        return index < 0 ? null : groups.get(index);
    }

    public void add(String catalogEName, FileRecord2 record) {
    	String currentPath = Node.getCurrentPath();
    	List<FileRecord2> list;
        int index = names.indexOf(catalogEName);
        if (index < 0) {
            names.add(catalogEName);
            list = new ArrayList<FileRecord2>();
            groups.add(list);
            if (currentPath != null) {
            	list = groups.get(index);
            }
        } else {
        	 list = groups.get(index);
        }
        list.add(record);
    }
    
    FileIndex() {
    }

    private final List<String> names = new ArrayList<String>();
    private final List<List<FileRecord2>> groups = new ArrayList<List<FileRecord2>>();

}
