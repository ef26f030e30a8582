package SourceFile;

/**
 * Aktivierungsfunktion TanH.
 */
public class TanhActivation implements ActivationFunction {

  @Override
  public double apply(double x) {
    // Scaled tanh with 1.7159 * tanh(2x/3), so apply(1) is about 1.
    return 1.7159*Math.tanh(2.0*x/3.0);
  }

  /** Ableitung, ausgedrückt über den Funktionswert <code>x</code> = apply(...) */
  @Override
  public double derivative(double x) {
    // With y = 1.7159 tanh(2x/3), the derivative is (2/3)/1.7159 * (1.7159² - y²); 1.7159² ≈
    // 2.9443.
    return 0.3885230297025856*(2.94431281 - x*x);
  }
}
