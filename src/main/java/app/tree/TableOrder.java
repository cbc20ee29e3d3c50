package app.tree;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TableOrder {

	private static final String[]	TEXT;

	static {
		String[] texts = new String[16];
		Arrays.fill(texts, "");
		int count = decode(texts, 0, "", 13, 117);
		decode(texts, count, "", 14, 84);
		TEXT = texts;
	}

	private static List<String>	orderedTables;
	private static final Set<String> ignoredNames = new HashSet<String>(Arrays.asList(TEXT[12], TEXT[11], TEXT[1], TEXT[0],
			TEXT[3], TEXT[6], TEXT[13], TEXT[10], TEXT[7]));

/**
 * Unpacks length-prefixed, XOR-masked strings from {@code packed} into {@code out},
 * starting at index {@code count}; {@code length} is the length of the first string.
 *
 * @return the number of filled entries in {@code out} afterwards
 */
	private static int decode(String[] out, int count, String packed, int length, int key) {
		int[] mask = {13, 2, 104, 45, 5, 55, 16};
		int pos = 0;
		while (packed.length() > 0) {
			char[] chars = packed.substring(pos, pos + length).toCharArray();
			int j = 0;
			do {
				chars[j] = (char) (chars[j] ^ (key ^ mask[j % 7]));
				j++;
			} while (j < chars.length);
			out[count++] = new String(chars).intern();
			pos += length;
			if (pos >= packed.length()) {
				return count;
			}
			length = packed.charAt(pos);
			pos++;
		}
		return count;
	}

/**
 * For each table of the given kind that exists in the database, executes a
 * "drop table" statement. Failing statements are logged and skipped.
 *
 */
	static void processTables(SqlConnection cx, TableKind kind) throws SQLException {
		List<String> droppers = new ArrayList<>();
		for (String name: orderedTables()) {
			DbQuery table = DbFactory.getTable(name);
			if (table.getKind() == kind) {
				droppers.add(cx.fullTableName(table));
			}
		}
/**
 * Execute the drop statements in dependency order
 */
		Statement q = cx.createStatement();
		for (String name : droppers) {
			DbQuery table = DbFactory.getTable(name);
			if (table == null) {
				continue;
			}
			try {
				if (!cx.tableExists(table)) {
					continue;
				}
			} catch (RuntimeException sx) {
				throw sx;
			}
			String dropTable;
			try {
				dropTable = TEXT[9] + cx.fullTableName(table);
				if (table.needsAlias(cx)) {
					dropTable += String.format(TEXT[14], cx.filterName(TEXT[5]), cx.getTableName());
				}
				if (DbFactory.debugLevel > 1) {
					DbFactory.logSql(dropTable);
				}
				q.executeUpdate(dropTable);
			} catch (SQLException sx) {
				DebugLog.unwrap(sx);
			}
		}
	}

/**
 * Orders the table names so that a table comes before every table that its
 * foreign keys reference; dropping in this order keeps all dependencies
 * satisfied. A table without foreign keys returns null (or an empty list)
 * from getKeys().
 *
 * @return an ordered list of table-names that ensures a table is always
 * "dropped" before any table that its foreign keys reference.
 */
	private static List<String> orderedTables() {
		if (orderedTables == null) {
			orderedTables = new ArrayList<>();
			orderedTables.addAll(DbFactory.getTableNames());
			for (int i = 0; i < orderedTables.size(); i++) {
				List<KeyDefinition> keys = DbFactory.getTable(orderedTables.get(i)).getKeys();
				if ((keys == null) || keys.isEmpty()) {
					continue;
				}
				for (KeyDefinition key: keys) {
					String keyTableName = key.getName();
					int n = orderedTables.indexOf(keyTableName);
					if (n < 0) {
						DebugLog.logPair(TEXT[8], (Object) (TEXT[2] + keyTableName));
					}
					if (n < i) {
						orderedTables.remove(n);
						orderedTables.add(i, keyTableName);
						i--;
					}
				}
			}
		}
		return orderedTables;
	}

	private static List<String>		visitedTables = new ArrayList<>();

/**
 * Records the table as visited and logs it when one of its foreign keys
 * references a table that was not visited before.
 */
	public static void addTable(String name) {
		visitedTables.add(name);
		List<KeyDefinition> keys = DbFactory.getTable(name).getKeys();
		if ((keys == null) || keys.isEmpty()) {
			return;
		} else if (name.equalsIgnoreCase(TEXT[4])) {
			return;
		}
		for (KeyDefinition key: keys) {
			if (!visitedTables.contains(key.getName())) {
				DebugLog.logPair(TEXT[15], (Object) name);
			}
		}
	}

	private static SQLException unwrap(SQLException sx) {
		return sx;
	}
}
