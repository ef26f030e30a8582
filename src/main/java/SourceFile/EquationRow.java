package SourceFile;

import de.talvano.common.Stuff;

import java.util.logging.Level;

/**
 * One augmented equation; loops run to owner.size inclusive so the right-hand side is transformed
 * too.
 */
class EquationRow {

  private double[] coefficients;
  final EquationSystem owner;

  public EquationRow(EquationSystem owner, double[] coefficients) {
    this.owner = owner;
    this.coefficients = coefficients;
  }

  /**
   * Multiply each coefficient of the equation by a constant factor.
   */
  public void scale(double factor) {
    // Requires at least owner.size + 1 entries, otherwise an ArrayIndexOutOfBoundsException is
    // thrown.
    for (int i = 0; i <= owner.size; i++) {
      coefficients[i] = coefficients[i] * factor;
    }
  }

  /**
   * Multiply each coefficient of another equation by a constant factor and add
   * the result to current equation.
   */
  public void addScaledRow(EquationRow from, double factor) {
    for (int i = 0; i <= owner.size; i++) {
      coefficients[i] = coefficients[i] + factor * from.coefficients[i];
    }
  }

  /**
   * Get the coefficient of a particular variable in current equation.
   */
  public double getCoefficient(int var) {
    return coefficients[var];
  }

  /**
   * Builds the row text even when FINE logging is off.
   */
  public void logRow() {
    String row = "";
    for (int var = 0; var <= owner.size; var++) {
      row = row + Stuff.getNumberFormat().format(coefficients[var]) + " ";
    }
    EquationSystem.LOG.log(Level.FINE, row);
  }
}
