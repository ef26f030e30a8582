/*
 * Fills the variables in one template string; FileNameBuilder passes one as a lambda for each
 * build call.
 */
package SourceFile;

interface VariableReplacer {
    String replaceVars(String s);
}
