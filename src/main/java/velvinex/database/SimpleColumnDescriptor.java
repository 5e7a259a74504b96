package velvinex.database;

/**
 * A fixed name and java.sql.Types pair. Only the constructor sets the fields.
 */
public class SimpleColumnDescriptor implements ColumnDescriptor
{
    private String name = null;
    private int type;

    public SimpleColumnDescriptor( String name, int type )
    {
        this.name = name;
        this.type = type;
    }

    public String getName()
    {
        return name;
    }

    public int getType()
    {
        return type;
    }
}
