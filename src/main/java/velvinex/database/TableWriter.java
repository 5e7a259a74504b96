package velvinex.database;

/**
 * Writes logged changes to a stored table. Each change's position is the row's index in the
 * cached table at the moment of that change, so the changes must be given in the order they were
 * made. One writer may take several calls; it keeps track of the rows between them.
 */
public interface TableWriter {
    void insertRows(ChangeSet changes) throws Exception;

    void updateRows(ChangeSet changes) throws Exception;

    void deleteRows(ChangeSet changes) throws Exception;

    void close() throws Exception;
}
