package velvinex.database;

/**
 * One stored row: its values in column order.
 */
public interface Record
{
    Object[] getValues();
}
