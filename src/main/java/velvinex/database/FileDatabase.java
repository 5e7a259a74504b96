package velvinex.database;

import java.sql.SQLException;
import java.util.Properties;

/**
 * A database file holding tables. Table names are case-insensitive.
 */
public interface FileDatabase {
    /**
     * An unknown name throws an Exception whose message names the table.
     */
    DbTable getTable(String name) throws Exception;

    /**
     * A name already in use throws an Exception.
     */
    void createTable(String name, ColumnDefinition[] columns, Properties properties) throws Exception;

    /**
     * An unknown name throws an Exception.
     */
    void dropTable(String name) throws Exception;

    void close() throws SQLException;
}
