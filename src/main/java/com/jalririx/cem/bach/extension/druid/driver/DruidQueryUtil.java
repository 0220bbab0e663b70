/*
 * Sends one SQL statement over HTTP and turns the JSON reply into a DruidResultSet. queryDruid
 * reads the endpoint and client settings from the connection's properties, builds a client through
 * createClient, posts {"query": sql} with newlines flattened, and hands a 200 response to
 * parseResponse. createClient optionally adds TLS key and trust material from a keystore file and
 * an HTTP proxy. The reply must be a JSON array of objects, one per row, whose field names become
 * the column names.
 */
package com.jalririx.cem.bach.extension.druid.driver;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Properties;
import java.util.stream.Collectors;

import javax.net.ssl.SSLContext;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.ssl.SSLContexts;
import org.apache.http.util.EntityUtils;

class DruidQueryUtil {

  /**
   * Shared by every call for both writing the request body and reading the response; ObjectMapper
   * is thread-safe once configured.
   */
  private static final ObjectMapper objectMapper = new ObjectMapper();

  /**
   * maxRows caps the rows kept (0 or less keeps all), and fetchSize is only passed through to the
   * result set.
   */
  static DruidResultSet queryDruid(String sql, DruidConnection connection, int maxRows,
      int fetchSize) throws Exception {
    Properties connectionProperties = connection.getProperties();
    String url = connectionProperties.getProperty("url");
    // A new client is built for each query and closed when this block exits.
    try (CloseableHttpClient httpClient =
        createClient(connectionProperties)) {

      HttpPost httpPost = new HttpPost(url);
      httpPost.addHeader("Content-Type", "application/json");

      // Serialized by Jackson so quotes and backslashes in the SQL are escaped
      String query = objectMapper.writeValueAsString(
          Collections.singletonMap("query", processSql(sql)));
      // The body is sent as UTF-8 so non-ASCII characters in the SQL survive.
      httpPost.setEntity(new StringEntity(query, "UTF-8"));

      CloseableHttpResponse response = httpClient.execute(httpPost);
      int statusCode = response.getStatusLine().getStatusCode();
      // Any status other than 200 reads the body as text and throws it in a RuntimeException with
      // the status code.
      if (statusCode != HttpStatus.SC_OK) {
        String failureMessage = EntityUtils.toString(response.getEntity());
        throw new RuntimeException("Failed to connect to Druid. Status Code: " + statusCode
            + " message: " + failureMessage);
      } else {
        return parseResponse(response.getEntity(), maxRows, fetchSize);
      }
    }
  }

  private static String processSql(String sql) {
    // replaceAll takes a regex, and "\n" matches a newline, so "SELECT a\nFROM t" becomes "SELECT
    // a FROM t".
    return sql.replaceAll("\n", " ");
  }

  private static CloseableHttpClient createClient(Properties properties) throws Exception {
    String keystore = properties.getProperty("keystore");
    String keystorePassword = properties.getProperty("keystore_password");
    // When no type is given the keystore is loaded as pkcs12.
    String keystoreType = properties.getProperty("keystore_type", "pkcs12");
    HttpClientBuilder clientBuilder = HttpClients.custom();
    // TLS material is added only when both path and password are set; otherwise the builder's
    // default SSL setup stays.
    if (keystore != null && keystorePassword != null) {
      File keystoreFile = new File(keystore);
      KeyStore ks = KeyStore.getInstance(keystoreType);
      char[] ksPass = keystorePassword.toCharArray();
      try (InputStream is = new FileInputStream(keystoreFile)) {
        ks.load(is, ksPass);
      }
      // The keystore serves both as client key material and as trust store
      SSLContext sslContext = SSLContexts.custom().useProtocol("TLSv1.2").loadKeyMaterial(ks, ksPass)
          .loadTrustMaterial(ks, null).build();
      // The context is pinned to TLSv1.2.
      clientBuilder.setSSLContext(sslContext);
    }

    String httpProxyHost = properties.getProperty("http_proxy_host");
    String httpProxyPort = properties.getProperty("http_proxy_port");

    // A proxy is set only when both host and port are present; a non-numeric port makes
    // Integer.parseInt throw NumberFormatException.
    if (httpProxyHost != null && httpProxyPort != null) {
      HttpHost proxyHost = new HttpHost(httpProxyHost, Integer.parseInt(httpProxyPort), "http");
      clientBuilder.setProxy(proxyHost);
    }

    return clientBuilder.build();
  }

  private static DruidResultSet parseResponse(HttpEntity entity, int maxRows,
      int fetchSize) throws Exception {
    // LinkedHashMap keeps each row's fields in the order they appear in the JSON, which fixes
    // column order.
    List<LinkedHashMap<String, String>> data = objectMapper.readValue(entity.getContent(),
        new TypeReference<List<LinkedHashMap<String, String>>>() {
        });
    // At most maxRows rows are kept; 0 keeps them all.
    if (maxRows > 0 && data.size() > maxRows) {
      // The whole array is parsed before trimming; for example 250 rows with maxRows 100 keep rows
      // 0 to 99.
      data = data.subList(0, maxRows);
    }
    if (!data.isEmpty()) {
      // Column names come from the first row alone.
      List<String> header = new ArrayList<>(data.get(0).keySet());
      // Each row's values follow that row's own key order, so they line up with the header only
      // when every row lists the same keys in the same order.
      List<List<String>> values =
          data.stream().map(m -> new ArrayList<>(m.values())).collect(Collectors.toList());
      return new DruidResultSet(header, values, ResultSet.TYPE_FORWARD_ONLY,
          fetchSize, ResultSet.FETCH_FORWARD,
          ResultSet.CONCUR_READ_ONLY);
    } else {
      // An empty array yields a result set with no columns and no rows.
      return new DruidResultSet(Collections.emptyList(), Collections.emptyList(),
          ResultSet.TYPE_FORWARD_ONLY, fetchSize,
          ResultSet.FETCH_FORWARD, ResultSet.CONCUR_READ_ONLY);
    }
  }
}
