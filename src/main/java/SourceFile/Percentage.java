/*
 * Holds an integer percentage and scales a font size by it: 150 applied to a 12-point font gives
 * 18.0.
 */
package SourceFile;

/**
 *
 * Diese Klasse dient dem Speichern eines "Prozentwertes".
 *
 */
public class Percentage {

    private int percent;

    /**
     *
     * Erzeugt einen neuen Prozentwert
     *
     * @param percent der eingegebene Prozentwert
     *
     */
    public Percentage(int percent) {
        super();
        this.percent = percent;
    }

    /**
     *
     * Errechnet, wieviel der Prozentwert von der Schriftgr\u00f6\u00dfe ist.
     *
     * @param fontSpec
     *
     * Schrift, deren Gr\u00f6\u00dfe verwendet wird
     *
     * @return float
     *
     */
    public float percentOf(FontSpec fontSpec) {
        // Float division keeps fractions: 33 percent of size 10 is 3.3, not 0.
        return fontSpec.getSize() * ((float) percent / 100f);
    }

    public int getPercent() {
        return percent;
    }
}
