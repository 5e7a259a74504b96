package velvinex.utils;

/**
 * Driver settings handed to result sets: the date handling of DateFormatter.
 */
public class DriverProperties extends DateFormatter
{
}
