package velvinex.utils.intern;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

import velvinex.utils.cache.BoundedCache;

/** Уменьшает число одинаковых объектов-значений,
 *  заменяя повторяющиеся значения на интернированные аналоги.
 */
public class ValueInterner 
{
    private final static int MAX_STRING_LENGTH = 30;
    private static Hashtable integerCache    = new Hashtable( 110 );
    private static Hashtable longCache       = new Hashtable( 110 );
    private static Hashtable floatCache      = new Hashtable( 110 );
    private static Hashtable doubleCache     = new Hashtable( 110 );
    private static Hashtable bigDecimalCache = new Hashtable( 110 );

    /**
     * Each numeric table is filled once with the values -1 to 100, 102 entries in all. Only these
     * values come from the tables; other numbers fall through to the common cache.
     */
    static
    {
        for( int i=-1; i<101; i++ )
        {
            Integer value = new Integer(i);
            integerCache.put( value, value );
        }

        for( int i=-1; i<101; i++ )
        {
            Long value = new Long(i);
            longCache.put( value, value );
        }

        for( int i=-1; i<101; i++ )
        {
            Float value = new Float(i);
            floatCache.put( value, value );
        }

        for( int i=-1; i<101; i++ )
        {
            Double value = new Double(i);
            doubleCache.put( value, value );
        }

        for( int i=-1; i<101; i++ )
        {
            // new BigDecimal(i) has scale 0, and BigDecimal.equals compares scale. So 5
            // matches the table, but 5.0 does not and goes to the common cache.
            BigDecimal value = new BigDecimal(i);
            bigDecimalCache.put( value, value );
        }
    }

    /**
     * Unlike the static tables, these caches belong to each instance. They are changed by intern,
     * which runs under the instance lock taken by internAll.
     */
    private BoundedCache stringCache = new BoundedCache( 400 );
    private BoundedCache objectCache = new BoundedCache( 500 );
    private BoundedCache dateCache   = new BoundedCache( 100 );


    public ValueInterner()
    {
    }

    /** Заменяет в списке <tt>cache</tt> каждое ненулевое значение, равное
     *  значению списка <tt>row</tt> на той же позиции, значением из <tt>row</tt>.
     */
    public void replaceEqual( List cache, List row )
    {
        // row must be at least as long as cache. Null cache entries and unequal values are left as
        // they are.
        int size = cache.size();

        for( int i=0; i<size; i++ )
        {
            Object value = cache.get( i );
            if( value != null )
            {
                Object key = row.get( i );
                if( value.equals(key) )
                {
                    cache.set( i, key );  // replace by the key
                }
            }
        }
    }

    /** Заменяет в списке <tt>cache</tt> каждое ненулевое значение: равное
     *  ненулевому значению списка <tt>row</tt> на той же позиции — значением
     *  из <tt>row</tt>, остальные — интернированным аналогом.
     */
    public synchronized void internAll( List cache, List row )
    {
        // For example, cache [7, null, "ab"] and row [7, "q", "cd"] give [row's 7, null, interned
        // "ab"]. A position that is null in either list keeps the cache value.
        int size = cache.size();

        for( int i=0; i<size; i++ )
        {
            Object value = cache.get( i );
            if( value == null )
            {
                continue;
            }

            Object key = row.get( i );
            if( key == null )
            {
                continue;
            }

            if( value.equals(key) )
            {
                cache.set( i, key );  // replace by the key
            }

            else                      // replace value by interned object
            {
                cache.set( i, intern( value ) );
            }
        }
    }

    private Object intern( Object o )
    {
        if( o instanceof String )
        {
            // Strings over 30 characters are returned unchanged and never cached.
            if( ((String)o).length() > MAX_STRING_LENGTH )
            {
                return o;
            }

            Object value = stringCache.get( o );
            if( value != null )
            {
                return value;
            }

            stringCache.put( o, o );

            return o;
        }

        else if( o instanceof Date )
        {
            Object value = dateCache.get( o );
            if( value != null )
            {
                return value;
            }

            // The first Date seen is handed out for every equal one. Returned dates are therefore
            // shared and must not be modified.
            dateCache.put( o, o );

            return o;
        }

        else if( o instanceof Integer )
        {
            Integer value = (Integer)integerCache.get( o );
            if( value != null )
            {
                return value;
            }
        }

        else if( o instanceof Long )
        {
            Long value = (Long)longCache.get( o );
            if( value != null )
            {
                return value;
            }
        }

        else if( o instanceof Float )
        {
            Float value = (Float)floatCache.get( o );
            if( value != null )
            {
                return value;
            }
        }

        else if( o instanceof Double )
        {
            Double value = (Double)doubleCache.get( o );
            if( value != null )
            {
                return value;
            }
        }

        else if( o instanceof BigDecimal )
        {
            BigDecimal value = (BigDecimal)bigDecimalCache.get( o );
            if( value != null )
            {
                return value;
            }
        }

        // Look the object up in the common cache, saving it there if absent
        Object value = objectCache.get( o );
        if( value != null )
        {
            return value;
        }

        objectCache.put( o, o );

        return o;
    }

    public static void main( String args[] )
    {
    }
}
