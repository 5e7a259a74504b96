/*
 * Declares operations to create, drop, rebuild and look up named indexes on tables, with creation
 * options passed as Properties whose keys include INDEX_TYPE and UNIQUE.
 */
package velvinex.database.index;

import java.util.Properties;

import velvinex.database.TableColumn;
import velvinex.database.DatabaseException;

public interface IndexManager {
  public static final String INDEX_TYPE = "index_type";
  public static final String UNIQUE = "unique";

  void createIndex(String table, String indexName, TableColumn[] columns,
		   Properties properties);
  void dropIndex(String indexName);
  void reindex(String indexName);
  Index getIndex(String indexName);
  Index[] getIndexes(String table) throws DatabaseException;
  Properties getIndexProperties();
}
