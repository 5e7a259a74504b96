package velvinex.utils;

/**
 * Helpers for building SQL text.
 */
public class SqlUtils
{
    /**
     * Wraps the name in double quotes.
     */
    public static String quoteIdentifier( String name )
    {
        return "\"" + name + "\"";
    }
}
