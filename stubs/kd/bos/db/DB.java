// Stand-in for the host platform's data access: one connection to the H2 store (JDBC URL: system
// property kd.db.url), loaded with the application's schema.sql and the host's own host.sql.
package kd.bos.db;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.function.Function;

import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;

public final class DB {

  private static Connection connection;

  private DB() {
  }

  /**
   * One connection, opened lazily, serves every call and no route is named, unlike the platform's
   * DB, whose calls each take a DBRoute naming the database to use.
   */
  private static synchronized Connection connection() {
    if (connection == null) {
      try {
        connection = DriverManager.getConnection(System.getProperty("kd.db.url",
            "jdbc:h2:mem:cas;DATABASE_TO_LOWER=TRUE;DB_CLOSE_DELAY=-1"));
      } catch (SQLException e) {
        throw new IllegalStateException(e);
      }
      runScript("schema.sql");
      runScript("host.sql");
    }
    return connection;
  }

  /** Empties the store: drops every table and loads both scripts again. */
  public static void reset() {
    execute("DROP ALL OBJECTS");
    runScript("schema.sql");
    runScript("host.sql");
  }

  /** Runs an SQL script found on the class path. */
  public static void runScript(String resource) {
    execute("RUNSCRIPT FROM 'classpath:/" + resource + "' CHARSET 'UTF-8'");
  }

  /**
   * Gives all rows at once as maps keyed by column label, where the platform's DB.query hands the
   * result set to a handler that the caller passes.
   */
  public static List<Map<String, Object>> query(String sql, Object... params) {
    try (PreparedStatement ps = prepare(sql, params); ResultSet rs = ps.executeQuery()) {
      ResultSetMetaData meta = rs.getMetaData();
      List<Map<String, Object>> rows = new ArrayList<>();
      while (rs.next()) {
        Map<String, Object> row = new LinkedHashMap<>();
        for (int i = 1; i <= meta.getColumnCount(); i++) {
          row.put(meta.getColumnLabel(i), rs.getObject(i));
        }
        rows.add(row);
      }
      return rows;
    } catch (SQLException e) {
      throw new IllegalStateException(e.getMessage() + " in " + sql, e);
    }
  }

  public static int execute(String sql, Object... params) {
    try (PreparedStatement ps = prepare(sql, params)) {
      return ps.executeUpdate();
    } catch (SQLException e) {
      throw new IllegalStateException(e.getMessage() + " in " + sql, e);
    }
  }

  /** The column names of a query, without running it. */
  public static List<String> columns(String sql) {
    try (PreparedStatement ps = connection().prepareStatement(sql)) {
      ResultSetMetaData meta = ps.getMetaData();
      List<String> names = new ArrayList<>();
      for (int i = 1; i <= meta.getColumnCount(); i++) {
        names.add(meta.getColumnLabel(i));
      }
      return names;
    } catch (SQLException e) {
      throw new IllegalStateException(e.getMessage() + " in " + sql, e);
    }
  }

  /** {table, column, referenced table} of the foreign keys of a table (imported) or to it. */
  public static List<String[]> foreignKeys(String table, boolean imported) {
    try {
      DatabaseMetaData meta = connection().getMetaData();
      List<String[]> keys = new ArrayList<>();
      try (ResultSet rs = imported ? meta.getImportedKeys(null, null, table)
          : meta.getExportedKeys(null, null, table)) {
        while (rs.next()) {
          keys.add(new String[]{rs.getString("FKTABLE_NAME"), rs.getString("FKCOLUMN_NAME"),
              rs.getString("PKTABLE_NAME")});
        }
      }
      return keys;
    } catch (SQLException e) {
      throw new IllegalStateException(e);
    }
  }

  /**
   * The SELECT of an entity's rows that pass the filters. A field is "field", "field alias",
   * "'text' alias", "entry.field" (a row per entry row) or "ref.field" (the referenced row).
   */
  public static String select(String entity, String fields, QFilter[] filters, List<Object> params) {
    DynamicObjectType type = EntityMetadataCache.getDataEntityType(entity);
    StringBuilder from = new StringBuilder(entity + " t");
    Map<String, String> aliases = new HashMap<>();
    Function<String, String> column = field -> {
      int dot = field.indexOf('.');
      if (dot < 0) {
        return "t." + field;
      }
      String alias = aliases.computeIfAbsent(field.substring(0, dot), prefix -> {
        String name = "j" + aliases.size();
        DynamicCollectionProperty entry = type.getProperty(prefix);
        from.append(entry != null
            ? " LEFT JOIN " + entry.getDynamicCollectionItemPropertyType().getName() + " " + name
                + " ON " + name + ".pid = t.id"
            : " LEFT JOIN " + type.getReferences().get(prefix) + " " + name
                + " ON " + name + ".id = t." + prefix);
        return name;
      });
      return alias + field.substring(dot);
    };
    StringJoiner select = new StringJoiner(", ");
    for (String field : fields.split(",")) {
      String[] parts = field.trim().split("\\s+");
      select.add((parts[0].startsWith("'") ? parts[0] : column.apply(parts[0]))
          + " \"" + parts[parts.length - 1] + "\"");
    }
    StringJoiner where = new StringJoiner(" AND ");
    for (QFilter filter : filters == null ? new QFilter[0] : filters) {
      where.add(filter.toSql(column, params));
    }
    return "SELECT " + select + " FROM " + from + (where.length() == 0 ? "" : " WHERE " + where);
  }

  private static PreparedStatement prepare(String sql, Object... params) throws SQLException {
    PreparedStatement ps = connection().prepareStatement(sql);
    for (int i = 0; i < params.length; i++) {
      Object value = params[i];
      ps.setObject(i + 1, value instanceof Date ? new Timestamp(((Date) value).getTime()) : value);
    }
    return ps;
  }
}
