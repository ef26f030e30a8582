package SourceFile;

public class CacheKindFlags implements DataChangeConsumer {

  private static CacheKindFlags instance;

  private CacheKindFlags() {
    // Private constructor to prevent instantiation
  }

  public static CacheKindFlags getInstance() {
    if (instance == null) {
      instance = new CacheKindFlags();
    }
    return instance;
  }

  /**
   * The consumer that tells the listeners that the cache flags changed; there is only the one.
   */
  public static CacheKindFlags getAll() {
    return getInstance();
  }

  /**
   * The consumer for changed area flags: the same one as {@link #getAll()}.
   */
  public static CacheKindFlags getAreaFlags() {
    return getInstance();
  }

  /**
   * The consumer for changed default flags: the same one as {@link #getAll()}.
   */
  public static CacheKindFlags getDefaultFlags() {
    return getInstance();
  }

  @Override
  public void accept(DataChangeListener visitor) {
    // Dispatches to flagsChanged so the listener can tell this consumer from the others.
    visitor.flagsChanged(this);
  }
}
