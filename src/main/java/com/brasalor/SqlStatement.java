/*
 * Base for statements run against a database; by default the only referenced table is the
 * statement's own table name.
 */
package com.brasalor;

import java.util.HashSet;
import java.util.Set;

public abstract class SqlStatement
{
    public abstract String getTableName();

    public Set getReferencedTables()
    {
        HashSet tabs = new HashSet();
        tabs.add(getTableName());
        return tabs;
    }

    abstract void execute(Database database) throws Exception;
}
