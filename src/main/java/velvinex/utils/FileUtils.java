/*
 * Copies one file's bytes into another through a buffer, closing the output and then the input
 * even when the copy fails.
 */
package velvinex.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers.
 */
public class FileUtils
{
    /**
     * Copies the file from into the file to, replacing its content.
     */
    public static void copyFile( File from, File to, int bufferSize ) throws IOException
    {
        InputStream in = new FileInputStream( from );
        try
        {
            OutputStream out = new FileOutputStream( to );
            try
            {
                // A zero-length buffer would make read return 0 on each call and the loop never
                // end, so the buffer holds at least one byte.
                byte[] buffer = new byte[ Math.max(bufferSize, 1) ];
                int read;
                while( (read = in.read(buffer)) != -1 )
                {
                    // Only the bytes filled by this read are written, because the last read may
                    // fill less than the buffer.
                    out.write( buffer, 0, read );
                }
            }
            finally
            {
                out.close();
            }
        }
        finally
        {
            in.close();
        }
    }
}
