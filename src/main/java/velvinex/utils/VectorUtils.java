package velvinex.utils;

import java.util.Vector;

/**
 * Helpers for java.util.Vector.
 */
public class VectorUtils
{
    /**
     * Appends the elements of source to target and returns target.
     */
    public static Vector merge( Vector target, Vector source )
    {
        target.addAll( source );
        return target;
    }
}
