/*
 * Keeps an ordered list of primary records and a list of optional records. The optional list is
 * built from six fixed entries and from catalog group members. Changes made through setItems and
 * addItem pass through link, which renumbers every record, chains each primary record to the one
 * before it, rebuilds the combined list and marks the workspace dirty. Readers call getItems,
 * which fills an empty primary list on first use, either from saved names or with two default
 * records. The model is stored and restored through an XML tree (loadFrom, writeTo) and through
 * two SQL tables (save, load); load sorts records by depth so that parents come before their
 * children.
 */
package app.tree;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ToolbarModel {

  /**
   * Built once in the static initializer by formatting table entry 25 with TextCase.Upper;
   * toString returns it.
   */
  private static final String title;
  private final Workspace context;
  /**
   * Ordered user records; link gives them indices 0 to n-1 and sets each record's parent to the
   * record before it.
   */
  private final List<Record> primaryItems;
  /**
   * Filled in the constructor; link numbers these after the primary records and never gives them a
   * parent.
   */
  private final List<Record> optionalItems;
  private final Record firstItem;
  private final Record secondItem;
  private final Record thirdItem;
  private final Record fourthItem;
  private final Record fifthItem;
  private final Record sixthItem;
  /**
   * Primary records followed by optional records, rebuilt by link; getItem indexes into it.
   */
  private final List<Record> allItems;
  /**
   * Maps each catalog name to the set of member names from MetaRegistry; getItemsForGroup checks a
   * record's note against it.
   */
  private final Map<String, Set<String>> groupMembers;
  /**
   * Filled by the static initializer with 70 entries; fixed positions supply the keys, icons, tags
   * and column names used throughout.
   */
  private static final String[] stringTable;

  @Override
  public String toString() {
    return title;
  }

  public ToolbarModel(Workspace context) {
    // When getDepth is nonzero, the catalog loop stores the first group's members and then
    // returns, so later catalogs and the final setItems call are skipped.
    int flag = Workspace.getDepth();
    primaryItems = new ArrayList<>();
    optionalItems = new ArrayList<>();
    allItems = new ArrayList<>();
    groupMembers = new HashMap<>();
    this.context = context;

    // Each of the six fixed records is always created and kept in its field, but it joins the
    // optional list only if its enabled check passes, so a getter can return a record that is not
    // in allItems.
    firstItem = new Record(TextUtil.lookupOrDefault(stringTable[54], ""), TextUtil.lookupOrDefault(stringTable[52], ""), context);
    firstItem.setIcon(stringTable[48]);
    if (TextUtil.isEnabled(stringTable[5])) {
      optionalItems.add(firstItem);
    }

    secondItem = new Record(stringTable[53], TextUtil.lookupOrDefault(stringTable[7], stringTable[11]), context);
    secondItem.setIcon(stringTable[12]);
    if (TextUtil.isEnabled(stringTable[19])) {
      optionalItems.add(secondItem);
    }

    thirdItem = new Record(stringTable[18], TextUtil.lookupOrDefault(stringTable[50], stringTable[40]), context);
    thirdItem.setIcon(stringTable[35]);
    if (TextUtil.isEnabled(stringTable[15])) {
      optionalItems.add(thirdItem);
    }

    fourthItem = new Record(stringTable[28], TextUtil.lookupOrDefault(stringTable[69], stringTable[24]), context);
    fourthItem.setIcon(stringTable[46]);
    if (TextUtil.isEnabled(stringTable[3])) {
      optionalItems.add(fourthItem);
    }

    fifthItem = new Record(stringTable[37], TextUtil.lookupOrDefault(stringTable[13], stringTable[29]), context);
    fifthItem.setIcon(stringTable[49]);
    if (TextUtil.isEnabled(stringTable[68])) {
      optionalItems.add(fifthItem);
    }

    sixthItem = new Record(stringTable[55], TextUtil.lookupOrDefault(stringTable[66], stringTable[30]), context);
    sixthItem.setIcon(stringTable[38]);
    if (TextUtil.isEnabled(stringTable[61])) {
      optionalItems.add(sixthItem);
    }

    // one optional item per member of every catalog group
    for (Catalog catalog : Catalog.getAllCatalogs()) {
      List<String> members = MetaRegistry.getNames(catalog.getName());
      groupMembers.put(catalog.getName(), new HashSet<>(members));
      if (flag != 0) {
        return;
      }
      for (String member : members) {
        // The member name serves as title, icon and note; the note is what getItemsForGroup later
        // looks up in groupMembers.
        Record record = new Record(member, MetaRegistry.getValue(catalog.getName(), member), context);
        record.setIcon(member);
        record.setNote(member);
        optionalItems.add(record);
      }
    }
    // Linking the empty primary list gives optional records indices starting at 0 and fills
    // allItems.
    setItems(Collections.emptyList());
  }

  /**
   * Copies the given items into the model's own list and relinks; the caller's list object is not
   * kept.
   */
  public void setItems(List<Record> items) {
    primaryItems.clear();
    primaryItems.addAll(items);
    this.link();
  }

  public void addItem(Record item) {
    // Null records and records that report tags are dropped without notice; only an accepted item
    // causes a relink.
    if (item != null && !item.hasTags()) {
      primaryItems.add(item);
      this.link();
    }
  }

  /**
   * Renumbers the primary items and chains each to its predecessor, then numbers the
   * optional items after them without a parent and rebuilds the combined list.
   */
  private void link() {
    // Clearing comes first, so an early return further down leaves allItems empty until the next
    // full link.
    allItems.clear();
    int flag = Workspace.getDepth();
    for (int index = 0; index < primaryItems.size(); index++) {
      Record record = primaryItems.get(index);
      if (flag != 0) {
        record.setParent((Record) null);
        return;
      }
      if (record == null) {
        DebugLog.debug(stringTable[59]);
      }
      record.setIndex(index);
      if (index == 0) {
        record.setParent((Record) null);
      } else {
        record.setParent(primaryItems.get(index - 1));
      }
    }

    allItems.addAll(primaryItems);

    for (int index = 0; index < optionalItems.size(); index++) {
      Record record = optionalItems.get(index);
      // Example: with 3 primary records, optional record 0 gets index 3, so every index matches
      // the record's position in allItems.
      record.setIndex(primaryItems.size() + index);
      record.setParent((Record) null);
      if (flag != 0) {
        return;
      }
    }

    allItems.addAll(optionalItems);

    // Only a full pass gets here, marking the workspace dirty and clearing its documents.
    context.markDirty();
    context.clearDocuments();
  }

  public Record getItem(int i) {
    try {
      // An out-of-range index, negative ones included, gives null through the caught
      // IndexOutOfBoundsException.
      return allItems.get(i);
    }
    catch (Exception e) {
      return null;
    }
  }

  /**
   * Fills an empty primary list on demand: first by parsing the names from TextUtil.loadNames,
   * then, if the list is still empty, with two default records. When getFlag returns 0, the
   * labeled break leaves the first block before any parsed record is added and before changed is
   * set, so the defaults are used.
   */
  private void ensureLoaded() {
    int flag = Workspace.getFlag();
    boolean changed = false;

    loading:
    if (primaryItems.isEmpty()) {
      List<String> names = TextUtil.loadNames();
      if (names != null && !names.isEmpty()) {
        for (String name : names) {
          Record record = Record.parse(context, name);
          if (flag == 0) {
            break loading;
          }

          if (record != null) {
            // addItem relinks after each accepted record, so loading n names relinks n times plus
            // once more below.
            addItem(record);
          }
        }
      }
      changed = true;
    }

    if (primaryItems.isEmpty()) {
      addItem(new Record(stringTable[27], TextUtil.lookup(stringTable[32]), context));
      addItem(new Record(stringTable[22], TextUtil.lookup(stringTable[0]), context));
      changed = true;
    }

    if (changed) {
      link();
    }
  }

  public Record getFirstItem() {
    return firstItem;
  }

  public Record getSecondItem() {
    return secondItem;
  }

  /**
   * A null or empty key returns null without loading; any other key loads the primary list before
   * the search, so saved or default records can be found.
   */
  public Record findItem(String key) {
    if (key != null) {
      if (!key.isEmpty()) {
        ensureLoaded();
        return lookupItem(key);
      }
    }
    return null;
  }

  public Record lookupItem(String key) {
    int flag = Workspace.getDepth();
    // A null or empty key, or one equal (ignoring case) to entry 33, returns Record.SENTINEL
    // instead of null; null means a real key matched no title.
    if (key != null && !key.isEmpty() && !key.equalsIgnoreCase(stringTable[33])) {
      for (Record record : allItems) {
        // Titles are compared case-sensitively across both primary and optional records; when
        // getDepth is nonzero, only the first record is checked.
        if (record.getTitle().equals(key)) {
          return record;
        }
        if (flag != 0) {
          break;
        }
      }
      return null;
    }
    return Record.SENTINEL;
  }

  public boolean containsItem(Record record) {
    return getItems().contains(record);
  }

  public List<Record> getItems() {
    ensureLoaded();
    return primaryItems;
  }

  public Record getHead() {
    // Depends on ensureLoaded leaving at least one record; on an empty list, get(0) throws
    // IndexOutOfBoundsException.
    return (Record) getItems().get(0);
  }

  public Record getTail() {
    List<Record> items = getItems();

    try {
      // On an empty list the index is -1; the catch falls back to get(0), which then throws as
      // well.
      return (Record) items.get(items.size() - 1);
    } catch (Exception e) {
      return (Record) items.get(0);
    }
  }

  public List<Record> getAllItems() {
    // Returns the internal list itself and does not call ensureLoaded.
    return allItems;
  }

  /**
   * Copies the primary records and appends each optional record whose title the preferences editor
   * matches; when getFlag returns 0, only the first optional record is checked.
   */
  public List<Record> getVisibleItems() {
    List<Record> result = new ArrayList<>(getItems());
    int flag = Workspace.getFlag();

    for (Record record : optionalItems) {
      if (context.getPreferencesEditor().matchesTitle(record.getTitle())) {
        result.add(record);
      }

      if (flag == 0) {
        break;
      }
    }

    return result;
  }

  public List<Record> getItemsFor(Catalog catalog) {
    // A null catalog means no filtering by group, only the preferences-based visible list.
    return catalog == null ? getVisibleItems() : getItemsForGroup(catalog.getName());
  }

  public List<Record> getItemsForGroup(String group) {
    int flag = Workspace.getDepth();
    if (group != null && !group.isEmpty()) {
      List<Record> filtered = new ArrayList<>(getItems());
      // A group name starting with any of these three prefixes gets only the primary records.
      if (group.startsWith(stringTable[8])) {
        return logTitles(filtered);
      }
      if (group.startsWith(stringTable[31])) {
        return logTitles(filtered);
      }
      if (group.startsWith(stringTable[65])) {
        return logTitles(filtered);
      }

      for (Record record : optionalItems) {
        if (flag != 0) {
          break;
        }

        if (!context.getPreferencesEditor().matchesTitle(record.getTitle())) {
          continue;
        }

        // groupMembers.get returns null for a name the constructor never stored, so group must be
        // a known catalog name once a matching optional record is reached.
        if (record.getNote() != null && groupMembers.get(group).contains(record.getNote())) {
          filtered.add(record);
        }

        // With either of these two prefixes, the method returns at the first optional record that
        // passes the title match; that record is added if it is one of the third to sixth fixed
        // records, in addition to any member match above.
        if (group.startsWith(stringTable[16]) || group.startsWith(stringTable[51])) {
          if (record == thirdItem) {
            filtered.add(thirdItem);
          }

          if (record == fourthItem) {
            filtered.add(fourthItem);
          }

          if (record == fifthItem) {
            filtered.add(fifthItem);
          }

          if (record == sixthItem) {
            filtered.add(sixthItem);
          }

          return logTitles(filtered);
        }
      }

      return logTitles(filtered);
    }

    return getVisibleItems();
  }

  /**
   * Gathers titles only for the log entry and returns the same list unchanged, so callers can wrap
   * their return value in this call.
   */
  private List<Record> logTitles(List<Record> items) {
    int flag = Workspace.getDepth();
    List<String> result = new ArrayList<>();

    for (Record record : items) {
      result.add(record.getTitle());
      if (flag != 0) {
        return items;
      }
    }

    DebugLog.logPair(stringTable[26], result);
    return items;
  }

  void loadFrom(Node2 root) {
    int flag = Workspace.getFlag();

    // Without a section carrying either tag the model stays unchanged; otherwise each child with
    // either child tag becomes a record, and when getFlag returns 0 only the first child is added.
    Node2 section = root.findFirstByAnyTag(new String[] {stringTable[25], stringTable[47]});
    if (section == null) {
      return;
    }

    for (Node2 child : section.getElementsByAnyTag(new String[] {stringTable[60], stringTable[44]})) {
      addItem(new Record(child, context));
      if (flag == 0) {
        break;
      }
    }
  }

  void writeTo(CompactXmlWriter writer, boolean verbose) {
    writer.name(stringTable[25]);
    int flag = Workspace.getFlag();

    // When getFlag returns 0, only the first record is written and the method returns before
    // beginObject.
    for (Record record : getItems()) {
      record.writeTo(writer, verbose);
      if (flag == 0) {
        return;
      }
    }

    writer.beginObject();
  }

  public void save(SqlConnection connection) throws SQLException {
    int flag = Workspace.getDepth();

    // Runs two statements through DbFactory.execute, then writes one node row per primary record
    // and zero or more data rows for each.
    Statement statement = connection.createStatement();
    DbFactory.execute(connection, statement, stringTable[25]);
    DbFactory.execute(connection, statement, stringTable[56]);
    SqlWriter nodes = new SqlWriter(connection, stringTable[25]);
    SqlWriter data = new SqlWriter(connection, stringTable[56]);

    for (int i = 0; i < getItems().size(); ++i) {
      Record record = (Record) getItems().get(i);
      nodes.write(stringTable[17], record.getTitle());
      Record parent = record.getParent();
      if (flag != 0) {
        return;
      }

      if (parent == null) {
        // A root record stores an empty parent title rather than null.
        nodes.write(stringTable[4], "");
      } else {
        nodes.write(stringTable[4], parent.getTitle());
      }

      nodes.write(stringTable[2], record.getSubtitle());
      nodes.write(stringTable[42], record.getSource());
      // The order column leaves gaps of 10; for example, the third record gets (2 + 1) * 10 = 30.
      nodes.write(stringTable[67], (i + 1) * 10);
      nodes.endRow();

      data.write(stringTable[60], record.getTitle());
      // Each tag adds its own data row holding the tag name, and a date adds one more row
      // formatted with TextUtil.dateFormat.
      if (record.getData() != null) {
        for (Tag tag : record.getData()) {
          data.write(stringTable[23], stringTable[9]);
          data.write(stringTable[58], tag.getName());
          data.endRow();
        }
      }

      if (record.getDate() != null) {
        data.write(stringTable[23], stringTable[6]);
        data.write(stringTable[58], record.getDate().format(TextUtil.dateFormat));
        data.endRow();
      }
    }

    nodes.close();
    data.close();
    LogConsole.logTotal(stringTable[25], nodes, data);
  }

  public void load(SqlConnection connection) throws SQLException {
    int flag = Workspace.getDepth();
    Map<Record, String> parentMap = new HashMap<>();

    DbQuery query = DbFactory.getTable(stringTable[41]);
    ResultSet resultSet = query.query(
            connection,
            null,
            null,
            connection.filterName(stringTable[34]) + stringTable[20]
    );

    while (resultSet.next()) {
      String title = query.readString(resultSet, stringTable[64]);
      String optionName = query.readString(resultSet, stringTable[21]);
      String parentTitle = query.readString(resultSet, stringTable[36]);
      String source = query.readString(resultSet, stringTable[45]);
      // lookupItem searches allItems, which already holds the records added earlier in this loop,
      // so a repeated title is reported; when getDepth returns 0, that row is skipped.
      Record conflicting = lookupItem(title);

      if (conflicting != null) {
        LogConsole.refreshMenuAndLog(LogLevel.ERROR, TextUtil.format(stringTable[10], title));
        if (flag == 0) {
          continue;
        }
      }

      Record node = new Record(title, optionName, context);
      node.setSource(source);

      // parentMap is a HashMap, so the arrays built below follow hash order, not row order, until
      // the depth sort.
      parentMap.put(node, parentTitle);
      addItem(node);
      if (flag != 0) {
        break;
      }
    }

    // build parallel arrays and set depths based on parent chain
    Record[] nodes = new Record[parentMap.size()];
    Record[] parents = new Record[parentMap.size()];
    int[] depths = new int[parentMap.size()];
    // -1 marks a depth that computeDepth has not filled in yet.
    Arrays.fill(depths, -1);

    int i = -1;
    for (Record node : parentMap.keySet()) {
      String parentTitle = parentMap.get(node);
      ++i;
      nodes[i] = node;
      if (parentTitle == null) {
        continue;
      }
      if (parentTitle.isEmpty() && flag == 0) {
        continue;
      }

      Record parentRecord = lookupItem(parentTitle);
      if (parentRecord == null) {
        LogConsole.verifyMapping(parentTitle);
        if (flag == 0) {
          continue;
        }
      }

      parents[i] = parentRecord;
      if (flag != 0) {
        break;
      }
    }

    for (int index = 0; index < nodes.length; ++index) {
      computeDepth(index, nodes, parents, depths);
      if (flag != 0) {
        break;
      }
    }

    // order the items so that every parent comes before its children
    boolean swapped;
    // Bubble sort by depth that swaps all three arrays together, so each index still describes one
    // record. Example: depths [1, 0] become [0, 1], which puts the root first.
    do {
      swapped = false;
      for (int j = 1; j < depths.length; ++j) {
        int dPrev = depths[j - 1];
        int dCurr = depths[j];
        if (dPrev > dCurr) {
          this.swapItems(nodes, j, j - 1);
          this.swapItems(parents, j, j - 1);
          this.swapInts(depths, j, j - 1);
          swapped = true;
        }
      }
    } while (swapped);

    // setItems relinks, so after this each record's parent is its predecessor in the sorted order.
    this.setItems(Arrays.asList(nodes));
    boolean missing = connection.isTableMissing(stringTable[62]);
    if (missing) {
      return;
    }

    try {
      DbQuery dataQuery = DbFactory.getTable(stringTable[56]);
      ResultSet dataRows = dataQuery.queryAll(connection);

      while (dataRows.next()) {
        String itemTitle = dataQuery.readString(dataRows, stringTable[14]);
        // findItem only searches here, because setItems has just filled the primary list unless no
        // rows were read.
        Record record = findItem(itemTitle);
        if (flag != 0) {
          return;
        }

        if (record == null) {
          LogConsole.verifyMapping(itemTitle);
          continue;
        }

        String field = dataQuery.readString(dataRows, stringTable[1]);
        String value = dataQuery.readString(dataRows, stringTable[57]);
        // A tag row attaches the tag only if the workspace reader finds the key; an unknown key is
        // dropped.
        if (field.equalsIgnoreCase(stringTable[43])) {
          Tag tag = context.getReader().findByKey(value);
          if (tag != null) {
            record.getData().add(tag);
          }
        }

        if (field.equalsIgnoreCase(stringTable[39])) {
          try {
            // A date that setDate rejects is logged with the title and the value, and that row
            // adds nothing.
            record.setDate(value);
          } catch (Exception e) {
            LogConsole.logFormatted(LogLevel.ERROR, stringTable[63], itemTitle, value);
          }
        }
      }
    } catch (SQLException e) {
      // SQL failures while reading the data table are only logged; the records taken from the
      // first table stay in place.
      DebugLog.debug(e);
    }
  }

  /**
   * Memoizes depths: a record with a parent gets one more than its parent's depth, and the
   * parent's slot is found through indexOf. Example: when getFlag is nonzero, a chain A to B to C
   * gives depths 0, 1 and 2.
   */
  private int computeDepth(int idx, Record[] nodes, Record[] parents, int[] depths) {
    int flag = Workspace.getFlag();

    if (depths[idx] < 0) {
      if (parents[idx] == null) {
        depths[idx] = 0;
        if (flag == 0) {
          depths[idx] = 1 + this.computeDepth(this.indexOf(parents[idx], nodes), nodes, parents, depths);
        }
      } else {
        depths[idx] = 1 + this.computeDepth(this.indexOf(parents[idx], nodes), nodes, parents, depths);
      }
    }

    return depths[idx];
  }

  /**
   * Matches by reference and returns 0 when the target is missing, so an unknown target maps to
   * the first slot; when getFlag returns 0, only slot 0 is checked.
   */
  private int indexOf(Record target, Record[] arr) {
    int flag = Workspace.getFlag();

    for (int i = 0; i < arr.length; ++i) {
      if (arr[i] == target) {
        return i;
      }
      if (flag == 0) {
        break;
      }
    }

    return 0;
  }

  private void swapInts(int[] arr, int i, int j) {
    int left = arr[i];
    arr[i] = arr[j];
    arr[j] = left;
  }

  private void swapItems(Record[] arr, int i, int j) {
    Record left = arr[i];
    arr[i] = arr[j];
    arr[j] = left;
  }

  public List<Record> getOptionalItems() {
    return optionalItems;
  }

  // Decodes the string table: length-prefixed chunks, each XOR-masked with a per-block key.
  static {
    String[] decoded = new String[70];
    // Every slot starts as an empty string, so positions that are never filled are never null.
    Arrays.fill(decoded, "");
    int count = 0;
    String data = "";
    int dataLength = data.length();
    char chunkLength = '\f';
    int pos = -1;
    int key = 6;
    boolean secondBlock = false;

    while (dataLength > 0) {
      pos++;
      String chunk = data.substring(pos, pos + chunkLength);
      char[] chars = chunk.toCharArray();
      int index = 0;
      do {
        int mask;
        // The mask repeats every 7 character positions and is combined with the current block's
        // key before the XOR.
        switch (index % 7) {
          case 0:
            mask = 70;
            break;
          case 1:
            mask = 94;
            break;
          case 2:
            mask = 36;
            break;
          case 3:
            mask = 16;
            break;
          case 4:
            mask = 106;
            break;
          case 5:
            mask = 16;
            break;
          default:
            mask = 105;
            break;
        }
        chars[index] = (char) (chars[index] ^ (key ^ mask));
        index++;
      } while (index < chars.length);

      decoded[count++] = new String(chars).intern();
      pos += chunkLength;
      if (pos < dataLength) {
        // The character right after a chunk gives the next chunk's length; passing the end of the
        // data switches to the second block or ends the loop.
        chunkLength = data.charAt(pos);
        continue;
      }
      if (secondBlock) {
        break;
      }

      data = "";
      dataLength = data.length();
      chunkLength = '\t';
      pos = -1;
      key = 125;
      secondBlock = true;
    }

    stringTable = decoded;
    title = TextUtil.format(stringTable[25], TextCase.Upper);
  }
}
