package velvinex.database;

/**
 * A stored column's name, java.sql.Types code, size and scale. A size or scale of -1 means unset.
 */
public class ColumnDefinition implements ColumnDescriptor
{
    private String name = null;
    private int sqlType;
    private int size;
    private int scale;

    public ColumnDefinition( String name, int sqlType, int size, int scale )
    {
        this.name = name;
        this.sqlType = sqlType;
        this.size = size;
        this.scale = scale;
    }

    public String getName()
    {
        return name;
    }

    /**
     * One of the java.sql.Types codes.
     */
    public int getType()
    {
        return sqlType;
    }

    public int getSize()
    {
        return size;
    }

    public int getScale()
    {
        return scale;
    }
}
