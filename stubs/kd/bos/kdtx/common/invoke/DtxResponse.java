// Stand-in for the host platform's response of a transaction step.
package kd.bos.kdtx.common.invoke;

public class DtxResponse {
}
