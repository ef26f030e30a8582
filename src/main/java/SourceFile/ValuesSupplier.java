package SourceFile;

/**
 * Supplies an array of values.
 */
@FunctionalInterface
public interface ValuesSupplier {

    String[] getValues();
}
