/*
 * Hands out statements that share one set of connection properties, and refuses every other JDBC
 * connection feature. createStatement binds each new DruidStatement to this object, and the
 * statement later passes it to DruidQueryUtil, which reads the properties through getProperties on
 * every query. Nothing changes after construction except the closed flag, so one connection can
 * serve any number of statements. Prepared and callable statements, transactions, metadata, client
 * info and wrapping all throw the exception built by DruidResultSet.createUnsupportedException,
 * which is given the method's name.
 */
package com.jalririx.cem.bach.extension.druid.driver;

import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

/**
 * A connection holds no socket: it keeps the properties merged by DruidDriver, and each query of
 * its statements opens its own HTTP client.
 */
public class DruidConnection implements Connection {

  /**
   * The same Properties object that was passed in, not a copy, so any other holder of it sees the
   * values that later queries read, and its changes reach those queries too.
   */
  private final Properties properties;
  /**
   * Only close sets it and only isClosed reads it; nothing in this class refuses work once it is
   * true.
   */
  private boolean isClosed = false;

  public DruidConnection(DruidDriver driver, Properties properties) {
    this.properties = properties;
  }

  /**
   * The URL's properties over the caller's; DruidQueryUtil reads url, keystore and proxy keys here.
   */
  Properties getProperties() {
    // Returns the live object, so a property set on it reaches every later query of this
    // connection's statements.
    return properties;
  }

  @Override
  public Statement createStatement() throws SQLException {
    // Every call makes a fresh statement with maxRows and fetchSize at 0; statements share nothing
    // with each other but this connection.
    return new DruidStatement(this);
  }

  @Override
  public void close() throws SQLException {
    // Only flips the flag; there is no socket or client field here to release.
    isClosed = true;
  }

  @Override
  public boolean isClosed() throws SQLException {
    return isClosed;
  }

  @Override
  public PreparedStatement prepareStatement(String sql) throws SQLException {
    // SQL can only run through the plain Statement from createStatement; every prepareStatement
    // and prepareCall overload below throws as well, so any values must be written into the SQL
    // text by the caller.
    throw DruidResultSet.createUnsupportedException("prepareStatement");
  }

  @Override
  public CallableStatement prepareCall(String sql) throws SQLException {
    throw DruidResultSet.createUnsupportedException("prepareCall");
  }

  @Override
  public String nativeSQL(String sql) throws SQLException {
    throw DruidResultSet.createUnsupportedException("nativeSQL");
  }

  @Override
  public void setAutoCommit(boolean autoCommit) throws SQLException {
    // Auto-commit, commit and rollback all throw, even reading the setting, so code that wraps its
    // work in a transaction fails at its first call here.
    throw DruidResultSet.createUnsupportedException("setAutoCommit");
  }

  @Override
  public boolean getAutoCommit() throws SQLException {
    throw DruidResultSet.createUnsupportedException("getAutoCommit");
  }

  @Override
  public void commit() throws SQLException {
    throw DruidResultSet.createUnsupportedException("commit");
  }

  @Override
  public void rollback() throws SQLException {
    throw DruidResultSet.createUnsupportedException("rollback");
  }

  @Override
  public DatabaseMetaData getMetaData() throws SQLException {
    // No DatabaseMetaData exists, so listing tables, columns or product facts through the
    // connection fails; column names and types come only from a result set's getMetaData.
    throw DruidResultSet.createUnsupportedException("getMetaData");
  }

  @Override
  public void setReadOnly(boolean readOnly) throws SQLException {
    throw DruidResultSet.createUnsupportedException("setReadOnly");
  }

  @Override
  public boolean isReadOnly() throws SQLException {
    throw DruidResultSet.createUnsupportedException("isReadOnly");
  }

  @Override
  public void setCatalog(String catalog) throws SQLException {
    throw DruidResultSet.createUnsupportedException("setCatalog");
  }

  @Override
  public String getCatalog() throws SQLException {
    throw DruidResultSet.createUnsupportedException("getCatalog");
  }

  @Override
  public void setTransactionIsolation(int level) throws SQLException {
    throw DruidResultSet.createUnsupportedException("setTransactionIsolation");
  }

  @Override
  public int getTransactionIsolation() throws SQLException {
    throw DruidResultSet.createUnsupportedException("getTransactionIsolation");
  }

  @Override
  public SQLWarning getWarnings() throws SQLException {
    // Warnings are never kept, and even asking for them throws instead of returning null.
    throw DruidResultSet.createUnsupportedException("getWarnings");
  }

  @Override
  public void clearWarnings() throws SQLException {
    throw DruidResultSet.createUnsupportedException("clearWarnings");
  }

  @Override
  public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException {
    // Refused for any arguments, even a forward-only type; only createStatement() without
    // arguments returns a statement.
    throw DruidResultSet.createUnsupportedException("createStatement");
  }

  @Override
  public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
    throw DruidResultSet.createUnsupportedException("prepareStatement");
  }

  @Override
  public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
    throw DruidResultSet.createUnsupportedException("prepareCall");
  }

  @Override
  public Map<String, Class<?>> getTypeMap() throws SQLException {
    throw DruidResultSet.createUnsupportedException("getTypeMap");
  }

  @Override
  public void setTypeMap(Map<String, Class<?>> map) throws SQLException {
    throw DruidResultSet.createUnsupportedException("setTypeMap");
  }

  @Override
  public void setHoldability(int holdability) throws SQLException {
    throw DruidResultSet.createUnsupportedException("setHoldability");
  }

  @Override
  public int getHoldability() throws SQLException {
    throw DruidResultSet.createUnsupportedException("getHoldability");
  }

  @Override
  public Savepoint setSavepoint() throws SQLException {
    throw DruidResultSet.createUnsupportedException("setSavepoint");
  }

  @Override
  public Savepoint setSavepoint(String name) throws SQLException {
    throw DruidResultSet.createUnsupportedException("setSavepoint");
  }

  @Override
  public void rollback(Savepoint savepoint) throws SQLException {
    throw DruidResultSet.createUnsupportedException("rollback");
  }

  @Override
  public void releaseSavepoint(Savepoint savepoint) throws SQLException {
    throw DruidResultSet.createUnsupportedException("releaseSavepoint");
  }

  @Override
  public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
    throw DruidResultSet.createUnsupportedException("createStatement");
  }

  @Override
  public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency,
      int resultSetHoldability) throws SQLException {
    throw DruidResultSet.createUnsupportedException("prepareStatement");
  }

  @Override
  public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency,
      int resultSetHoldability) throws SQLException {
    throw DruidResultSet.createUnsupportedException("prepareCall");
  }

  @Override
  public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException {
    throw DruidResultSet.createUnsupportedException("prepareStatement");
  }

  @Override
  public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException {
    throw DruidResultSet.createUnsupportedException("prepareStatement");
  }

  @Override
  public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException {
    throw DruidResultSet.createUnsupportedException("prepareStatement");
  }

  @Override
  public Clob createClob() throws SQLException {
    throw DruidResultSet.createUnsupportedException("createClob");
  }

  @Override
  public Blob createBlob() throws SQLException {
    throw DruidResultSet.createUnsupportedException("createBlob");
  }

  @Override
  public NClob createNClob() throws SQLException {
    throw DruidResultSet.createUnsupportedException("createNClob");
  }

  @Override
  public SQLXML createSQLXML() throws SQLException {
    throw DruidResultSet.createUnsupportedException("createSQLXML");
  }

  @Override
  public boolean isValid(int timeout) throws SQLException {
    // A liveness check gets the exception rather than true or false; isClosed is the only state
    // query this class answers.
    throw DruidResultSet.createUnsupportedException("isValid");
  }

  @Override
  public void setClientInfo(String name, String value) throws SQLClientInfoException {
    // The type createUnsupportedException returns must be unchecked or a SQLClientInfoException
    // for this to compile, because this method declares only SQLClientInfoException; making that
    // return type a plain SQLException would break this line and the overload below.
    throw DruidResultSet.createUnsupportedException("setClientInfo");
  }

  @Override
  public void setClientInfo(Properties properties) throws SQLClientInfoException {
    throw DruidResultSet.createUnsupportedException("setClientInfo");
  }

  @Override
  public String getClientInfo(String name) throws SQLException {
    throw DruidResultSet.createUnsupportedException("getClientInfo");
  }

  @Override
  public Properties getClientInfo() throws SQLException {
    throw DruidResultSet.createUnsupportedException("getClientInfo");
  }

  @Override
  public Array createArrayOf(String typeName, Object[] elements) throws SQLException {
    throw DruidResultSet.createUnsupportedException("createArrayOf");
  }

  @Override
  public Struct createStruct(String typeName, Object[] attributes) throws SQLException {
    throw DruidResultSet.createUnsupportedException("createStruct");
  }

  @Override
  public void setSchema(String schema) throws SQLException {
    // Schema and catalog cannot be chosen on the connection; any qualification has to be written
    // into the SQL text.
    throw DruidResultSet.createUnsupportedException("setSchema");
  }

  @Override
  public String getSchema() throws SQLException {
    throw DruidResultSet.createUnsupportedException("getSchema");
  }

  @Override
  public void abort(Executor executor) throws SQLException {
    throw DruidResultSet.createUnsupportedException("abort");
  }

  @Override
  public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException {
    // Network and query timeouts are both refused, here and in DruidStatement.
    throw DruidResultSet.createUnsupportedException("setNetworkTimeout");
  }

  @Override
  public int getNetworkTimeout() throws SQLException {
    throw DruidResultSet.createUnsupportedException("getNetworkTimeout");
  }

  @Override
  public <T> T unwrap(Class<T> iface) throws SQLException {
    // unwrap and isWrapperFor both throw, so a caller cannot reach DruidConnection through the
    // Wrapper interface; a cast, as the driver test uses, is the way to reach it.
    throw DruidResultSet.createUnsupportedException("unwrap");
  }

  @Override
  public boolean isWrapperFor(Class<?> iface) throws SQLException {
    throw DruidResultSet.createUnsupportedException("isWrapperFor");
  }
}
