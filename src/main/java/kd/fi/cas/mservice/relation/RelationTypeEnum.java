/*
 * Ways journals link to business bills; CasReconciliationService maps "cs105" values "0" to "4"
 * onto DAP, VCH, HAND, MIX and MIX_TRANS.
 */
package kd.fi.cas.mservice.relation;

public enum RelationTypeEnum {

  DAP(1), // 业务直接与流水关联
  VCH(2), // 业务与流水通过凭证关联
  HAND(3), // 业务与流水通过凭证、关联关系关联
  MIX(4), // 混合类型，部分业务直接与流水关联，部分业务与流水通过凭证、关联关系关联
  MIX_TRANS(5); // 混合类型，内部转账单类型

  private final int value;

   RelationTypeEnum(int value) {
    this.value = value;
  }

  public int getValue() {
     return value;
   }
}
