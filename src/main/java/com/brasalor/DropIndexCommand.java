package com.brasalor;

/**
 * DROP INDEX: closes the named hash index and forgets it. It runs on the engine alone.
 */
public class DropIndexCommand extends SqlStatement {
  private String indexName;

  DropIndexCommand(String indexName) {
    this.indexName = indexName;
  }

  public String getTableName() {
    return indexName;
  }

  void execute(Database db) throws Exception {
    HashIndex index = db.getHashIndex(indexName);
    if (index == null) {
      throw new SqlEngineException("Hash index '" + indexName + "' not found");
    }
    index.close();
    db.removeHashIndex(indexName);
    db.setRowsProcessed(0);
  }
}
