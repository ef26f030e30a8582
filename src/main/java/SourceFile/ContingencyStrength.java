package SourceFile;

import java.text.DecimalFormat;
import java.text.NumberFormat;

/**
 * Contingency table association strength measures.
 * The result of such tests is a single number. The closer it is to being
 * large, the more confident we can be that the tested variables are associated.
 */
public class ContingencyStrength {

    /**
     * DecimalFormat is not thread-safe, and this static instance is shared by every object of this
     * class.
     */
    private static final NumberFormat formatter = new DecimalFormat("#.###");

    /** The contingency coefficient, aka phi (for 2x2 tables) or Cramer's V */
    private double c;
    /**
     * Built lazily by getDescription and cached. It is never reset, which is consistent because c
     * is only set in the constructor.
     */
    private String description;

    /**
     * Create the coefficient object from an already computed coefficient value.
     * @param coefficient the contingency coefficient
     */
    public ContingencyStrength(double coefficient) {
        this.c = coefficient;
    }

    /**
     * Checks the categories from strongest to weakest, because each later check also holds for the
     * stronger cases. For example, c = 0.45 gives "Zusammenhang (c = 0.45)".
     */
    public String getDescription() {
        if (description == null) {
            StringBuffer description = new StringBuffer();

            if (isPerfect()) {
                description.append("perfekter Zusammenhang");
            } else if (isStrong()) {
                description.append("starker Zusammenhang");
            } else if (isModerate()) {
                description.append("Zusammenhang");
            } else {
                description.append("kein Zusammenhang");
            }
            description.append(" (c = ");
            description.append(formatter.format(c));
            description.append(")");
            this.description = description.toString();
        }
        return description;
    }

    /**
     * Is the association between the tested variables perfect?
     * @return  true for a perfect association, false otherwise.
     */
    public boolean isPerfect() {
        // This is exact floating-point equality, so a computed value like 0.9999999 counts as
        // strong, not perfect.
        return c == 1d;
    }

    /**
     * Is the association between the tested variables strong?
     * @return  true for a strong association, false otherwise.
     */
    public boolean isStrong() {
        return c >= 0.6d;
    }

    /**
     * Is the association between the tested variables moderate?
     * @return  true for a moderate association, false otherwise.
     */
    public boolean isModerate() {
        return c >= 0.3d;
    }
}
