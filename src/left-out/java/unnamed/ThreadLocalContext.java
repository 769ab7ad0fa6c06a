/*
 * A coroutine context element that adds two hooks: updateThreadContext takes a context and returns
 * an Object, and restoreThreadContext takes a context plus that kind of old-state object.
 */
package unnamed;
import kotlin.jvm.functions.Function2;

public interface ThreadLocalContext extends CoroutineContext.Element {

   @Override
   Object fold(Object initial, Function2 operation);

   @Override
   CoroutineContext.Element get(CoroutineContext.Key key);

   @Override
   CoroutineContext.Key getKey();

   @Override
   CoroutineContext minusKey(CoroutineContext.Key key);

   @Override
   CoroutineContext plus(CoroutineContext context);


   void restoreThreadContext(CoroutineContext context, Object oldState);


   Object updateThreadContext(CoroutineContext context);
}
