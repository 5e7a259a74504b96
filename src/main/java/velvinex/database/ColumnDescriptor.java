package velvinex.database;

/**
 * The name of a column and its type as a java.sql.Types code.
 */
public interface ColumnDescriptor
{
    String getName();

    /**
     * One of the java.sql.Types codes.
     */
    int getType();
}
