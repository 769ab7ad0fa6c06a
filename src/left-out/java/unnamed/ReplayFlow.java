/*
 * A Flow that also exposes its replay cache as a list of values.
 */
package unnamed;

import java.util.List;

public interface ReplayFlow extends Flow {
    @Override
    Object collect(FlowCollector collector, Continuation continuation);

    List<Object> getReplayCache();
}
