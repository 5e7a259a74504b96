package velvinex.utils;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Turns the text form of a date into a java.util.Date. Accepted forms:
 * <tt>yyyy-MM-dd HH:mm:ss[.fraction]</tt>, <tt>yyyy-MM-dd HH:mm</tt>, <tt>yyyy-MM-dd</tt> and the
 * form of java.util.Date.toString() (<tt>EEE MMM dd HH:mm:ss zzz yyyy</tt>).
 */
public class DateParser
{
    /**
     * Patterns tried in order; the whole text must match one of them.
     */
    private final static String[] PATTERNS = new String[]{
        "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd", "EEE MMM dd HH:mm:ss zzz yyyy"};

    public Date parse(String text) throws Exception
    {
        String value = text.trim();
        int millis = 0;

        // A fraction of a second (as in java.sql.Timestamp.toString()) is read as decimal digits,
        // so ".5" is 500 ms and ".123456789" is 123 ms.
        int dot = value.lastIndexOf('.');
        if( dot > 0 && value.indexOf(':') > 0 && dot > value.lastIndexOf(':') )
        {
            String fraction = value.substring(dot + 1);
            if( fraction.length() == 0 || !fraction.matches("[0-9]+") )
            {
                throw new Exception( "Unparseable date: " + text );
            }
            millis = Integer.parseInt( (fraction + "00").substring(0, 3) );
            value = value.substring(0, dot);
        }

        for( int i=0; i<PATTERNS.length; i++ )
        {
            SimpleDateFormat format = new SimpleDateFormat( PATTERNS[i], Locale.US );
            format.setLenient( false );

            ParsePosition position = new ParsePosition( 0 );
            Date date = format.parse( value, position );
            if( date != null && position.getIndex() == value.length() )
            {
                return new Date( date.getTime() + millis );
            }
        }

        throw new Exception( "Unparseable date: " + text );
    }
}
