/*
 * Drives the driver end to end through its JDBC interfaces, against an in-process HTTP or HTTPS
 * server started on a free port for each test. start installs a handler that records the request's
 * URI and body and, over TLS, whether a client certificate came, then answers with the status and
 * body held in fields. Tests set those fields before each query and read the recorded ones after
 * it. stop shuts the server after every test, and only the scroll test builds a DruidResultSet
 * directly.
 */
package com.jalririx.cem.bach.extension.druid.driver;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.KeyStore;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Driver;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.ServiceLoader;
import java.util.stream.Collectors;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.TrustManagerFactory;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Each use of the driver as a JDBC program meets it: DriverManager, a Statement and its ResultSet,
 * against a local HTTP server that records the request it got and answers a fixed status and body.
 */
class DruidDriverTest {

  /**
   * Shared between the handler thread and the test; each test sets status and answer before
   * querying, and the next request uses whatever values they hold at that moment.
   */
  private HttpServer server;
  private int status = 200;
  private String answer = "[]";
  /**
   * Hold only the last request seen; each new request overwrites them.
   */
  private String requestUri;
  private String requestBody;
  private boolean clientCertificateSeen;

  private String start(HttpServer httpServer) throws Exception {
    server = httpServer;
    // Bound at the root, so any path reaches this handler, including the absolute URI that a
    // proxied request carries.
    server.createContext("/", exchange -> {
      requestUri = exchange.getRequestURI().toString();
      try (InputStream in = exchange.getRequestBody()) {
        // The body is read fully before the answer is sent, so requestBody holds the entire posted
        // JSON.
        requestBody = new String(readAll(in), StandardCharsets.UTF_8);
      }
      if (exchange instanceof HttpsExchange) {
        clientCertificateSeen =
            ((HttpsExchange) exchange).getSSLSession().getPeerCertificates().length > 0;
      }
      byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
      // Sends the byte length, not the character count, so non-ASCII answers such as Zürich arrive
      // whole.
      exchange.sendResponseHeaders(status, bytes.length);
      try (OutputStream out = exchange.getResponseBody()) {
        out.write(bytes);
      }
    });
    server.start();
    // Port 0 at creation lets the system pick a free port, which is read back here.
    return "127.0.0.1:" + server.getAddress().getPort();
  }

  private String startHttp() throws Exception {
    // The URL is the driver's prefix followed by key=value pairs separated by semicolons; url
    // names the SQL endpoint, and tests append further pairs.
    return "jdbc:jalririx:druid:url=http://" + start(HttpServer.create(
        new InetSocketAddress("127.0.0.1", 0), 0)) + "/druid/v2/sql";
  }

  private static byte[] readAll(InputStream in) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buffer = new byte[4096];
    // read returns -1 at the end of the stream and otherwise blocks until at least one byte
    // arrives, so with a 4096-byte buffer the loop stops only at the end.
    for (int n; (n = in.read(buffer)) > 0; ) {
      out.write(buffer, 0, n);
    }
    return out.toByteArray();
  }

  @AfterEach
  void stop() {
    // Null when a test started no server, as the driver facts test does; each test gets its own
    // instance and so its own fields.
    if (server != null) {
      server.stop(0);
    }
  }

  private ResultSet query(String url, String sql) throws SQLException {
    return DriverManager.getConnection(url).createStatement().executeQuery(sql);
  }

  @Test
  void connectFindsTheDriverByUrlAndUrlPropertiesOverrideTheCallers() throws Exception {
    String url = startHttp();
    Properties caller = new Properties();
    caller.setProperty("url", "http://127.0.0.1:1/unused");
    caller.setProperty("keystore_type", "jks");
    caller.setProperty("http_proxy_port", "3128");
    Connection connection =
        DriverManager.getConnection(url + ";keystore_type=pk%3Bcs12;bad=a=b;;", caller);

    Properties merged = ((DruidConnection) connection).getProperties();
    assertEquals("pk;cs12", merged.getProperty("keystore_type"));
    assertEquals("3128", merged.getProperty("http_proxy_port"));
    assertNull(merged.getProperty("bad"));
    assertEquals("jks", caller.getProperty("keystore_type"));
    answer = "[{\"a\":1}]";
    assertTrue(connection.createStatement().executeQuery("SELECT 1").next());
    // connect answers null for a URL without the driver's prefix, so DriverManager can try other
    // drivers.
    assertNull(new DruidDriver().connect("jdbc:postgresql://localhost/db", caller));
    boolean listed = false;
    for (Driver driver : ServiceLoader.load(Driver.class)) {
      listed |= driver instanceof DruidDriver;
    }
    assertTrue(listed, "META-INF/services/java.sql.Driver names DruidDriver");
  }

  @Test
  void queryPostsTheSqlAsUtf8JsonAndKeepsMaxRowsAndFetchSize() throws Exception {
    String url = startHttp();
    answer = "[{\"page\":\"日本\"},{\"page\":\"Zürich\"},{\"page\":\"x\"}]";
    Statement statement = DriverManager.getConnection(url).createStatement();
    statement.setMaxRows(2);
    statement.setFetchSize(7);
    ResultSet resultSet = statement.executeQuery("SELECT page\nFROM wikipedia WHERE page = '日本'");

    assertEquals("/druid/v2/sql", requestUri);
    // The newline in the SQL became a space, the non-ASCII text went as plain UTF-8 characters
    // rather than escapes, and the body has no key but query.
    assertEquals("{\"query\":\"SELECT page FROM wikipedia WHERE page = '日本'\"}", requestBody);
    assertSame(statement, resultSet.getStatement());
    assertEquals(7, resultSet.getFetchSize());
    assertTrue(resultSet.next());
    assertEquals("日本", resultSet.getString("page"));
    assertTrue(resultSet.next());
    // maxRows 2 cut the three-row answer after two rows; resetting it to 0 below returns all
    // three.
    assertFalse(resultSet.next());
    statement.setMaxRows(0);
    assertEquals(3, count(statement.executeQuery("SELECT page FROM wikipedia")));
  }

  private static int count(ResultSet resultSet) throws SQLException {
    int rows = 0;
    while (resultSet.next()) {
      rows++;
    }
    return rows;
  }

  @Test
  void failedQueriesEndInSqlExceptionWithTheCause() throws Exception {
    String url = startHttp();
    status = 500;
    answer = "{\"errorMessage\":\"no such table\"}";
    SQLException serverError = assertThrows(SQLException.class, () -> query(url, "SELECT 1"));
    assertTrue(serverError.getMessage().contains("500"), serverError.getMessage());
    assertTrue(serverError.getMessage().contains("no such table"), serverError.getMessage());
    // The message names the status and the server's error body, and the original exception stays
    // as the cause.
    assertTrue(serverError.getCause() instanceof RuntimeException);

    status = 200;
    answer = "not json";
    assertThrows(SQLException.class, () -> query(url, "SELECT 1"));
    // With the server stopped, the connection is refused, and that also surfaces as SQLException.
    server.stop(0);
    assertThrows(SQLException.class, () -> query(url, "SELECT 1"));
  }

  @Test
  void readsEveryValueByIndexAndLabel() throws Exception {
    // Columns are numbered in the order of the JSON keys: s=1, b=2, n=3, d=4, t=5, iso=6, z=7.
    answer = "[{\"s\":\"Zürich\",\"b\":true,\"n\":42,\"d\":2.345,\"t\":86400000,"
        + "\"iso\":\"2016-06-27T00:00:11.080Z\",\"z\":null}]";
    ResultSet resultSet = query(startHttp(), "SELECT *");
    assertTrue(resultSet.next());

    assertEquals("Zürich", resultSet.getString(1));
    assertTrue(resultSet.getBoolean("b"));
    assertEquals(42, resultSet.getByte("n"));
    assertEquals(42, resultSet.getShort("n"));
    assertEquals(42, resultSet.getInt(3));
    assertEquals(42L, resultSet.getLong("n"));
    assertEquals(2.345f, resultSet.getFloat("d"));
    assertEquals(2.345, resultSet.getDouble(4));
    assertEquals(new BigDecimal("2.345"), resultSet.getBigDecimal("d"));
    assertEquals(new BigDecimal("2.34"), resultSet.getBigDecimal(4, 2));
    assertArrayEquals("Zürich".getBytes(StandardCharsets.UTF_8), resultSet.getBytes("s"));
    // ü has no ASCII code, so the ASCII stream carries ? in its place, while getBytes and the
    // binary stream give UTF-8.
    assertArrayEquals("Z?rich".getBytes(StandardCharsets.US_ASCII),
        readAll(resultSet.getAsciiStream(1)));
    assertArrayEquals("Zürich".getBytes(StandardCharsets.UTF_8),
        readAll(resultSet.getBinaryStream("s")));
    assertEquals('Z', resultSet.getCharacterStream("s").read());
    assertEquals("42", resultSet.getObject("n"));
    // A whole number is read as epoch milliseconds for dates and times, and the ISO text is parsed
    // to the same kind of instant.
    assertEquals(86400000L, resultSet.getDate("t").getTime());
    assertEquals(86400000L, resultSet.getTime(5).getTime());
    assertEquals(1466985611080L, resultSet.getTimestamp("iso").getTime());
    assertEquals(1466985611080L, resultSet.getDate(6).getTime());
    assertFalse(resultSet.wasNull());
    assertEquals(0, resultSet.getInt("z"));
    // A null value reads as 0 and sets wasNull; the earlier non-null read left it false.
    assertTrue(resultSet.wasNull());
    assertNull(resultSet.getTimestamp(7));
    assertEquals(6, resultSet.findColumn("iso"));

    // Unknown labels, and indexes 0 or 8 of seven columns, throw SQLException; after close, every
    // read and next throws as well.
    SQLException unknown = assertThrows(SQLException.class, () -> resultSet.getString("page"));
    assertEquals("page not found", unknown.getMessage());
    assertThrows(SQLException.class, () -> resultSet.getString(8));
    assertThrows(SQLException.class, () -> resultSet.getString(0));
    resultSet.close();
    assertTrue(resultSet.isClosed());
    assertThrows(SQLException.class, () -> resultSet.getString(1));
    assertThrows(SQLException.class, () -> resultSet.getString("s"));
    assertThrows(SQLException.class, resultSet::next);
  }

  @Test
  void metaDataGivesNamesAndTypesReadOffTheValues() throws Exception {
    answer = "[{\"page\":\"a\",\"added\":-3,\"ratio\":1,\"none\":null,\"mixed\":1},"
        + "{\"page\":\"12\",\"added\":null,\"ratio\":0.5,\"none\":null,\"mixed\":\"1.5x\"}]";
    ResultSetMetaData metaData = query(startHttp(), "SELECT *").getMetaData();

    assertEquals(5, metaData.getColumnCount());
    assertEquals("page", metaData.getColumnName(1));
    assertEquals("added", metaData.getColumnLabel(2));
    // Worked example: page has a, so the 12 in the next row does not make it numeric; added is -3
    // and null, so BIGINT; ratio is 1 then 0.5, so DOUBLE; none has only nulls and mixed has 1.5x,
    // so both stay VARCHAR.
    List<Integer> types = Arrays.asList(Types.VARCHAR, Types.BIGINT, Types.DOUBLE, Types.VARCHAR,
        Types.VARCHAR);
    for (int i = 1; i <= 5; i++) {
      assertEquals(types.get(i - 1), metaData.getColumnType(i), metaData.getColumnName(i));
    }
    assertEquals("BIGINT", metaData.getColumnTypeName(2));
    assertEquals("DOUBLE", metaData.getColumnTypeName(3));
    assertEquals("VARCHAR", metaData.getColumnTypeName(1));
  }

  @Test
  void scrollInsensitiveResultsMoveBothWaysAndForwardOnlyRefuses() throws Exception {
    List<List<String>> rows = Arrays.asList(Collections.singletonList("1"),
        Collections.singletonList("2"), Collections.singletonList("3"));
    // Built directly because results from a query are forward only; this one is scroll-insensitive
    // over one column a with rows 1, 2 and 3.
    ResultSet resultSet = new DruidResultSet(Collections.singletonList("a"), rows,
        ResultSet.TYPE_SCROLL_INSENSITIVE, 0, ResultSet.FETCH_FORWARD, ResultSet.CONCUR_READ_ONLY);

    assertTrue(resultSet.isBeforeFirst());
    assertTrue(resultSet.last());
    assertTrue(resultSet.isLast());
    assertEquals(3, resultSet.getRow());
    assertTrue(resultSet.previous());
    assertEquals("2", resultSet.getString(1));
    assertTrue(resultSet.first());
    assertTrue(resultSet.isFirst());
    // absolute(-1) counts from the end and lands on row 3; absolute(5) is past the end, returns
    // false and leaves the cursor after the last row, from which previous reaches row 3.
    assertTrue(resultSet.absolute(-1));
    assertEquals("3", resultSet.getString("a"));
    assertFalse(resultSet.absolute(5));
    assertTrue(resultSet.isAfterLast());
    assertTrue(resultSet.previous());
    assertEquals("3", resultSet.getString(1));
    resultSet.afterLast();
    assertTrue(resultSet.previous());
    assertEquals(3, resultSet.getRow());
    resultSet.beforeFirst();
    assertEquals(0, resultSet.getRow());

    ResultSet empty = new DruidResultSet(Collections.emptyList(), Collections.emptyList(),
        ResultSet.TYPE_SCROLL_INSENSITIVE, 0, ResultSet.FETCH_FORWARD, ResultSet.CONCUR_READ_ONLY);
    // With no rows, first and next return false and no position counts as first or last.
    assertFalse(empty.isLast());
    assertFalse(empty.first());
    assertFalse(empty.next());
    assertFalse(empty.isFirst());

    answer = "[{\"a\":1}]";
    ResultSet forwardOnly = query(startHttp(), "SELECT a");
    assertThrows(SQLException.class, forwardOnly::first);
    assertThrows(SQLException.class, () -> forwardOnly.absolute(1));
    assertThrows(SQLException.class, forwardOnly::previous);
  }

  @Test
  void keystorePresentsItsKeyAndTrustsItsCertificate(@TempDir Path directory) throws Exception {
    File keystore = directory.resolve("localhost.p12").toFile();
    // keytool makes a self-signed RSA key in a PKCS12 file; the IP subject alternative name lets
    // the client accept the certificate for 127.0.0.1.
    Process keytool = new ProcessBuilder(
        System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool",
        "-genkeypair", "-keystore", keystore.getPath(), "-storetype", "pkcs12",
        "-storepass", "secret", "-alias", "localhost", "-keyalg", "RSA", "-validity", "2",
        "-dname", "CN=localhost", "-ext", "san=ip:127.0.0.1").inheritIO().start();
    assertEquals(0, keytool.waitFor());
    KeyStore keyStore = KeyStore.getInstance("pkcs12");
    try (InputStream in = new FileInputStream(keystore)) {
      keyStore.load(in, "secret".toCharArray());
    }
    KeyManagerFactory keys = KeyManagerFactory.getInstance("SunX509");
    keys.init(keyStore, "secret".toCharArray());
    TrustManagerFactory trust = TrustManagerFactory.getInstance("PKIX");
    // The same store serves the server as its own key and as the trust for client certificates, so
    // only a client holding this key passes.
    trust.init(keyStore);
    SSLContext context = SSLContext.getInstance("TLS");
    context.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
    HttpsServer httpsServer = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    httpsServer.setHttpsConfigurator(new HttpsConfigurator(context) {
      @Override
      public void configure(HttpsParameters parameters) {
        SSLParameters sslParameters = getSSLContext().getDefaultSSLParameters();
        sslParameters.setNeedClientAuth(true);
        parameters.setSSLParameters(sslParameters);
      }
    });
    String url = "jdbc:jalririx:druid:url=https://" + start(httpsServer) + "/druid/v2/sql";
    answer = "[{\"a\":1}]";

    // Without keystore properties the query fails, and with them it succeeds, so the driver both
    // presented the key and accepted the server's self-signed certificate.
    assertThrows(SQLException.class, () -> query(url, "SELECT a"));
    ResultSet resultSet = query(url + ";keystore=" + keystore.getPath()
        + ";keystore_password=secret", "SELECT a");
    assertTrue(resultSet.next());
    assertTrue(clientCertificateSeen);
  }

  @Test
  void proxyPropertiesSendEveryRequestThroughTheProxy() throws Exception {
    String proxy = start(HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0));
    answer = "[{\"a\":1}]";
    // The .invalid host cannot resolve, so an answer can only come through the proxy at the test
    // server's port, which split takes from host:port.
    ResultSet resultSet = query("jdbc:jalririx:druid:url=http://druid.invalid:8082/druid/v2/sql"
        + ";http_proxy_host=127.0.0.1;http_proxy_port=" + proxy.split(":")[1], "SELECT a");

    // A proxied request carries the full target URL, which the handler recorded as the request
    // URI.
    assertEquals("http://druid.invalid:8082/druid/v2/sql", requestUri);
    assertTrue(resultSet.next());
  }

  @Test
  void driverFactsAndPropertyInfo() throws Exception {
    DruidDriver driver = (DruidDriver) DriverManager.getDriver("jdbc:jalririx:druid:url=x");
    Properties caller = new Properties();
    caller.setProperty("user", "druid");
    // getDriver finds the driver by URL without connecting; getPropertyInfo lists the caller's
    // user first, then the driver's six keys, which are null because the caller gave none.
    List<String> names = Arrays.stream(driver.getPropertyInfo("jdbc:jalririx:druid:", caller))
        .map(info -> info.name + "=" + info.value).collect(Collectors.toList());

    assertEquals(Arrays.asList("user=druid", "keystore=null", "keystore_password=null",
        "keystore_type=null", "http_proxy_host=null", "http_proxy_port=null", "url=null"), names);
    assertEquals(1, driver.getMajorVersion());
    assertEquals(0, driver.getMinorVersion());
    assertFalse(driver.jdbcCompliant());
    assertFalse(driver.acceptsURL("jdbc:mysql://localhost/db"));
    assertEquals("Acme Druid JDBC Driver", driver.getDriverName());
    assertEquals("Druid", driver.getProductName());
    assertNotNull(driver.getParentLogger());
  }
}
