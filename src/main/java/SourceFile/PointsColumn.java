/*
 * Double column showing each exam part's total points from the owner's PassRule row, 80 wide and
 * reported as not visible. It has no setValue or isCellEditable override, so editing follows the
 * defaults of TableColumn2.
 */
package SourceFile;

class PointsColumn extends TableColumn2 {

    final ExamPartTableModel owner;


    PointsColumn(ExamPartTableModel owner) {
      this.owner = owner;
    }

    @Override
    public Object getValue(int rowIndex) {
      return getValue5(rowIndex);
    }

    public Double getValue5(int rowIndex) {
      return owner.getRow(rowIndex).getTotalPoints();
    }

    @Override
    public String getName3() {
      return "Punkte";
    }

    @Override
    protected Class<Double> getType() {
      return Double.class;
    }

    
    @Override
    public boolean isVisible() {
      return false;
    }

    
    @Override
    protected int getWidth() {
      return 80;
    }


  }
