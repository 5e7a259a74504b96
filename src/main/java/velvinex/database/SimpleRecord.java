package velvinex.database;

/**
 * A row of values.
 */
public class SimpleRecord implements Record
{
    private Object[] values = null;

    /**
     * Keeps the values array as it is, without copying.
     */
    public SimpleRecord( ColumnDescriptor[] columns, Object[] values )
    {
        this.values = values;
    }

    public Object[] getValues()
    {
        return values;
    }
}
