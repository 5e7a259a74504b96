package velvinex.database;

/**
 * A cursor over logged row changes, in the order they were made.
 */
public interface ChangeSet {
    void beforeFirst();

    /**
     * Moves to the next change; false when there is none.
     */
    boolean next();

    /**
     * The current change.
     */
    RowChange getChange();
}
