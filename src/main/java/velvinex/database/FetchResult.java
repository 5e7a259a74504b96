package velvinex.database;

/**
 * The rows an index fetch found. It has no members of its own.
 */
public interface FetchResult {
}
