/*
 * useDelegate returns true for its row exactly when that row's pass type is not PERCENT.
 */
package SourceFile;

class PercentDelegate implements DelegateSwitch {

    final int row;
    final PercentColumn owner;


    PercentDelegate(PercentColumn owner, int row) {
      this.owner = owner;
      this.row = row;
    }

    @Override
    public boolean useDelegate() {
      return !owner.isCellEditable(row);
    }
  }
