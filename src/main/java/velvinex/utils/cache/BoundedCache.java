package velvinex.utils.cache;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A map of limited size that drops the least recently used entry once it holds more than its
 * capacity.
 */
public class BoundedCache
{
    private final int capacity;
    private final LinkedHashMap map;

    public BoundedCache( int capacity )
    {
        this.capacity = capacity;
        this.map = new LinkedHashMap( 16, 0.75f, true )
        {
            protected boolean removeEldestEntry( Map.Entry eldest )
            {
                return size() > BoundedCache.this.capacity;
            }
        };
    }

    public Object get( Object key )
    {
        return map.get( key );
    }

    public Object put( Object key, Object value )
    {
        return map.put( key, value );
    }
}
