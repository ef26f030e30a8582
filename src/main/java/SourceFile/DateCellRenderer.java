package SourceFile;

class DateCellRenderer extends FormattingCellRenderer {
  /**
   * Passes true (tooltip on truncated text) to the base renderer, which formats Date values itself.
   */
  public DateCellRenderer() {
    super(true);
  }
}
