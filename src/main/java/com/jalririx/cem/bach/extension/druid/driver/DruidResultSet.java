/*
 * Presents a fixed, in-memory table of text values as a JDBC ResultSet: a header list supplies the
 * column labels and a list of rows supplies the cells, each a String or null. A single cursor,
 * currentIndex, starts before the first row; next() and the scrolling methods move it, and
 * scrolling other than next() is refused for forward-only result sets. The supported readers all
 * funnel through getString(int), which picks the cell in the current row and records wasNull, then
 * parse or wrap the text; label-based readers first map the label to a 1-based index. Update
 * methods and most other JDBC extras throw UnsupportedOperationException. close() drops the data,
 * after which checkOpen() makes guarded calls fail with SQLException.
 */
package com.jalririx.cem.bach.extension.druid.driver;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.time.Instant;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * Cells stay as text until read, so a cell holding "abc" only fails when a caller reads it as a
 * number or time, not when the result set is built.
 */
public class DruidResultSet implements ResultSet {

  /**
   * Column labels in column order: the label at list position i is JDBC column i + 1. Label
   * lookups search this list, and close() sets it to null.
   */
  private List<String> header;
  /**
   * Rows of cells, where a null cell stands for SQL NULL. getString bounds-checks against the
   * current row's own size, not the header size.
   */
  private List<List<String>> values;
  /**
   * Zero-based cursor position: -1 before the first row, 0 to size - 1 on a row, size or more
   * after the last. next() keeps incrementing past the end, so it can exceed size.
   */
  private int currentIndex = -1;
  /**
   * Set by each getString call, so it describes only the most recent read, including reads made
   * through the typed or label-based getters.
   */
  private boolean wasNull = false;
  /**
   * Once set by close() it never goes back to false; there is no way to reopen.
   */
  private boolean isClosed = false;
  /**
   * One of the ResultSet.TYPE_ constants; only TYPE_FORWARD_ONLY is tested, and it blocks every
   * scrolling method.
   */
  private int resultSetType;
  /**
   * Reported by getConcurrency and nothing else.
   */
  private int concurrencyType;
  private int fetchDirection;
  /**
   * Returned by getFetchSize; setFetchSize never changes it.
   */
  private int fetchSize;
  /**
   * Stays null until setStatement is called.
   */
  private DruidStatement statement;



  /**
   * Keeps the given lists themselves rather than copies, so later changes to them show through.
   * The cursor starts before the first row, and no argument is checked here.
   */
  public DruidResultSet(List<String> header, List<List<String>> values, int resultSetType,
                        int fetchSize, int fetchDirection, int concurrencyType) {
    this.header = header;
    this.values = values;
    this.resultSetType = resultSetType;
    this.fetchDirection = fetchDirection;
    this.fetchSize = fetchSize;
    this.concurrencyType = concurrencyType;
  }

  /**
   * not a bulletproof way to check but it works
   * @param s
   * @return true if s is an integer
   */
  private static boolean isDigits(String s) {
    if (s != null) {
      // Only one leading minus sign is stripped, so "-1700" counts as digits and "--5" does not.
      if(s.startsWith("-")){
        s = s.substring(1);
      }
      // Character.isDigit accepts any Unicode decimal digit, not only ASCII 0-9. Text with a dot,
      // colon or exponent returns false, so the date readers send it to Instant.parse.
      return s.chars().allMatch(Character::isDigit);
    } else {
      return false;
    }
  }

  /**
   * Returns rather than throws, so each caller writes throw createUnsupportedException(...) and
   * the compiler sees the method end. The result is unchecked, not a SQLException, so callers that
   * catch only SQLException will not catch it. Example: "getRef" gives the message "getRef is not
   * supported".
   */
  static UnsupportedOperationException createUnsupportedException(String fn) {
    return new UnsupportedOperationException(fn + " is not supported");
  }

  private int getColumnIndexFromLabel(String columnLabel) throws SQLException {
    checkOpen();

    // A null label is rejected explicitly instead of being passed on to List.indexOf.
    if (columnLabel == null) throw new SQLException("column label is null");

    // indexOf compares with equals, so matching is case-sensitive, and with duplicate labels the
    // first one wins. Example: header [time, count] and label "count" gives 1, which is returned
    // as 2.
    int columnIndex = header.indexOf(columnLabel);

    if (columnIndex == -1) throw new SQLException(columnLabel + " not found");

    return columnIndex + 1; //JDBC expects this to be a 1 based index.
  }


  /**
   * Called first by most readers and cursor methods; close(), getWarnings, clearWarnings,
   * getFetchDirection, getStatement, getHoldability, isClosed and relative do not call it.
   */
  private void checkOpen() throws SQLException {
    if (isClosed) throw new SQLException("Result Set is Closed");
  }

  /**
   * Guards every cursor move except next(), and relative(), which does not move the cursor at all.
   */
  private void checkNotForwardOnly() throws SQLException {
    if (resultSetType == ResultSet.TYPE_FORWARD_ONLY) {
      throw new SQLException("Result set is TYPE FORWARD ONLY");
    }
  }

  @Override
  public boolean next() throws SQLException {
    checkOpen();

    // Pre-increment advances first, then compares: with 2 rows, successive calls leave the index
    // at 0, 1, 2, 3 and return true, true, false, false. An empty result returns false on the
    // first call and leaves the index at 0, where isAfterLast() then reports true.
    return ++currentIndex < values.size();
  }



  @Override
  public void close() throws SQLException {
    // close() skips checkOpen, so a second call just repeats the resets. Nulling the lists drops
    // the rows; the methods that read them call checkOpen first and so fail with SQLException
    // instead.
    header = null;
    values = null;
    currentIndex = -1;
    wasNull = false;
    isClosed = true;
  }

  @Override
  public boolean wasNull() throws SQLException {
    checkOpen();
    // Only meaningful after a getter has read a cell; before any read it is false.
    return wasNull;
  }

  @Override
  public String getString(int columnIndex) throws SQLException {
    checkOpen();
    // Precondition: the cursor must be on a row (index 0 to size - 1), because the current row is
    // fetched before the bounds check. Valid column indexes run from 1 to that row's size; with 3
    // cells, 0 and 4 are rejected.
    if (columnIndex < 1 || columnIndex > values.get(currentIndex).size()) {
      throw new SQLException("Column index is out of bounds: " + columnIndex
          + " values: " + values.get(currentIndex).size());
    } else {
      String ret = values.get(currentIndex).get(columnIndex - 1); //JDBC is 1 based not 0 based
      // Recorded before returning so that wasNull() matches this read; the typed getters rely on
      // it to let callers tell a stored null from a real 0 or false.
      wasNull = (ret == null);
      return ret;
    }
  }

  @Override
  public boolean getBoolean(int columnIndex) throws SQLException {
    String value = getString(columnIndex);
    // parseBoolean gives true only for "true" in any letter case; null, "1" and "yes" all give
    // false, so wasNull() is the only way to spot a null.
    return Boolean.parseBoolean(value);
  }

  @Override
  public byte getByte(int columnIndex) throws SQLException {
    String value = getString(columnIndex);
    // Out-of-range text such as "300" throws NumberFormatException.
    return (value != null) ? Byte.parseByte(value) : 0;
  }

  @Override
  public short getShort(int columnIndex) throws SQLException {
    String value = getString(columnIndex);
    // Null gives 0; text outside the short range, or with a decimal point such as "1.0", throws
    // NumberFormatException, which is unchecked and not wrapped in SQLException.
    return (value != null) ? Short.parseShort(value) : 0;
  }

  @Override
  public int getInt(int columnIndex) throws SQLException {
    String value = getString(columnIndex);
    // Integer.parseInt accepts only an optionally signed whole number that fits 32 bits:
    // "2147483648" and "3.0" both throw NumberFormatException rather than being clipped or
    // truncated.
    return (value != null) ? Integer.parseInt(value) : 0;
  }

  @Override
  public long getLong(int columnIndex) throws SQLException {
    String value = getString(columnIndex);
    // Same null-to-0 rule; the text must be a whole number that fits a signed 64-bit long.
    return (value != null) ? Long.parseLong(value) : 0;
  }

  @Override
  public float getFloat(int columnIndex) throws SQLException {
    String value = getString(columnIndex);
    // Float.parseFloat also accepts forms such as "1e3", "NaN" and "Infinity" and ignores
    // surrounding whitespace; null gives 0.0f.
    return (value != null) ? Float.parseFloat(value) : 0;
  }

  @Override
  public double getDouble(int columnIndex) throws SQLException {
    String value = getString(columnIndex);
    // Digits beyond the roughly 15 to 17 significant digits a double holds are rounded away;
    // getBigDecimal keeps the exact text.
    return (value != null) ? Double.parseDouble(value) : 0;
  }

  @Override
  public BigDecimal getBigDecimal(int columnIndex, int scale) throws SQLException {
    String value = getString(columnIndex);
    if (value != null) {
      BigDecimal bd = new BigDecimal(value);
      // HALF_EVEN rounds ties to the even neighbour: "2.345" at scale 2 gives 2.34 and "2.355"
      // gives 2.36. A larger scale pads with zeros, so "1.5" at scale 3 gives 1.500. Non-numeric
      // text throws NumberFormatException from the BigDecimal constructor.
      return bd.setScale(scale, RoundingMode.HALF_EVEN);
    } else {
      return null;
    }
  }

  @Override
  public byte[] getBytes(int columnIndex) throws SQLException {
    String value = getString(columnIndex);
    // Returns the UTF-8 encoding of the cell text, not a decoded binary value: "é" yields two
    // bytes.
    return (value != null) ? value.getBytes(StandardCharsets.UTF_8) : null;
  }

  @Override
  public Date getDate(int columnIndex) throws SQLException {
    String value = getString(columnIndex);
    if(value == null){
      return null;
    }

    //druid can return dates as either a long or a ISO8601
    if(isDigits(value)){
      // Digits are read as milliseconds since the epoch: "86400000" is one day after it, and a
      // leading minus gives instants before it.
      long epoch = Long.parseLong(value);
      return new Date(epoch);
    }else{
      // Instant.parse accepts the ISO-8601 instant format; text it cannot parse throws the
      // unchecked DateTimeParseException, not SQLException. toEpochMilli drops any fraction finer
      // than a millisecond.
      Instant instant = Instant.parse(value);
      return new Date(instant.toEpochMilli());
    }
  }

  @Override
  public Time getTime(int columnIndex) throws SQLException {

    String value = getString(columnIndex);
    if(value == null){
      return null;
    }

    // Same two-way parse as getDate; the whole epoch value is kept, so the Time carries a date
    // part as well as the time of day.
    if(isDigits(value)){
      long epoch = Long.parseLong(value);
      return new Time(epoch);
    }else{
      Instant instant = Instant.parse(value);
      return new Time(instant.toEpochMilli());
    }

  }

  @Override
  public Timestamp getTimestamp(int columnIndex) throws SQLException {
    String value = getString(columnIndex);
    if(value == null){
      return null;
    }

    // Both branches pass through milliseconds, so the Timestamp never holds more than millisecond
    // precision even when the ISO text has nanosecond digits.
    if(isDigits(value)){
      long epoch = Long.parseLong(value);
      return new Timestamp(epoch);
    }else{
      Instant instant = Instant.parse(value);
      return new Timestamp(instant.toEpochMilli());
    }
  }

  @Override
  public InputStream getAsciiStream(int columnIndex) throws SQLException {
    String value = getString(columnIndex);
    // Encoding to US_ASCII replaces each character outside ASCII with '?', so non-ASCII text is
    // altered rather than rejected.
    return (value == null) ? null : new ByteArrayInputStream(value.getBytes(StandardCharsets.US_ASCII));
  }

  @SuppressWarnings("deprecation")
  @Override
  public InputStream getUnicodeStream(int columnIndex) throws SQLException {
    String value = getString(columnIndex);
    return (value == null) ? null : new ByteArrayInputStream(value.getBytes(StandardCharsets.UTF_8));
  }

  @Override
  public InputStream getBinaryStream(int columnIndex) throws SQLException {
    // Gives the same UTF-8 text bytes as getUnicodeStream and getBytes; there is no separate
    // binary form of a cell.
    return getUnicodeStream(columnIndex);
  }


  @Override
  public String getString(String columnLabel) throws SQLException {
    // Each label-based getter resolves the label through getColumnIndexFromLabel, which also does
    // the open check, then delegates to the index-based version, so null handling and parse rules
    // are identical.
    int i = getColumnIndexFromLabel(columnLabel);
    return getString(i);
  }

  @Override
  public boolean getBoolean(String columnLabel) throws SQLException {
    int i = getColumnIndexFromLabel(columnLabel);
    return getBoolean(i);
  }

  @Override
  public byte getByte(String columnLabel) throws SQLException {
    int i = getColumnIndexFromLabel(columnLabel);
    return getByte(i);
  }

  @Override
  public short getShort(String columnLabel) throws SQLException {
    int i = getColumnIndexFromLabel(columnLabel);
    return getShort(i);
  }

  @Override
  public int getInt(String columnLabel) throws SQLException {
    int i = getColumnIndexFromLabel(columnLabel);
    return getInt(i);
  }

  @Override
  public long getLong(String columnLabel) throws SQLException {
    int i = getColumnIndexFromLabel(columnLabel);
    return getLong(i);
  }

  @Override
  public float getFloat(String columnLabel) throws SQLException {
    int i = getColumnIndexFromLabel(columnLabel);
    return getFloat(i);
  }

  @Override
  public double getDouble(String columnLabel) throws SQLException {
    int i = getColumnIndexFromLabel(columnLabel);
    return getDouble(i);
  }

  @Override
  public BigDecimal getBigDecimal(String columnLabel, int scale) throws SQLException {
    int i = getColumnIndexFromLabel(columnLabel);
    return getBigDecimal(i, scale);
  }

  @Override
  public byte[] getBytes(String columnLabel) throws SQLException {
    int i = getColumnIndexFromLabel(columnLabel);
    return getBytes(i);
  }

  @Override
  public Date getDate(String columnLabel) throws SQLException {
    int i = getColumnIndexFromLabel(columnLabel);
    return getDate(i);
  }

  @Override
  public Time getTime(String columnLabel) throws SQLException {
    int i = getColumnIndexFromLabel(columnLabel);
    return getTime(i);
  }

  @Override
  public Timestamp getTimestamp(String columnLabel) throws SQLException {
    int i = getColumnIndexFromLabel(columnLabel);
    return getTimestamp(i);
  }

  @Override
  public InputStream getAsciiStream(String columnLabel) throws SQLException {
    int i = getColumnIndexFromLabel(columnLabel);
    return getAsciiStream(i);
  }

  @SuppressWarnings("deprecation")
  @Override
  public InputStream getUnicodeStream(String columnLabel) throws SQLException {
    int i = getColumnIndexFromLabel(columnLabel);
    return getUnicodeStream(i);
  }

  @Override
  public InputStream getBinaryStream(String columnLabel) throws SQLException {
    int i = getColumnIndexFromLabel(columnLabel);
    return getBinaryStream(i);
  }

  @Override
  public SQLWarning getWarnings() throws SQLException {
    // Never reports warnings, and still answers after close() because it skips checkOpen.
    return null;
  }

  @Override
  public void clearWarnings() throws SQLException {
    //druid is stateless clear warnings is a nothing-burger
  }

  @Override
  public String getCursorName() throws SQLException {
    checkOpen();
    // A closed result set reports the closed error first; an open one gets the checked
    // SQLFeatureNotSupportedException rather than the unchecked exception the update methods use.
    throw new SQLFeatureNotSupportedException("getCursorName is not supported");
  }

  @Override
  public ResultSetMetaData getMetaData() throws SQLException {
    checkOpen();

    // A new metadata object is built on every call from the current header and row lists.
    return new DruidResultSetMetaData(header, values);
  }


  /**
   * Always the raw cell text or null, whatever the column holds; numbers and times are not
   * converted.
   */
  @Override
  public Object getObject(int columnIndex) throws SQLException {
    //Unclear if there is a better way to do this.
    return getString(columnIndex);
  }

  @Override
  public Object getObject(String columnLabel) throws SQLException {
    // Goes straight to getString, giving the same result as getObject(int).
    int i = getColumnIndexFromLabel(columnLabel);
    return getString(i);
  }

  @Override
  public int findColumn(String columnLabel) throws SQLException {
    checkOpen();
    // Returns the same 1-based index the label getters use, or throws SQLException when the label
    // is null or absent.
    return getColumnIndexFromLabel(columnLabel);
  }

  @Override
  public Reader getCharacterStream(int columnIndex) throws SQLException {
    String value = getString(columnIndex);
    // Wraps the whole cell text in a StringReader; a null cell gives null.
    return (value == null) ? null : new StringReader(value);
  }

  @Override
  public Reader getCharacterStream(String columnLabel) throws SQLException {
    int i = getColumnIndexFromLabel(columnLabel);
    return getCharacterStream(i);
  }

  @Override
  public BigDecimal getBigDecimal(int columnIndex) throws SQLException {
    String value = getString(columnIndex);
    // Keeps the exact scale of the text, so "1.50" has scale 2; exponent forms such as "1E+3" are
    // accepted and non-numeric text throws NumberFormatException.
    return (value == null) ? null : new BigDecimal(value);
  }

  @Override
  public BigDecimal getBigDecimal(String columnLabel) throws SQLException {
    int i = getColumnIndexFromLabel(columnLabel);
    return getBigDecimal(i);
  }

  @Override
  public boolean isBeforeFirst() throws SQLException {
    checkOpen();
    // True while the index is -1, including for a result with no rows.
    return currentIndex < 0;
  }

  @Override
  public boolean isAfterLast() throws SQLException {
    checkOpen();
    // Any index at or past size counts, because next() can overshoot: 3 rows with index 5 is still
    // after the last row.
    return currentIndex >= values.size();
  }

  @Override
  public boolean isFirst() throws SQLException {
    checkOpen();
    // True only while the cursor is on the first row, so never for an empty result.
    return currentIndex == 0 && !values.isEmpty();
  }

  @Override
  public boolean isLast() throws SQLException {
    checkOpen();
    // Compared with the last valid index, size minus 1. An empty result has no last row.
    return currentIndex == values.size() - 1 && !values.isEmpty();
  }

  @Override
  public void beforeFirst() throws SQLException {
    checkOpen();
    checkNotForwardOnly();
    // Restores the state of a newly built result set, so the next call to next() lands on the
    // first row.
    currentIndex = -1;

  }

  @Override
  public void afterLast() throws SQLException {
    checkOpen();
    checkNotForwardOnly();
    // Index size means after the last row; previous() from here moves to the last row.
    currentIndex = values.size();
  }

  @Override
  public boolean first() throws SQLException {
    checkOpen();
    checkNotForwardOnly();
    // With no rows, returns false and leaves the cursor where it was.
    if (values.isEmpty()) {
      return false;
    } else {
      currentIndex = 0;
      return true;
    }
  }

  @Override
  public boolean last() throws SQLException {
    checkOpen();
    checkNotForwardOnly();
    // With no rows, returns false and leaves the cursor where it was; otherwise the index becomes
    // size - 1.
    if (values.isEmpty()) {
      return false;
    } else {
      currentIndex = values.size() - 1;
      return true;
    }
  }

  @Override
  public int getRow() throws SQLException {
    checkOpen();

    // Converts the 0-based index to a 1-based row number, so before the first row it returns 0.
    // Past the end it returns size + 1 or more, because next() can overshoot.
    return currentIndex + 1;
  }

  @Override
  public boolean absolute(int row) throws SQLException {
    checkOpen();
    checkNotForwardOnly();
    // Row 0 puts the cursor before the first row and returns false; negative rows count back from
    // the end, so -1 on 5 rows gives index 4, the last row, and returns true.
    if (row == 0) {
      currentIndex = -1;
      return false;
    } else if (row > 0) {
      // Positive rows are 1-based: absolute(2) sets index 1. A row past the end, such as 7 on 5
      // rows, sets index 6 and returns false, leaving the cursor after the last row.
      currentIndex = row - 1;
      return currentIndex < values.size();
    } else {
      //negative row; one that reaches past the first row, such as -7 on 5 rows, leaves the cursor
      //before the first row
      currentIndex = Math.max(values.size() + row, -1);
      return currentIndex >= 0;
    }
  }

  /**
   * Neither checks the open state nor moves the cursor; every call returns false whatever the
   * argument.
   */
  @Override
  public boolean relative(int rows) throws SQLException {
    //We are stateless so this is undefined.  No one is going to read this
    //with this in mind.  Just so ya know.

    return false;
  }

  @Override
  public boolean previous() throws SQLException {
    checkOpen();
    checkNotForwardOnly();
    // Going back from index 0, or from before the first row, leaves the cursor before the first row
    // and returns false. From anywhere past the end it lands on the last row.
    currentIndex = Math.max(Math.min(currentIndex, values.size()) - 1, -1);
    // Worked example with 3 rows: index 5 becomes min(5, 3) - 1 = 2, the last row, and returns
    // true; index 0 becomes -1 and returns false.
    return currentIndex >= 0;
  }

  @Override
  public void setFetchDirection(int direction) throws SQLException {
    checkOpen();
    // Forward-only sets accept only FETCH_FORWARD; scrollable sets store any value unchecked, and
    // the stored direction does not change how the cursor moves.
    if (resultSetType == ResultSet.TYPE_FORWARD_ONLY && direction != ResultSet.FETCH_FORWARD) {
      throw new SQLException(
          "Direction must be FETCH_FORWARD for result set type FORWARD_ONLY");
    }
    this.fetchDirection = direction;
  }

  @Override
  public int getFetchDirection() throws SQLException {
    // Skips checkOpen, so it still answers after close().
    return fetchDirection;
  }

  @Override
  public void setFetchSize(int rows) throws SQLException {
    checkOpen();
    //druid ignores fetch size all together, so there is no reason to save the value.
    if (rows < 0) {
      // Only negative sizes are rejected; any other value is accepted and discarded.
      throw new SQLException("Invalid fetch size");
    }
  }

  @Override
  //Returns the fetch size given at construction, although the druid driver will ignore it.
  public int getFetchSize() throws SQLException {
    checkOpen();
    return this.fetchSize;
  }

  @Override
  public int getType() throws SQLException {
    checkOpen();
    // This value decides whether scrolling is allowed; see checkNotForwardOnly.
    return resultSetType;
  }

  @Override
  public int getConcurrency() throws SQLException {
    checkOpen();
    // Reported only; every update method throws regardless of this value.
    return concurrencyType;
  }

  /**
   * The row-state queries throw UnsupportedOperationException without checking whether the result
   * set is closed.
   */
  @Override
  public boolean rowUpdated() throws SQLException {
    throw createUnsupportedException("rowUpdated");
  }

  @Override
  public boolean rowInserted() throws SQLException {
    throw createUnsupportedException("rowInserted");
  }

  @Override
  public boolean rowDeleted() throws SQLException {
    throw createUnsupportedException("rowDeleted");
  }

  /**
   * Every updateXxx variant, by index or by label, throws UnsupportedOperationException through
   * createUnsupportedException, so the result set is read-only whatever concurrency type was
   * given.
   */
  @Override
  public void updateNull(int columnIndex) throws SQLException {
    throw createUnsupportedException("updateNull");
  }

  @Override
  public void updateBoolean(int columnIndex, boolean x) throws SQLException {
    throw createUnsupportedException("updateBoolean");
  }

  @Override
  public void updateByte(int columnIndex, byte x) throws SQLException {
    throw createUnsupportedException("updateByte");
  }

  @Override
  public void updateShort(int columnIndex, short x) throws SQLException {
    throw createUnsupportedException("updateShort");
  }

  @Override
  public void updateInt(int columnIndex, int x) throws SQLException {
    throw createUnsupportedException("updateInt");
  }

  @Override
  public void updateLong(int columnIndex, long x) throws SQLException {
    throw createUnsupportedException("updateLong");
  }

  @Override
  public void updateFloat(int columnIndex, float x) throws SQLException {
    throw createUnsupportedException("updateFloat");
  }

  @Override
  public void updateDouble(int columnIndex, double x) throws SQLException {
    throw createUnsupportedException("updateDouble");
  }

  @Override
  public void updateBigDecimal(int columnIndex, BigDecimal x) throws SQLException {
    throw createUnsupportedException("updateBigDecimal");
  }

  @Override
  public void updateString(int columnIndex, String x) throws SQLException {
    throw createUnsupportedException("updateString");
  }

  @Override
  public void updateBytes(int columnIndex, byte[] x) throws SQLException {
    throw createUnsupportedException("updateBytes");
  }

  @Override
  public void updateDate(int columnIndex, Date x) throws SQLException {
    throw createUnsupportedException("updateDate");
  }

  @Override
  public void updateTime(int columnIndex, Time x) throws SQLException {
    throw createUnsupportedException("updateTime");
  }

  @Override
  public void updateTimestamp(int columnIndex, Timestamp x) throws SQLException {
    throw createUnsupportedException("updateTimestamp");
  }

  @Override
  public void updateAsciiStream(int columnIndex, InputStream x, int length) throws SQLException {
    throw createUnsupportedException("updateAsciiStream");
  }

  @Override
  public void updateBinaryStream(int columnIndex, InputStream x, int length) throws SQLException {
    throw createUnsupportedException("updateBinaryStream");
  }

  @Override
  public void updateCharacterStream(int columnIndex, Reader x, int length) throws SQLException {
    throw createUnsupportedException("updateCharacterStream");
  }

  @Override
  public void updateObject(int columnIndex, Object x, int scaleOrLength) throws SQLException {
    throw createUnsupportedException("updateObject");
  }

  @Override
  public void updateObject(int columnIndex, Object x) throws SQLException {
    throw createUnsupportedException("updateObject");
  }

  @Override
  public void updateNull(String columnLabel) throws SQLException {
    throw createUnsupportedException("updateNull");
  }

  @Override
  public void updateBoolean(String columnLabel, boolean x) throws SQLException {
    throw createUnsupportedException("updateBoolean");
  }

  @Override
  public void updateByte(String columnLabel, byte x) throws SQLException {
    throw createUnsupportedException("updateByte");
  }

  @Override
  public void updateShort(String columnLabel, short x) throws SQLException {
    throw createUnsupportedException("updateShort");
  }

  @Override
  public void updateInt(String columnLabel, int x) throws SQLException {
    throw createUnsupportedException("updateInt");
  }

  @Override
  public void updateLong(String columnLabel, long x) throws SQLException {
    throw createUnsupportedException("updateLong");
  }

  @Override
  public void updateFloat(String columnLabel, float x) throws SQLException {
    throw createUnsupportedException("updateFloat");
  }

  @Override
  public void updateDouble(String columnLabel, double x) throws SQLException {
    throw createUnsupportedException("updateDouble");
  }

  @Override
  public void updateBigDecimal(String columnLabel, BigDecimal x) throws SQLException {
    throw createUnsupportedException("updateBigDecimal");
  }

  @Override
  public void updateString(String columnLabel, String x) throws SQLException {
    throw createUnsupportedException("updateString");
  }

  @Override
  public void updateBytes(String columnLabel, byte[] x) throws SQLException {
    throw createUnsupportedException("updateBytes");
  }

  @Override
  public void updateDate(String columnLabel, Date x) throws SQLException {
    throw createUnsupportedException("updateDate");
  }

  @Override
  public void updateTime(String columnLabel, Time x) throws SQLException {
    throw createUnsupportedException("updateTime");
  }

  @Override
  public void updateTimestamp(String columnLabel, Timestamp x) throws SQLException {
    throw createUnsupportedException("updateTimestamp");
  }

  @Override
  public void updateAsciiStream(String columnLabel, InputStream x, int length) throws SQLException {
    throw createUnsupportedException("updateAsciiStream");
  }

  @Override
  public void updateBinaryStream(String columnLabel, InputStream x, int length)
      throws SQLException {
    throw createUnsupportedException("updateBinaryStream");
  }

  @Override
  public void updateCharacterStream(String columnLabel, Reader reader, int length)
      throws SQLException {
    throw createUnsupportedException("updateCharacterStream");
  }

  @Override
  public void updateObject(String columnLabel, Object x, int scaleOrLength) throws SQLException {
    throw createUnsupportedException("updateObject");
  }

  @Override
  public void updateObject(String columnLabel, Object x) throws SQLException {
    throw createUnsupportedException("updateObject");
  }

  /**
   * Insert-row, row refresh and cursor moves to the insert row are refused too; the rows can only
   * be read.
   */
  @Override
  public void insertRow() throws SQLException {
    throw createUnsupportedException("insertRow");
  }

  @Override
  public void updateRow() throws SQLException {
    throw createUnsupportedException("updateRow");
  }

  @Override
  public void deleteRow() throws SQLException {
    throw createUnsupportedException("deleteRow");
  }

  @Override
  public void refreshRow() throws SQLException {
    throw createUnsupportedException("refreshRow");
  }

  @Override
  public void cancelRowUpdates() throws SQLException {
    throw createUnsupportedException("cancelRowUpdates");
  }

  @Override
  public void moveToInsertRow() throws SQLException {
    throw createUnsupportedException("moveToInsertRow");
  }

  @Override
  public void moveToCurrentRow() throws SQLException {
    throw createUnsupportedException("moveToCurrentRow");
  }

  @Override
  public Statement getStatement() throws SQLException {
    // Returns null until setStatement has been called.
    return statement;
  }

  /**
   * Package-private; the argument is cast to DruidStatement, so any other Statement implementation
   * throws ClassCastException, while null is stored as null.
   */
  void setStatement(Statement statement) {
    this.statement = (DruidStatement) statement;
  }

  /**
   * Type-mapped getObject is refused even though getObject without a map returns the cell text.
   */
  @Override
  public Object getObject(int columnIndex, Map<String, Class<?>> map) throws SQLException {
    throw createUnsupportedException("getObject");
  }

  @Override
  public Ref getRef(int columnIndex) throws SQLException {
    throw createUnsupportedException("getRef");
  }

  @Override
  public Blob getBlob(int columnIndex) throws SQLException {
    throw createUnsupportedException("getBlob");
  }

  @Override
  public Clob getClob(int columnIndex) throws SQLException {
    throw createUnsupportedException("getClob");
  }

  @Override
  public Array getArray(int columnIndex) throws SQLException {
    throw createUnsupportedException("getArray");
  }

  @Override
  public Object getObject(String columnLabel, Map<String, Class<?>> map) throws SQLException {
    throw createUnsupportedException("getObject");
  }

  @Override
  public Ref getRef(String columnLabel) throws SQLException {
    throw createUnsupportedException("getRef");
  }

  @Override
  public Blob getBlob(String columnLabel) throws SQLException {
    throw createUnsupportedException("getBlob");
  }

  @Override
  public Clob getClob(String columnLabel) throws SQLException {
    throw createUnsupportedException("getClob");
  }

  @Override
  public Array getArray(String columnLabel) throws SQLException {
    throw createUnsupportedException("getArray");
  }

  /**
   * The Calendar overloads throw, while the overloads without a Calendar parse the cell, so no
   * time zone adjustment is available.
   */
  @Override
  public Date getDate(int columnIndex, Calendar cal) throws SQLException {
    throw createUnsupportedException("getDate");
  }

  @Override
  public Date getDate(String columnLabel, Calendar cal) throws SQLException {
    throw createUnsupportedException("getDate");
  }

  @Override
  public Time getTime(int columnIndex, Calendar cal) throws SQLException {
    throw createUnsupportedException("getTime");
  }

  @Override
  public Time getTime(String columnLabel, Calendar cal) throws SQLException {
    throw createUnsupportedException("getTime");
  }

  @Override
  public Timestamp getTimestamp(int columnIndex, Calendar cal) throws SQLException {
    throw createUnsupportedException("getTimestamp");
  }

  @Override
  public Timestamp getTimestamp(String columnLabel, Calendar cal) throws SQLException {
    throw createUnsupportedException("getTimestamp");
  }


  /**
   * URL reading is refused; the same text is still reachable through getString.
   */
  @Override
  public URL getURL(int columnIndex) throws SQLException {
    throw createUnsupportedException("getURL");
  }

  @Override
  public URL getURL(String columnLabel) throws SQLException {
    throw createUnsupportedException("getURL");
  }

  @Override
  public void updateRef(int columnIndex, Ref x) throws SQLException {
    throw createUnsupportedException("updateRef");
  }

  @Override
  public void updateRef(String columnLabel, Ref x) throws SQLException {
    throw createUnsupportedException("updateRef");
  }

  @Override
  public void updateBlob(int columnIndex, Blob x) throws SQLException {
    throw createUnsupportedException("updateBlob");
  }

  @Override
  public void updateBlob(String columnLabel, Blob x) throws SQLException {
    throw createUnsupportedException("updateBlob");

  }

  @Override
  public void updateClob(int columnIndex, Clob x) throws SQLException {
    throw createUnsupportedException("updateClob");
  }

  @Override
  public void updateClob(String columnLabel, Clob x) throws SQLException {
    throw createUnsupportedException("updateClob");
  }

  @Override
  public void updateArray(int columnIndex, Array x) throws SQLException {
    throw createUnsupportedException("updateArray");
  }

  @Override
  public void updateArray(String columnLabel, Array x) throws SQLException {
    throw createUnsupportedException("updateArray");
  }


  @Override
  public RowId getRowId(int columnIndex) throws SQLException {
    throw createUnsupportedException("getRowId");
  }

  @Override
  public RowId getRowId(String columnLabel) throws SQLException {
    throw createUnsupportedException("getRowId");
  }

  @Override
  public void updateRowId(int columnIndex, RowId x) throws SQLException {
    throw createUnsupportedException("updateRowId");
  }

  @Override
  public void updateRowId(String columnLabel, RowId x) throws SQLException {
    throw createUnsupportedException("updateRowId");
  }

  /**
   * Returns a constant without checking the open state.
   */
  @Override
  public int getHoldability() throws SQLException {
    //we are stateless so hold is never holding anything.
    return ResultSet.CLOSE_CURSORS_AT_COMMIT;
  }

  @Override
  public boolean isClosed() throws SQLException {
    // Stays true from the first close() on, and works after close, unlike most readers.
    return isClosed;
  }

  @Override
  public void updateNString(int columnIndex, String nString) throws SQLException {
    throw createUnsupportedException("updateNString");
  }

  @Override
  public void updateNString(String columnLabel, String nString) throws SQLException {
    throw createUnsupportedException("updateNString");
  }

  @Override
  public void updateNClob(int columnIndex, NClob nClob) throws SQLException {
    throw createUnsupportedException("updateNClob");
  }

  @Override
  public void updateNClob(String columnLabel, NClob nClob) throws SQLException {
    throw createUnsupportedException("updateNClob");
  }

  @Override
  public NClob getNClob(int columnIndex) throws SQLException {
    throw createUnsupportedException("getNClob");
  }

  @Override
  public NClob getNClob(String columnLabel) throws SQLException {
    throw createUnsupportedException("getNClob");
  }

  @Override
  public SQLXML getSQLXML(int columnIndex) throws SQLException {
    throw createUnsupportedException("getSQLXML");
  }

  @Override
  public SQLXML getSQLXML(String columnLabel) throws SQLException {
    throw createUnsupportedException("getSQLXML");
  }

  @Override
  public void updateSQLXML(int columnIndex, SQLXML xmlObject) throws SQLException {
    throw createUnsupportedException("updateSQLXML");
  }

  @Override
  public void updateSQLXML(String columnLabel, SQLXML xmlObject) throws SQLException {
    throw createUnsupportedException("updateSQLXML");
  }


  /**
   * National-character readers are refused even though getString returns the same cell text.
   */
  @Override
  public String getNString(int columnIndex) throws SQLException {
    throw createUnsupportedException("getNString");
  }

  @Override
  public String getNString(String columnLabel) throws SQLException {
    throw createUnsupportedException("getNString");
  }

  @Override
  public Reader getNCharacterStream(int columnIndex) throws SQLException {
    throw createUnsupportedException("getNCharacterStream");
  }

  @Override
  public Reader getNCharacterStream(String columnLabel) throws SQLException {
    throw createUnsupportedException("getNCharacterStream");
  }

  @Override
  public void updateNCharacterStream(int columnIndex, Reader x, long length) throws SQLException {
    throw createUnsupportedException("updateNCharacterStream");
  }

  @Override
  public void updateNCharacterStream(String columnLabel, Reader reader, long length)
      throws SQLException {
    throw createUnsupportedException("updateNCharacterStream");
  }

  @Override
  public void updateAsciiStream(int columnIndex, InputStream x, long length) throws SQLException {
    throw createUnsupportedException("updateAsciiStream");
  }

  @Override
  public void updateBinaryStream(int columnIndex, InputStream x, long length) throws SQLException {
    throw createUnsupportedException("updateBinaryStream");
  }

  @Override
  public void updateCharacterStream(int columnIndex, Reader x, long length) throws SQLException {
    throw createUnsupportedException("updateCharacterStream");
  }

  @Override
  public void updateAsciiStream(String columnLabel, InputStream x, long length)
      throws SQLException {
    throw createUnsupportedException("updateAsciiStream");
  }

  @Override
  public void updateBinaryStream(String columnLabel, InputStream x, long length)
      throws SQLException {
    throw createUnsupportedException("updateBinaryStream");
  }

  @Override
  public void updateCharacterStream(String columnLabel, Reader reader, long length)
      throws SQLException {
    throw createUnsupportedException("updateCharacterStream");
  }

  @Override
  public void updateBlob(int columnIndex, InputStream inputStream, long length)
      throws SQLException {
    throw createUnsupportedException("updateBlob");
  }

  @Override
  public void updateBlob(String columnLabel, InputStream inputStream, long length)
      throws SQLException {
    throw createUnsupportedException("updateBlob");
  }

  @Override
  public void updateClob(int columnIndex, Reader reader, long length) throws SQLException {
    throw createUnsupportedException("updateClob");
  }

  @Override
  public void updateClob(String columnLabel, Reader reader, long length) throws SQLException {
    throw createUnsupportedException("updateClob");
  }

  @Override
  public void updateNClob(int columnIndex, Reader reader, long length) throws SQLException {
    throw createUnsupportedException("updateNClob");
  }

  @Override
  public void updateNClob(String columnLabel, Reader reader, long length) throws SQLException {
    throw createUnsupportedException("updateNClob");
  }

  @Override
  public void updateNCharacterStream(int columnIndex, Reader x) throws SQLException {
    throw createUnsupportedException("updateNCharacterStream");
  }

  @Override
  public void updateNCharacterStream(String columnLabel, Reader reader) throws SQLException {
    throw createUnsupportedException("updateNCharacterStream");
  }

  @Override
  public void updateAsciiStream(int columnIndex, InputStream x) throws SQLException {
    throw createUnsupportedException("updateAsciiStream");
  }

  @Override
  public void updateBinaryStream(int columnIndex, InputStream x) throws SQLException {
    throw createUnsupportedException("updateBinaryStream");
  }

  @Override
  public void updateCharacterStream(int columnIndex, Reader x) throws SQLException {
    throw createUnsupportedException("updateCharacterStream");
  }

  @Override
  public void updateAsciiStream(String columnLabel, InputStream x) throws SQLException {
    throw createUnsupportedException("updateAsciiStream");
  }

  @Override
  public void updateBinaryStream(String columnLabel, InputStream x) throws SQLException {
    throw createUnsupportedException("updateBinaryStream");
  }

  @Override
  public void updateCharacterStream(String columnLabel, Reader reader) throws SQLException {
    throw createUnsupportedException("updateCharacterStream");
  }

  @Override
  public void updateBlob(int columnIndex, InputStream inputStream) throws SQLException {
    throw createUnsupportedException("updateBlob");
  }

  @Override
  public void updateBlob(String columnLabel, InputStream inputStream) throws SQLException {
    throw createUnsupportedException("updateBlob");
  }

  @Override
  public void updateClob(int columnIndex, Reader reader) throws SQLException {
    throw createUnsupportedException("updateClob");
  }

  @Override
  public void updateClob(String columnLabel, Reader reader) throws SQLException {
    throw createUnsupportedException("updateClob");
  }

  @Override
  public void updateNClob(int columnIndex, Reader reader) throws SQLException {
    throw createUnsupportedException("updateNClob");
  }

  @Override
  public void updateNClob(String columnLabel, Reader reader) throws SQLException {
    throw createUnsupportedException("updateNClob");
  }

  /**
   * Typed getObject with a Class throws; callers wanting a given type must use the matching
   * specific getter.
   */
  @Override
  public <T> T getObject(int columnIndex, Class<T> type) throws SQLException {
    throw createUnsupportedException("getObject");
  }

  @Override
  public <T> T getObject(String columnLabel, Class<T> type) throws SQLException {
    throw createUnsupportedException("getObject");
  }

  /**
   * unwrap and isWrapperFor throw instead of answering, so callers probing for an interface get
   * UnsupportedOperationException, even for ResultSet itself.
   */
  @Override
  public <T> T unwrap(Class<T> iface) throws SQLException {
    throw createUnsupportedException("unwrap");
  }

  @Override
  public boolean isWrapperFor(Class<?> iface) throws SQLException {
    throw createUnsupportedException("isWrapperFor");
  }
}
