// Stand-in for the host platform's join types.
package kd.bos.algo;

public enum JoinType {
  INNER
}
