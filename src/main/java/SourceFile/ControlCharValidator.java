/*
 * Candidate filter for CP-1252 and the base of the ISO-8859-15 filter. test returns true, which
 * eliminates the candidate, for a disallowed control byte or for one of the five bytes listed as
 * unassigned; all other values pass.
 */
package SourceFile;

import java.util.function.Predicate;

/**
 * Checks if a character is a control character. See {@link #isValid(Integer)} for details.
 */
class ControlCharValidator implements Predicate<Integer>
{

    /**
     * Prüft, ob der übergebene Integer ein ungültiges Zeichen darstellt.
     * Neben Steuerzeichen unter 32 (außer Tab, Zeilenvorschub und Wagenrücklauf) werden folgende
     * Zeichen als ungültig erkannt, weil sie in CP-1252 nicht belegt sind:
     *
     * <ul>
     *     <li>0x90</li>    <li>0x9D</li>
     *     <li>0x81</li>    <li>0x8D</li>
     *     <li>0x8F</li>
     * </ul>
     *
     * @param charCode der zu prüfende Charcode
     *
     * @return <code>true</code>, wenn <code>charCode</code> ungültige Steuerzeichen enthält,
     * <code>false</code> sonst
     */
    public boolean isValid(final Integer charCode)
    {
        return isControlChar(charCode)
               // Zeichen, die in CP-1252 nicht belegt sind:
               || charCode == 0x90 || charCode == 0x9D || charCode == 0x81
               || charCode == 0x8D || charCode == 0x8F;
    }

    /**
     * Tab, line feed and carriage return are the only codes below 32 that pass; 0x1B, for example,
     * is rejected.
     */
    private boolean isControlChar(final int b){ return b < 32 && b != '\t' && b != '\n' && b != '\r'; }

    /**
     * CharsetCandidates removes this candidate whenever test returns true.
     */
    @Override
    public boolean test(final Integer o){ return isValid(o); }
}
