package velvinex.database;

/**
 * The SQL dialect a driver speaks. It has no members; a driver only names its dialect.
 */
public interface Dialect {
}
