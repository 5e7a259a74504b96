package velvinex.database;

/**
 * A forward reader over the rows of a Query.
 */
public interface TableReader {
    ColumnDefinition[] getColumns();

    /**
     * The next row's values as engine values (String, Integer, Date, StringValue for memo, ...),
     * or null after the last row.
     */
    Object[] readRow() throws Exception;

    void close() throws Exception;
}
