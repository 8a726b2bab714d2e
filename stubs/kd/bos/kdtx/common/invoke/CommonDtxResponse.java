// Stand-in for the host platform's plain response of a transaction step that completed.
package kd.bos.kdtx.common.invoke;

public class CommonDtxResponse extends DtxResponse {
}
