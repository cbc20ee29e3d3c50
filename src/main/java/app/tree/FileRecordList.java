package app.tree;

import java.util.ArrayList;
import java.util.List;

/** The record files that the main window offers, in the order they were given. */
class FileRecordList {
    private final List<FileRecord> records = new ArrayList<>();

    void add(FileRecord record) {
        // The live list, not a copy: changes made through it change this list.
        this.records.add(record);
    }

    int count() {
        return this.records.size();
    }

    List<FileRecord> getRecords() {
        // Callers get the list itself, so adding to it here is the same as add.
        return this.records;
    }
}
