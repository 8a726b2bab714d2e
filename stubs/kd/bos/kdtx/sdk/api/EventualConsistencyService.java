// Stand-in for the host platform's eventually consistent transaction step: the runner calls
// execute with the step's parameter and the previous step's response.
package kd.bos.kdtx.sdk.api;

import kd.bos.kdtx.common.invoke.DtxResponse;

public abstract class EventualConsistencyService {

  public abstract DtxResponse execute(Object param, Object lastReturn) throws Exception;
}
