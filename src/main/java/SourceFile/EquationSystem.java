package SourceFile;

import de.talvano.common.Stuff;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Solves a square linear system held as augmented rows: each row has size coefficients followed by
 * the right-hand side at index size.
 */
class EquationSystem {

  static final Logger LOG = Logger.getLogger(EquationSystem.class.getName());

  int size;
  private EquationRow[] rows;

  public EquationSystem(int size, double[][] equations) {
    initialize(size, equations);
  }

  /**
   * Initialize an equation system.
   */
  public void initialize(int size, double[][] equations) {

    this.size = size;
    rows = new EquationRow[size];

    for (int i = 0; i < size; i++) {
      // Rows keep the caller's arrays, so solving overwrites the passed equations in place.
      rows[i] = new EquationRow(this, equations[i]);
    }
  }

  /**
   * Apply Gauss-Jordan elimination to an equation system.
   */
  public double[] solve() {
    int i, j;
    LOG.log(Level.FINE, size + " equations");
    LOG.log(Level.FINE, "Initial Equations:");
    for (i = 0; i < size; i++) {
      rows[i].logRow();
    }
    /* for each variable find equation with largest absolute
     * coefficient and swap with current equation */
    for (i = 0; i < size; i++) {
      // Partial pivoting: picks the row with the largest absolute coefficient for variable i to
      // limit rounding error; a zero pivot still divides by zero and yields infinities or NaN.
      int maxEqn = i;
      for (j = i; j < size; j++) {
        if (Math.abs(rows[j].getCoefficient(i)) > Math.abs(rows[maxEqn].getCoefficient(i))) {
          maxEqn = j;
        }
      }
      if (maxEqn != i) {
        LOG.log(Level.FINE, "Exchange equations " + i + " and " + maxEqn);
        EquationRow temp = rows[i];
        rows[i] = rows[maxEqn];
        rows[maxEqn] = temp;
        for (j = 0; j < size; j++) {
          rows[j].logRow();
        }
      }
      /* multiply current equation by a constant to make current
       * variable coeff unity */
      LOG.log(Level.FINE, "Multiply row " + i + " by 1/" + Stuff.getNumberFormat().format(rows[i].getCoefficient(i)));
      // After scaling, the pivot is 1, so row j's coefficient i is exactly the multiple to
      // subtract below.
      rows[i].scale(1.0 / rows[i].getCoefficient(i));
      for (j = 0; j < size; j++) {
        rows[j].logRow();
      }
      /* subtract multiple of current equation from each other equation
       * so current variable is eliminated */
      for (j = 0; j < size; j++) {
        if (j != i) {
          LOG.log(Level.FINE, "Subtract " + Stuff.getNumberFormat().format(rows[j].getCoefficient(i)) + " times equation " + i + " from equation " + j);
          // The factor is read before the row changes; once applied, column i of row j becomes 0.
          rows[j].addScaledRow(rows[i], -rows[j].getCoefficient(i));
          for (int k = 0; k < size; k++) {
            rows[k].logRow();
          }
        }
      }
    }
    LOG.log(Level.FINE, "Finished");
    double[] solution = new double[size];
    for (i = 0; i < size; i++) {
      // With the left part reduced to the identity, the right-hand side column holds each
      // variable's value, e.g. 2x=4 gives 2.
      solution[i] = rows[i].getCoefficient(size);
    }
    return solution;
  }
}
