package velvinex.database;

/**
 * Builds change sets.
 */
public class ChangeSetFactory {

    /**
     * A change set holding only the given change.
     */
    public static ChangeSet fromChange(RowChange change) {
        RowBuffer buffer = new RowBuffer(null);
        buffer.add(change);
        return buffer;
    }
}
