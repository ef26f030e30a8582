/*
 * OGNL exception whose message is the variable name given.
 */
package SourceFile;

import ognl.OgnlException;

public class ExpressionException extends OgnlException {
    public ExpressionException(String variableName) {
        super(variableName);
    }
}
