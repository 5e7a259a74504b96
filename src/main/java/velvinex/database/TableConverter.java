package velvinex.database;

import com.brasalor.Column;
import com.brasalor.Columns;
import com.brasalor.Record;
import com.brasalor.Row;
import com.brasalor.Table;

import java.sql.Types;
import java.util.ArrayList;

import velvinex.database.value.StringValue;

/**
 * Moves columns and rows between stored tables and engine tables.
 */
public class TableConverter {

    /**
     * Engine columns for stored columns. A BOOLEAN (or BIT) column holds Boolean values and a
     * LONGVARCHAR column holds StringValue values; both are TYPE_OBJECT columns.
     */
    public static Columns toColumns(ColumnDefinition[] definitions) throws Exception {
        Columns columns = new Columns();
        for (int i = 0; i < definitions.length; i++) {
            int sqlType = definitions[i].getType();
            Column column = new Column(definitions[i].getName(), Column.fromSqlType(sqlType));
            column.setSize(definitions[i].getSize());
            column.setScale(definitions[i].getScale());
            if (sqlType == Types.BOOLEAN || sqlType == Types.BIT)
                column.setJavaType(Boolean.class);
            else if (sqlType == Types.LONGVARCHAR)
                column.setJavaType(StringValue.class);
            columns.addColumn(column);
        }
        return columns;
    }

    /**
     * Appends every row of the reader to the table. The reader already gives engine values, one per
     * column of meta. Loading is not a change, so the table's change log is cleared afterwards.
     */
    public static void readRows(Table table, TableReader reader, ColumnDefinition[] meta) throws Exception {
        Object[] values = null;
        while ((values = reader.readRow()) != null) {
            table.addRecord(new Record(table.getColumns(), values));
        }
        table.getChanges().clear();
    }

    /**
     * Stored columns for engine columns, from each column's SQL type, size and scale.
     */
    public static ColumnDefinition[] toColumnDefinitions(Columns columns) {
        ColumnDefinition[] definitions = new ColumnDefinition[columns.getColumnCount()];
        for (int i = 0; i < definitions.length; i++) {
            Column column = columns.getColumn(i);
            definitions[i] = new ColumnDefinition(column.getName(), column.getSqlType(), column.getSize(), column.getScale());
        }
        return definitions;
    }

    /**
     * Full rewrite: deletes every row of the stored table, then adds every row of the engine table
     * in its order.
     */
    public static void writeTable(Table table, DbTable target) throws Exception {
        // The stored rows are counted first; each delete then removes the first remaining row.
        TableReader reader = target.openReader();
        int count = 0;
        while (reader.readRow() != null)
            count++;
        reader.close();

        RowBuffer deletes = new RowBuffer(table.getColumns());
        for (int i = 0; i < count; i++)
            deletes.addRow(null, 0, Row.DELETE);

        RowBuffer inserts = new RowBuffer(table.getColumns());
        table.beforeFirst();
        int position = 0;
        while (table.next()) {
            ArrayList values = new ArrayList(table.getRecord().getValues());
            inserts.addRow(new Record(table.getColumns(), values), position++, Row.INSERT);
        }

        TableWriter writer = target.openWriter(null);
        writer.deleteRows(deletes);
        writer.insertRows(inserts);
        writer.close();
    }
}
