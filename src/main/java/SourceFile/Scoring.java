/*
 * Holds one scoring rule: name, description, type, timestamp and an OGNL expression string that is
 * checked and parsed during construction. The public constructor first rejects empty text and the
 * characters @ and backslash. It then parses the expression with Ognl and walks the whole tree, so
 * only a fixed set of arithmetic, comparison and logical node kinds passes. fromJson reads back
 * the fields that toJson writes through toMap and rebuilds the rule through that same constructor,
 * so imported rules get the same checks. Equality and hash use only the id.
 */
package SourceFile;

import com.github.openjson.JSONObject;

import de.talvano.common.Stuff;

import java.sql.Timestamp;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import lombok.SneakyThrows;

import ognl.Node;
import ognl.Ognl;
import ognl.OgnlException;

import org.jetbrains.annotations.NonNls;

public class Scoring {
    /**
     * Simple class names of the OGNL tree nodes a rule may contain; any other node, such as an
     * assignment, a chain or a method call, makes isArithmetic fail.
     */
    private static final Set<String> ARITHMETIC_NODES = new HashSet<>(Arrays.asList(
            "ASTConst", "ASTProperty", "ASTAdd", "ASTSubtract", "ASTMultiply", "ASTDivide", "ASTRemainder",
            "ASTNegate", "ASTLess", "ASTGreater", "ASTLessEq", "ASTGreaterEq", "ASTEq", "ASTNotEq",
            "ASTAnd", "ASTOr", "ASTNot", "ASTTest"));
    Integer id;
    String name;
    String description;
    /**
     * Parsed OGNL tree of rule; only the public constructor sets it, and the no-argument
     * constructor leaves it and every other field null.
     */
    Object parsedRule;
    String rule;
    SourceFile.ScoringType type;
    Timestamp lastModification;

    Scoring() {
    }

    public Scoring(String scoringName, String theDescription, @NonNls String rule, SourceFile.ScoringType theType, Timestamp lastModified) throws SourceFile.ScoringException {

        name = scoringName;
        this.rule = rule;
        description = theDescription;
        // The string checks run before parsing, so an empty rule, or one with @ or a backslash,
        // fails with its own message before Ognl sees it.
        SourceFile.Scoring.validateExpression(rule);

        try {
            parsedRule = Ognl.parseExpression(rule);
        } catch (OgnlException e) {
            throw new SourceFile.ScoringException("Syntax error in scoring expression", e);
        }
        // The whole tree must pass. For example, "a + cx * 2" passes, while "a = 1" fails because
        // its assignment node is not in the allowed set.
        if (!isArithmetic((Node) parsedRule))
            throw new SourceFile.ScoringException("Ungültiger Bestandteil im Ausdruck.");
        type = theType;
        // A given timestamp, as from JSON, is kept; otherwise the rule is stamped with the current
        // time.
        if (lastModified != null) {
            lastModification = lastModified;
        } else {
            updateTimestamp();
        }

    }

    public static SourceFile.Scoring fromJson(JSONObject jsonObject) throws SourceFile.ScoringException {
        // getInt and getString throw if a key is missing; the id is assigned after construction
        // because the constructor takes no id.
        int id = jsonObject.getInt("id");
        String name = jsonObject.getString("name");
        String description = jsonObject.getString("description");
        String rule = jsonObject.getString("rule");
        SourceFile.ScoringType type = SourceFile.ScoringType.fromValue(jsonObject.getInt("type"));
        // Timestamp.valueOf needs the form yyyy-mm-dd hh:mm:ss[.f...], which is what toMap writes
        // through Timestamp.toString, so exported stamps read back unchanged.
        Timestamp lastModification = Timestamp.valueOf(jsonObject.getString("lastModification"));
        SourceFile.Scoring result = new SourceFile.Scoring(name, description, rule, type, lastModification);
        result.id = id;
        return result;
    }

    /**
     * Renders every field as a string; id, type and lastModification must be non-null here, or the
     * call throws NullPointerException.
     */
    HashMap<String, String> toMap() {
        HashMap<String, String> result = new HashMap<>();
        result.put("id", id.toString());
        result.put("name", name);
        result.put("description", description);
        result.put("rule", rule);
        result.put("type", "" + type.getValue());
        result.put("lastModification", lastModification.toString());
        return result;
    }

    public String toJson() {
        JSONObject result = new JSONObject();
        HashMap<String, String> map = toMap();
        // Copies the string map into the JSON object, so id and type come out as JSON strings;
        // toString(1) indents nested lines by one space.
        map.keySet().forEach(key -> result.put(key, map.get(key)));
        return result.toString(1);
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SourceFile.Scoring scoring = (SourceFile.Scoring) o;

        // Rules are equal only when their ids match, so two unsaved rules with null ids count as
        // equal whatever their names or expressions.
        if (id != null ? !id.equals(scoring.id) : scoring.id != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }

    @SneakyThrows
    private static void validateExpression(String expression) {
        if (Stuff.isEmpty(expression, true))
            throw new SourceFile.ScoringException("Ausdruck darf nicht leer sein.");

        if (expression.contains("@"))
            throw new SourceFile.ScoringException("Ungültiges Zeichen im Ausdruck: @.");

        if (expression.contains("\\"))
            throw new SourceFile.ScoringException("Ungültiges Zeichen im Ausdruck: \\.");
    }

    private static boolean isArithmetic(Node node) {
        // Checks the node itself, then recurses into every child; a null node or any class name
        // outside the set, at any depth, rejects the whole expression.
        if (node == null || !ARITHMETIC_NODES.contains(node.getClass().getSimpleName())) return false;
        for (int i = 0; i < node.jjtGetNumChildren(); i++)
            if (!isArithmetic(node.jjtGetChild(i))) return false;
        return true;
    }

    public boolean isValid() {
        // True only for an id below MAX_NUMBER, that is, below 100; a null id or an id of 100 or
        // more is not valid.
        return id != null && id < ScoringMode.MAX_NUMBER.getValue();
    }

    /**
     * Built-in rules have the fixed ids of {@link ScoringMode}, below MAX_NUMBER.
     */
    public boolean isStandard() {
        // Gives exactly the same answer as isValid.
        return isValid();
    }

    public Timestamp updateTimestamp() {
        // Replaces the stamp with the current time and returns it, so a caller such as ScoringSeq
        // stores exactly the value the rule now holds.
        lastModification = new Timestamp(System.currentTimeMillis());
        return lastModification;
    }

    public void setName(String n) {
        name = n;
    }

    public Timestamp getLastModification() {
        return lastModification;
    }

    public boolean hasSameExpression(SourceFile.Scoring s2) {
        // Only plain spaces are removed before comparing, so "a+1" and "a + 1" match but tabs
        // still count; a null rule on either side gives false.
        if (rule != null && s2.rule != null)
            return Messages.equalsCollated(rule.replaceAll(" ", ""), s2.rule.replaceAll(" ", ""));
        return false;
    }

    public String getName() {
        return name;
    }

    public String getRule() {
        return rule;
    }

    public Integer getId() {
        return id;
    }
}
