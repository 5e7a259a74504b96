package velvinex.database;

/**
 * A column of a stored table: its name and its java.sql.Types code.
 */
public interface TableColumn {
    String getName();

    int getType();
}
