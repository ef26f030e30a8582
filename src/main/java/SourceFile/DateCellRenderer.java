package SourceFile;

class DateCellRenderer extends FormattingCellRenderer.Date {
  /**
   * Passes true to the date renderer base class.
   */
  public DateCellRenderer() {
    super(true);
  }
}
