package velvinex.database;

/**
 * A row of values together with the columns they belong to.
 */
public class SimpleRecord implements Record
{
    private ColumnDescriptor[] columns = null;
    private Object[] values = null;

    /**
     * Keeps both arrays as they are, without copying.
     */
    public SimpleRecord( ColumnDescriptor[] columns, Object[] values )
    {
        this.columns = columns;
        this.values = values;
    }

    public Object[] getValues()
    {
        return values;
    }
}
