package unnamed;

public interface ThreadLocalContext extends CoroutineContext.Element {

   @Override
   Object fold(Object initial, ValueCombiner operation);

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
