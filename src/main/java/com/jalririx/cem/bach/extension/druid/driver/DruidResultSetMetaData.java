/*
 * Answers column count, names and types for a result held entirely as strings, working directly on
 * the header and row lists it is given. Names are looked up by position. Each getColumnType call
 * rescans every row, so nothing is cached and the cost grows with the row count. getColumnTypeName
 * builds on getColumnType; all other properties throw.
 */
package com.jalririx.cem.bach.extension.druid.driver;

import java.sql.JDBCType;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.List;

/**
 * The answer carries no types, so each column's type is read off its values: BIGINT when every
 * non-null value is a whole number, DOUBLE when every one is a number, else VARCHAR.
 */
public class DruidResultSetMetaData implements ResultSetMetaData {

  /**
   * Column labels in answer order; index 0 is JDBC column 1.
   */
  private final List<String> header;
  /**
   * One list per row, each indexed like header; a null entry is a missing value.
   */
  private final List<List<String>> values;

  public DruidResultSetMetaData(List<String> header, List<List<String>> values) {
    this.header = header;
    this.values = values;
  }

  @Override
  public int getColumnCount() throws SQLException {
    return header.size();
  }

  @Override
  public String getColumnLabel(int column) throws SQLException {
    // Column 0, or one past the count, reaches List.get out of range and throws its
    // IndexOutOfBoundsException, not a SQLException.
    return header.get(column - 1); //JDBC is 1 based not 0 based
  }

  @Override
  public String getColumnName(int column) throws SQLException {
    // Returns the label, so name and label never differ.
    return getColumnLabel(column);
  }

  @Override
  public int getColumnType(int column) throws SQLException {
    // A column with no non-null value, or no rows at all, stays VARCHAR.
    boolean seen = false;
    boolean whole = true;
    boolean number = true;
    for (List<String> row : values) {
      String value = row.get(column - 1);
      if (value != null) {
        seen = true;
        // matches needs the whole string to fit. For example, -3 is whole, while +5, .5 and 1. are
        // not numbers at all and make the column VARCHAR. A column of 1 then 0.5 keeps number true
        // but clears whole, giving DOUBLE; 1 then 1.5x clears number, giving VARCHAR; 1e5 counts
        // as a number but not as whole.
        whole &= value.matches("-?\\d+");
        // Both patterns run on every non-null value because &= does not stop early; once a flag is
        // false it stays false.
        number &= value.matches("-?\\d+(\\.\\d+)?([eE][-+]?\\d+)?");
      }
    }
    // Checked before whole, since whole starts true and would otherwise make an all-null or empty
    // column BIGINT.
    if (!seen || !number) {
      return Types.VARCHAR;
    }
    return whole ? Types.BIGINT : Types.DOUBLE;
  }

  @Override
  public String getColumnTypeName(int column) throws SQLException {
    // JDBCType.valueOf maps the Types constant to its enum, whose name here is BIGINT, DOUBLE or
    // VARCHAR.
    return JDBCType.valueOf(getColumnType(column)).getName();
  }

  @Override
  public boolean isAutoIncrement(int column) throws SQLException {
    throw DruidResultSet.createUnsupportedException("isAutoIncrement");
  }

  @Override
  public boolean isCaseSensitive(int column) throws SQLException {
    throw DruidResultSet.createUnsupportedException("isCaseSensitive");
  }

  @Override
  public boolean isSearchable(int column) throws SQLException {
    throw DruidResultSet.createUnsupportedException("isSearchable");
  }

  @Override
  public boolean isCurrency(int column) throws SQLException {
    throw DruidResultSet.createUnsupportedException("isCurrency");
  }

  @Override
  public int isNullable(int column) throws SQLException {
    throw DruidResultSet.createUnsupportedException("isNullable");
  }

  @Override
  public boolean isSigned(int column) throws SQLException {
    throw DruidResultSet.createUnsupportedException("isSigned");
  }

  @Override
  public int getColumnDisplaySize(int column) throws SQLException {
    throw DruidResultSet.createUnsupportedException("getColumnDisplaySize");
  }

  @Override
  public String getSchemaName(int column) throws SQLException {
    throw DruidResultSet.createUnsupportedException("getSchemaName");
  }

  @Override
  public int getPrecision(int column) throws SQLException {
    throw DruidResultSet.createUnsupportedException("getPrecision");
  }

  @Override
  public int getScale(int column) throws SQLException {
    throw DruidResultSet.createUnsupportedException("getScale");
  }

  @Override
  public String getTableName(int column) throws SQLException {
    throw DruidResultSet.createUnsupportedException("getTableName");
  }

  @Override
  public String getCatalogName(int column) throws SQLException {
    throw DruidResultSet.createUnsupportedException("getCatalogName");
  }

  @Override
  public boolean isReadOnly(int column) throws SQLException {
    throw DruidResultSet.createUnsupportedException("isReadOnly");
  }

  @Override
  public boolean isWritable(int column) throws SQLException {
    throw DruidResultSet.createUnsupportedException("isWritable");
  }

  @Override
  public boolean isDefinitelyWritable(int column) throws SQLException {
    throw DruidResultSet.createUnsupportedException("isDefinitelyWritable");
  }

  @Override
  public String getColumnClassName(int column) throws SQLException {
    throw DruidResultSet.createUnsupportedException("getColumnClassName");
  }

  @Override
  public <T> T unwrap(Class<T> iface) throws SQLException {
    throw DruidResultSet.createUnsupportedException("unwrap");
  }

  @Override
  public boolean isWrapperFor(Class<?> iface) throws SQLException {
    throw DruidResultSet.createUnsupportedException("isWrapperFor");
  }
}
