package velvinex.utils.swap;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Hashtable;

import velvinex.database.ColumnDescriptor;
import velvinex.database.Record;
import velvinex.database.SimpleColumnDescriptor;
import velvinex.database.value.StringValue;
import velvinex.utils.ByteConverter;

/**
 * A random access list of rows (ArrayLists) that keeps its first rows in memory and appends the
 * rest to a swap file. A table store keeps SwapConfig.maxRecordsInMemory rows in memory; a
 * SORTING_SWAP store keeps none.
 * <p>
 * Row i lives where positions[i] says: an index into memory when it is 0 or more, otherwise the
 * row -positions[i]-1 of the swap file. The file is append-only: a row set past the memory part is
 * kept in overrides, and a removed row only drops out of positions.
 */
public class SwapRowSource implements SwapStorage
{
    private ColumnDescriptor[] structure = null;
    /**
     * The layout of the swap file: structure with each type mapped to one the file can hold.
     */
    private ColumnDescriptor[] fileStructure = null;
    /**
     * Columns whose values the file holds as Base64 text of their serialized form.
     */
    private boolean[] serialized = null;
    private int memoryLimit;

    private ArrayList memory = new ArrayList();
    private int[] positions = new int[16];
    private int count = 0;
    /** File row (Integer) to the row that replaced it. */
    private Hashtable overrides = new Hashtable();
    /** Indexes (Integer) marked by markDeleted. */
    private Hashtable deleted = new Hashtable();
    private int cursor = -1;

    private SwapFile swap = null;
    private int swapCount = 0;
    private boolean unflushed = false;
    /** The file row the swap's input stream reads next. */
    private int readerPosition = 0;
    /** The last row read from the file, so that repeated reads of one row cost nothing. */
    private int cachedPosition = -1;
    private ArrayList cachedRow = null;

    public SwapRowSource( ColumnDescriptor[] structure, int swapType )
    {
        this.structure = structure;
        this.memoryLimit = swapType == SwapTypes.SORTING_SWAP ? 0 : SwapConfig.maxRecordsInMemory;

        fileStructure = new ColumnDescriptor[structure.length];
        serialized = new boolean[structure.length];
        for( int i=0; i<structure.length; i++ )
        {
            int type = fileType( structure[i].getType() );
            serialized[i] = type == Types.OTHER;
            fileStructure[i] = new SimpleColumnDescriptor( structure[i].getName(),
                    serialized[i] ? Types.LONGVARCHAR : type );
        }
    }

    /**
     * The file type a column type is stored as; Types.OTHER for the serialized ones.
     */
    private static int fileType( int type )
    {
        switch( type )
        {
            case Types.CHAR:
            case Types.VARCHAR:
                return Types.VARCHAR;
            case Types.LONGVARCHAR:
            case Types.NUMERIC:
            case Types.TINYINT:
            case Types.SMALLINT:
            case Types.INTEGER:
            case Types.BIGINT:
            case Types.FLOAT:
            case Types.REAL:
            case Types.DOUBLE:
            case Types.DECIMAL:
            case Types.DATE:
            case Types.TIME:
            case Types.TIMESTAMP:
            case Types.BOOLEAN:
            case Types.BIT:
                return type;
            default:
                return Types.OTHER;
        }
    }

    public void resetCursor()
    {
        cursor = -1;
    }

    public boolean hasNext()
    {
        return cursor + 1 < count;
    }

    public Object next()
    {
        cursor++;
        return get( cursor );
    }

    public Object get( int index )
    {
        int location = positions[index];
        if( location >= 0 )
        {
            return memory.get( location );
        }

        Integer fileRow = new Integer( -location - 1 );
        Object row = overrides.get( fileRow );
        return row != null ? row : readFromFile( fileRow.intValue() );
    }

    public void add( Object row )
    {
        ArrayList list = row instanceof ArrayList ? (ArrayList)row : new ArrayList( (Collection)row );

        if( memory.size() < memoryLimit )
        {
            memory.add( list );
            append( memory.size() - 1 );
            return;
        }

        try
        {
            if( swap == null )
            {
                String dir = SwapConfig.tempPath != null ? SwapConfig.tempPath : System.getProperty( "java.io.tmpdir" );
                File file = File.createTempFile( "swap", ".swp", new File(dir) );
                swap = new SwapFile( file.getPath(), fileStructure, false );
                readerPosition = 0;
            }
            swap.addRow( toFileValues(list) );
        }
        catch( Exception e )
        {
            throw new RuntimeException( "Can't write the swap file: " + e.getMessage(), e );
        }
        unflushed = true;
        append( -swapCount - 1 );
        swapCount++;
    }

    public void set( int index, Object row )
    {
        ArrayList list = row instanceof ArrayList ? (ArrayList)row : new ArrayList( (Collection)row );
        int location = positions[index];
        if( location >= 0 )
        {
            memory.set( location, list );
        }
        else
        {
            overrides.put( new Integer(-location - 1), list );
        }
    }

    public void markDeleted( int index )
    {
        deleted.put( new Integer(index), "" );
    }

    public void purgeDeleted()
    {
        if( deleted.size() == 0 )
        {
            return;
        }

        int kept = 0;
        for( int i=0; i<count; i++ )
        {
            int location = positions[i];
            if( deleted.containsKey(new Integer(i)) )
            {
                // free what the row holds; the file keeps its bytes
                if( location >= 0 )
                {
                    memory.set( location, null );
                }
                else
                {
                    overrides.remove( new Integer(-location - 1) );
                }
            }
            else
            {
                positions[kept++] = location;
            }
        }
        count = kept;
        deleted.clear();
    }

    public ColumnDescriptor[] getStructure()
    {
        return structure;
    }

    public int size()
    {
        return count;
    }

    public void clear()
    {
        memory.clear();
        overrides.clear();
        deleted.clear();
        positions = new int[16];
        count = 0;
        cursor = -1;
        cachedPosition = -1;
        cachedRow = null;
        swapCount = 0;
        unflushed = false;

        if( swap != null )
        {
            try
            {
                swap.close();
            }
            catch( Exception e )
            {
                throw new RuntimeException( "Can't close the swap file: " + e.getMessage(), e );
            }
            finally
            {
                swap = null;
            }
        }
    }

    public void close()
    {
        clear();
    }

    public int getAccessMode()
    {
        return 0;
    }

    private void append( int location )
    {
        if( count == positions.length )
        {
            int[] grown = new int[count * 2];
            System.arraycopy( positions, 0, grown, 0, count );
            positions = grown;
        }
        positions[count++] = location;
    }

    /**
     * Reads a row of the file. The input stream goes forward from where it stopped, and is
     * reopened at the start of the file to go back.
     */
    private ArrayList readFromFile( int fileRow )
    {
        if( fileRow == cachedPosition )
        {
            return cachedRow;
        }

        try
        {
            if( unflushed )
            {
                swap.flush();
                unflushed = false;
            }

            if( fileRow < readerPosition )
            {
                swap.input.close();
                swap.input = new BufferedInputStream( new FileInputStream(swap.fileName), swap.bufferSize );
                readerPosition = 0;
            }

            Record record = null;
            while( readerPosition <= fileRow )
            {
                record = swap.readRow();
                if( record == null )
                {
                    throw new Exception( "unexpected end of file" );
                }
                readerPosition++;
            }

            cachedRow = fromFileValues( record.getValues() );
            cachedPosition = fileRow;
            return cachedRow;
        }
        catch( Exception e )
        {
            throw new RuntimeException( "Can't read the swap file: " + e.getMessage(), e );
        }
    }

    private Object[] toFileValues( ArrayList row ) throws Exception
    {
        Object[] values = new Object[structure.length];
        for( int i=0; i<values.length && i<row.size(); i++ )
        {
            Object value = row.get( i );
            if( serialized[i] && value != null )
            {
                value = Base64.getEncoder().encodeToString( ByteConverter.objectToBytes(value) );
            }
            values[i] = value;
        }
        return values;
    }

    /**
     * Gives the values back the classes the engine uses: memo text as StringValue, serialized
     * values as their objects.
     */
    private ArrayList fromFileValues( Object[] values ) throws Exception
    {
        ArrayList row = new ArrayList( values.length );
        for( int i=0; i<values.length; i++ )
        {
            Object value = values[i];
            if( value != null && serialized[i] )
            {
                value = ByteConverter.bytesToObject( Base64.getDecoder().decode((String)value) );
            }
            else if( value != null && structure[i].getType() == Types.LONGVARCHAR )
            {
                value = new StringValue( (String)value );
            }
            row.add( value );
        }
        return row;
    }
}
