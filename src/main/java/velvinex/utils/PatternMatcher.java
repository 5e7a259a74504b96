package velvinex.utils;

/**
 * SQL LIKE matching with configurable wildcard characters.
 */
public class PatternMatcher
{
    /**
     * Tells whether the whole value matches the pattern. anyRun matches any run of characters,
     * possibly empty; anyOne matches exactly one character; every other character matches itself.
     */
    public static boolean matches( String value, String pattern, char anyRun, char anyOne )
    {
        int v = 0;
        int p = 0;
        // Where the last anyRun was seen, and the value position it is currently tried against.
        int runPattern = -1;
        int runValue = 0;

        while( v < value.length() )
        {
            if( p < pattern.length() && pattern.charAt(p) == anyRun )
            {
                runPattern = p++;
                runValue = v;
            }
            else if( p < pattern.length()
                    && (pattern.charAt(p) == anyOne || pattern.charAt(p) == value.charAt(v)) )
            {
                p++;
                v++;
            }
            else if( runPattern != -1 )
            {
                // let the last run swallow one more character and retry
                p = runPattern + 1;
                v = ++runValue;
            }
            else
            {
                return false;
            }
        }

        while( p < pattern.length() && pattern.charAt(p) == anyRun )
        {
            p++;
        }

        return p == pattern.length();
    }
}
