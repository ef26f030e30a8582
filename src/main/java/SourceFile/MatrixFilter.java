package SourceFile;

import java.util.Map;

/**
 * Treats questions as final when variants exist but the matrix layout shows no variant text.
 */
public class MatrixFilter extends ReorderingFilter {
  private boolean hasVariants;
  final MatrixLayout matrix;

  public MatrixFilter(MatrixLayout help, Map variants, KlausPaperRenderer renderer) {
    super(renderer);
    matrix = help;
    hasVariants = variants != null && !variants.isEmpty();
  }

  @Override
  public boolean isFinal() {
    return hasVariants && !matrix.hasVariantText();
  }
}
