package velvinex.utils.swap;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.sql.Types;
import java.util.Date;

import velvinex.database.ColumnDescriptor;
import velvinex.utils.ByteConverter;

/**
 * Base of the swap files: a file of rows laid out by rowDefinition. VARCHAR, LONGVARCHAR and
 * NUMERIC values are text written by writeField; every other type takes a fixed number of bytes:
 * a null flag byte (1 for null) followed by the ByteConverter bytes of the value.
 */
public abstract class AbstractSwap
{
    protected String fileName = null;
    protected ColumnDescriptor[] rowDefinition = null;
    protected BufferedInputStream input = null;
    protected BufferedOutputStream output = null;
    protected int bufferSize = SwapConfig.swapBufferBlockSize;
    protected String encoding = "UTF-8";

    public void setEncoding( String encoding )
    {
        this.encoding = encoding;
    }

    /**
     * Appends a row; data holds the values in rowDefinition order.
     */
    public void addRow( Object[] data ) throws Exception
    {
        writeRow( data );
    }

    /**
     * Writes the buffered rows to the file, so that the input stream can read them.
     */
    public void flush() throws Exception
    {
        output.flush();
    }

    /**
     * Closes both streams and deletes the file.
     */
    public void close() throws Exception
    {
        try
        {
            if( input != null )
            {
                input.close();
            }
        }
        finally
        {
            if( output != null )
            {
                output.close();
            }
            new File( fileName ).delete();
        }
    }

    protected void writeValue( OutputStream stream, ColumnDescriptor column, Object value )
            throws Exception
    {
        int type = column.getType();

        if( type == Types.VARCHAR || type == Types.LONGVARCHAR || type == Types.NUMERIC )
        {
            String text = value == null ? null : value.toString();
            // only VARCHAR values are cut
            if( text != null && type == Types.VARCHAR && text.length() > SwapConfig.maxSwapStringSize )
            {
                text = text.substring( 0, SwapConfig.maxSwapStringSize );
            }
            writeField( stream, text, type );
            return;
        }

        int size = getValueSize( column );
        if( value == null )
        {
            stream.write( 1 );
            stream.write( new byte[size - 1] );
            return;
        }

        byte[] bytes;
        switch( type )
        {
            case Types.TINYINT:
            case Types.SMALLINT:
            case Types.INTEGER:
                bytes = ByteConverter.intToBytes( ((Number)value).intValue() );
                break;
            case Types.BIGINT:
                bytes = ByteConverter.longToBytes( new Long(((Number)value).longValue()) );
                break;
            case Types.FLOAT:
            case Types.REAL:
                bytes = ByteConverter.floatToBytes( new Float(((Number)value).floatValue()) );
                break;
            case Types.DOUBLE:
            case Types.DECIMAL:
                bytes = ByteConverter.doubleToBytes( new Double(((Number)value).doubleValue()) );
                break;
            case Types.DATE:
            case Types.TIME:
            case Types.TIMESTAMP:
                bytes = ByteConverter.dateToBytes( (Date)value );
                break;
            default: // BOOLEAN, BIT
                bytes = ByteConverter.booleanToBytes( (Boolean)value );
        }

        stream.write( 0 );
        stream.write( bytes );
    }

    /**
     * Bytes a value of a fixed-size column takes in the file, the null flag included.
     */
    protected int getValueSize( ColumnDescriptor column ) throws Exception
    {
        switch( column.getType() )
        {
            case Types.TINYINT:
            case Types.SMALLINT:
            case Types.INTEGER:
            case Types.FLOAT:
            case Types.REAL:
                return 1 + 4;
            case Types.BIGINT:
            case Types.DOUBLE:
            case Types.DECIMAL:
            case Types.DATE:
            case Types.TIME:
            case Types.TIMESTAMP:
                return 1 + 8;
            case Types.BOOLEAN:
            case Types.BIT:
                return 1 + 1;
            default:
                throw new Exception( "Column type " + column.getType() + " can't be swapped" );
        }
    }

    /**
     * Decodes the bytes of a fixed-size column, as written by writeValue.
     */
    protected Object readValue( ColumnDescriptor column, byte[] data ) throws Exception
    {
        if( data[0] == 1 )
        {
            return null;
        }

        byte[] bytes = new byte[data.length - 1];
        System.arraycopy( data, 1, bytes, 0, bytes.length );

        switch( column.getType() )
        {
            case Types.TINYINT:
            case Types.SMALLINT:
            case Types.INTEGER:
                return ByteConverter.bytesToInteger( bytes );
            case Types.BIGINT:
                return ByteConverter.bytesToLong( bytes );
            case Types.FLOAT:
            case Types.REAL:
                return ByteConverter.bytesToFloat( bytes );
            case Types.DOUBLE:
            case Types.DECIMAL:
                return ByteConverter.bytesToDouble( bytes );
            case Types.DATE:
            case Types.TIME:
            case Types.TIMESTAMP:
                return ByteConverter.bytesToDate( bytes );
            default:
                return ByteConverter.bytesToBoolean( bytes );
        }
    }

    protected abstract void writeRow( Object[] data ) throws Exception;

    /**
     * Writes one text value; null stands for SQL NULL.
     */
    protected abstract void writeField( OutputStream stream, String field, int type ) throws Exception;
}
