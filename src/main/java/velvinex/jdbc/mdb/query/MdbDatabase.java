package velvinex.jdbc.mdb.query;

import com.brasalor.Column;
import com.healthmarketscience.jackcess.ColumnBuilder;
import com.healthmarketscience.jackcess.Cursor;
import com.healthmarketscience.jackcess.CursorBuilder;
import com.healthmarketscience.jackcess.DataType;
import com.healthmarketscience.jackcess.Database;
import com.healthmarketscience.jackcess.DatabaseBuilder;
import com.healthmarketscience.jackcess.DateTimeType;
import com.healthmarketscience.jackcess.Row;
import com.healthmarketscience.jackcess.RowId;
import com.healthmarketscience.jackcess.Table;
import com.healthmarketscience.jackcess.TableBuilder;
import com.healthmarketscience.jackcess.impl.ColumnImpl;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import velvinex.database.ChangeSet;
import velvinex.database.ColumnDefinition;
import velvinex.database.DatabaseException;
import velvinex.database.DbTable;
import velvinex.database.FileDatabase;
import velvinex.database.RowChange;
import velvinex.database.TableReader;
import velvinex.database.TableWriter;
import velvinex.database.value.StringValue;

/**
 * A FileDatabase over an Access .mdb file opened with Jackcess. Dates are read as
 * java.util.Date. Table names are case-insensitive, as Jackcess looks them up.
 */
public class MdbDatabase implements FileDatabase {

    /**
     * The open Jackcess database.
     */
    public Database db = null;

    private File file = null;

    private QueryCache queryCache = null;

    /**
     * Opens the file named by the property "path".
     */
    public MdbDatabase(Properties properties) throws SQLException {
        String path = properties.getProperty("path");
        file = new File(path == null ? "" : path);
        if (path == null || !file.isFile())
            throw new SQLException("The file '" + path + "' does not exist");
        open();
    }

    private void open() throws SQLException {
        try {
            db = new DatabaseBuilder(file).open();
            db.setDateTimeType(DateTimeType.DATE);
        } catch (IOException e) {
            throw new SQLException("Can't open the file '" + file.getPath() + "': " + e.getMessage());
        }
    }

    /**
     * The stored SELECT queries of the file, read once on first use.
     */
    public QueryCache getQueryCache() {
        if (queryCache == null)
            queryCache = new QueryCache(this);
        return queryCache;
    }

    /**
     * The table of that name, or null when the file has none.
     */
    protected DbTable findTable(String name) throws Exception {
        Table table = db.getTable(name);
        return table == null ? null : new MdbTable(table);
    }

    public DbTable getTable(String name) throws Exception {
        DbTable table = findTable(name);
        if (table == null)
            throw new DatabaseException("Table '" + name + "' not found");
        return table;
    }

    /**
     * Creates the table with the Jackcess types the .mdb format holds. The properties are not read.
     */
    public void createTable(String name, ColumnDefinition[] columns, Properties properties) throws Exception {
        if (db.getTable(name) != null)
            throw new DatabaseException("Table '" + name + "' already exists");
        TableBuilder builder = new TableBuilder(name);
        for (int i = 0; i < columns.length; i++)
            builder.addColumn(toColumnBuilder(columns[i]));
        builder.toTable(db);
    }

    private static ColumnBuilder toColumnBuilder(ColumnDefinition definition) {
        ColumnBuilder column = new ColumnBuilder(definition.getName());
        int size = definition.getSize();
        switch (definition.getType()) {
            case Types.INTEGER:
                return column.setType(DataType.LONG);
            case Types.SMALLINT:
                return column.setType(DataType.INT);
            case Types.TINYINT:
                return column.setType(DataType.BYTE);
            case Types.BIGINT:
                // the .mdb formats have no BIG_INT type: a 19 digit integer NUMERIC holds a long
                return column.setType(DataType.NUMERIC).setPrecision(19).setScale(0);
            case Types.FLOAT:
            case Types.REAL:
                return column.setType(DataType.FLOAT);
            case Types.DOUBLE:
                return column.setType(DataType.DOUBLE);
            case Types.NUMERIC:
            case Types.DECIMAL:
                int scale = definition.getScale();
                return column.setType(DataType.NUMERIC).setPrecision(size > 0 ? size : 18).setScale(scale > 0 ? scale : 0);
            case Types.DATE:
            case Types.TIME:
            case Types.TIMESTAMP:
                return column.setType(DataType.SHORT_DATE_TIME);
            case Types.BOOLEAN:
            case Types.BIT:
                return column.setType(DataType.BOOLEAN);
            case Types.LONGVARCHAR:
                return column.setType(DataType.MEMO);
            default:
                // VARCHAR, CHAR and any other type: text of at most 255 characters
                return column.setType(DataType.TEXT).setLengthInUnits(size <= 0 || size > 255 ? 255 : size);
        }
    }

    /**
     * Jackcess has no drop call: the table's row is deleted from the system table MSysObjects and
     * the file is reopened, so that the table is no longer seen.
     */
    public void dropTable(String name) throws Exception {
        Table table = db.getTable(name);
        if (table == null)
            throw new DatabaseException("Table '" + name + "' not found");
        String tableName = table.getName();
        Cursor cursor = CursorBuilder.createCursor(db.getSystemTable("MSysObjects"));
        Row row = null;
        while ((row = cursor.getNextRow()) != null) {
            Object type = row.get("Type");
            if (tableName.equalsIgnoreCase((String) row.get("Name")) && type instanceof Number && ((Number) type).intValue() == 1) {
                cursor.deleteCurrentRow();
                break;
            }
        }
        try {
            db.close();
        } finally {
            open();
        }
    }

    public void close() throws SQLException {
        try {
            db.close();
        } catch (IOException e) {
            throw new SQLException("Can't close the file '" + file.getPath() + "': " + e.getMessage());
        }
    }

    /**
     * The SQL type of a Jackcess column (MONEY gives DECIMAL, MEMO gives LONGVARCHAR, ...).
     */
    static int sqlTypeOf(com.healthmarketscience.jackcess.Column column) {
        try {
            return column.getType().getSQLType();
        } catch (IOException e) {
            return Types.OTHER;
        }
    }

    /**
     * The column definitions of a Jackcess table: TEXT columns give their length in characters,
     * NUMERIC columns their precision and scale.
     */
    static ColumnDefinition[] definitionsOf(Table table) {
        List columns = table.getColumns();
        ColumnDefinition[] definitions = new ColumnDefinition[columns.size()];
        for (int i = 0; i < definitions.length; i++) {
            com.healthmarketscience.jackcess.Column column = (com.healthmarketscience.jackcess.Column) columns.get(i);
            DataType type = column.getType();
            int size = -1;
            int scale = -1;
            if (type.isTextual() && !type.isLongValue()) {
                size = column.getLengthInUnits();
            } else if (type.getHasScalePrecision()) {
                size = column.getPrecision();
                scale = column.getScale();
            }
            definitions[i] = new ColumnDefinition(column.getName(), sqlTypeOf(column), size, scale);
        }
        return definitions;
    }

    /**
     * A Jackcess value as the engine value of a column of that SQL type.
     */
    static Object toEngineValue(Object value, int sqlType) {
        if (value == null)
            return null;
        switch (Column.fromSqlType(sqlType)) {
            case Column.TYPE_STRING:
                return value.toString();
            case Column.TYPE_INTEGER:
                return value instanceof Number ? Integer.valueOf(((Number) value).intValue()) : value;
            case Column.TYPE_BIGINT:
                return value instanceof Number ? Long.valueOf(((Number) value).longValue()) : value;
            case Column.TYPE_FLOAT:
                return value instanceof Number ? Float.valueOf(((Number) value).floatValue()) : value;
            case Column.TYPE_DOUBLE:
                return value instanceof Number ? Double.valueOf(((Number) value).doubleValue()) : value;
            case Column.TYPE_NUMERIC:
                if (value instanceof BigDecimal)
                    return value;
                return value instanceof Number ? new BigDecimal(value.toString()) : value;
            case Column.TYPE_TIMESTAMP:
                // a plain Date, not the subclass Jackcess hands out
                if (value instanceof LocalDateTime)
                    return new Date(Timestamp.valueOf((LocalDateTime) value).getTime());
                return value instanceof Date ? new Date(((Date) value).getTime()) : value;
            default:
                if (sqlType == Types.BOOLEAN || sqlType == Types.BIT)
                    return value instanceof Boolean ? value : Boolean.valueOf(value.toString());
                if (sqlType == Types.LONGVARCHAR)
                    return new StringValue(value.toString());
                return value;
        }
    }

    /**
     * An engine value as the value Jackcess wants for the column.
     */
    static Object toFileValue(Object value, com.healthmarketscience.jackcess.Column column) {
        if (value == null)
            return null;
        if (value instanceof StringValue)
            value = value.toString();
        DataType type = column.getType();
        if (type == DataType.TEXT || type == DataType.MEMO)
            return value.toString();
        if (type == DataType.BOOLEAN) {
            if (value instanceof Boolean)
                return value;
            if (value instanceof Number)
                return Boolean.valueOf(((Number) value).intValue() != 0);
            return Boolean.valueOf(value.toString().trim());
        }
        if (type == DataType.SHORT_DATE_TIME)
            return value;
        Number number = toNumber(value);
        if (number == null)
            return value;
        if (type == DataType.BYTE)
            return Byte.valueOf(number.byteValue());
        if (type == DataType.INT)
            return Short.valueOf(number.shortValue());
        if (type == DataType.LONG)
            return Integer.valueOf(number.intValue());
        if (type == DataType.BIG_INT)
            return Long.valueOf(number.longValue());
        if (type == DataType.FLOAT)
            return Float.valueOf(number.floatValue());
        if (type == DataType.DOUBLE)
            return Double.valueOf(number.doubleValue());
        if (type == DataType.MONEY)
            return toBigDecimal(number).setScale(4, RoundingMode.HALF_UP);
        if (type == DataType.NUMERIC)
            return toBigDecimal(number).setScale(column.getScale(), RoundingMode.HALF_UP);
        return value;
    }

    // a number, a Boolean as 1 or 0, a numeric text; anything else gives null
    private static Number toNumber(Object value) {
        if (value instanceof Number)
            return (Number) value;
        if (value instanceof Boolean)
            return Integer.valueOf(((Boolean) value).booleanValue() ? 1 : 0);
        try {
            return new BigDecimal(value.toString().trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static BigDecimal toBigDecimal(Number number) {
        if (number instanceof BigDecimal)
            return (BigDecimal) number;
        if (number instanceof Double || number instanceof Float)
            return BigDecimal.valueOf(number.doubleValue());
        return BigDecimal.valueOf(number.longValue());
    }

    /**
     * A Jackcess table.
     */
    static class MdbTable implements DbTable {
        private Table table = null;

        MdbTable(Table table) {
            this.table = table;
        }

        public TableReader openReader() throws Exception {
            return new MdbReader(table);
        }

        public TableWriter openWriter(Object options) throws Exception {
            return new MdbWriter(table);
        }
    }

    /**
     * Reads a Jackcess table in table-scan order.
     */
    static class MdbReader implements TableReader {
        private Cursor cursor = null;
        private List columns = null;
        private ColumnDefinition[] definitions = null;

        MdbReader(Table table) throws IOException {
            cursor = CursorBuilder.createCursor(table);
            columns = table.getColumns();
            definitions = definitionsOf(table);
        }

        public ColumnDefinition[] getColumns() {
            return definitions;
        }

        public Object[] readRow() throws Exception {
            if (cursor == null)
                return null;
            Row row = cursor.getNextRow();
            if (row == null)
                return null;
            Object[] values = new Object[definitions.length];
            for (int i = 0; i < values.length; i++) {
                com.healthmarketscience.jackcess.Column column = (com.healthmarketscience.jackcess.Column) columns.get(i);
                values[i] = toEngineValue(row.get(column.getName()), definitions[i].getType());
            }
            return values;
        }

        public void close() {
            cursor = null;
        }
    }

    /**
     * Writes changes to a Jackcess table. When it opens it lists the table's rows in table-scan
     * order, the order the cached table was loaded in; each change is then applied to the row at
     * its position in that list, and the list follows the changes (an insert appends, a delete
     * removes).
     */
    static class MdbWriter implements TableWriter {
        private Table table = null;
        private Cursor cursor = null;
        private List columns = null;
        // the RowId of every row, in the cached table's order
        private ArrayList rows = new ArrayList();

        MdbWriter(Table table) throws IOException {
            this.table = table;
            this.columns = table.getColumns();
            cursor = CursorBuilder.createCursor(table);
            String first = ((com.healthmarketscience.jackcess.Column) columns.get(0)).getName();
            Row row = null;
            while ((row = cursor.getNextRow(Collections.singleton(first))) != null)
                rows.add(row.getId());
        }

        // the record's values as the row Jackcess writes, with one spare cell at the end
        private Object[] toRow(RowChange change, int spare) {
            Object[] row = new Object[columns.size() + spare];
            List values = change.getRecord().getValues();
            for (int i = 0; i < columns.size() && i < values.size(); i++)
                row[i] = toFileValue(values.get(i), (com.healthmarketscience.jackcess.Column) columns.get(i));
            return row;
        }

        // moves the cursor to the row at that position
        private RowId moveTo(int position) throws Exception {
            if (position < 0 || position >= rows.size())
                throw new DatabaseException("No row at position " + position + " in table '" + table.getName() + "'");
            RowId id = (RowId) rows.get(position);
            if (!cursor.findRow(id))
                throw new DatabaseException("The row at position " + position + " of table '" + table.getName() + "' is gone");
            return id;
        }

        public void insertRows(ChangeSet changes) throws Exception {
            changes.beforeFirst();
            while (changes.next()) {
                // the spare cell asks Jackcess for the new row's id
                Object[] row = toRow(changes.getChange(), 1);
                row[columns.size()] = ColumnImpl.RETURN_ROW_ID;
                table.addRow(row);
                rows.add(row[columns.size()]);
                // Jackcess puts the AutoNumber values it makes into the row: the cached row takes them
                List values = changes.getChange().getRecord().getValues();
                for (int i = 0; i < columns.size() && i < values.size(); i++) {
                    if (((com.healthmarketscience.jackcess.Column) columns.get(i)).isAutoNumber())
                        values.set(i, row[i]);
                }
            }
        }

        public void updateRows(ChangeSet changes) throws Exception {
            changes.beforeFirst();
            while (changes.next()) {
                RowChange change = changes.getChange();
                moveTo(change.getPosition());
                cursor.updateCurrentRow(toRow(change, 0));
            }
        }

        public void deleteRows(ChangeSet changes) throws Exception {
            changes.beforeFirst();
            while (changes.next()) {
                int position = changes.getChange().getPosition();
                moveTo(position);
                cursor.deleteCurrentRow();
                rows.remove(position);
            }
        }

        public void close() {
            rows.clear();
            cursor = null;
        }
    }
}
