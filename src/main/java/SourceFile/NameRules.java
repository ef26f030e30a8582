/*
 * Public concrete subclass of the package-private AbstractNameRules that adds no members.
 */
package SourceFile;

public class NameRules extends AbstractNameRules {

}
