/*
 * useDelegate returns true for its row exactly when that row's pass type is not ABSOLUTE.
 */
package SourceFile;

class PassThresholdDelegate implements DelegateSwitch {

    final int row;
    final PassThresholdColumn owner;


    PassThresholdDelegate(PassThresholdColumn owner, int row) {
      this.owner = owner;
      this.row = row;
    }

    @Override
    public boolean useDelegate() {
      return !owner.isCellEditable(row);
    }
  }
