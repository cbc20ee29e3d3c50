/*
 * Holds two Record arrays of one fixed capacity, an Integer-keyed map of Tab values and four int
 * counters, which the constructor initialises.
 */
package app.tree;

import java.util.HashMap;
import java.util.Map;

class SlotTable {
    private final int capacity;
    Record[] firstSlots;
    Record[] secondSlots;
    Map<Integer, Tab> entries;
    int lastIndex;
    int minIndex;
    int maxIndex;
    int count;

    SlotTable(int capacity) {
        this.count = 0;
        // Starting at -1 puts these indices outside the valid slot range 0 to capacity-1.
        this.lastIndex = -1;
        this.entries = new HashMap<Integer, Tab>();
        this.minIndex = -1;
        this.maxIndex = -1;
        this.capacity = capacity;
        // A negative capacity throws NegativeArraySizeException here, while zero gives empty
        // arrays.
        this.firstSlots = new Record[capacity];
        this.secondSlots = new Record[capacity];
    }

    int getCapacity() {
        return this.capacity;
    }
}
