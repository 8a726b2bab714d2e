// Stand-in for the host platform's table define: the entity that a table id stands for.
package kd.bos.entity;

public class TableDefine {

  private final String entityNumber;

  public TableDefine(String entityNumber) {
    this.entityNumber = entityNumber;
  }

  public String getEntityNumber() {
    return entityNumber;
  }
}
