/*
 * Registers a JDBC driver for URLs beginning with jdbc:jalririx:druid: and turns the rest of such
 * a URL into connection properties handed to DruidConnection. Settings are written after the
 * prefix as semicolon-separated, URL-encoded key=value pairs that override same-named entries from
 * the caller's Properties. getPropertyInfo advertises the keys that DruidQueryUtil reads back from
 * the connection's properties.
 */
package com.jalririx.cem.bach.extension.druid.driver;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Logger;

public class DruidDriver implements Driver {

  private static final String CONNECTION_PREFIX = "jdbc:jalririx:druid:";

  static {
    try {
      // Runs once when the class is loaded, so loading the class is enough for DriverManager to
      // offer this driver. A registration failure is only printed, and the class still loads.
      DriverManager.registerDriver(new DruidDriver());
    } catch (SQLException e) {
      System.err.println(
          "Error occurred while registering the Druid Driver: " + e.toString());
    }
  }

  @Override
  public Connection connect(String url, Properties info) throws SQLException {
    // Returning null for a foreign URL follows the Driver contract, letting DriverManager go on to
    // try other registered drivers.
    if (!acceptsURL(url)) {
      return null;
    } else {
      Properties props = parseUrlProperties(url, info);
      return new DruidConnection(this, props);
    }
  }

  private Properties parseUrlProperties(String url, Properties oldProperties) throws SQLException {
    // The caller's properties become defaults, so getProperty falls back to them while pairs
    // parsed from the URL take precedence.
    Properties newProperties = new Properties(oldProperties);
    // Example: "jdbc:jalririx:druid:url=https%3A%2F%2Fh%2Fsql;keystore=k.p12" leaves
    // "url=https%3A%2F%2Fh%2Fsql;keystore=k.p12", which then splits into two pairs.
    String urlProps = url.replace(CONNECTION_PREFIX, "");
    String[] propArr = urlProps.split(";");
    for (String prop : propArr) {
      // A literal "=" inside a key or value must be encoded as %3D, since split on "=" would give
      // more than two parts.
      String[] keyValuePair = prop.split("=");
      try {
        // Pieces without exactly one "=" (such as "flag" or "a=b=c") are skipped without error.
        if (keyValuePair.length == 2) {
          String key = URLDecoder.decode(keyValuePair[0], StandardCharsets.UTF_8.name());
          String value = URLDecoder.decode(keyValuePair[1], StandardCharsets.UTF_8.name());
          newProperties.setProperty(key, value);
        }
      } catch (UnsupportedEncodingException e) {
        // Silently ignore - this should never happen
      }
    }
    return newProperties;
  }

  @Override
  public boolean acceptsURL(String url) throws SQLException {
    return url.startsWith(CONNECTION_PREFIX);
  }

  @Override
  public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException {
    List<DriverPropertyInfo> infoList = new ArrayList<>();
    // The caller's entries come first; the casts assume every key and value in info is a String.
    info.forEach(
        (key, value) -> infoList.add(new DriverPropertyInfo((String) key, (String) value)));
    // Six fixed names with null values follow: the keystore, keystore password and type, proxy
    // host and port, and the HTTP endpoint url.
    DriverPropertyInfo keystoreInfo = new DriverPropertyInfo("keystore", null);
    DriverPropertyInfo keystorePasswordInfo = new DriverPropertyInfo("keystore_password", null);
    DriverPropertyInfo keystoreTypeInfo = new DriverPropertyInfo("keystore_type", null);
    DriverPropertyInfo httpProxyHostInfo = new DriverPropertyInfo("http_proxy_host", null);
    DriverPropertyInfo httpProxyPortInfo = new DriverPropertyInfo("http_proxy_port", null);
    DriverPropertyInfo urlInfo = new DriverPropertyInfo("url", null);
    infoList.add(keystoreInfo);
    infoList.add(keystorePasswordInfo);
    infoList.add(keystoreTypeInfo);
    infoList.add(httpProxyHostInfo);
    infoList.add(httpProxyPortInfo);
    infoList.add(urlInfo);
    return infoList.toArray(new DriverPropertyInfo[0]);
  }

  @Override
  public int getMajorVersion() {
    return 1;
  }

  @Override
  public int getMinorVersion() {
    return 0;
  }

  /**
   * JDBC compliance. By returning false it means there is certain portion of JDBC Spec that we do
   * not implement.
   *
   * @return false.
   */
  @Override
  public boolean jdbcCompliant() {
    return false;
  }

  @Override
  public Logger getParentLogger() throws SQLFeatureNotSupportedException {
    // The empty name returns the root logger of java.util.logging.
    return Logger.getLogger("");
  }

  /**
   * Get driver name
   *
   * @return driver name
   */
  public String getDriverName() {
    return "Acme Druid JDBC Driver";
  }

  /**
   * Get product name
   *
   * @return product name
   */
  public String getProductName() {
    return "Druid";
  }
}
