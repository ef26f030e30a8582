package SourceFile;

/**
 * Ausnahme, wenn ein Wert nicht berechnet werden konnte
 */
public class ComputationException extends Exception {
}
