package SourceFile;

/**
 * Matches numbers whose int value is non-zero, so 0.5 truncates to 0 and fails.
 */
class NonZeroFilter extends CollectionPredicate<Number> {
   @Override
   public boolean matches(Number object) {
      return object.intValue() != 0;
   }
}
