/*
 * Stores table rows in one file, column by column in the order of rowDefinition, appending through
 * a buffered output stream and reading back in sequence through a separate buffered input stream
 * on the same file. readRow expects VARCHAR, LONGVARCHAR and NUMERIC columns as encoded text
 * closed by a one-byte terminator, which is the form writeField produces. It expects all other
 * columns as fixed-size blocks sized by getValueSize and decoded by readValue. Written rows reach
 * the file, and so the reader, only after a flush. Rows can be added and read but not updated or
 * removed.
 */
package velvinex.utils.swap;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.sql.Types;
import java.util.Arrays;
import java.util.Date;

import velvinex.database.Record;
import velvinex.database.SimpleColumnDescriptor;
import velvinex.database.ColumnDescriptor;
import velvinex.database.SimpleRecord;
import velvinex.utils.FileUtils;

/**
 * Файл подкачки
 */
public class SwapFile extends AbstractSwap
{
    /**
     * This byte closes each variable-length field, and readRow reads such fields one byte at a
     * time until it meets it, so a field's own bytes must not contain this value.
     */
    private final static byte[] TERMINATOR = new byte[]{3};

    /**
     * Создаёт новый экземпляр класса SwapFile.
     */
    public SwapFile( String fileName, ColumnDescriptor[] rowDefinition, boolean append)
            throws Exception
    {
        this.fileName = fileName;
        this.rowDefinition = rowDefinition;

        // The output stream is opened first because it creates a missing file, which lets the
        // input stream open it. With append false an existing file is truncated; with true, rows are
        // appended.
        output = new BufferedOutputStream( new FileOutputStream(fileName, append), bufferSize);
        input = new BufferedInputStream( new FileInputStream(fileName), bufferSize);
    }

    /**
     * data must hold at least rowDefinition.length values, and writeValue picks each value's
     * format from its column descriptor.
     */
    protected void writeRow(Object data[]) throws Exception 
    {

        for( int i=0; i<rowDefinition.length; i++ )
        {
            writeValue(output, rowDefinition[i], data[i]);
        }
    }

    /**
     * A null field writes only the terminator, so it takes one byte in the file.
     */
    protected void writeField( OutputStream stream, String field, int type ) throws Exception
    {
        if( field != null )
        {
            stream.write( field.getBytes( encoding ) );
        }
        
        stream.write( TERMINATOR );
    }

    /**
     * Returns null at end of file, also when the file ends partway through a row, in which case
     * the values already read for that row are dropped.
     */
    public Record readRow() throws Exception
    {
        Object data[] = new Object[ rowDefinition.length ];
        
        for( int i=0; i<rowDefinition.length; i++ )
        {
            // variable-length values are stored up to the terminator
            if( rowDefinition[i].getType() == Types.LONGVARCHAR 
                    || rowDefinition[i].getType() == Types.VARCHAR 
                    || rowDefinition[i].getType() == Types.NUMERIC )
            {
                ByteArrayOutputStream dataStream = new ByteArrayOutputStream();

                byte[] rawBytes = new byte[TERMINATOR.length];
                
                // With a one-byte TERMINATOR each read takes a single byte; the loop stops on end
                // of file or on the terminator, which is consumed and not stored.
                while( input.read(rawBytes) != -1
                        && !Arrays.equals(rawBytes, TERMINATOR) )
                {
                    dataStream.write( rawBytes );
                }
                
                // After end of file rawBytes holds the last byte read, or zero if nothing was
                // read, so this test tells a complete field from a cut-off one.
                if( Arrays.equals(rawBytes, TERMINATOR) )
                {
                    // An empty field leaves the value null, so a null and an empty string both
                    // read back as null.
                    if( dataStream.size() != 0 )
                    {
                        if ( rowDefinition[i].getType() == Types.NUMERIC )
                        {
                            // NUMERIC text is decoded with the platform default charset, not
                            // encoding; for example the bytes of "12.5" followed by the terminator
                            // give BigDecimal 12.5.
                            data[i] = new BigDecimal( new String(dataStream.toByteArray()) );
                        }
                        else
                        {
                            data[i] = new String( dataStream.toByteArray(), encoding );
                        }
                    }
                }
                else
                {
                    return null;
                }
            }
            else
            {
                // A fixed-size column takes exactly getValueSize bytes, which readValue turns into
                // the column's object.
                byte[] rawData = new byte[getValueSize(rowDefinition[i])];

                if( input.read(rawData) == -1 )
                {
                    return null;
                }
                                
                data[i] = readValue(rowDefinition[i], rawData);
            }
        }
        
        return new SimpleRecord( rowDefinition, data );
    }

    /**
     * The new swap opens the copied file in append mode so the copied rows are kept, takes this
     * swap's encoding, and its reader starts at the copy's first row.
     */
    public AbstractSwap copyTo(String fileName) throws Exception
    {
        // Buffered rows reach the file first, so the copy holds every row added.
        flush();
        FileUtils.copyFile( new File(this.fileName), new File(fileName), bufferSize );
        
        AbstractSwap copied = new SwapFile( fileName, rowDefinition, true );
        copied.setEncoding(encoding);
        
        return copied;
    }

    /**
     * Rows cannot be changed in place; this method and removeRowAt always throw.
     */
    public void updateRow( int rowIndex, Object[] data ) throws Exception
    {
        throw new Exception( "This type of swap doesn't support updating operations" );
    }

    public void removeRowAt(int rowIndex) throws Exception
    {
        throw new Exception( "This type of swap doesn't support removing operations" );
    }

    /**
     * Times writing 500 pairs of rows, one fully populated and one all nulls, then reading 499
     * rows back; because the rows alternate, the last one read is a populated row.
     */
    public static void main( String[] args ) throws Throwable
    {
        try
        {
            ColumnDescriptor[] row = new ColumnDescriptor[]{new SimpleColumnDescriptor("A", Types.INTEGER) 
                  ,new SimpleColumnDescriptor("B", Types.VARCHAR)
                  ,new SimpleColumnDescriptor("C", Types.BIGINT)
                  ,new SimpleColumnDescriptor("D", Types.FLOAT)
                  ,new SimpleColumnDescriptor("E", Types.DOUBLE)
                  ,new SimpleColumnDescriptor("F", Types.TIMESTAMP)};
            
            SwapFile swap = new SwapFile( "temp/test2.swp", row, false );
            
            java.util.Vector d1 = new java.util.Vector();
            d1.add( new Integer(12345) );
            d1.add( "string" );
            d1.add( new Long(-111232255) );
            d1.add( new Float(5.789) );
            d1.add( new Double(-1234567890.7) );
            d1.add( new Date() );
            
            java.util.Vector d2 = new java.util.Vector();
            d2.add( null );
            d2.add( null );
            d2.add( null );
            d2.add( null );
            d2.add( null );
            d2.add( null );

            final int its = 500;
            long start = System.currentTimeMillis();
            for( int i=0; i<its; i++ )
            {
                swap.addRow( d1.toArray() );
                swap.addRow( d2.toArray() );
            }
            
            // Flushing is needed before reading, because the input stream sees only bytes already
            // in the file.
            swap.flush();
            System.out.println( "Время записи :" + (System.currentTimeMillis()-start) + " мс  " );
            
            start = System.currentTimeMillis();
            Record row2 = null;
            for( int i=0; i<its-1; i++ )
            {
                row2 = swap.readRow();
            }
            System.out.println( "Время чтения :" + (System.currentTimeMillis()-start) + " мс  " );

            System.out.println( java.util.Arrays.asList(row2.getValues()) );
        }
        catch( IOException x )
        {
            x.printStackTrace();
        }
    }

}
