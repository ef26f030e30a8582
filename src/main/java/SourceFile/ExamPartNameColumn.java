/*
 * String column showing each exam part's title, taken from the owner's PassRule row with all
 * markup stripped; the column reports itself as not visible.
 */
package SourceFile;

class ExamPartNameColumn extends TableColumn2 {

    final ExamPartTableModel owner;

    ExamPartNameColumn(ExamPartTableModel owner) {
      this.owner = owner;
    }

    @Override
    public Object getValue(int rowIndex) {
      return getValue2(rowIndex);
    }

    public String getValue2(int rowIndex) {
      // getRow indexes a list, so a row outside the model's rows throws.
      return MarkupFormatter.stripAllMarkup(owner.getRow(rowIndex).getTitle());
    }

    @Override
    public String getName3() {
      return "Prüfungsteil";
    }

    
    @Override
    protected Class<String> getType() {
      return String.class;
    }

    
    @Override
    public boolean isVisible() {
      return false;
    }
  }
