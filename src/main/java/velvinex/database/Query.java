package velvinex.database;

/**
 * Something whose rows can be read: a stored table or a stored query.
 */
public interface Query {
    /**
     * Opens a reader positioned before the first row.
     */
    TableReader openReader() throws Exception;
}
