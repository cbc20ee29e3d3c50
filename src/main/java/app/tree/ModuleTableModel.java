package app.tree;

import javax.swing.table.TableModel;

/**
 * A table of modules by records: a row per module (none where the row shows no module), a column per record. Its
 * cells are what the module sets for the record, which TableValueRenderer shows.
 */
interface ModuleTableModel extends TableModel {
	/**
	 * Null for a row that shows no module.
	 */
	ModuleNode getModuleAt(int row);

	Record getRecordAt(int column);
}
