package velvinex.utils;

import java.util.TimeZone;

/**
 * A date parser with a time zone setting: dates without a zone in their text are read in it.
 */
public class DateFormatter extends DateParser
{
    private TimeZone timeZone = null;

    /**
     * Uses the default time zone.
     */
    public DateFormatter()
    {
        this( TimeZone.getDefault() );
    }

    public DateFormatter( TimeZone timeZone )
    {
        this.timeZone = timeZone;
    }

    public TimeZone getTimeZone()
    {
        return timeZone;
    }
}
