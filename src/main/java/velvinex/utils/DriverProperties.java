package velvinex.utils;

/**
 * Driver settings handed to result sets; for now only the date handling of DateFormatter.
 */
public class DriverProperties extends DateFormatter
{
    public DriverProperties()
    {
        super();
    }
}
