package velvinex.database;

/**
 * A table of a FileDatabase. It is read as a Query and written through a TableWriter.
 */
public interface DbTable extends Query {
    /**
     * Opens a writer on the table. Callers pass null for the options.
     */
    TableWriter openWriter(Object options) throws Exception;
}
