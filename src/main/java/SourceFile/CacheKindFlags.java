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

  @Override
  public void accept(DataChangeListener visitor) {
    // Dispatches to flagsChanged so the listener can tell this consumer from the others.
    visitor.flagsChanged(this);
  }
}
