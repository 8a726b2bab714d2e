// Stand-in for the host platform's BOTP row: the source bill that a bill was drawn from.
package kd.bos.entity.botp.runtime;

public class BFRow {

  private final BFRowId sId;

  public BFRow(BFRowId sId) {
    this.sId = sId;
  }

  public BFRowId getSId() {
    return sId;
  }
}
