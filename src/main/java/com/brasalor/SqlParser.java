/*
 * An instance serves a single parse. tokenize appends to the parallel token lists without clearing
 * them, and the error record persists. The public entry points tokenize, descend from union or
 * statement, and then call finish so that trailing text is rejected. Every reading method works
 * through the cursor pos with the is, accept and expect helpers. kind and text clamp past the last
 * token, so reading too far sees END. error builds a message and keeps the furthest one. failure
 * then swaps that kept message in for any plain Exception that escapes.
 */
package com.brasalor;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Reads one SQL statement into the engine's query and statement objects. The text is first cut
 * into tokens, then read by recursive descent. A '(' in a condition is tried as a group of
 * conditions first and, when that fails, read again as an expression. On a syntax error the
 * message of the error found furthest into the text is thrown.
 */
class SqlParser {
  // token kinds
  private static final int WORD = 0;    // bare word: a keyword or an identifier
  private static final int NAME = 1;    // [bracketed] or "quoted" identifier, never a keyword
  private static final int NUMBER = 2;
  private static final int STRING = 3;  // 'text', quotes removed
  private static final int PARAM = 4;   // {@pN}, the text is pN
  private static final int SYMBOL = 5;
  private static final int END = 6;

  /**
   * Bare words that are never read as a column, table or alias name.
   */
  private static final String RESERVED = " SELECT DISTINCT FROM WHERE GROUP BY HAVING ORDER ASC DESC"
      + " LIMIT OFFSET UNION ALL AS ON JOIN INNER LEFT RIGHT OUTER AND OR NOT LIKE IN NULL INSERT"
      + " INTO VALUES UPDATE SET DELETE CREATE TABLE DROP INDEX ";

  // the type words of CREATE TABLE and their java.sql.Types
  private static final String[] TYPE_WORDS = {"VARCHAR", "CHAR", "TEXT", "INTEGER", "INT",
      "SMALLINT", "TINYINT", "BIGINT", "FLOAT", "REAL", "DOUBLE", "NUMERIC", "DECIMAL", "DATE",
      "TIME", "TIMESTAMP", "DATETIME", "BOOLEAN", "BIT", "LONGVARCHAR", "MEMO"};
  /**
   * Each entry pairs by index with the same entry of TYPE_WORDS, so the two arrays must keep the
   * same length and order. TEXT maps to VARCHAR, INT to INTEGER, DATETIME to TIMESTAMP, and MEMO
   * to LONGVARCHAR.
   */
  private static final int[] TYPE_CODES = {Types.VARCHAR, Types.CHAR, Types.VARCHAR,
      Types.INTEGER, Types.INTEGER, Types.SMALLINT, Types.TINYINT, Types.BIGINT, Types.FLOAT,
      Types.REAL, Types.DOUBLE, Types.NUMERIC, Types.DECIMAL, Types.DATE, Types.TIME,
      Types.TIMESTAMP, Types.TIMESTAMP, Types.BOOLEAN, Types.BIT, Types.LONGVARCHAR,
      Types.LONGVARCHAR};

  private String sql;
  private Hashtable params;

  /**
   * These lists run in parallel: entry i of each describes token i. The offset is the character
   * position in sql that error quotes from.
   */
  private ArrayList kinds = new ArrayList();
  private ArrayList texts = new ArrayList();
  private ArrayList offsets = new ArrayList();
  /**
   * Index of the current token; it moves forward on accept, and the backtracking code also rewinds
   * it.
   */
  private int pos = 0;

  // the error found furthest into the text
  private int errorPos = -1;
  private String errorMessage = null;

  /**
   * @param params the values of the {@pN} parameters (Variants by name pN), or null
   */
  SqlParser(String sql, Hashtable params) {
    this.sql = sql;
    this.params = params;
  }

  /**
   * SELECT, or SELECTs joined by UNION [ALL].
   */
  SelectQuery parseQuery() throws Exception {
    // Any exception from tokenizing, parsing or finish goes through failure, so the reported
    // syntax message is the furthest one found, not the last.
    try {
      tokenize();
      SelectQuery query = union();
      finish();
      return query;
    } catch (Exception e) {
      throw failure(e);
    }
  }

  /**
   * INSERT, UPDATE, DELETE, CREATE TABLE/INDEX or DROP TABLE/CACHE/INDEX.
   */
  SqlStatement parseUpdate() throws Exception {
    try {
      tokenize();
      SqlStatement statement = statement();
      finish();
      return statement;
    } catch (Exception e) {
      throw failure(e);
    }
  }

  // ---- statements

  private SqlStatement statement() throws Exception {
    // The first keyword chooses the statement. Each branch builds its object directly from the
    // tokens it reads.
    if (acceptWord("INSERT")) {
      expectWord("INTO");
      String table = identifier("a table name");
      Columns columns = null;
      if (acceptSymbol("(")) {
        columns = nameList();
      }
      // SELECT is only peeked at here because union itself expects and consumes it.
      if (isWord("SELECT")) {
        return new InsertSelectStatement(columns, union(), table);
      }
      expectWord("VALUES");
      expectSymbol("(");
      Vector values = new Vector();
      do {
        values.add(expression());
      } while (acceptSymbol(","));
      expectSymbol(")");
      return new InsertCommand(columns, values, table);
    }
    if (acceptWord("UPDATE")) {
      String table = identifier("a table name");
      expectWord("SET");
      Vector assignments = new Vector();
      do {
        Column column = column();
        expectSymbol("=");
        assignments.add(new ColumnAssignment(column, expression()));
      } while (acceptSymbol(","));
      // The WHERE clause is optional, and where gives null when it is absent.
      return new UpdateCommand(assignments, where(), table);
    }
    if (acceptWord("DELETE")) {
      expectWord("FROM");
      String table = identifier("a table name");
      return new DeleteStatement(where(), table);
    }
    if (acceptWord("CREATE")) {
      if (acceptWord("TABLE")) {
        String table = identifier("a table name");
        expectSymbol("(");
        Columns columns = new Columns();
        do {
          columns.addColumn(columnDefinition(identifier("a column name")));
        } while (acceptSymbol(","));
        expectSymbol(")");
        return new CreateTableStatement(table, columns);
      }
      // After CREATE, anything other than TABLE must be INDEX, and the '(' is consumed before
      // nameList reads the column names.
      expectWord("INDEX");
      String index = identifier("an index name");
      expectWord("ON");
      String table = identifier("a table name");
      expectSymbol("(");
      return new CreateIndexCommand(index, table, nameList());
    }
    if (acceptWord("DROP")) {
      if (acceptWord("TABLE")) {
        return new DropTableCommand(identifier("a table name"));
      }
      if (acceptWord("CACHE")) {
        return new DropCacheStatement(identifier("a table name"));
      }
      expectWord("INDEX");
      return new DropIndexCommand(identifier("an index name"));
    }
    // A query passed to the update entry point gets a specific message rather than the generic
    // one.
    if (isWord("SELECT")) {
      throw error("A SELECT query is not an update statement");
    }
    throw error("Expected INSERT, UPDATE, DELETE, CREATE or DROP");
  }

  /**
   * Column names up to ')', the '(' already read.
   */
  private Columns nameList() throws Exception {
    Columns columns = new Columns();
    do {
      columns.addColumn(new Column(identifier("a column name")));
    } while (acceptSymbol(","));
    expectSymbol(")");
    return columns;
  }

  /**
   * The type of a CREATE TABLE column: type [(size [, scale])].
   */
  private Column columnDefinition(String name) throws Exception {
    int index = -1;
    // The loop checks every type word while the current token is a word, and a non-word token
    // leaves index at -1. For example, "int" matches INT and gives Types.INTEGER.
    for (int i = 0; kind(pos) == WORD && i < TYPE_WORDS.length; i++) {
      if (TYPE_WORDS[i].equalsIgnoreCase(text(pos))) {
        index = i;
      }
    }
    if (index < 0) {
      throw error("Expected a column type");
    }
    // The type word is consumed only once a match is found.
    pos++;
    int sqlType = TYPE_CODES[index];
    Column column = new Column(name, Column.fromSqlType(sqlType));
    // BOOLEAN and BIT get the Boolean Java type, and LONGVARCHAR and MEMO get StringValue. All
    // other types keep what fromSqlType gives.
    if (sqlType == Types.BOOLEAN || sqlType == Types.BIT) {
      column.setJavaType(Boolean.class);
    } else if (sqlType == Types.LONGVARCHAR) {
      column.setJavaType(velvinex.database.value.StringValue.class);
    }
    // VARCHAR(30) sets size 30, and DECIMAL(10, 2) sets size 10 and scale 2.
    if (acceptSymbol("(")) {
      column.setSize(integer());
      if (acceptSymbol(",")) {
        column.setScale(integer());
      }
      expectSymbol(")");
    }
    return column;
  }

  /**
   * [WHERE condition] as a Vector holding the one condition, or null.
   */
  private Vector where() throws Exception {
    // The single condition tree is wrapped in a Vector because the statements and the query take
    // conditions as a Vector.
    return acceptWord("WHERE") ? one(condition()) : null;
  }

  // ---- queries

  private SelectQuery union() throws Exception {
    SelectQuery query = select();
    // The chain nests to the left: a UNION b UNION ALL c becomes UnionQuery(UnionQuery(a, b,
    // UNION_DISTINCT), c, UNION_ALL).
    while (acceptWord("UNION")) {
      int operation = acceptWord("ALL") ? UnionQuery.UNION_ALL : UnionQuery.UNION_DISTINCT;
      query = new UnionQuery(query, select(), operation);
    }
    return query;
  }

  private SelectQuery select() throws Exception {
    expectWord("SELECT");
    SelectQuery query = new SelectQuery();
    query.setDistinct(acceptWord("DISTINCT"));
    Vector projections = new Vector();
    do {
      projections.add(selectItem());
    } while (acceptSymbol(","));
    query.setProjections(projections);
    expectWord("FROM");
    query.setFromTables(fromList());
    // WHERE conditions go to setExpressions, while HAVING below goes to setConditions.
    query.setExpressions(where());
    if (acceptWord("GROUP")) {
      expectWord("BY");
      ArrayList groupBy = new ArrayList();
      do {
        groupBy.add(column());
      } while (acceptSymbol(","));
      query.setGroupBy(groupBy);
    }
    if (acceptWord("HAVING")) {
      query.setConditions(one(condition()));
    }
    if (acceptWord("ORDER")) {
      expectWord("BY");
      ColumnList orderBy = new ColumnList();
      do {
        // A number is a result column position, so ORDER BY 2 DESC gives ColumnSpec(2, false); a
        // name gives a column spec.
        if (kind(pos) == NUMBER) {
          int position = integer();
          orderBy.add(new ColumnSpec(position, ascending()));
        } else {
          Column column = column();
          orderBy.add(new ColumnSpec(column, ascending()));
        }
      } while (acceptSymbol(","));
      query.setOrderBy(orderBy);
    }
    if (acceptWord("LIMIT")) {
      int count = integer();
      // LIMIT 10 OFFSET 5 gives RowLimit(5, 10), and without OFFSET the offset is 0. integer
      // rejects signs and decimals.
      int offset = acceptWord("OFFSET") ? integer() : 0;
      query.setLimit(new RowLimit(offset, count));
    }
    return query;
  }

  private boolean ascending() {
    if (acceptWord("DESC")) {
      return false;
    }
    // ASC is optional, so no keyword means ascending.
    acceptWord("ASC");
    return true;
  }

  /**
   * expr [[AS] alias], '*' or t.*
   */
  private Expression selectItem() throws Exception {
    Expression e;
    if (acceptSymbol("*")) {
      e = new WildcardColumn();
    } else if (isIdentifier() && symbolAt(pos + 1, ".") && symbolAt(pos + 2, "*")) {
      e = new WildcardColumn(identifier("a table name"));
      // Skips the '.' and '*' after the table name that identifier consumed.
      pos += 2;
    } else {
      e = expression();
    }
    String alias = alias();
    if (alias != null) {
      e.alias = alias;
    }
    return e;
  }

  /**
   * [AS] name, or null when no alias follows.
   */
  private String alias() throws Exception {
    if (acceptWord("AS")) {
      return identifier("an alias");
    }
    // An unreserved word right after an item is taken as an alias without AS, so SELECT a b FROM t
    // names a as b. A reserved word such as FROM stops it.
    return isIdentifier() ? identifier("an alias") : null;
  }

  /**
   * The FROM entries, flattened. A comma gives the next entry a join without pairs.
   */
  private Vector fromList() throws Exception {
    Vector refs = new Vector();
    joins(refs);
    while (acceptSymbol(",")) {
      // Records where the next comma group starts; that group's first entry gets an INNER
      // JoinClause with no pairs, which joins every row with every row.
      int first = refs.size();
      joins(refs);
      ((FromEntry) refs.get(first)).setJoinCondition(new JoinClause(JoinClause.INNER));
    }
    return refs;
  }

  /**
   * entry { [INNER | LEFT [OUTER] | RIGHT [OUTER]] JOIN entry ON pairs }. The ON part goes on the
   * first entry the right side added.
   */
  private void joins(Vector refs) throws Exception {
    entry(refs);
    while (true) {
      int type;
      if (acceptWord("JOIN")) {
        type = JoinClause.INNER;
      } else if (acceptWord("INNER")) {
        expectWord("JOIN");
        type = JoinClause.INNER;
      } else if (isWord("LEFT") || isWord("RIGHT")) {
        // The word was checked with isWord, so pos++ consumes it; OUTER is optional, but JOIN is
        // required.
        type = isWord("LEFT") ? JoinClause.LEFT : JoinClause.RIGHT;
        pos++;
        acceptWord("OUTER");
        expectWord("JOIN");
      } else {
        return;
      }
      // The ON clause attaches to the first entry the right side adds. For a parenthesised right
      // side such as (b JOIN c ON ...), that entry is b.
      int first = refs.size();
      entry(refs);
      expectWord("ON");
      JoinClause join = new JoinClause(type);
      // The whole ON text is parsed as a general condition first and then checked pair by pair.
      // pos is rewound for the check and restored to the end afterwards.
      int on = pos;
      CompositeCondition condition = condition();
      int end = pos;
      pos = on;  // errors in the pairs point at the condition
      addPairs(join, condition);
      pos = end;
      ((FromEntry) refs.get(first)).setJoinCondition(join);
    }
  }

  /**
   * name [[AS] alias], name(value, ...) [[AS] alias], (SELECT ...) [[AS] alias] or (joins).
   */
  private void entry(Vector refs) throws Exception {
    // '(' followed by SELECT is a subquery with an optional alias. Otherwise the parenthesised
    // joins are flattened into the same refs list.
    if (acceptSymbol("(")) {
      if (isWord("SELECT")) {
        SelectQuery query = union();
        expectSymbol(")");
        refs.add(new FromEntry(new SubqueryExpression(query), alias()));
      } else {
        joins(refs);
        expectSymbol(")");
      }
      return;
    }
    String name = identifier("a table name");
    // The form name(value, ...) is a lookup through the hash index called name, and its values are
    // full expressions.
    if (acceptSymbol("(")) {
      Vector values = new Vector();
      do {
        values.add(expression());
      } while (acceptSymbol(","));
      expectSymbol(")");
      refs.add(new FromEntry(name, values, alias()));
    } else {
      refs.add(new FromEntry(name, alias()));
    }
  }

  /**
   * Adds the column pairs of an ON condition: column = column, joined by AND only.
   */
  private void addPairs(JoinClause join, CompositeCondition c) throws Exception {
    if (c instanceof ConditionChain) {
      ConditionChain chain = (ConditionChain) c;
      // An OR anywhere in the tree is rejected. A chain without a right side only unwraps to its
      // left.
      if (chain.right != null && chain.operator != CompositeCondition.AND) {
        throw error("ON takes only column pairs joined by AND");
      }
      addPairs(join, chain.left);
      if (chain.right != null) {
        addPairs(join, chain.right);
      }
    } else if (c.getClass() == CompositeCondition.class && c.operator == CompositeCondition.EQUAL
        && c.left instanceof ColumnRef && c.right instanceof ColumnRef
        && c.left.right == null && c.right.right == null) {
      // Reaching here needs the exact class CompositeCondition, which excludes subclasses, plus
      // the EQUAL operator and two bare column references with no arithmetic attached. For
      // example, a.x = b.y gives the pair (a.x, b.y), and bind may swap it later.
      join.addCondition(new JoinCondition(((ColumnRef) c.left).column, ((ColumnRef) c.right).column));
    } else {
      throw error("ON takes only equalities of two columns (a.x = b.y) joined by AND");
    }
  }

  /**
   * name or t.name
   */
  private Column column() throws Exception {
    String name = identifier("a column name");
    if (acceptSymbol(".")) {
      // The qualifier is the second constructor argument, so t.name becomes Column(name, t).
      return new Column(identifier("a column name"), name);
    }
    return new Column(name);
  }

  // ---- conditions

  /**
   * and-condition { OR and-condition }
   */
  private CompositeCondition condition() throws Exception {
    // OR binds loosest and nests to the left. a OR b AND c becomes chain(a, chain(b, c)), and a OR
    // b OR c becomes chain(chain(a, b), c).
    CompositeCondition c = andCondition();
    while (acceptWord("OR")) {
      ConditionChain chain = new ConditionChain(c);
      chain.setRight(andCondition(), CompositeCondition.OR);
      c = chain;
    }
    return c;
  }

  private CompositeCondition andCondition() throws Exception {
    CompositeCondition c = notCondition();
    while (acceptWord("AND")) {
      ConditionChain chain = new ConditionChain(c);
      chain.setRight(notCondition(), CompositeCondition.AND);
      c = chain;
    }
    return c;
  }

  /**
   * NOT condition, (condition), or a predicate; '(' that does not hold a condition starts an
   * expression.
   */
  private CompositeCondition notCondition() throws Exception {
    // NOT recurses, so NOT NOT x wraps twice.
    if (acceptWord("NOT")) {
      return new NotExpression(notCondition());
    }
    if (isSymbol("(")) {
      // Backtracking: on any failure inside, pos returns to the '(' and the text is read again as
      // a predicate. That is how (a + 1) = 2 parses. The failed attempt's message stays recorded
      // and can be the one reported if parsing later fails nearer the start.
      int start = pos;
      try {
        pos++;
        CompositeCondition c = condition();
        expectSymbol(")");
        return c;
      } catch (Exception e) {
        pos = start;
      }
    }
    return predicate();
  }

  /**
   * e op e, e [NOT] LIKE 'pattern', e [NOT] IN (e, ...)
   */
  private CompositeCondition predicate() throws Exception {
    Expression e = expression();
    // NOT is consumed here only when the next token is LIKE or IN, which is checked by peeking one
    // token ahead.
    boolean not = isWord("NOT") && (wordAt(pos + 1, "LIKE") || wordAt(pos + 1, "IN"));
    if (not) {
      pos++;
    }
    if (acceptWord("LIKE")) {
      String pattern;
      // The pattern must be a string literal or a parameter; a parameter's value is turned into
      // text with String.valueOf.
      if (kind(pos) == STRING) {
        pattern = text(pos);
      } else if (kind(pos) == PARAM) {
        pattern = String.valueOf(parameter(text(pos)).getValue());
      } else {
        throw error("Expected a pattern string after LIKE");
      }
      pos++;
      return new LikeExpression(e, pattern, !not);
    }
    if (acceptWord("IN")) {
      expectSymbol("(");
      // The IN list takes expressions only.
      if (isWord("SELECT")) {
        throw error("IN (SELECT ...) is not supported");
      }
      Vector list = new Vector();
      do {
        list.add(expression());
      } while (acceptSymbol(","));
      expectSymbol(")");
      // The form e IN (x, y) becomes an OrCondition over the list, and NOT IN wraps it in a
      // NotExpression.
      CompositeCondition c = new OrCondition(e, list);
      return not ? new NotExpression(c) : c;
    }
    int op = -1;
    // The operator code is the array index: = 0, >= 1, <= 2, > 3, < 4 and <> 5. != also maps to 5.
    // The tokenizer makes >= a single symbol, so at most one entry matches.
    String[] symbols = {"=", ">=", "<=", ">", "<", "<>", "!="};
    for (int i = 0; i < symbols.length; i++) {
      if (isSymbol(symbols[i])) {
        op = i == 6 ? 5 : i;
      }
    }
    if (op < 0) {
      throw error("Expected a comparison operator");
    }
    pos++;
    return new CompositeCondition(e, expression(), op);
  }

  // ---- expressions

  /**
   * operand [op expression]: the operand takes the rest of the line as its right side, so
   * evaluation is right-nested.
   */
  private Expression expression() throws Exception {
    // There is no precedence: 2 * 3 + 4 is built as 2 * (3 + 4), and 10 - 4 - 3 as 10 - (4 - 3).
    Expression e = operand();
    int op = Expression.OP_NONE;
    if (isSymbol("+")) {
      op = Expression.OP_ADD;
    } else if (isSymbol("-")) {
      op = Expression.OP_SUB;
    } else if (isSymbol("*")) {
      op = Expression.OP_MUL;
    } else if (isSymbol("/")) {
      op = Expression.OP_DIV;
    }
    if (op != Expression.OP_NONE) {
      // such an operand has no room for (or ignores) a right side
      if (e.right != null || e instanceof SubqueryExpression) {
        throw error("A parenthesised calculation or a subquery cannot be followed by an operator");
      }
      pos++;
      e.setBinaryOperands(op, expression());
    }
    return e;
  }

  /**
   * primary { -> field | -> method(args) }
   */
  private Expression operand() throws Exception {
    Expression e = primary();
    // Access chains to the left: a->b->c(x) becomes MethodCall(FieldRef(a, b), c, [x]).
    while (acceptSymbol("->")) {
      String member = identifier("a field or method name");
      if (acceptSymbol("(")) {
        e = new MethodCall(e, member, arguments());
      } else {
        e = new FieldRef(e, member);
      }
    }
    return e;
  }

  private Expression primary() throws Exception {
    // The token's kind and text are read before anything is consumed, so the branches below can
    // test and consume them.
    int k = kind(pos);
    String t = text(pos);
    if (k == NUMBER) {
      pos++;
      return number(t);
    }
    if (k == STRING) {
      pos++;
      return new Constant(t);
    }
    if (k == PARAM) {
      // The parameter resolves at parse time into a constant. An unset name raises the error
      // before pos moves, so the message points at the parameter.
      Constant c = new Constant(parameter(t));
      pos++;
      return c;
    }
    // The sign folds into the literal, so in a - -5 the first '-' is the operator taken by
    // expression and the second gives the constant -5.
    if (isSymbol("-") && kind(pos + 1) == NUMBER) {
      pos += 2;
      return number("-" + text(pos - 1));
    }
    if (isSymbol("-")) {
      // error appends " near '...'", so the message reads as "... before a number, not near '-x'".
      throw error("A minus sign is allowed only before a number, not");
    }
    if (acceptWord("NULL")) {
      return new NullValue();
    }
    if (acceptSymbol("(")) {
      // A parenthesised expression comes back as the inner expression itself, so expression sees
      // its right side already set.
      Expression e = isWord("SELECT") ? new SubqueryExpression(union()) : expression();
      expectSymbol(")");
      return e;
    }
    // A word followed by '(' is a call. COUNT and the four aggregates are matched by name before
    // the registry is consulted.
    if (k == WORD && symbolAt(pos + 1, "(")) {
      String name = t.toUpperCase();
      if (name.equals("COUNT")) {
        pos += 2;
        Expression e;
        // COUNT(*) counts rows, COUNT(DISTINCT x) counts distinct values, and COUNT(x) counts
        // values of x.
        if (acceptSymbol("*")) {
          e = new CountFunction();
        } else if (acceptWord("DISTINCT")) {
          e = new RowCount(new DistinctFunction(expression()));
        } else {
          e = new RowCount(expression());
        }
        expectSymbol(")");
        return e;
      }
      if (name.equals("SUM") || name.equals("AVG") || name.equals("MIN") || name.equals("MAX")) {
        pos += 2;
        Expression arg = expression();
        expectSymbol(")");
        if (name.equals("SUM")) {
          return new SumFunction(arg);
        }
        if (name.equals("AVG")) {
          return new AvgFunction(arg);
        }
        return name.equals("MIN") ? new MinFunction(arg) : new MaxFunction(arg);
      }
      // Database.getFunction upper-cases the name, so registered functions match in any case.
      String className = Database.getFunction(t);
      if (className != null) {
        pos += 2;
        return function(t, className, arguments());
      }
      // A reserved word followed by '(' falls through to the final error, since it is not an
      // identifier either.
      if (!isReserved(t)) {
        throw error("Unknown function " + t);
      }
    }
    // NAME tokens qualify too, so [Order] or "Order" can name a column that shares a keyword's
    // spelling.
    if (isIdentifier()) {
      String name = identifier("a column name");
      if (acceptSymbol(".")) {
        return new ColumnRef(new Column(identifier("a column name"), name));
      }
      return new ColumnRef(new Column(name));
    }
    throw error("Expected an expression");
  }

  /**
   * A registered function: the method evaluate of a new instance of its class.
   */
  private Expression function(String name, String className, Expression[] args) throws Exception {
    // One instance is made per call in the query, at parse time, through the no-argument
    // constructor. Reflection exceptions are not plain Exception, so failure passes them on
    // unchanged.
    Object instance = Class.forName(className).getDeclaredConstructor().newInstance();
    MethodCall call = new MethodCall(new Constant(new Variant(instance)), "evaluate", args);
    // The call's text is rebuilt without spaces from the name as written, for example myFn(a,b).
    StringBuffer text = new StringBuffer(name).append('(');
    for (int i = 0; i < args.length; i++) {
      text.append(i > 0 ? "," : "").append(args[i].getText());
    }
    call.setText(text.append(')').toString());
    return call;
  }

  /**
   * Arguments up to ')', the '(' already read.
   */
  private Expression[] arguments() throws Exception {
    Vector args = new Vector();
    // An immediate ')' gives an empty argument array, as in f().
    if (!acceptSymbol(")")) {
      do {
        args.add(expression());
      } while (acceptSymbol(","));
      expectSymbol(")");
    }
    return (Expression[]) args.toArray(new Expression[args.size()]);
  }

  /**
   * int, long when too big for an int, otherwise double.
   */
  private Constant number(String t) {
    // For example, "42" gives an int, "3000000000" a long, and "2.5" or "1e3" a double.
    // "99999999999999999999" overflows parseLong and also becomes a double. "-2147483648", passed
    // with its sign from primary, stays an int.
    if (t.indexOf('.') < 0 && t.indexOf('e') < 0 && t.indexOf('E') < 0) {
      try {
        long value = Long.parseLong(t);
        if (value >= Integer.MIN_VALUE && value <= Integer.MAX_VALUE) {
          return new Constant((int) value);
        }
        return new Constant(value);
      } catch (NumberFormatException e) {
        // beyond a long: read as a double below
      }
    }
    return new Constant(Double.parseDouble(t));
  }

  private Variant parameter(String name) throws Exception {
    // A null params table counts the same as an unset parameter.
    Variant value = params == null ? null : (Variant) params.get(name);
    if (value == null) {
      throw error("Parameter " + name + " is not set");
    }
    return value;
  }

  private int integer() throws Exception {
    // Only plain digits pass, so a decimal is rejected. A minus sign is its own symbol token, so a
    // negative value never reaches this check as a number.
    if (kind(pos) != NUMBER || !text(pos).matches("[0-9]+")) {
      throw error("Expected a whole number");
    }
    return Integer.parseInt(text(pos++));
  }

  private static Vector one(Object o) {
    Vector v = new Vector();
    v.add(o);
    return v;
  }

  // ---- tokens

  private void tokenize() throws Exception {
    // Each branch consumes one token from i and records the token's start offset; whitespace adds
    // nothing.
    int n = sql.length();
    int i = 0;
    while (i < n) {
      char c = sql.charAt(i);
      int start = i;
      if (Character.isWhitespace(c)) {
        i++;
      } else if (c == '[') {
        // [My Col] gives the NAME "My Col". The name ends at the first ']'.
        int end = sql.indexOf(']', i + 1);
        if (end < 0) {
          throw new Exception("Missing ] after position " + i);
        }
        add(NAME, sql.substring(i + 1, end), start);
        i = end + 1;
      } else if (c == '\'' || c == '"') {
        // '' inside a string is a quote, "" inside a name likewise
        StringBuffer b = new StringBuffer();
        i++;
        while (true) {
          if (i >= n) {
            throw new Exception("Missing closing " + c + " after position " + start);
          }
          char ch = sql.charAt(i++);
          if (ch == c) {
            // A doubled quote appends one quote and keeps reading, so 'it''s' becomes the STRING
            // it's.
            if (i < n && sql.charAt(i) == c) {
              i++;
            } else {
              break;
            }
          }
          b.append(ch);
        }
        // Double quotes make a NAME and single quotes a STRING, both without the outer quotes.
        add(c == '"' ? NAME : STRING, b.toString(), start);
      } else if (c == '{') {
        // {@p1} gives the PARAM p1: the text between "{@" and the next '}'.
        int end = sql.indexOf('}', i);
        if (end < 0 || i + 1 >= n || sql.charAt(i + 1) != '@') {
          throw new Exception("Bad parameter at position " + i);
        }
        add(PARAM, sql.substring(i + 2, end), start);
        i = end + 1;
      } else if (Character.isDigit(c) || (c == '.' && i + 1 < n && Character.isDigit(sql.charAt(i + 1)))) {
        while (i < n && Character.isDigit(sql.charAt(i))) {
          i++;
        }
        if (i < n && sql.charAt(i) == '.') {
          i++;
          while (i < n && Character.isDigit(sql.charAt(i))) {
            i++;
          }
        }
        // The exponent is taken only when a digit follows e, optionally after a sign. 3E-2 is one
        // number, while 2e leaves "2" and then the word e.
        if (i + 1 < n && (sql.charAt(i) == 'e' || sql.charAt(i) == 'E')) {
          int j = i + 1;
          if (j < n - 1 && (sql.charAt(j) == '+' || sql.charAt(j) == '-')) {
            j++;
          }
          if (Character.isDigit(sql.charAt(j))) {
            i = j;
            while (i < n && Character.isDigit(sql.charAt(i))) {
              i++;
            }
          }
        }
        add(NUMBER, sql.substring(start, i), start);
      } else if (Character.isLetter(c) || c == '_') {
        while (i < n && (Character.isLetterOrDigit(sql.charAt(i)) || sql.charAt(i) == '_')) {
          i++;
        }
        add(WORD, sql.substring(start, i), start);
      } else {
        // Two-character symbols are tried first so that <= is not split into < and =.
        String two = i + 1 < n ? sql.substring(i, i + 2) : "";
        if (two.equals("->") || two.equals("<=") || two.equals(">=") || two.equals("<>") || two.equals("!=")) {
          add(SYMBOL, two, start);
          i += 2;
        } else if ("(),.*+-/=<>;".indexOf(c) >= 0) {
          add(SYMBOL, String.valueOf(c), start);
          i++;
        } else {
          throw new Exception("Unexpected character '" + c + "' at position " + i);
        }
      }
    }
    // The END token sits at offset n, and reads beyond it are clamped back to it.
    add(END, "", n);
  }

  private void add(int kind, String text, int offset) {
    kinds.add(Integer.valueOf(kind));
    texts.add(text);
    offsets.add(Integer.valueOf(offset));
  }

  private int kind(int i) {
    // The clamp lets lookahead such as kind(pos + 2) run past the end safely, returning END.
    return ((Integer) kinds.get(Math.min(i, kinds.size() - 1))).intValue();
  }

  private String text(int i) {
    return (String) texts.get(Math.min(i, texts.size() - 1));
  }

  private boolean isWord(String word) {
    return wordAt(pos, word);
  }

  private boolean wordAt(int i, String word) {
    return kind(i) == WORD && text(i).equalsIgnoreCase(word);
  }

  private boolean acceptWord(String word) {
    if (isWord(word)) {
      pos++;
      return true;
    }
    return false;
  }

  private void expectWord(String word) throws Exception {
    if (!acceptWord(word)) {
      throw error("Expected " + word);
    }
  }

  private boolean isSymbol(String symbol) {
    return symbolAt(pos, symbol);
  }

  private boolean symbolAt(int i, String symbol) {
    return kind(i) == SYMBOL && text(i).equals(symbol);
  }

  private boolean acceptSymbol(String symbol) {
    if (isSymbol(symbol)) {
      pos++;
      return true;
    }
    return false;
  }

  private void expectSymbol(String symbol) throws Exception {
    if (!acceptSymbol(symbol)) {
      throw error("Expected '" + symbol + "'");
    }
  }

  private static boolean isReserved(String word) {
    // Padding with spaces stops partial matches, so " IN " is not found inside " INTO " or " JOIN
    // ".
    return RESERVED.indexOf(" " + word.toUpperCase() + " ") >= 0;
  }

  private boolean isIdentifier() {
    // Bracketed or quoted names are identifiers even when spelled like keywords; bare words are
    // only when not reserved.
    return kind(pos) == NAME || (kind(pos) == WORD && !isReserved(text(pos)));
  }

  private String identifier(String what) throws Exception {
    if (!isIdentifier()) {
      throw error("Expected " + what);
    }
    return text(pos++);
  }

  /**
   * An optional ';', then the end of the text.
   */
  private void finish() throws Exception {
    // One trailing ';' is allowed; any token other than END after it is an error.
    acceptSymbol(";");
    if (kind(pos) != END) {
      throw error("Unexpected text");
    }
  }

  /**
   * A syntax error at the current token; the one found furthest into the text is kept.
   */
  private Exception error(String message) {
    String where;
    // At END the message names the end of the query. Otherwise it quotes up to 30 characters of
    // the text from the token's offset.
    if (kind(pos) == END) {
      where = message + " at the end of the query";
    } else {
      int offset = ((Integer) offsets.get(pos)).intValue();
      where = message + " near '" + sql.substring(offset, Math.min(sql.length(), offset + 30)) + "'";
    }
    // The comparison uses >=, so a later error at the same token replaces an earlier one.
    if (pos >= errorPos) {
      errorPos = pos;
      errorMessage = where;
    }
    return new Exception(where);
  }

  /**
   * Only exceptions of the exact class Exception are replaced by the kept message.
   */
  private Exception failure(Exception e) {
    // other exceptions (a function class that does not load, a duplicate column) pass unchanged
    return e.getClass() == Exception.class && errorMessage != null ? new Exception(errorMessage) : e;
  }
}
