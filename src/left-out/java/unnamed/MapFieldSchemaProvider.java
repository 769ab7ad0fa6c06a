/*
 * Holds two shared converters: a full one created by reflection from a class name, which is null
 * if that class or its no-argument constructor is unavailable, and a lite MapMergeOps instance.
 */
package unnamed;

/** Provides a MapFieldSchema. */
public abstract class MapFieldSchemaProvider {
  public static ObjectConverter fullSchema() {
    return FULL_SCHEMA;
  }

  public static ObjectConverter liteSchema() {
    return LITE_SCHEMA;
  }

  /**
   * Static fields initialize in declaration order when the class loads, so the reflective lookup
   * runs once.
   */
  public static final ObjectConverter FULL_SCHEMA = loadFullSchema();
  public static final ObjectConverter LITE_SCHEMA = new MapMergeOps();

  public static ObjectConverter loadFullSchema() {
    try {
      Class<?> clazz =
          Class.forName("com.google.crypto.tink.shaded.protobuf.MapFieldSchemaFull");
      return (ObjectConverter) clazz.getDeclaredConstructor().newInstance();
    } catch (Exception e) {
      // Full proto runtime not present.
    }
    return null;
  }
}
