/*
 * Converts stored selection settings in resultparam from their German display texts to enum ids.
 * For each group of keys it builds a map from label to enum constant and passes it to
 * setMappedValues. setMappedValues runs one UPDATE per map entry through a single shared prepared
 * statement. Only rows whose keyrep matches and whose value equals a label exactly are changed;
 * any other value, including one already converted, stays as it is. Several keys share the same
 * map. The same label can also appear in different maps, such as Balken and Profillinie, because
 * each update is limited to its keyrep.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Map;
import java.util.logging.Logger;

public class ParamdefSelectionEnumMigration extends Migration {

	private static final Logger LOG = Logger.getLogger(ParamdefSelectionEnumMigration.class.getName());

	@Override
	public String getName() {
		return "change_paramdef_selection_to_enum";
	}

	@Override
	public Date getDate() {
		return new GregorianCalendar(2023, Calendar.FEBRUARY, 20, 10, 0).getTime();
	}

	@Override
	public void migrate(Connection con, SqlDialect dialect, MigrationContext context) throws SQLException {

		// try-with-resources closes the statement after all groups, also when an update fails; the
		// three parameters are the new value, the old label and the key, in that order.
		try (PreparedStatement st = con.prepareStatement("UPDATE resultparam SET value=? WHERE value=? AND keyrep=?")) {
			// Map.of rejects duplicate keys and null entries with an exception, so a repeated
			// label in any of these maps would fail before its updates run. Its iteration order is
			// unspecified, which does not matter as long as no enum id equals a label in the same
			// map.
			Map<String, ChartStyle> lineStyleMap = Map.of(
					"Profillinie", ChartStyle.LINE,
					"Balken", ChartStyle.BAR,
					"Punkt", ChartStyle.POINT,
					"Gestrichelte Linie", ChartStyle.DOTTED_LINE,
					"nicht anzeigen", ChartStyle.NONE
			);
			setMappedValues(st, "webProPrim", lineStyleMap);
			setMappedValues(st, "webProSec", lineStyleMap);
			setMappedValues(st, "webPIndiProPrim", lineStyleMap);
			setMappedValues(st, "webPIndiProSec", lineStyleMap);

			Map<String, NumberDisplay> numberDisplayMap = Map.of(
					"Keine", NumberDisplay.NONE,
					"Beide", NumberDisplay.BOTH,
					"Vergleichswert", NumberDisplay.REF,
					"Wert", NumberDisplay.VAL
			);
			// One number-display map serves fourteen keys, and each key is updated separately with
			// every label.
			setMappedValues(st, "webDisNum", numberDisplayMap);
			setMappedValues(st, "webDisFork", numberDisplayMap);
			setMappedValues(st, "ausDisNum", numberDisplayMap);
			setMappedValues(st, "ausProFork", numberDisplayMap);
			setMappedValues(st, "ausProStddev", numberDisplayMap);
			setMappedValues(st, "cpfork", numberDisplayMap);
			setMappedValues(st, "cpdispnum", numberDisplayMap);
			setMappedValues(st, "ewrDisFork", numberDisplayMap);
			setMappedValues(st, "wrDisNum", numberDisplayMap);
			setMappedValues(st, "ewrProfileDisFork", numberDisplayMap);
			setMappedValues(st, "dozDisNum", numberDisplayMap);
			setMappedValues(st, "dozProFork", numberDisplayMap);
			setMappedValues(st, "dozProStddev", numberDisplayMap);
			setMappedValues(st, "vagdrDisNum", numberDisplayMap);

			Map<String, ChartType3> typeMap = Map.of(
					"Kreise", ChartType3.BLUBBER,
					"Balken", ChartType3.BALKEN,
					"Profillinie", ChartType3.PROFILE_LINE
			);
			setMappedValues(st, "webRend", typeMap);
			setMappedValues(st, "vagdrRend", typeMap);
			setMappedValues(st, "tut_rend", typeMap);
			setMappedValues(st, "ewrRend", typeMap);
			// details:visualization is the new name that KeysDetailResultsMigration gives dozRend,
			// so rows still stored under dozRend are not matched here.
			setMappedValues(st, "details:visualization", typeMap);

			Map<String, ResultOrder> resultOrderMap = Map.of(
					"Alphabetisch", ResultOrder.ORDER_BY_ALPHABET,
					"Ergebnis", ResultOrder.ORDER_BY_RESULT,
					"Anteil bester Wert", ResultOrder.ORDER_BY_GREEN,
					"Anteil schlechtester Wert", ResultOrder.ORDER_BY_RED
			);
			setMappedValues(st, "dsdOrder", resultOrderMap);

			Map<String, ColorScheme> colorSchemeMap = Map.of(
					"Rot - Gelb - Grün", ColorScheme.TRAFFIC_LIGHT,
					"Indikatorfarben", ColorScheme.DEKANSAUSWAHL
			);
			setMappedValues(st, "dsdColors", colorSchemeMap);

			Map<String, ReviewScope> reviewScopeMap = Map.of(
					"Nur Lehrendenbewertungen", ReviewScope.ONLY_DOZ,
					"Nur Übungsgruppenbewertungen", ReviewScope.ONLY_TUT,
					"Lehrenden- und Übungsgruppenbewertungen", ReviewScope.ALL
			);
			setMappedValues(st, "ewrShowTut", reviewScopeMap);
			setMappedValues(st, "vagdrShowTut", reviewScopeMap);

			Map<String, EvaluationPlacement> evaluationPlacementMap = Map.of(
					"Unter der Auswertung", EvaluationPlacement.AFTER,
					"Über der Auswertung", EvaluationPlacement.BEFORE
			);
			setMappedValues(st, "webDetPos", evaluationPlacementMap);
			setMappedValues(st, "webProPos", evaluationPlacementMap);

			// The label Nur öffentliche ends with a space and matching is exact, so a stored value
			// without that space is not changed; the label rechts in the alignment map below works
			// the same way.
			Map<String, FreeTextVisibility> freeTextVisibilityMap = Map.of(
					"Nur öffentliche ", FreeTextVisibility.ONLY_PUBLIC,
					"Alle", FreeTextVisibility.ALL
			);
			setMappedValues(st, "aDozDCmnts", freeTextVisibilityMap);

			Map<String, Alignment> alignmentMap = Map.of(
					"links", Alignment.LEFT,
					"mittig", Alignment.CENTER,
					"rechts ", Alignment.RIGHT
			);
			setMappedValues(st, "indiGLPos", alignmentMap);
			setMappedValues(st, "meirGLPos", alignmentMap);
			setMappedValues(st, "vagirGLPos", alignmentMap);

			Map<String, SortOrder2> sortOrderMap = Map.of(
					"Erste Spalte", SortOrder2.BY_FIRST_COL,
					"Gesamtwert", SortOrder2.BY_TOTAL_VALUE,
					"Wert des ersten Indikators", SortOrder2.BY_FIRST_INDICATOR,
					"Enddatum der Evaluation (aufsteigend)", SortOrder2.BY_EVAL_DATE_ASC,
					"Enddatum der Evaluation (absteigend)", SortOrder2.BY_EVAL_DATE_DESC
			);
			setMappedValues(st, "dekanOrder", sortOrderMap);
			setMappedValues(st, "meirOrder", sortOrderMap);
			setMappedValues(st, "vagirOrder", sortOrderMap);

			// Two labels both map to VAL_SEL, so after the update the two former choices share one
			// stored id and can no longer be told apart.
			Map<String, ReferenceValueType> referenceValueTypeMap = Map.of(
					"ComparisonScope.INDICATOR_REFERENCE", ReferenceValueType.VAL_REF_VALUE,
					"Mittelwert aus dieser Evaluation", ReferenceValueType.VAL_EVAL,
					"Mittelwert aus gewählten Veranstaltungen", ReferenceValueType.VAL_SEL,
					"Mittelwert aus gewählten Wellen/Kategorien", ReferenceValueType.VAL_SEL
			);
			setMappedValues(st, "dkCompSc", referenceValueTypeMap);

			Map<String, SummaryStatType> summaryStatTypeMap = Map.of(
					"Mittelwert + Standardabweichung", SummaryStatType.MEAN,
					"Median + 1. und 3. Quartil", SummaryStatType.MEDIAN
			);
			setMappedValues(st, "compAlg", summaryStatTypeMap);

			Map<String, IpAccessMode> ipAccessMap = Map.of(
					"Nur mittels IP-Netzbeschränkung", IpAccessMode.BY_IP,
					"Nur mittels Token", IpAccessMode.BY_TOKEN,
					"Token nötig bei IP außerhalb der Netzbeschränkung", IpAccessMode.TOKEN_IF_IP_REJECT
			);
			setMappedValues(st, "webReqTok", ipAccessMap);

			Map<String, VisibilityOption> visibilityOptionMap = Map.of(
					"Immer", VisibilityOption.ALWAYS,
					"Nie", VisibilityOption.NEVER,
					"Wenn verfügbar", VisibilityOption.WHEN_AVAILABLE
			);
			setMappedValues(st, "webNumBew", visibilityOptionMap);
		}

	}

	/**
	 * For each entry it binds the enum's getDbId as the new value, then the label as the old
	 * value, then the key, and executes. An empty map runs nothing, and the update count is
	 * ignored.
	 */
	private static void setMappedValues(PreparedStatement st, String keyrep, Map<String, ? extends Identifiable> map) throws SQLException {
		for (Map.Entry<String, ? extends Identifiable> e : map.entrySet()) {
			st.setString(1, e.getValue().getDbId());
			st.setString(2, e.getKey());
			st.setString(3, keyrep);
			st.executeUpdate();
		}
	}

}
