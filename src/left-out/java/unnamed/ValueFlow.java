/*
 * Extends ReplayFlow with a current value and narrows getReplayCache to List.
 */
package unnamed;

import java.util.List;

public interface ValueFlow extends ReplayFlow {
   @Override
   List getReplayCache();

   Object getValue();

   @Override
   Object collect(FlowCollector collector, Continuation continuation);
}
