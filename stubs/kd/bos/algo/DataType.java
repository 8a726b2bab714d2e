// Stand-in for the host platform's dataset column types, with the store's SQL type of each.
package kd.bos.algo;

public enum DataType {
  LongType("BIGINT"), StringType("VARCHAR");

  final String sqlType;

  DataType(String sqlType) {
    this.sqlType = sqlType;
  }
}
