package velvinex.database;

/**
 * Raised by the storage layer and its indexes.
 */
public class DatabaseException extends Exception {

    public DatabaseException(String message) {
        super(message);
    }
}
