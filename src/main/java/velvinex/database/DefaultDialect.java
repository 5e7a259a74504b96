package velvinex.database;

/**
 * The dialect of the engine's own SQL.
 */
public class DefaultDialect implements Dialect {
}
