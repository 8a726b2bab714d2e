// Stand-in for the host platform's permission check parameter: one bill and its org dimensions.
package kd.bos.permission.model;

public class CheckDimObjParam {

  private Object id;
  private String number;
  private Long dimensionOrg;
  private Long assistDimensionOrg;

  public Object getId() {
    return id;
  }

  public void setId(Object id) {
    this.id = id;
  }

  public void setNumber(String number) {
    this.number = number;
  }

  public Long getDimensionOrg() {
    return dimensionOrg;
  }

  public void setDimensionOrg(Long dimensionOrg) {
    this.dimensionOrg = dimensionOrg;
  }

  public Long getAssistDimensionOrg() {
    return assistDimensionOrg;
  }

  public void setAssistDimensionOrg(Long assistDimensionOrg) {
    this.assistDimensionOrg = assistDimensionOrg;
  }
}
