/*
 * Holds the per-statement limits and turns SQL text into a fully read DruidResultSet. executeQuery
 * hands the SQL, the owning DruidConnection and the current maxRows and fetchSize to
 * DruidQueryUtil.queryDruid, then stamps the result with this statement. Only executeQuery and the
 * getters and setters for the limits, the connection and the closed flag work; updates, batches,
 * timeouts and multiple results all throw. The values in force when executeQuery is called are the
 * ones used, so a new limit affects only later queries.
 */
package com.jalririx.cem.bach.extension.druid.driver;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;

/**
 * Runs each query through DruidQueryUtil, which reads the whole answer into a DruidResultSet.
 */
public class DruidStatement implements Statement {

  /**
   * The connection whose properties every query reads; getConnection returns this same object.
   */
  private final DruidConnection connection;
  /**
   * Both are handed to DruidQueryUtil.queryDruid on each query. 0 means no limit and no hint.
   */
  private int maxRows = 0;
  /**
   * The setters store any int as given without checking it, negatives included.
   */
  private int fetchSize = 0;
  /**
   * Set by close and read only by isClosed; executeQuery does not consult it.
   */
  private boolean isClosed = false;

  public DruidStatement(DruidConnection connection) {
    this.connection = connection;
  }

  @Override
  public ResultSet executeQuery(String sql) throws SQLException {
    DruidResultSet resultSet;
    try {
      // Worked example: with maxRows 2 and an answer of three rows, the result set gives two rows;
      // with fetchSize 7, its getFetchSize reports 7, as the driver test checks.
      resultSet = DruidQueryUtil.queryDruid(sql, connection, maxRows, fetchSize);
    } catch (Exception e) {
      // HTTP failures, a non-200 answer and unreadable JSON all reach the caller as SQLException.
      throw new SQLException(e.getMessage(), e);
    }
    // Set only after a successful query, so getStatement on the result gives back this exact
    // object.
    resultSet.setStatement(this);
    return resultSet;
  }

  @Override
  public int getMaxRows() throws SQLException {
    return maxRows;
  }

  @Override
  public void setMaxRows(int max) throws SQLException {
    // Read at the next executeQuery, so a result set already returned keeps the limit it was made
    // with; setting 0 again lifts the limit for later queries.
    this.maxRows = max;
  }

  @Override
  public void setFetchSize(int rows) throws SQLException {
    this.fetchSize = rows;
  }

  @Override
  public int getFetchSize() throws SQLException {
    // Returns the stored hint; the result set from a query carries the same number.
    return fetchSize;
  }

  @Override
  public Connection getConnection() throws SQLException {
    return connection;
  }

  @Override
  public void close() throws SQLException {
    // Only the flag changes; results already returned hold all their rows and are not touched.
    isClosed = true;
  }

  @Override
  public boolean isClosed() throws SQLException {
    return isClosed;
  }

  @Override
  public int executeUpdate(String sql) throws SQLException {
    // Every executeUpdate overload throws; SQL runs only through executeQuery.
    throw DruidResultSet.createUnsupportedException("executeUpdate");
  }

  @Override
  public int getMaxFieldSize() throws SQLException {
    throw DruidResultSet.createUnsupportedException("getMaxFieldSize");
  }

  @Override
  public void setMaxFieldSize(int max) throws SQLException {
    throw DruidResultSet.createUnsupportedException("setMaxFieldSize");
  }

  @Override
  public void setEscapeProcessing(boolean enable) throws SQLException {
    throw DruidResultSet.createUnsupportedException("setEscapeProcessing");
  }

  @Override
  public int getQueryTimeout() throws SQLException {
    throw DruidResultSet.createUnsupportedException("getQueryTimeout");
  }

  @Override
  public void setQueryTimeout(int seconds) throws SQLException {
    // No timeout or cancel is offered, so a running query cannot be stopped through this
    // statement.
    throw DruidResultSet.createUnsupportedException("setQueryTimeout");
  }

  @Override
  public void cancel() throws SQLException {
    throw DruidResultSet.createUnsupportedException("cancel");
  }

  @Override
  public SQLWarning getWarnings() throws SQLException {
    throw DruidResultSet.createUnsupportedException("getWarnings");
  }

  @Override
  public void clearWarnings() throws SQLException {
    throw DruidResultSet.createUnsupportedException("clearWarnings");
  }

  @Override
  public void setCursorName(String name) throws SQLException {
    throw DruidResultSet.createUnsupportedException("setCursorName");
  }

  @Override
  public boolean execute(String sql) throws SQLException {
    // Tools that call execute and then getResultSet fail at execute; they must call executeQuery
    // instead.
    throw DruidResultSet.createUnsupportedException("execute");
  }

  @Override
  public ResultSet getResultSet() throws SQLException {
    throw DruidResultSet.createUnsupportedException("getResultSet");
  }

  @Override
  public int getUpdateCount() throws SQLException {
    throw DruidResultSet.createUnsupportedException("getUpdateCount");
  }

  @Override
  public boolean getMoreResults() throws SQLException {
    throw DruidResultSet.createUnsupportedException("getMoreResults");
  }

  @Override
  public void setFetchDirection(int direction) throws SQLException {
    throw DruidResultSet.createUnsupportedException("setFetchDirection");
  }

  @Override
  public int getFetchDirection() throws SQLException {
    throw DruidResultSet.createUnsupportedException("getFetchDirection");
  }

  @Override
  public int getResultSetConcurrency() throws SQLException {
    throw DruidResultSet.createUnsupportedException("getResultSetConcurrency");
  }

  @Override
  public int getResultSetType() throws SQLException {
    throw DruidResultSet.createUnsupportedException("getResultSetType");
  }

  @Override
  public void addBatch(String sql) throws SQLException {
    // Batches are refused at addBatch, so nothing is ever queued.
    throw DruidResultSet.createUnsupportedException("addBatch");
  }

  @Override
  public void clearBatch() throws SQLException {
    throw DruidResultSet.createUnsupportedException("clearBatch");
  }

  @Override
  public int[] executeBatch() throws SQLException {
    throw DruidResultSet.createUnsupportedException("executeBatch");
  }

  @Override
  public boolean getMoreResults(int current) throws SQLException {
    throw DruidResultSet.createUnsupportedException("getMoreResults");
  }

  @Override
  public ResultSet getGeneratedKeys() throws SQLException {
    throw DruidResultSet.createUnsupportedException("getGeneratedKeys");
  }

  @Override
  public int executeUpdate(String sql, int autoGeneratedKeys) throws SQLException {
    throw DruidResultSet.createUnsupportedException("executeUpdate");
  }

  @Override
  public int executeUpdate(String sql, int[] columnIndexes) throws SQLException {
    throw DruidResultSet.createUnsupportedException("executeUpdate");
  }

  @Override
  public int executeUpdate(String sql, String[] columnNames) throws SQLException {
    throw DruidResultSet.createUnsupportedException("executeUpdate");
  }

  @Override
  public boolean execute(String sql, int autoGeneratedKeys) throws SQLException {
    throw DruidResultSet.createUnsupportedException("execute");
  }

  @Override
  public boolean execute(String sql, int[] columnIndexes) throws SQLException {
    throw DruidResultSet.createUnsupportedException("execute");
  }

  @Override
  public boolean execute(String sql, String[] columnNames) throws SQLException {
    throw DruidResultSet.createUnsupportedException("execute");
  }

  @Override
  public int getResultSetHoldability() throws SQLException {
    throw DruidResultSet.createUnsupportedException("getResultSetHoldability");
  }

  @Override
  public void setPoolable(boolean poolable) throws SQLException {
    throw DruidResultSet.createUnsupportedException("setPoolable");
  }

  @Override
  public boolean isPoolable() throws SQLException {
    throw DruidResultSet.createUnsupportedException("isPoolable");
  }

  @Override
  public void closeOnCompletion() throws SQLException {
    throw DruidResultSet.createUnsupportedException("closeOnCompletion");
  }

  @Override
  public boolean isCloseOnCompletion() throws SQLException {
    throw DruidResultSet.createUnsupportedException("isCloseOnCompletion");
  }

  @Override
  public <T> T unwrap(Class<T> iface) throws SQLException {
    // unwrap and isWrapperFor throw, as they do on the connection.
    throw DruidResultSet.createUnsupportedException("unwrap");
  }

  @Override
  public boolean isWrapperFor(Class<?> iface) throws SQLException {
    throw DruidResultSet.createUnsupportedException("isWrapperFor");
  }
}
