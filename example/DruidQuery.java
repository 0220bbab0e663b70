/*
 * Takes the JDBC URL and the SQL as its two arguments; DriverManager picks the driver that accepts
 * the URL, and try-with-resources closes the result set, statement and connection in reverse order
 * even if a read fails.
 */
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;

/**
 * Runs one query through the driver and prints the column labels, then each row, tab-separated.
 * java -cp "target/druid-jdbc-driver-1.0.jar:target/lib/*" example/DruidQuery.java JDBC_URL SQL
 */
public class DruidQuery {

  public static void main(String[] args) throws Exception {
    try (Connection connection = DriverManager.getConnection(args[0]);
        Statement statement = connection.createStatement();
        ResultSet resultSet = statement.executeQuery(args[1])) {
      ResultSetMetaData metaData = resultSet.getMetaData();
      StringBuilder labels = new StringBuilder();
      for (int i = 1; i <= metaData.getColumnCount(); i++) {
        labels.append(i > 1 ? "\t" : "").append(metaData.getColumnLabel(i));
      }
      System.out.println(labels);
      while (resultSet.next()) {
        StringBuilder row = new StringBuilder();
        for (int i = 1; i <= metaData.getColumnCount(); i++) {
          // A null value is appended as the text null; the tab precedes every column but the
          // first, so no line starts or ends with one.
          row.append(i > 1 ? "\t" : "").append(resultSet.getString(i));
        }
        System.out.println(row);
      }
    }
  }
}
