package com.brasalor;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Vector;

import velvinex.database.TableConverter;
import velvinex.database.value.StringValue;
import velvinex.utils.swap.SwapListAdapter;
import velvinex.utils.swap.SwapRowSource;
import velvinex.utils.swap.SwapTypes;

/**
 * The engine's table: columns over a RowSet of value lists, a cursor over those rows, the
 * relational operations that build new tables from it, and the writes that change it. Every
 * write is sent to the listeners as a Row, in the order the writes happen; a Row's position is
 * the row's index at the moment of the change.
 */
public class Table implements Cloneable {
  private Columns columns;
  private RowSet rowSet;
  private String name = null;
  private Database database = null;
  private Vector listeners = new Vector();
  private Vector changes = new Vector();
  /**
   * Index of the row the cursor is on: -1 before the first row, the row count after the last.
   */
  private int position = -1;
  private ArrayList current = null;
  private Record staged = null;
  private boolean scrollable;
  /**
   * True when the rows belong to a table stored in the database (a detached copy of it).
   */
  private boolean sharedRows = false;
  private int limit = 0;

  public Table(Columns columns) {
    this(columns, Database.createCursor(columns.getColumnCount()));
  }

  public Table(Columns columns, RowSet rowSet) {
    this.columns = columns;
    this.rowSet = rowSet;
    this.scrollable = rowSet.isRandomAccess();
  }

  public Table(Columns columns, int capacity) {
    this(columns, new ArrayRowSet(columns.getColumnCount(), capacity));
  }

  /**
   * A new table over the given rows that reads subqueries from this table's database.
   */
  private Table derive(Columns columns, RowSet rows) {
    Table table = new Table(columns, rows);
    table.database = database;
    return table;
  }

  private Table derive(Columns columns) {
    return derive(columns, Database.createCursor(columns.getColumnCount()));
  }

  public Columns getColumns() {
    return columns;
  }

  public String getName() {
    return name;
  }

  void setName(String name) {
    this.name = name;
  }

  /**
   * Every column takes the alias, so t.col finds it.
   */
  public void setAlias(String alias) {
    columns.setTableName(alias);
  }

  public Database getDatabase() {
    return database;
  }

  void setDatabase(Database database) {
    this.database = database;
  }

  public RowSet getRowSet() {
    return rowSet;
  }

  /**
   * Makes the result readable for the database: it takes the database, and in its strict mode
   * it is read forward only.
   */
  void execute(Database database) {
    this.database = database;
    scrollable = !database.isStrictMode() && rowSet.isRandomAccess();
  }

  public Object clone() {
    Table table = derive((Columns) columns.clone(), newRowSet());
    table.name = name;
    for (Scan scan = new Scan(); scan.hasNext(); ) {
      table.rowSet.add(new ArrayList(scan.next().getValues()));
    }
    return table;
  }

  /**
   * Rows held in swap storage are copied into swap storage too.
   */
  private RowSet newRowSet() {
    if (rowSet instanceof SwapListAdapter) {
      return new SwapListAdapter(new SwapRowSource(TableConverter.toColumnDefinitions(columns), SwapTypes.TABLE_SWAP));
    }
    return Database.createCursor(columns.getColumnCount());
  }

  /**
   * A table with its own columns over the same rows.
   */
  public Table detach() {
    Table table = derive((Columns) columns.clone(), rowSet);
    table.name = name;
    table.sharedRows = isShared();
    return table;
  }

  public boolean isShared() {
    return sharedRows || (database != null && name != null && database.getTable(name) == this);
  }

  public boolean isScrollable() {
    return scrollable;
  }

  public int getFetchSize() {
    return 0;
  }

  // ---- rows

  public int getRowCount() {
    return rowSet.size();
  }

  public Row getRow(int index) {
    return new Row(new Record(columns, rowSet.getRow(index)), null, index, Row.UNCHANGED);
  }

  public Vector getChanges() {
    return changes;
  }

  public void addListener(RowListener listener) {
    listeners.add(listener);
  }

  public void removeListener(RowListener listener) {
    listeners.remove(listener);
  }

  private void fire(Row row) throws Exception {
    changes.add(row);
    Object[] targets = listeners.toArray();
    for (int i = 0; i < targets.length; i++) {
      ((RowListener) targets[i]).onRow(row);
    }
  }

  public void addRecord(Record record) throws Exception {
    rowSet.add(record.getValues());
    fire(new Row(record, null, rowSet.size() - 1, Row.INSERT));
  }

  /**
   * Puts the cursor on the row and keeps the record until updateRecord writes it there.
   */
  public void setRecord(int index, Record record) {
    moveTo(index);
    staged = record;
  }

  public void updateRecord() throws Exception {
    Record old = getRecord();
    rowSet.set(position, staged.getValues());
    current = staged.getValues();
    fire(new Row(staged, old, position, Row.UPDATE));
  }

  public void deleteRecord() throws Exception {
    Record old = getRecord();
    int at = position;
    rowSet.markDeleted(at);
    rowSet.purgeDeleted();
    moveTo(at - 1);
    fire(new Row(old, null, at, Row.DELETE));
  }

  /**
   * Drops the change log and the rows marked as deleted.
   */
  public void flush() {
    changes.clear();
    rowSet.purgeDeleted();
  }

  public void close() {
    rowSet.close();
    listeners.clear();
  }

  // ---- cursor

  /**
   * Counts the scans begun on rows read forward only, which share their cursor.
   */
  private static int forwardScans = 0;

  /**
   * Reads the rows in order without moving the cursor, so a subquery may read the same table.
   * Rows read forward only have one cursor: a scan that finds a later scan began since its last
   * step reads again up to its own row.
   */
  private class Scan {
    private int index = 0;
    private int size = rowSet.size();
    private boolean random = rowSet.isRandomAccess();
    private int epoch = 0;

    Scan() {
      if (!random) {
        rowSet.resetCursor();
        epoch = ++forwardScans;
      }
    }

    private void resume() {
      if (!random && epoch != forwardScans) {
        rowSet.resetCursor();
        for (int i = 0; i < index && rowSet.hasNext(); i++) {
          rowSet.next();
        }
        epoch = ++forwardScans;
      }
    }

    boolean hasNext() {
      resume();
      return random ? index < size : rowSet.hasNext();
    }

    Record next() {
      resume();
      index++;
      return new Record(columns, random ? rowSet.getRow(index - 1) : rowSet.next());
    }
  }

  private Record record(ArrayList values) {
    return values == null ? null : new Record(columns, values);
  }

  public void beforeFirst() {
    position = -1;
    current = null;
    if (!rowSet.isRandomAccess()) {
      rowSet.resetCursor();
    }
  }

  public boolean hasNext() {
    return rowSet.isRandomAccess() ? position + 1 < rowSet.size() : rowSet.hasNext();
  }

  public Record nextRecord() {
    position++;
    current = rowSet.isRandomAccess() ? rowSet.getRow(position) : rowSet.next();
    return record(current);
  }

  public boolean next() {
    return fetchNext() != null;
  }

  public Record fetchNext() {
    if (hasNext()) {
      return nextRecord();
    }
    if (rowSet.isRandomAccess()) {
      position = rowSet.size();
    }
    current = null;
    return null;
  }

  public Record getRecord() {
    return record(current);
  }

  /**
   * The 1-based number of the current row, 0 when the cursor is on none.
   */
  public int getPosition() {
    return current == null ? 0 : position + 1;
  }

  public boolean isBeforeFirst() {
    return rowSet.size() > 0 && position == -1;
  }

  public boolean isAfterLast() {
    return rowSet.size() > 0 && position >= rowSet.size();
  }

  public boolean isFirst() {
    return current != null && position == 0;
  }

  public boolean isLast() {
    return current != null && position == rowSet.size() - 1;
  }

  /**
   * Moves to the index, kept between -1 and the row count, and returns the row there or null.
   */
  public Record moveTo(int index) {
    position = Math.max(-1, Math.min(index, rowSet.size()));
    current = position >= 0 && position < rowSet.size() ? rowSet.getRow(position) : null;
    return record(current);
  }

  public void moveAfterLast() {
    moveTo(rowSet.size());
  }

  public void moveFirst() {
    moveTo(0);
  }

  public void moveLast() {
    moveTo(rowSet.size() - 1);
  }

  public Record movePrevious() {
    return moveTo(position - 1);
  }

  public Record moveRelative(int rows) {
    return moveTo(position + rows);
  }

  /**
   * The row of the 1-based number, or null.
   */
  public Record fetchAt(int row) {
    if (row < 1 || row > rowSet.size()) {
      return null;
    }
    return moveTo(row - 1);
  }

  public ResultSet createResultSet(Statement statement) {
    beforeFirst();
    return new JdbcResultSet(this, statement);
  }

  public ResultSet createResultSet() {
    return createResultSet(null);
  }

  // ---- queries

  static Object[] valuesOf(Vector expressions) throws Exception {
    Object[] values = new Object[expressions.size()];
    for (int i = 0; i < values.length; i++) {
      values[i] = ((Expression) expressions.get(i)).evaluate(null, null).getValue();
    }
    return values;
  }

  private static void reset(Vector conditions) {
    for (int i = 0; conditions != null && i < conditions.size(); i++) {
      ((CompositeCondition) conditions.get(i)).reset();
    }
  }

  /**
   * True when every condition holds for the record; no conditions hold for every record.
   */
  private boolean matches(Vector conditions, Record record) throws Exception {
    for (int i = 0; conditions != null && i < conditions.size(); i++) {
      Boolean result = ((CompositeCondition) conditions.get(i)).evaluate(this, record);
      if (result == null || !result.booleanValue()) {
        return false;
      }
    }
    return true;
  }

  /**
   * WHERE on one table: a new table of the rows for which every condition holds.
   */
  public Table select(Vector conditions) throws Exception {
    Table result = derive(columns);
    reset(conditions);
    for (Scan scan = new Scan(); scan.hasNext(); ) {
      Record record = scan.next();
      if (matches(conditions, record)) {
        result.rowSet.add(record.getValues());
      }
    }
    reset(conditions);
    return result;
  }

  /**
   * The conditions over the whole table, as HAVING sees them: each is evaluated on every row, so
   * aggregates see them all, and its last value counts. FALSE if any is false, null if any is
   * unknown.
   */
  public Boolean evaluateConditions(Vector conditions) throws Exception {
    reset(conditions);
    Boolean[] results = new Boolean[conditions.size()];
    Scan scan = new Scan();
    boolean empty = !scan.hasNext();
    while (empty || scan.hasNext()) {
      Record record = empty ? new Record(columns) : scan.next();
      for (int i = 0; i < results.length; i++) {
        results[i] = ((CompositeCondition) conditions.get(i)).evaluate(this, record);
      }
      empty = false;
    }
    reset(conditions);
    Boolean result = Boolean.TRUE;
    for (int i = 0; i < results.length; i++) {
      if (results[i] != null && !results[i].booleanValue()) {
        return Boolean.FALSE;
      }
      if (results[i] == null) {
        result = null;
      }
    }
    return result;
  }

  private static boolean isPlainColumn(Expression e) {
    return e instanceof ColumnRef && e.right == null;
  }

  /**
   * The columns that the projections give over the source columns: a plain column keeps its
   * column (under its alias, if any), a wildcard gives the columns it matches, and any other
   * expression a column named by its alias or its text.
   */
  static Columns resultColumns(Columns source, Vector projections) throws Exception {
    Columns result = new Columns();
    for (int i = 0; i < projections.size(); i++) {
      Expression e = (Expression) projections.get(i);
      if (e instanceof WildcardColumn) {
        for (int j = 0; j < source.getColumnCount(); j++) {
          if (source.getColumn(j).matchesName(((WildcardColumn) e).table, "*")) {
            result.addColumn((Column) source.getColumn(j).clone());
          }
        }
      } else if (isPlainColumn(e)) {
        Column column = source.findColumn(((ColumnRef) e).column);
        if (column == null) {
          throw new SqlEngineException("Column " + ((ColumnRef) e).column.getQualifiedName() + " is invalid");
        }
        column = (Column) column.clone();
        if (e.alias != null) {
          column.setName(e.alias);
          column.setAlias(null);
        }
        result.addColumn(column);
      } else {
        result.addColumn(new Column(e.alias != null ? e.alias : e.getText()));
      }
    }
    return result;
  }

  private Vector evaluate(Vector projections, Record record) throws Exception {
    Vector values = new Vector();
    for (int i = 0; i < projections.size(); i++) {
      Expression e = (Expression) projections.get(i);
      Variant value = e.evaluate(this, record);
      if (e instanceof WildcardColumn) {
        values.addAll(((WildcardColumn) e).resolvedValues);
      } else {
        values.add(value == null ? new Variant((Object) null) : value);
      }
    }
    return values;
  }

  /**
   * Computed columns take the type of their first value.
   */
  private static void setTypes(Columns result, Vector projections, Vector values) {
    int k = 0;
    for (int i = 0; i < projections.size(); i++) {
      Expression e = (Expression) projections.get(i);
      if (e instanceof WildcardColumn) {
        k += ((WildcardColumn) e).resolvedColumns.size();
        continue;
      }
      if (!isPlainColumn(e)) {
        Variant value = (Variant) values.get(k);
        result.getColumn(k).setType(value.getType());
        result.getColumn(k).setJavaType(value.getValueClass());
      }
      k++;
    }
  }

  private static ArrayList plainValues(Vector variants) {
    ArrayList values = new ArrayList(variants.size());
    for (int i = 0; i < variants.size(); i++) {
      values.add(((Variant) variants.get(i)).getValue());
    }
    return values;
  }

  /**
   * The SELECT list: a row for each row, or, when it holds an aggregate, one row whose values
   * are those after the last row (an empty table is read as one row of nulls).
   */
  public Table project(Vector projections) throws Exception {
    Columns result = resultColumns(columns, projections);
    Table table = derive(result);
    boolean aggregate = false;
    for (int i = 0; i < projections.size(); i++) {
      aggregate |= ((Expression) projections.get(i)).getArgs(Expression.KIND_AGGREGATE).size() > 0;
    }
    Expression.resetAll(projections);
    Vector values = null;
    Scan scan = new Scan();
    while (scan.hasNext() || (aggregate && values == null)) {
      values = evaluate(projections, scan.hasNext() ? scan.next() : new Record(columns));
      if (table.rowSet.size() == 0) {
        setTypes(result, projections, values);
      }
      if (!aggregate) {
        table.rowSet.add(plainValues(values));
      }
    }
    if (aggregate) {
      table.rowSet.add(plainValues(values));
    }
    Expression.resetAll(projections);
    return table;
  }

  /**
   * The rows of this table joined with those of right where each left join column equals the
   * right one (every pair when there are none). A LEFT join keeps the unmatched left rows and a
   * RIGHT join the unmatched right rows, with nulls on the other side. The filters then select
   * the joined rows; a filter that fails leaves the rows as they are and its error in errors.
   */
  public Table join(Table right, Columns leftColumns, Columns rightColumns, int joinType, Vector filters, Vector errors) throws Exception {
    Columns result = (Columns) columns.clone();
    result.addColumns((Columns) right.columns.clone());
    Table table = derive(result);
    int[] leftIndexes = new int[leftColumns.getColumnCount()];
    int[] rightIndexes = new int[leftIndexes.length];
    for (int i = 0; i < leftIndexes.length; i++) {
      leftIndexes[i] = columns.indexOfColumn(leftColumns.getColumn(i));
      rightIndexes[i] = right.columns.indexOfColumn(rightColumns.getColumn(i));
    }
    ArrayList rightRows = new ArrayList();
    for (Scan scan = right.new Scan(); scan.hasNext(); ) {
      rightRows.add(scan.next());
    }
    boolean[] rightMatched = new boolean[rightRows.size()];
    for (Scan scan = new Scan(); scan.hasNext(); ) {
      Record left = scan.next();
      boolean matched = false;
      for (int j = 0; j < rightRows.size(); j++) {
        Record other = (Record) rightRows.get(j);
        boolean equal = true;
        for (int k = 0; equal && k < leftIndexes.length; k++) {
          Boolean same = Variant.compare(left.getCell(leftIndexes[k]), other.getCell(rightIndexes[k]), CompositeCondition.EQUAL);
          equal = same != null && same.booleanValue();
        }
        if (equal) {
          table.rowSet.add(joined(left.getValues(), other.getValues()));
          matched = true;
          rightMatched[j] = true;
        }
      }
      if (!matched && joinType == JoinClause.LEFT) {
        table.rowSet.add(joined(left.getValues(), nulls(right.columns)));
      }
    }
    for (int j = 0; joinType == JoinClause.RIGHT && j < rightRows.size(); j++) {
      if (!rightMatched[j]) {
        table.rowSet.add(joined(nulls(columns), ((Record) rightRows.get(j)).getValues()));
      }
    }
    if (filters == null) {
      errors.add(null);
      return table;
    }
    try {
      Table filtered = table.select(filters);
      errors.add(null);
      return filtered;
    } catch (Exception e) {
      errors.add(e);
      return table;
    }
  }

  private static ArrayList joined(ArrayList left, ArrayList right) {
    ArrayList values = new ArrayList(left);
    values.addAll(right);
    return values;
  }

  private static ArrayList nulls(Columns columns) {
    return new ArrayList(java.util.Arrays.asList(new Object[columns.getColumnCount()]));
  }

  public GroupByIndex buildGroupIndex(Columns groupColumns) throws Exception {
    return new GroupByIndex(this, groupColumns);
  }

  public Table distinct() {
    Table table = derive(columns);
    HashSet seen = new HashSet();
    for (Scan scan = new Scan(); scan.hasNext(); ) {
      ArrayList values = scan.next().getValues();
      if (seen.add(values)) {
        table.rowSet.add(values);
      }
    }
    return table;
  }

  /**
   * Adds the rows of the table for which every condition holds (all rows without conditions).
   */
  public void append(Table table, Vector conditions) throws Exception {
    for (Scan scan = table.new Scan(); scan.hasNext(); ) {
      Record record = scan.next();
      if (table.matches(conditions, record)) {
        rowSet.add(record.getValues());
      }
    }
  }

  public void union(Table table) throws Exception {
    append(table, null);
  }

  public void initFrom(Columns columns, Table table) throws Exception {
    this.columns = columns;
    append(table, null);
  }

  /**
   * Sorts the rows by the list, at once.
   */
  public void setSortColumns(ColumnList orderBy) throws Exception {
    for (int i = 0; !orderBy.isByIndex() && i < orderBy.size(); i++) {
      if (columns.findColumn(orderBy.get(i).column) == null) {
        throw new SqlEngineException("Column " + orderBy.get(i).column.getQualifiedName() + " is invalid");
      }
    }
    RowComparator comparator = new RowComparator(this, orderBy);
    rowSet = rowSet.sort(comparator);
    if (comparator.errorMessage != null) {
      throw new SqlEngineException(comparator.errorMessage);
    }
  }

  /**
   * Keeps only the listed columns.
   */
  public void applyFilter(ColumnList filter) throws Exception {
    Vector references = new Vector();
    for (int i = 0; i < filter.size(); i++) {
      references.add(new ColumnRef(filter.get(i).column));
    }
    Table table = project(references);
    columns = table.columns;
    rowSet = table.rowSet;
  }

  /**
   * Only keeps the count; setOffset, which follows it, applies both.
   */
  public void setLimit(int limit) {
    this.limit = limit;
  }

  public void setOffset(int offset) {
    for (int i = Math.min(offset, rowSet.size()) - 1; i >= 0; i--) {
      rowSet.markDeleted(i);
    }
    rowSet.purgeDeleted();
    if (limit > 0) {
      limitRows(limit);
    }
  }

  public void limitRows(int count) {
    for (int i = rowSet.size() - 1; i >= count; i--) {
      rowSet.markDeleted(i);
    }
    rowSet.purgeDeleted();
  }

  // ---- writes

  /**
   * Stores the value in the record's column; memo columns hold text as StringValue.
   */
  private void setValue(Record record, Column column, Variant value) throws Exception {
    int index = columns.indexOfColumn(column);
    if (index == -1) {
      throw new SqlEngineException("Column " + column.getQualifiedName() + " is invalid");
    }
    Column target = columns.getColumn(index);
    if (value == null || value.isNull()) {
      record.getValues().set(index, null);
      return;
    }
    if (target.getJavaType() == StringValue.class && !(value.getValue() instanceof StringValue)) {
      value = new Variant(new StringValue(value.getValue().toString()), Column.TYPE_OBJECT, StringValue.class);
    }
    record.setCell(target, value);
  }

  /**
   * INSERT ... VALUES: one row, the listed columns set from the values, the others null.
   */
  public int insertValues(Columns target, Vector values) throws Exception {
    if (target.getColumnCount() != values.size()) {
      throw new SqlEngineException("The number of values must match the number of columns");
    }
    Record record = new Record(columns);
    for (int i = 0; i < values.size(); i++) {
      setValue(record, target.getColumn(i), ((Expression) values.get(i)).evaluate(this, record));
    }
    addRecord(record);
    return 1;
  }

  /**
   * INSERT ... SELECT: a row for each row of the source, its values in the listed columns.
   */
  public int insertRows(Columns target, Table source) throws Exception {
    if (target.getColumnCount() != source.columns.getColumnCount()) {
      throw new SqlEngineException("The number of values must match the number of columns");
    }
    int count = 0;
    for (Scan scan = source.new Scan(); scan.hasNext(); count++) {
      Record from = scan.next();
      Record record = new Record(columns);
      for (int i = 0; i < target.getColumnCount(); i++) {
        setValue(record, target.getColumn(i), from.getCell(i));
      }
      addRecord(record);
    }
    return count;
  }

  public int insertRows(Table source) throws Exception {
    return insertRows(columns, source);
  }

  /**
   * UPDATE: sets the assigned columns, from expressions of the old row, in every row for which
   * the conditions hold, and returns the updated rows.
   */
  public Table update(Vector assignments, Vector conditions) throws Exception {
    Table result = derive(columns);
    reset(conditions);
    for (int i = 0; i < rowSet.size(); i++) {
      Record record = new Record(columns, rowSet.getRow(i));
      if (!matches(conditions, record)) {
        continue;
      }
      Record updated = record.copyRow();
      for (int j = 0; j < assignments.size(); j++) {
        ColumnAssignment assignment = (ColumnAssignment) assignments.get(j);
        setValue(updated, assignment.getColumn(), assignment.getExpression().evaluate(this, record));
      }
      rowSet.set(i, updated.getValues());
      result.rowSet.add(updated.getValues());
      fire(new Row(updated, record, i, Row.UPDATE));
    }
    reset(conditions);
    return result;
  }

  /**
   * DELETE: removes the rows for which the conditions hold and returns their number. Each
   * deletion is reported at the position the row has once the earlier ones are gone.
   */
  public int delete(Vector conditions) throws Exception {
    Vector deleted = new Vector();
    Vector indexes = new Vector();
    reset(conditions);
    for (int i = 0; i < rowSet.size(); i++) {
      Record record = new Record(columns, rowSet.getRow(i));
      if (matches(conditions, record)) {
        deleted.add(record);
        indexes.add(Integer.valueOf(i));
      }
    }
    reset(conditions);
    for (int k = indexes.size() - 1; k >= 0; k--) {
      rowSet.markDeleted(((Integer) indexes.get(k)).intValue());
    }
    rowSet.purgeDeleted();
    beforeFirst();
    for (int k = 0; k < indexes.size(); k++) {
      fire(new Row((Record) deleted.get(k), null, ((Integer) indexes.get(k)).intValue() - k, Row.DELETE));
    }
    return deleted.size();
  }
}
