package unnamed;
import kotlin.jvm.functions.Function2;

/**
 * A two-argument function type that is also Encodable.
 */
public interface Function2 extends Encodable {
   Object invoke(Object first, Object second);
}
