/*
 * Declares a real-valued activation function with its value and derivative.
 */
package SourceFile;

/**
 * Interface für Aktivierungsfunktionen.
 */
public interface ActivationFunction {

  public double apply(double x);

  public double derivative(double x);

}
