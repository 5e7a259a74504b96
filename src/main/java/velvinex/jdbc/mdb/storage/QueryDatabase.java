/*
 * Serves a file's stored queries as read-only tables next to its real tables. getTable looks a
 * name up with findTable first, then in the query cache, and otherwise throws DatabaseException. A
 * query's reader parses its SQL on a fresh engine and loads each table the SQL references by
 * resolving that name through getTable again, so one query can read another. It then runs the
 * query and serves the result table's rows through ResultReader.
 */
package velvinex.jdbc.mdb.storage;

import com.brasalor.Columns;
import com.brasalor.Database;
import com.brasalor.SelectQuery;
import com.brasalor.Table;

import java.sql.SQLException;
import java.util.Iterator;
import java.util.Properties;

import velvinex.database.ColumnDefinition;
import velvinex.database.DatabaseException;
import velvinex.database.DbTable;
import velvinex.database.TableConverter;
import velvinex.database.TableReader;
import velvinex.database.TableWriter;
import velvinex.database.columns.ColumnInfo;
import velvinex.jdbc.mdb.query.MdbDatabase;

/**
 * An MdbDatabase that also serves the file's stored SELECT queries as read-only tables. A real
 * table wins over a query of the same name.
 */
public class QueryDatabase extends MdbDatabase {

    public QueryDatabase(Properties properties) throws SQLException {
        super(properties);
    }

    public DbTable getTable(String name) throws Exception {
        DbTable table = findTable(name);
        if (table != null)
            return table;
        // The cache entry's getType() value is handed to QueryTable as the query's SQL text.
        ColumnInfo query = getQueryCache().getColumn(name);
        if (query != null)
            return new QueryTable(query.getName(), query.getType());
        throw new DatabaseException("Table '" + name + "' not found");
    }

    /**
     * A stored query: its reader runs the query's SQL on an engine of its own, loaded with the
     * tables (or queries) the SQL names.
     */
    class QueryTable implements DbTable {
        private String name = null;
        private String sql = null;

        QueryTable(String name, String sql) {
            this.name = name;
            this.sql = sql;
        }

        public TableReader openReader() throws Exception {
            Database engine = new Database();
            SelectQuery query = engine.parseQueryWithParams(sql, null);
            // Each referenced name goes back through getTable, so it can be a real table or
            // another stored query; its reader is read to the end and closed before the engine
            // receives the table under that name.
            for (Iterator i = query.getReferencedTables().iterator(); i.hasNext(); ) {
                String tableName = (String) i.next();
                TableReader reader = getTable(tableName).openReader();
                ColumnDefinition[] meta = reader.getColumns();
                Columns columns = TableConverter.toColumns(meta);
                Table table = new Table(columns, Database.createCursor(columns.getColumnCount()));
                TableConverter.readRows(table, reader, meta);
                reader.close();
                engine.addTable(table, tableName);
            }
            return new ResultReader(engine.runQuery(query));
        }

        public TableWriter openWriter(Object options) throws Exception {
            // A query has no writer, so any attempt to write to it fails here.
            throw new DatabaseException("The query '" + name + "' is read-only");
        }
    }

    /**
     * Serves the rows of a query's result table.
     */
    static class ResultReader implements TableReader {
        private Table result = null;
        private ColumnDefinition[] columns = null;

        ResultReader(Table result) {
            this.result = result;
            this.columns = TableConverter.toColumnDefinitions(result.getColumns());
            // Places the cursor before the first row, so the first readRow's next() lands on row
            // one.
            result.beforeFirst();
        }

        public ColumnDefinition[] getColumns() {
            return columns;
        }

        public Object[] readRow() throws Exception {
            // A closed reader has a null result and answers like one at the end of its rows.
            if (result == null || !result.next())
                return null;
            return result.getRecord().getValues().toArray();
        }

        public void close() {
            result = null;
        }
    }
}
