package SourceFile;

import java.util.Arrays;
import java.util.List;

/**
 * A ContingencyTable is a cross tabulation of two categorical variables.
 * It gives you access to the total observed frequency of values for every
 * combination of those two variables, as well as their significance under
 * a chi-square test
 */
public class ContingencyTable {

    /** The observed values for this table */
    private int[][] counts;

    /** The names of the possible column variable values */
    private List<?> columns;

    /** The names of the possible row variable values */
    private List<?> rows;

    /** The totals for each row */
    private int[] rowTotals;

    /** The totals for each column */
    private int[] columnTotals;

    /** The total number of observations */
    private int grandTotal = -1;

    /** Association strength measure for this table */
    private ContingencyStrength coefficient = null;

    /** Pearson's chi-square statistic */
    private double chiSquare = -1;

    /** Chi-square contribution per cell */
    private double[][] cellChiSquares;

    /**
     * This field is never read or written here. getSignificance looks up the value each time.
     */
    private PValue cachedSignificance = null;

    /**
     * Create a contingency table between two __categorical__ variables. Will
     * count the number of times in which the given answers were found
     * together.
     *
     * @param rows
     *            all answer possibilities to the row question
     * @param columns
     *            all answer possibilities to the column question
     * @param rowAnswers
     *            a sequence of possible answers to the row question in each survey
     * @param columnAnswers
     *            a sequence of possible answers to the column question in each survey
     */
    public ContingencyTable(List<?> rows, List<?> columns, List<List<Integer>> rowAnswers, List<List<Integer>> columnAnswers) {
        // The lists are stored by reference, and indexOf on them maps values to matrix positions.
        // Duplicate entries resolve to their first index.
        this.rows = rows;
        this.columns = columns;
        int rowCount = rows.size();
        int columnCount = columns.size();
        this.rowTotals = new int[rowCount];
        // The value -1 marks a total that has not been computed yet, since a real total is never
        // negative. The same sentinel is used for the per-cell chi-square values further down.
        Arrays.fill(rowTotals, -1);
        this.columnTotals = new int[columnCount];
        Arrays.fill(columnTotals, -1);
        this.counts = buildCountMatrix(rowCount, columnCount, rowAnswers, columnAnswers);
        this.cellChiSquares = new double[rowCount][columnCount];
        for (double[] cf : cellChiSquares) {
            Arrays.fill(cf, -1);
        }
    }

    /**
     * Return the observed value for the given row and column combination.
     */
    public int getCount(Object row, Object column) {
        // If the row or column is not in the list, indexOf returns -1 and the array access throws.
        int rowIndex = rows.indexOf(row);
        int colIndex = columns.indexOf(column);
        return counts[rowIndex][colIndex];
    }

    public PValue getSignificance(Object row, Object column) {
        // Each cell's contribution is tested against the 1-degree-of-freedom critical values.
        return ChiSquareCriticalValues.lookupSignificance(getCellChiSquare(row, column), 1);
    }

    /**
     * Return the contingency strength of this table. The type used will
     * be the Phi measure for 2x2 tables, and Cramer's V for all others.
     *
     * @return the cached contingency strength measure.
     */
    public ContingencyStrength getCoefficient() {
        // The result is cached after the first call. The counts never change after construction,
        // so the cache stays valid.
        if (coefficient == null) {
            double chiSquare = getChiSquare();
            if (isTwoByTwo()) {
                // Phi [phi]
                coefficient = new ContingencyStrength(chiSquare > 0 ? Math.sqrt(chiSquare/ getGrandTotal()) : 0);
            } else {
                // Cramer's V [c]
                int min = Math.min(rows.size(), columns.size());
                // Cramer's V is sqrt(chi2 / (n*(k-1))), where k is the smaller dimension. For
                // example, chi2 = 12, n = 100 and a 3x4 table gives sqrt(12/200) = 0.245. Any chi2
                // of zero or less, including the sentinel, gives 0.
                coefficient = new ContingencyStrength(chiSquare > 0 ? Math.sqrt(chiSquare/(getGrandTotal() * (min-1))) : 0);
            }
        }
        return coefficient;
    }

    /** The contingency strength of the table, see {@link #getCoefficient()}. */
    public ContingencyStrength getResult() {
        return getCoefficient();
    }

    /**
     * Verify if we have enough expected counts in each cell for the application
     * of chi-square tests.
     * @return True if less than 20% of the cells have expected counts less than 5.
     */
    public boolean hasEnoughExpectedCounts() {
        int nLessThanFive = 0;
        for (int i = 0; i < counts.length; i++) {
            for (int j = 0; j < counts[i].length; j++) {
                // An expected count is NaN when the grand total is 0. NaN < 5 is false, so an
                // empty table counts no small cells.
                if (getExpectedCount(rows.get(i), columns.get(j)) < 5) {
                    nLessThanFive++;
                }
            }
        }

        // Condition to perform a chi2 test: less than 20% of cells can have an
        // expected value below 5.
        return nLessThanFive < rows.size()*columns.size()*.2;
    }

    public double getChiSquare() {
        // The value -1 means not computed yet. NaN from an empty table is cached like any other
        // result.
        if (chiSquare == -1) {
            if (isTwoByTwo()) {
                // Very small tables should use an exact test
                int minObservation = Integer.MAX_VALUE;
                for (Object col : columns) {
                    for (Object row : rows) {
                        int count = getCount(row, col);
                        if (count < minObservation) {
                            minObservation = count;
                        }
                    }
                }
                // For a 2x2 table, any observed cell below 5 sends it to the small-table method,
                // which always returns 0, and that gives a coefficient of 0.
                if (minObservation < 5) {
                    chiSquare = smallTableChiSquare();
                }  else {
                    chiSquare = yatesChiSquare();
                }
            } else {
                // The sum of the cells is Pearson's statistic. Computing it also fills in the
                // per-cell cache.
                chiSquare = pearsonChiSquare();
            }
        }
        return chiSquare;
    }

    private boolean isTwoByTwo() {
        return columns.size() == 2  && rows.size() == 2;
    }

    /**
     * chi-square for a 2x2 table with one cell less than 5.
     * Not implemented yet.
     * @return Always 0.
     */
    private double smallTableChiSquare() {
        return 0;
    }

    /**
     * Pearson's chi-square for a 2x2 table, with Yates' correction applied
     * when there are fewer than 40 observations.
     *
     * @return The value of the chi-square statistic.
     */
    private double yatesChiSquare() {
        double a = counts[0][0], b = counts[0][1], c = counts[1][0], d = counts[1][1];
        double ad = a*d;
        double bc = b*c;
        double adbc = ad-bc;
        double n = a+b+c+d;
        boolean yates = n < 40;
        if (yates) {
            // Yates' correction is applied when n < 40: |ad-bc| - n/2. Squaring afterwards removes
            // the sign. For example, a=10, b=5, c=3, d=12 gives n = 30 and |120-15|-15 = 90.
            adbc = Math.abs(ad-bc) - (n/2d);
        }
        double r = adbc*adbc;
        // If any row or column total is 0, this divides by zero and gives NaN or Infinity.
        r /= ((a+b)*(c+d)*(a+c)*(b+d));
        // The formula is n*(ad-bc)^2/((a+b)(c+d)(a+c)(b+d)). In the example above:
        // 30*8100/(15*15*13*17) ≈ 4.89.
        r *= n;
        return r;
    }

    /**
     * Pearson's chi-square for an RxC table.
     * @return The true value of the chi-square statistic.
     */
    private double pearsonChiSquare() {
        double chi2 = 0;
        for (Object row : rows) {
            for (Object col : columns) {
                chi2 += this.getCellChiSquare(row, col);
            }
        }
        return chi2;
    }

    /**
     * Return the total number of occurences in a row.
     */
    public int getRowTotal(Object row) {
        int rowIndex = rows.indexOf(row);

        // The total is computed once per row and cached. Every count is at least 0, so a computed
        // total can never collide with the -1 sentinel.
        if (rowTotals[rowIndex] == -1) {
            int total = 0;
            for (int j = 0; j < counts[rowIndex].length; j++) {
                total += counts[rowIndex][j];
            }
            rowTotals[rowIndex] = total;
        }
        return rowTotals[rowIndex];
    }

    /**
     * Return the total number of occurences in a column.
     */
    public int getColumnTotal(Object column) {
        int colIndex = columns.indexOf(column);

        if (columnTotals[colIndex] == -1) {
            int total = 0;
            for (int[] countRow : counts) {
                total += countRow[colIndex];
            }
            columnTotals[colIndex] = total;
        }
        return columnTotals[colIndex];
    }

    /**
     * Return the total of all cell values.
     */
    public int getGrandTotal() {
        if (grandTotal == -1) {
            int total = 0;
            for (Object row : rows) {
                total += getRowTotal(row);
            }
            grandTotal = total;
        }
        return grandTotal;
    }

    public int getRowCount() {
        return rows.size();
    }

    public int getColumnCount() {
        return columns.size();
    }

    protected double getCellChiSquare(Object row, Object column) {
        int rowIndex = rows.indexOf(row);
        int colIndex = columns.indexOf(column);
        // A real contribution is never negative, so -1 can mark a cell that has not been computed.
        // A NaN result never equals -1, so it is recomputed on every call.
        if (cellChiSquares[rowIndex][colIndex] == -1) {
            double cellChi2 = calculateCellChiSquare(row, column);
            cellChiSquares[rowIndex][colIndex] = cellChi2;
        }
        return cellChiSquares[rowIndex][colIndex];
    }

    /**
     * Calculate the chi-square contribution of a single cell.
     */
    protected double calculateCellChiSquare(Object row, Object column) {
        // If a row or column total is 0, the expected count is 0, and the result is NaN (0/0) or
        // Infinity.
        double expected = getExpectedCount(row, column);
        double result = Math.pow(getCount(row, column) - expected, 2);
        return result / expected;
    }

    protected double getExpectedCount(Object row, Object column) {
        // The product is computed in int before being widened to double, so row total times column
        // total can overflow for very large totals. For example, 40*30/100 = 12.
        double exp = getRowTotal(row) * getColumnTotal(column);
        return  exp / getGrandTotal();
    }

    /**
     * Create the count matrix for this contingency table.
     */
    private static int[][] buildCountMatrix(int rows, int cols, List<List<Integer>> rowAnswers, List<List<Integer>> columnAnswers) {

        int[][] counts = new int[rows][cols];
        // Each index i pairs one respondent's row answers with their column answers, so the two
        // lists must have the same length.
        if (rowAnswers.size() != columnAnswers.size()) {
            throw new IllegalArgumentException("Impossible: rowAnswers.size: " + rowAnswers.size() + " != " + columnAnswers.size());
        }

        for (int i = 0, n = rowAnswers.size(); i < n; i++) {
            List<Integer> columnData = columnAnswers.get(i);
            List<Integer> rowData = rowAnswers.get(i);

            // A respondent with no answer to either question contributes nothing.
            if (!columnData.isEmpty() && !rowData.isEmpty()) {
                for (Integer columnChoice : columnData) {
                    for (Integer rowChoice : rowData) {
                        // Answers are 1-based codes. Multiple choices are cross-counted: 2 row
                        // picks and 3 column picks add 6 counts. This means cells can sum to more
                        // than the number of respondents. A code of 0 or one past the size throws.
                        counts[rowChoice - 1][columnChoice - 1]++;
                    }
                }
            }
        }

        return counts;
    }
}
