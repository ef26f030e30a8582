/*
 * Member-less OptionRule implementation; any behaviour it has comes from the interface itself.
 */
package SourceFile;

class DefaultOptionRule implements OptionRule {
}
