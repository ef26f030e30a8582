/*
 * Evaluates a scoring expression against ten integer inputs. evaluate puts each input into a
 * ScoringOgnlMap under its OgnlVariable name, turning P from a percentage into a fraction. It then
 * parses the expression, rejects it unless every node is in the same allowed set Scoring uses, and
 * runs it with Ognl. Ordering goes by name through the inherited compareByName.
 */
package SourceFile;

import de.talvano.zensus.model.ScoringOgnlMap;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import ognl.Node;
import ognl.Ognl;
import ognl.OgnlException;

import org.jetbrains.annotations.NotNull;

public class ScoringCheck extends SourceFile.ScoringScheme {
    private static final Set<String> ARITHMETIC_NODES = new HashSet<>(Arrays.asList(
            "ASTConst", "ASTProperty", "ASTAdd", "ASTSubtract", "ASTMultiply", "ASTDivide", "ASTRemainder",
            "ASTNegate", "ASTLess", "ASTGreater", "ASTLessEq", "ASTGreaterEq", "ASTEq", "ASTNotEq",
            "ASTAnd", "ASTOr", "ASTNot", "ASTTest"));

    private static boolean isArithmetic(Node node) {
        if (node == null || !ARITHMETIC_NODES.contains(node.getClass().getSimpleName())) return false;
        for (int i = 0; i < node.jjtGetNumChildren(); i++)
            if (!isArithmetic(node.jjtGetChild(i))) return false;
        return true;
    }
    public static boolean evaluate(Integer p, Integer a, Integer cx, Integer co, Integer rx, Integer ro, Integer fx, Integer fo, Integer nx, Integer no, String expression) throws OgnlException {
        ScoringOgnlMap context = new ScoringOgnlMap();

        // P arrives as a percentage, so 75 becomes 0.75. A null argument here or in any putInto
        // call below throws NullPointerException outside the try, so that error is not converted.
        Double pDouble = p / 100d;
        SourceFile.OgnlVariable.P.putInto(context, pDouble);

        SourceFile.OgnlVariable.A.putInto(context, a);
        SourceFile.OgnlVariable.CX.putInto(context, cx);
        SourceFile.OgnlVariable.CO.putInto(context, co);
        SourceFile.OgnlVariable.RX.putInto(context, rx);
        SourceFile.OgnlVariable.RO.putInto(context, ro);
        SourceFile.OgnlVariable.FX.putInto(context, fx);
        SourceFile.OgnlVariable.FO.putInto(context, fo);
        SourceFile.OgnlVariable.NX.putInto(context, nx);
        SourceFile.OgnlVariable.NO.putInto(context, no);

        try {
            Object tree = Ognl.parseExpression(expression);
            // The same node check as in Scoring, applied again because this method accepts any
            // expression string.
            if (!isArithmetic((Node) tree))
                throw new OgnlException("Unsupported element in scoring expression");
            Object result = Ognl.getValue(tree, context);
            return result != null;
        } catch (NullPointerException e) {
            throw new OgnlException();
        }
    }

    @Override
    public int compareTo(@NotNull SourceFile.ScoringScheme o) {
        return super.compareByName(o);
    }

    @Override
    public Integer getKey() {
        return super.getId();
    }

}
