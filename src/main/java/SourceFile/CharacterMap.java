/*
 * Provides one shared table from readable names to Greek letters, fractions, arrows, mathematical
 * signs, sub- and superscripts and a few punctuation characters. getInstance creates the single
 * instance on its first call, and the constructor fills the table through populate. lookup and
 * lookupUtf8 then read it by exact key, and getSymbols hands out the table itself. Keys are
 * case-sensitive and mix lower and upper initials, so "alpha" finds α while "Alpha" finds nothing.
 */
package SourceFile;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.jetbrains.annotations.NonNls;

public class CharacterMap {

    /**
     * Set once by getInstance and never replaced afterwards.
     */
    private static CharacterMap instance;

    /**
     * Insertion-ordered, so iterating it, for instance through getSymbols, yields entries in the
     * order populate adds them.
     */
    @NonNls
    private LinkedHashMap<String, String> symbols;

    private void populate() {
        // Replaces any earlier table; only the constructor calls this, so it runs once per
        // instance.
        symbols = new LinkedHashMap<>();
        // Lower-case Greek letters follow in code point order, and the trailing comments give each
        // code point.
        symbols.put("alpha", "α"); // '\u03b1'
        symbols.put("beta", "β"); // '\u03b2'
        symbols.put("gamma", "γ"); // '\u03b3'
        symbols.put("delta", "δ"); // '\u03b4'
        symbols.put("epsilon", "ε"); // '\u03b5'
        symbols.put("zeta", "ζ"); // '\u03b6'
        symbols.put("eta", "η"); // '\u03b7'
        symbols.put("theta", "θ"); // '\u03b8'
        symbols.put("iota", "ι"); // '\u03b9'
        symbols.put("kappa", "κ"); // '\u03ba'
        symbols.put("lambda", "λ"); // '\u03bb'
        symbols.put("mu", "μ"); // '\u03bc'
        symbols.put("nu", "ν"); // '\u03bd'
        symbols.put("xi", "ξ"); // '\u03be'
        symbols.put("omicron", "ο"); // '\u03bf'
        symbols.put("pi", "π"); // '\u03c0'
        symbols.put("rho", "ρ"); // '\u03c1'
        // Final sigma precedes sigma because its code point, 03c2, is one lower than 03c3.
        symbols.put("sigmaEnd", "ς"); // '\u03c2'
        symbols.put("sigma", "σ"); // '\u03c3'
        symbols.put("tau", "τ"); // '\u03c4'
        symbols.put("upsilon", "υ"); // '\u03c5'
        symbols.put("phi", "φ"); // '\u03c6'
        symbols.put("chi", "χ"); // '\u03c7'
        symbols.put("psi", "ψ"); // '\u03c8'
        symbols.put("omega", "ω"); // '\u03c9'
        // Upper-case Greek letters use the base name plus Capital.
        symbols.put("alphaCapital", "Α"); // '\u0391'
        symbols.put("betaCapital", "Β"); // '\u0392'
        symbols.put("gammaCapital", "Γ"); // '\u0393'
        symbols.put("deltaCapital", "Δ"); // '\u0394'
        symbols.put("epsilonCapital", "Ε"); // '\u0395'
        symbols.put("zetaCapital", "Ζ"); // '\u0396'
        symbols.put("etaCapital", "Η"); // '\u0397'
        symbols.put("thetaCapital", "Θ"); // '\u0398'
        symbols.put("iotaCapital", "Ι"); // '\u0399'
        symbols.put("kappaCapital", "Κ"); // '\u039a'
        symbols.put("lambdaCapital", "Λ"); // '\u039b'
        symbols.put("muCapital", "Μ"); // '\u039c'
        symbols.put("nuCapital", "Ν"); // '\u039d'
        symbols.put("xiCapital", "Ξ"); // '\u039e'
        symbols.put("omicronCapital", "Ο"); // '\u039f'
        symbols.put("piCapital", "Π"); // '\u03a0'
        symbols.put("rhoCapital", "Ρ"); // '\u03a1'
        // Sigma's capital follows rho's directly: the trailing comments jump from 03a1 to 03a3,
        // and there is no final-sigma capital.
        symbols.put("sigmaCapital", "Σ"); // '\u03a3'
        symbols.put("tauCapital", "Τ"); // '\u03a4'
        symbols.put("upsilonCapital", "Υ"); // '\u03a5'
        symbols.put("phiCapital", "Φ"); // '\u03a6'
        symbols.put("chiCapital", "Χ"); // '\u03a7'
        symbols.put("psiCapital", "Ψ"); // '\u03a8'
        symbols.put("omegaCapital", "Ω"); // '\u03a9'
        // From here on the table holds fractions, per mille signs, arrows and relation signs,
        // keyed by descriptive names.
        symbols.put("oneQuarter", "¼"); // '\u00bc'
        symbols.put("oneHalf", "½"); // '\u00bd'
        symbols.put("threeQuarters", "¾"); // '\u00be'
        symbols.put("perMille", "‰"); // '\u2030'
        symbols.put("perTenThousand", "‱"); // '\u2031'
        symbols.put("leftwardsWhiteArrow", "⇦"); // '\u21e6'
        symbols.put("upwardsWhiteArrow", "⇧"); // '\u21e7'
        symbols.put("rightwardsWhiteArrow", "⇨"); // '\u21e8'
        symbols.put("downwardsWhiteArrow", "⇩"); // '\u21e9'
        symbols.put("leftwardsArrow", "←"); // '\u2190'
        symbols.put("upwardsArrow", "↑"); // '\u2191'
        symbols.put("rightwardsArrow", "→"); // '\u2192'
        symbols.put("downwardsArrow", "↓"); // '\u2193'
        symbols.put("infinity", "∞"); // '\u221e'
        symbols.put("notEqualTo", "≠"); // '\u2260'
        symbols.put("asymptoticallyEqualTo", "≃"); // '\u2243'
        symbols.put("almostEqualTo", "≈"); // '\u2248'
        // Keys from here on differ in case style, and several start with a capital letter; lookups
        // must match that exactly.
        symbols.put("QuestionedEqualTo", "≟"); // '\u225f'
        symbols.put("IdenticalTo", "≡"); // '\u2261'
        symbols.put("NotIdenticalTo", "≢"); // '\u2262'
        symbols.put("NotAsymptoticallyEqualTo", "≄"); // '\u2244'
        symbols.put("lessThanOrEqualTo", "≤"); // '\u2264'
        symbols.put("greaterThanOrEqualTo", "≥"); // '\u2265'
        symbols.put("notLessThan", "≮"); // '\u226e'
        symbols.put("notGreaterThan", "≯"); // '\u226f'
        symbols.put("NeitherLessThanNorEqualTo", "≰"); // '\u2270'
        symbols.put("NeitherGreaterThanNorEqualTo", "≱"); // '\u2271'
        symbols.put("LessThanOrEquivalentTo", "≲"); // '\u2272'
        symbols.put("GreaterThanOrEquivalentTo", "≳"); // '\u2273'
        symbols.put("NeitherLessThanNorEquivalentTo", "≴"); // '\u2274'
        symbols.put("NeitherGreaterThanNorEquivalentTo", "≵"); // '\u2275'
        symbols.put("LessThanOverEqualTo", "≦"); // '\u2266'
        symbols.put("GreaterThanOverEqualTo", "≧"); // '\u2267'
        symbols.put("LessThanButNotEqualTo", "≨"); // '\u2268'
        symbols.put("GreaterThanButNotEqualTo", "≩"); // '\u2269'
        // The plain ASCII signs < and > are in the table too, so callers can fetch them by name
        // like the others.
        symbols.put("lessThan", "<"); // '\u003c'
        symbols.put("greaterThan", ">"); // '\u003e'
        symbols.put("muchLessThan", "≪"); // '\u226a'
        symbols.put("muchGreaterThan", "≫"); // '\u226b'
        symbols.put("SquareRoot", "√"); // '\u221a'
        symbols.put("CubeRoot", "∛"); // '\u221b'
        symbols.put("FourthRoot", "∜"); // '\u221c'
        symbols.put("superscriptZero", "⁰"); // '\u2070'
        // Superscript one, two and three come from the Latin-1 range (00b9, 00b2 and 00b3), while
        // zero and four to nine come from 2070 onwards.
        symbols.put("superscriptOne", "¹"); // '\u00b9'
        symbols.put("superscriptTwo", "²"); // '\u00b2'
        symbols.put("superscriptThree", "³"); // '\u00b3'
        symbols.put("superscriptFour", "⁴"); // '\u2074'
        symbols.put("superscriptFive", "⁵"); // '\u2075'
        symbols.put("superscriptSix", "⁶"); // '\u2076'
        symbols.put("superscriptSeven", "⁷"); // '\u2077'
        symbols.put("superscriptEight", "⁸"); // '\u2078'
        symbols.put("superscriptNine", "⁹"); // '\u2079'
        symbols.put("Angle", "∠"); // '\u2220'
        symbols.put("MeasuredAngle", "∡"); // '\u2221'
        symbols.put("SphericalAngle", "∢"); // '\u2222'
        symbols.put("subscriptZero", "₀"); // '\u2080'
        symbols.put("subscriptOne", "₁"); // '\u2081'
        symbols.put("subscriptTwo", "₂"); // '\u2082'
        symbols.put("subscriptThree", "₃"); // '\u2083'
        symbols.put("subscriptFour", "₄"); // '\u2084'
        symbols.put("subscriptFive", "₅"); // '\u2085'
        symbols.put("subscriptSix", "₆"); // '\u2086'
        symbols.put("subscriptSeven", "₇"); // '\u2087'
        symbols.put("subscriptEight", "₈"); // '\u2088'
        symbols.put("subscriptNine", "₉"); // '\u2089'
        // Only the letters listed have sub- or superscript entries; a key such as "subscriptA"
        // finds nothing.
        symbols.put("superscriptI", "ⁱ"); // '\u2071'
        symbols.put("subscriptE", "ₑ"); // '\u2091'
        symbols.put("subscriptX", "ₓ"); // '\u2093'
        symbols.put("subscriptH", "ₕ"); // '\u2095'
        symbols.put("subscriptK", "ₖ"); // '\u2096'
        symbols.put("subscriptL", "ₗ"); // '\u2097'
        symbols.put("subscriptM", "ₘ"); // '\u2098'
        symbols.put("subscriptN", "ₙ"); // '\u2099'
        symbols.put("subscriptP", "ₚ"); // '\u209a'
        symbols.put("subscriptS", "ₛ"); // '\u209b'
        symbols.put("subscriptT", "ₜ"); // '\u209c'
        // Set membership, operators, subset relations and two punctuation signs complete the
        // table.
        symbols.put("ElementOf", "∈"); // '\u2208'
        symbols.put("SmallElementOf", "∊"); // '\u220a'
        symbols.put("NotAnElementOf", "∉"); // '\u2209'
        symbols.put("ContainsAsMember", "∋"); // '\u220b'
        symbols.put("DoesNotContainAsMember", "∌"); // '\u220c'
        symbols.put("SmallContainsAsMember", "∍"); // '\u220d'
        symbols.put("LeftRightOpenHeadedArrow", "⇿"); // '\u21ff'
        symbols.put("EmptySet", "∅"); // '\u2205'
        symbols.put("Increment", "∆"); // '\u2206'
        symbols.put("Summation", "∑"); // '\u2211'
        symbols.put("MinusOrPlusSign", "∓"); // '\u2213'
        symbols.put("AsteriskOperator", "∗"); // '\u2217'
        symbols.put("RingOperator", "∘"); // '\u2218'
        symbols.put("BulletOperator", "∙"); // '\u2219'
        symbols.put("RightAngle", "∟"); // '\u221f'
        symbols.put("Integral", "∫"); // '\u222b'
        symbols.put("Intersection", "∩"); // '\u2229'
        symbols.put("Union", "∪"); // '\u222a'
        symbols.put("TildeOperator", "∼"); // '\u223c'
        symbols.put("ReversedTilde", "∽"); // '\u223d'
        symbols.put("SineWave", "∿"); // '\u223f'
        symbols.put("SubsetOf", "⊂"); // '\u2282'
        symbols.put("SupersetOf", "⊃"); // '\u2283'
        symbols.put("NotSubsetOf", "⊄"); // '\u2284'
        symbols.put("NotSupersetOf", "⊅"); // '\u2285'
        symbols.put("SubsetOfOrEqualTo", "⊆"); // '\u2286'
        symbols.put("SupersetOfOrEqualTo", "⊇"); // '\u2287'
        symbols.put("NeitherSubsetOfNorEqualTo", "⊈"); // '\u2288'
        symbols.put("NeitherSupersetOfNorEqualTo", "⊉"); // '\u2289'
        symbols.put("DoubleVerticalLine", "‖"); // '\u2016'
        symbols.put("NonBreakingHyphen", "‑"); // '\u2011'


    }

    /**
     * Private, so getInstance is the only way to obtain a table.
     */
    private CharacterMap() {
        populate();
    }

    /**
     * Synchronized so concurrent first calls cannot create two instances; every call returns the
     * same object.
     */
    public static synchronized CharacterMap getInstance() {
        if (instance == null) {
            instance = new CharacterMap();
        }
        return instance;
    }

    /**
     * Only lookupUtf8 calls this, after the key is found, so lookup never returns null here.
     */
    private String convertToUtf8(final String key) {
        String result = lookup(key);
        return utf8Copy(result);
    }

    /**
     * Encodes to UTF-8 bytes and decodes them again, which gives a string with the same characters
     * for every value in this table. Null is returned only when the charset is rejected, after the
     * stack trace is printed.
     */
    private static String utf8Copy(final String text) {
        try {
            byte[] utf8Bytes = text.getBytes("UTF8");
            return new String(utf8Bytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns null for unknown and null keys alike; for example, lookup("pi") gives π.
     */
    public String lookup(String key) {
        if (symbols.containsKey(key)) {
            return symbols.get(key);
        } else {
            return null;
        }
    }

    /**
     * The key check keeps null away from utf8Copy, where getBytes would fail.
     */
    public String lookupUtf8(String key) {
        if (symbols.containsKey(key)) {
            return convertToUtf8(key);
        } else {
            return null;
        }
    }

    /**
     * Returns the live internal map, not a copy, so a caller's put or remove changes what every
     * later lookup on the shared instance sees.
     */
    public HashMap<String, String> getSymbols() {
        return symbols;
    }
}
