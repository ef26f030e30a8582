/*
 * Adds nothing; serves as the type of AccessibilityStatement's shared instance.
 */
package SourceFile;

class DefaultAccessibilityStatement extends AccessibilityStatement {

}
