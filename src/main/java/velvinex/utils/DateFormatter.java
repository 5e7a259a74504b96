package velvinex.utils;

/**
 * The date parser that Record.getDateWithZone hands to the conversion of a cell; dates are read
 * in the default time zone.
 */
public class DateFormatter extends DateParser
{
}
