package com.brasalor;

import java.util.Set;

/**
 * <p>Title: FilteredSource</p>
 * <p>Description: datasource that does filtering</p>
 */

class FilteredSource extends SelectQuery{
    ColumnList filter=null;
    SelectQuery source=null;

    FilteredSource(SelectQuery source,ColumnList filter)
    {
       this.filter=filter;
       this.source=source;
    }

    Table execute(Database parent)throws Exception
    {
       Table result=source.execute(parent);
       // A null filter returns the source rows unchanged.
       if(filter!=null)result.applyFilter(filter);
       return result;
    }

    /**
     * Filtering adds no tables, so the referenced tables are those of the source.
     */
    public Set getReferencedTables()
    {
       return source.getReferencedTables();
    }

}
