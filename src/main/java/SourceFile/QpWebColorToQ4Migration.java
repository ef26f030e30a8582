/*
 * Turns each evaluation's stored web spot color into a full set of Q4 color settings in
 * resultparam, then removes the old color keys and the qpgimg images. Nothing happens unless
 * Initializer.isQ4Connection accepts the connection. Source colors for the default language are
 * first collected as EvalColorEntry objects; for each one, computeColorSteps derives lighter
 * shades by converting RGB to CMYK (toComponents), scaling toward white and converting back
 * (toColor, toChannel), and one shared insert statement writes a flag row plus one row per color
 * role.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;

import java.awt.Color;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

/**
 * This migration converts the QP web color (qpSpotColorWeb) to the corresponding colors in Q4
 */
public class QpWebColorToQ4Migration
        extends Migration {
    /**
     * Blend amounts out of 49 toward white; computeColorSteps returns one shade per entry in this
     * order, so callers pick a shade by its position here.
     */
    private static final int[] BLEND_STEPS = new int[]{46, 30, 34, 37, 16, 40, 5, 0, 17, 42};

    @Override
    @NonNls
    public String getName() {
        return "change_qp_web_color_to_q4";
    }

    @Override
    public Date getDate() {
        return new GregorianCalendar(2019, Calendar.JULY, 18, 11, 0).getTime();
    }

    @Override
    public void migrate(
            Connection connection,
            SqlDialect sqlDialect,
            MigrationContext migrationContext
    )
            throws SQLException {
        if (!Initializer.isQ4Connection(connection)) {
            return;
        }

        // All source rows are read, and their statement and result set closed, before any insert
        // into resultparam starts; rows whose value is 'daedfa' are excluded by the query.
        List<EvalColorEntry> evals = new ArrayList<>();
        try (PreparedStatement ps =
                prepare(connection, sqlDialect, "SELECT evalid, value FROM resultparam WHERE " +
                        "lang=? AND keyrep='qpSpotColorWeb' AND value!='daedfa'")) {
            ps.setString(1, Language.getDefaultLanguage().getTwoLetterCode());
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    int evalId = rs.getInt("evalid");
                    Color color = Stuff.parseColor(rs.getString("value"));
                    evals.add(new EvalColorEntry(evalId, color));
                }
            }
        }

        try (PreparedStatement psInsert = prepare(
                connection,
                sqlDialect,
                "INSERT INTO resultparam(keyrep, lang, idx, value, evalid, lastmodified) VALUES (" +
                        "?, ?, 0, ?, ?, ?)"
        )) {
            // current database timestamp for lastmodified
            try (ResultSet rs = executeQuery3(connection, sqlDialect,
                    sqlDialect.currentTimestampSql())) {
                rs.next();
                psInsert.setTimestamp(5, rs.getTimestamp(1));
            }

            // Lang here and lastmodified above stay bound for every insert, and evalid is rebound
            // per entry; insertColorRow and insertCustomColorsFlag rebind only the key and the
            // value.
            psInsert.setString(2, Language.getDefaultLanguage().getTwoLetterCode());
            for (EvalColorEntry entry : evals) {
                psInsert.setInt(4, entry.evalId);

                Color[] generatedColors = computeColorSteps(entry.color);
                // Index 4 is the step-16 shade, about a third of the way to white, and index 0 the
                // step-46 shade, almost white; the answer color is the stored color itself.
                Color qpTitleColor = generatedColors[4];
                Color qpTitleContrast = ColorContrast.contrastingTextColor(qpTitleColor);
                Color question = generatedColors[0];
                Color questionContrast = ColorContrast.contrastingTextColor(question);
                Color answer = entry.color;
                Color answersContrast = ColorContrast.contrastingTextColor(answer);
                // Each entry produces 28 rows: the webUseCustomColors flag followed by 27 color
                // roles.
                insertCustomColorsFlag(psInsert);
                insertColorRow(psInsert, "HEADERFOOTER_BG", qpTitleColor);
                insertColorRow(psInsert, "HEADERFOOTER_TEXT", qpTitleContrast);
                insertColorRow(psInsert, "HEADERFOOTER_BORDER", answer);
                insertColorRow(psInsert, "DEFAULT_HEADERFOOTER_LINK_BG", null);
                insertColorRow(psInsert, "DEFAULT_HEADERFOOTER_LINK_TEXT", qpTitleContrast);
                insertColorRow(psInsert, "HOVER_HEADERFOOTER_LINK_BG", null);
                insertColorRow(psInsert, "HOVER_HEADERFOOTER_LINK_TEXT", qpTitleContrast);
                insertColorRow(psInsert, "DEFAULT_CONTENT_LINK_TEXT", answer);
                insertColorRow(psInsert, "DEFAULT_CONTENT_LINK_BG", null);
                insertColorRow(psInsert, "HOVER_CONTENT_LINK_TEXT", qpTitleColor);
                insertColorRow(psInsert, "HOVER_CONTENT_LINK_BG", null);
                insertColorRow(psInsert, "HEADER_BG", question);
                insertColorRow(psInsert, "HEADER_BORDER", question);
                insertColorRow(psInsert, "HEADER_TEXT", questionContrast);
                insertColorRow(psInsert, "WIDGET_BORDER", question);
                insertColorRow(psInsert, "CLICKABLE_DEFAULT_BG", answer);
                insertColorRow(psInsert, "CLICKABLE_DEFAULT_TEXT", answersContrast);
                insertColorRow(psInsert, "CLICKABLE_DEFAULT_BORDER", answersContrast);
                insertColorRow(psInsert, "CLICKABLE_ACTIVE_BG", question);
                insertColorRow(psInsert, "CLICKABLE_ACTIVE_TEXT", questionContrast);
                insertColorRow(psInsert, "CLICKABLE_ACTIVE_BORDER", questionContrast);
                insertColorRow(psInsert, "CLICKABLE_HOVER_BG", question);
                insertColorRow(psInsert, "CLICKABLE_HOVER_TEXT", questionContrast);
                insertColorRow(psInsert, "CLICKABLE_HOVER_BORDER", questionContrast);
                insertColorRow(psInsert, "HIGHLIGHT_BG", qpTitleColor);
                insertColorRow(psInsert, "HIGHLIGHT_TEXT", qpTitleContrast);
                insertColorRow(psInsert, "HIGHLIGHT_BORDER", answer);
            }
        }
        // These deletes are not limited to the collected evaluations or language, so rows the
        // query above skipped, including 'daedfa' values, are removed too.
        executeUpdate3(
                connection,
                sqlDialect,
                "DELETE FROM resultparam WHERE keyrep = 'qpPageTitleColorWeb' OR keyrep =" +
                        " 'qpSpotColorWeb'"
        );
        executeUpdate3(
                connection,
                sqlDialect,
                "DELETE FROM evalimage WHERE keyrep = 'qpgimg'"
        );
    }

    /**
     * Writes one resultparam row for keyRep using the lang, evalid and lastmodified already bound
     * on psInsert; a null color is stored as the literal 'transparent', any other goes through
     * Stuff.toHexString.
     */
    private static void insertColorRow(
            PreparedStatement psInsert,
            String keyRep,
            @Nullable Color color
    )
            throws SQLException {
        psInsert.setString(1, keyRep);
        if (null == color) {
            psInsert.setString(3, "transparent");
        } else {
            psInsert.setString(3, Stuff.toHexString(color));
        }
        psInsert.executeUpdate();
    }

    private static void insertCustomColorsFlag(PreparedStatement psInsert)
            throws SQLException {
        psInsert.setString(1, "webUseCustomColors");
        psInsert.setString(3, "ja");
        psInsert.executeUpdate();
    }

    // blends the color towards white in CMYK space, one result per entry of BLEND_STEPS (out of 49)
    private static Color[] computeColorSteps(Color c) {
        Color[] ret = new Color[BLEND_STEPS.length];
        double[] cmyk = toComponents(c);
        double[] white = toComponents(Color.WHITE);
        double[] tmp = new double[4];
        // White maps to all-zero CMYK in toComponents, so each delta is minus the component over
        // 49 and step s yields component × (1 − s/49); for pure red (0,1,1,0), step 16 gives (0,
        // 33/49, 33/49, 0), which toColor turns into RGB (255, 83, 83).
        double dc = (white[0] - cmyk[0]) / 49.0D;
        double dy = (white[2] - cmyk[2]) / 49.0D;
        double dm = (white[1] - cmyk[1]) / 49.0D;
        double dk = (white[3] - cmyk[3]) / 49.0D;
        int col = 0;
        for (int step : BLEND_STEPS) {
            tmp[0] = cmyk[0] + step * dc;
            tmp[1] = cmyk[1] + step * dm;
            tmp[2] = cmyk[2] + step * dy;
            tmp[3] = cmyk[3] + step * dk;
            ret[col++] = toColor(tmp);
        }
        return ret;
    }

    /**
     * C, M and Y start as one minus each channel over 255, K is the smallest of them, and the
     * three are rescaled by (value − K)/(1 − K); for black K is 1, so that would divide by zero
     * and C, M, Y are set to 0 instead.
     */
    private static double[] toComponents(Color c) {
        double[] out = new double[4];
        out[0] = 1.0D - c.getRed() / 255.0D;
        out[1] = 1.0D - c.getGreen() / 255.0D;
        out[2] = 1.0D - c.getBlue() / 255.0D;

        double K = 1.0D;
        if (out[0] < K) {
            K = out[0];
        }
        if (out[1] < K) {
            K = out[1];
        }
        if (out[2] < K) {
            K = out[2];
        }
        if (K == 1.0D) {
            out[0] = 0.0D;
            out[1] = 0.0D;
            out[2] = 0.0D;
        } else {
            out[0] = (out[0] - K) / (1.0D - K);
            out[1] = (out[1] - K) / (1.0D - K);
            out[2] = (out[2] - K) / (1.0D - K);
        }
        out[3] = K;
        return out;
    }



    /**
     * Reverses toComponents: each channel's ink level is C·(1 − K) + K, which toChannel turns back
     * into 0..255.
     */
    private static Color toColor(double[] cmyk) {
        double red = cmyk[0] * (1.0D - cmyk[3]) + cmyk[3];
        double green = cmyk[1] * (1.0D - cmyk[3]) + cmyk[3];
        double blue = cmyk[2] * (1.0D - cmyk[3]) + cmyk[3];
        return new Color(toChannel(red), toChannel(green), toChannel(blue));
    }

    /**
     * Scales the remaining lightness to 255, clamps to 0..255 and truncates, so 83.27 becomes 83.
     */
    private static int toChannel(double x) {
        return (int)Math.max(Math.min((1.0D - x) * 255.0D, 255.0D), 0.0D);
    }

}
