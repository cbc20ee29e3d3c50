package app.tree;

import java.util.Iterator;
import java.util.Map;

class SymbolTableIterator implements Iterator<ArgumentList> {

    final SymbolTable table;
    private int position;

    SymbolTableIterator(SymbolTable table) {
        this.table = table;
        this.position = 0;
    }

    @Override
    public boolean hasNext() {
        return position < table.groupCount;
    }

    /**
     * Get the next row.
     *
     * @return the next row, or null if there are no more rows.
     */
    @Override
    public ArgumentList next() {
        if (++position > table.groupCount)
            return null;
        ArgumentList list = new ArgumentList(table, position - 1);
        if (table.counts.get(position - 1) == null)
            return list;
        int count = table.counts.get(position - 1);
        Map<Integer,Argument> group = table.cells.get(position - 1);
        for (int i = 0; i < count; i++) {
            Argument arg = group.get(i);
            list.add(arg);
        }
        return list;
    }

    /**
     * Remove an item from this iterator. Currently unsupported.
     *
     * @throws UnsupportedOperationException is always thrown.
     */
    @Override
    public void remove() {
        throw new UnsupportedOperationException();
    }

}
