package SourceFile;

/**
 * Empty holder class; it declares no fields or methods.
 */
class ResultSwitchMaps {
}
