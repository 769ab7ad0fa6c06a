package unnamed;

/** Three-argument version of {@link java.util.function.Function}. */
public interface TriFunction extends Encodable {

  /** Applies this function to the given arguments. */
  Object invoke(Object a, Object b, Object c);
}
