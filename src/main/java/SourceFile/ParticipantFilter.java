/*
 * Filters survey responses by a participant's stored data: the response ids kept are those whose
 * participant has a value in one chosen column that matches a search string under a comparison
 * operator. The constructor checks the column against the names allowed for the evaluation, and
 * fromJson and toJson turn the three settings into a JSON object and back. findIds picks one of
 * two query paths by the evaluation's participant type: a direct SQL join, or a two-step lookup
 * that decrypts the participant reference on each response row. The token column is always
 * compared in Java after its prefix is stripped; every other column is compared in SQL.
 */
package SourceFile;

import com.github.openjson.JSONObject;

import de.talvano.common.Language;
import de.talvano.common.Stuff;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class ParticipantFilter extends Filter3 {
    /**
     * The comparison operator; together with a null filterValue it chooses between the "is empty"
     * and "is not empty" tests.
     */
    @NotNull
    private final FilterOperator filterType;

    /**
     * A participant table column, checked in the constructor against an allow-list; it is
     * concatenated straight into SQL later on.
     */
    @NonNls
    private final String columnName;

    /**
     * The search string; null means the filter tests whether the column is empty rather than
     * comparing against a value.
     */
    private final String filterValue;

    public ParticipantFilter(@NotNull final FilterOperator filterType, final String columnName, final String filterValue, final Evaluation evaluation) {
        this.filterType = filterType;

        // second constructor argument is one of the participant table column names
        // "token" is allowed in addition to the address field columns
        List<String> allowedColumnNames = new LinkedList<String>(List.of("token"));
        // The allow-list is "token" plus the database name of each participant field available for
        // this evaluation, so an allowed column can differ from one evaluation to the next.
        allowedColumnNames.addAll(ParticipantField.getFieldsAvailableFor(evaluation).stream().map(ParticipantField::getDbName).toList());
        // The check runs before the fields are assigned, so no object is ever built with a column
        // outside the list.
        if (!allowedColumnNames.contains(columnName))
            throw new IllegalArgumentException("Bad participant filter column name. Must be one of: " + StringUtils.join(allowedColumnNames, ", "));

        this.columnName = columnName;
        this.filterValue = filterValue;
    }

    @Override
    public FilterOperator getParticipant() {
        return filterType;
    }

    @Override
    public String getLabel() {
        return columnName;
    }

    @Override
    public String getKey() {
        return filterValue;
    }

    static ParticipantFilter fromJson(final JSONObject json, final Evaluation evaluation) {
        final FilterOperator filterType = FilterOperator.fromKey(json.getString("filter_type"));
        final String columnName = json.getString("column_name");

        String filterValue = "";
        // A missing "filter_value" key gives an empty string, not null, so the empty and not-empty
        // branches elsewhere are reached only when null is passed to the constructor directly.
        if (json.has("filter_value"))
            filterValue = json.getString("filter_value");

        return new ParticipantFilter(filterType, columnName, filterValue, evaluation);
    }

    @Override
    JSONObject toJson() {
        return new JSONObject()
                .put("filter_type", filterType.getKey())
                .put("column_name", columnName)
                .put("filter_value", filterValue);
    }

    @Override
    public String describe(final TextStore context, final Language language) {
        final String operator;
        final String value;

        // A null value is valid only with EQUALS ("is empty") or NOT_EQUALS ("is not empty"); any
        // other operator throws here.
        if (filterValue == null) {
            if (filterType == FilterOperator.EQUALS)
                operator = EvalMode.FILTER_IS_EMPTY.describe(context, language);
            else if (filterType == FilterOperator.NOT_EQUALS)
                operator = EvalMode.FILTER_IS_NOT_EMPTY.describe(context, language);
            else
                throw new IllegalStateException("empty filter value, but comparison method is neither equals nor not-equals");
            value = "";
        } else {
            // Token values are shown with their prefix stripped, the same form that matchesFilter
            // compares against.
            value = columnName.equals("token") ? PasswordUtils.stripPrefix(filterValue) : filterValue;
            if (filterType == FilterOperator.CONTAINS) operator = EvalMode.FILTER_CONTAINS.describe(context, language);
            else if (filterType == FilterOperator.BEGINS_WITH) operator = EvalMode.FILTER_BEGINS_WITH.describe(context, language);
            else if (filterType == FilterOperator.ENDS_WITH) operator = EvalMode.FILTER_ENDS_WITH.describe(context, language);
            else if (filterType == FilterOperator.EQUALS) operator = EvalMode.FILTER_EQUALS.describe(context, language);
            else if (filterType == FilterOperator.NOT_EQUALS) operator = EvalMode.FILTER_NOT_EQUALS.describe(context, language);
            else throw new IllegalStateException("unknown ParticipantFilterType");
        }

        // The operator text holds two placeholders: "spalte" is filled with the field's display
        // label for the column, then "wert" with the value.
        return Stuff.replacePlaceholder(
                Stuff.replacePlaceholder(operator, "spalte", ParticipantField.labelForDbName(context.getEvaluation(), columnName)),
                "wert", value);
    }

    /**
     * Used when responses hold only encrypted participant references. Step one selects matching
     * participants of the evaluation, collecting their ids and tokens; step two decrypts either
     * the token or the participant id on each response row of the course and keeps the rows whose
     * decrypted value was collected.
     */
    private Set<Integer> matchingParticipantResponseIds(final Course course, final boolean filterByToken) {
        final SqlDialect dialect = Database.getSession().getDialect();
        final StringBuilder participantIdSql = new StringBuilder("SELECT id, token FROM participant WHERE projectid=?");

        // tokens are matched in code after stripping their prefix instead of in SQL
        boolean filteringByToken = false;
        // For the token column no condition is added to the SQL, so every participant of the
        // evaluation is read and matchesFilter decides for each row.
        if (columnName.equals("token")) {
            filteringByToken = true;
        } else {
            participantIdSql.append(" AND ");
            // With a null value the SQL has no second placeholder: EQUALS accepts NULL or '', and
            // any other operator accepts only values that are neither NULL nor ''.
            if (filterValue == null) {
                if (filterType == FilterOperator.EQUALS)
                    participantIdSql.append("(").append(columnName).append(" IS NULL OR ").append(columnName).append("='')");
                else
                    participantIdSql.append("(").append(columnName).append(" IS NOT NULL AND ").append(columnName).append("!='')");
            } else if (filterType == FilterOperator.EQUALS) {
                // Both sides are lowercased, so for example "Braun" in the column matches a filter
                // value of "braun".
                participantIdSql.append("LOWER(").append(columnName).append(")=LOWER(?)");
            } else if (filterType == FilterOperator.NOT_EQUALS) {
                // NULL column values count as "not equal", because a plain != comparison would
                // leave NULL rows out.
                participantIdSql.append("(").append(columnName).append(" IS NULL OR LOWER(").append(columnName).append(")!=LOWER(?))");
            } else
                participantIdSql.append(dialect.likeExpression(columnName, "?")).append(dialect.escapeClause());
        }

        // collect the ids and tokens of all matching participants
        final Set<Integer> matchingParticipantRecIds = new HashSet<>();
        final Set<String> matchingParticipantTokens = new HashSet<>();
        try (AbstractQuery statement = Database.openStatement(participantIdSql.toString())) {
            statement.setIntParam(1, course.getEvaluation().getId());
            // Parameter 2 is bound under exactly the conditions that put a "?" into the SQL above:
            // the column is not token and the value is not null.
            if (!filteringByToken && filterValue != null)
                statement.setString(2, filterType.applyWildcards(dialect, filterValue));

            final ResultSetWrapper resultSet = statement.executeQuery();
            while (resultSet.next()) {
                final String token = resultSet.getString(2);
                // For the token column, rows whose stripped token fails matchesFilter are skipped
                // before they reach either set.
                if (filteringByToken && !matchesFilter(token))
                    continue;

                matchingParticipantRecIds.add(resultSet.getInt(1));
                matchingParticipantTokens.add(token);
            }
        }

        // get matching answers based on what was previously found to match
        final String rawdatavlSql;
        // filterByToken picks which encrypted column of rawdatavl is read, and with it whether the
        // token set or the id set is searched after decryption.
        if (filterByToken)
            rawdatavlSql = "SELECT id, token FROM rawdatavl WHERE veranstaltungid=?";
        else
            rawdatavlSql = "SELECT id, cryptedparticipantid FROM rawdatavl WHERE veranstaltungid=?";
        try (AbstractQuery statement = Database.openStatement(rawdatavlSql)) {
            statement.setIntParam(1, course.getId());
            final ResultSetWrapper resultSet = statement.executeQuery();

            final Set<Integer> ids = new HashSet<>();
            while (resultSet.next()) {
                // && binds tighter than ||, so this reads as (token mode and decrypted token
                // collected) or (id mode and decrypted participant id collected).
                if (filterByToken && matchingParticipantTokens.contains(Stuff.getCrypter().decryptToken(resultSet.getString(2))) || !filterByToken && matchingParticipantRecIds.contains(Stuff.getCrypter().decryptParticipantId(resultSet.getString(2))))
                    ids.add(resultSet.getInt(1));
            }
            return ids;
        }
    }

    @Override
    public Set<Integer> findIds(final Course course, final boolean filterByToken, final DataSourceType participantFilterDataSet) {
        final ParticipantType participantType = course.getEvaluation().getParticipantType();
        // The NO_MAPPING type throws, INVISIBLE_MAPPING goes through the decrypting path, and
        // every other type falls through to the direct join below.
        if (participantType == ParticipantType.KNOWN_NO_MAPPING)
            throw new IllegalStateException("no participant filtering with no mapping");
        else if (participantType == ParticipantType.KNOWN_INVISIBLE_MAPPING)
            return matchingParticipantResponseIds(course, filterByToken);

        final SqlDialect dialect = Database.getSession().getDialect();
        // The join condition depends on filterByToken: responses are linked to participants either
        // by equal tokens or by the stored participant id.
        final StringBuilder sql = new StringBuilder("SELECT DISTINCT(rv.id) FROM rawdatavl rv, participant p ");
        if (filterByToken)
            sql.append("WHERE rv.veranstaltungid=? AND rv.token=p.token");
        else
            sql.append("WHERE rv.veranstaltungid=? AND rv.participantid=p.id");

        boolean filteringByToken = false;
        String fullSql;
        if (columnName.equals("token")) {
            filteringByToken = true;
            // Adds p.token as a second result column for matchesFilter. "SELECT DISTINCT(rv.id)
            // FROM ..." becomes "SELECT DISTINCT(rv.id), p.token FROM ...", and the query contains
            // only that one " FROM ".
            fullSql = sql.toString().replace(" FROM ", ", p.token FROM ");
        } else {
            if (filterValue == null) {
                if (filterType == FilterOperator.EQUALS)
                    sql.append(" AND (p.").append(columnName).append(" IS NULL OR p.").append(columnName).append("='')");
                else
                    sql.append(" AND (p.").append(columnName).append(" IS NOT NULL AND p.").append(columnName).append("!='')");
            } else if (filterType == FilterOperator.EQUALS)
                sql.append(" AND LOWER(p.").append(columnName).append(")=LOWER(?)");
            else if (filterType == FilterOperator.NOT_EQUALS)
                sql.append(" AND (p.").append(columnName).append(" IS NULL OR LOWER(p.").append(columnName).append(")!=LOWER(?))");
            else
                sql.append(" AND ").append(dialect.likeExpression("p." + columnName, "?")).append(dialect.escapeClause());
            // In this branch only the SQL text is final; the value is bound below, just as in
            // matchingParticipantResponseIds.
            fullSql = sql.toString();
        }

        try (AbstractQuery statement = Database.openStatement(fullSql)) {
            statement.setIntParam(1, course.getId());
            if (!filteringByToken && filterValue != null)
                statement.setString(2, filterType.applyWildcards(dialect, filterValue));

            final ResultSetWrapper resultSet = statement.executeQuery();
            // A HashSet, so an id returned on several rows, such as with different tokens, is
            // counted once.
            final Set<Integer> ids = new HashSet<>();
            while (resultSet.next()) {
                final int id = resultSet.getInt(1);

                if (!filteringByToken || matchesFilter(resultSet.getString(2)))
                    ids.add(id);
            }
            return ids;
        }
    }

    /**
     * Compares the token with its prefix stripped against filterValue, with both sides lowercased.
     * For example, BEGINS_WITH "ab" matches a stripped token "ABcd", since "abcd" starts with
     * "ab".
     */
    private boolean matchesFilter(@NonNls final String token) {
        final String strippedToken = PasswordUtils.stripPrefix(token);
        if (filterValue == null) {
            // With a null value the token is not looked at: NOT_EQUALS keeps every row and EQUALS
            // keeps none.
            return filterType == FilterOperator.NOT_EQUALS;
        }

        if (filterType == FilterOperator.EQUALS) {
            return Messages.toLowerCaseLocale(strippedToken).equals(Messages.toLowerCaseLocale(filterValue));
        } else if (filterType == FilterOperator.NOT_EQUALS) {
            return !Messages.toLowerCaseLocale(strippedToken).equals(Messages.toLowerCaseLocale(filterValue));
        } else if (filterType == FilterOperator.BEGINS_WITH) {
            return Messages.toLowerCaseLocale(strippedToken).startsWith(Messages.toLowerCaseLocale(filterValue));
        } else if (filterType == FilterOperator.ENDS_WITH) {
            return Messages.toLowerCaseLocale(strippedToken).endsWith(Messages.toLowerCaseLocale(filterValue));
        } else if (filterType == FilterOperator.CONTAINS) {
            return Messages.toLowerCaseLocale(strippedToken).contains(Messages.toLowerCaseLocale(filterValue));
        }
        // Reached only by an operator not handled above; the throw makes sure such an operator
        // fails loudly rather than matching nothing.
        throw new IllegalStateException("unhandled filtering type: " + filterType);
    }

    public static Set<String> distinctColumnValues(final Evaluation evaluation, final String columnName) {
        // Reads the distinct values of the given column across all participants of the evaluation;
        // columnName is put into the SQL as given, with no allow-list check in this method.
        try (AbstractQuery statement = Database.openStatement("SELECT DISTINCT(" + columnName + ") FROM participant WHERE projectid=?")) {
            statement.setIntParam(1, evaluation.getId());
            final ResultSetWrapper resultSet = statement.executeQuery();
            final Set<String> values = new HashSet<>();
            while (resultSet.next()) {
                values.add(resultSet.getString(1));
            }
            return values;
        }
    }

    /**
     * Builds German HTML help for the three JSON keys that fromJson reads. The operator keys come
     * from FilterOperator.values() and the column names from the fields available for the
     * evaluation, so both lists follow those sources.
     */
    public static String getHelpText(final Evaluation evaluation) {
        final StringBuilder sb = new StringBuilder();
        sb.append("Bewertungen nach Teilnehmerdaten filtern");
        sb.append("<br/>");
        sb.append("<br/>");
        sb.append("Parameter:");
        sb.append("<ul>");

        sb.append("<li>");
        sb.append("\"");
        sb.append("filter_type");
        sb.append("\"");
        sb.append(" - ");
        sb.append("String");
        sb.append(" - ");
        sb.append("Vergleichsmethode");
        sb.append(" - ");
        sb.append("Mögliche Werte:");
        sb.append("<ul>");
        for (FilterOperator filterType : FilterOperator.values()) {
            sb.append("<li>");
            sb.append("\"");
            sb.append(filterType.getKey());
            sb.append("\"");
            sb.append("</li>");
        }
        sb.append("</ul>");
        sb.append("</li>");

        sb.append("<li>");
        sb.append("\"");
        sb.append("column_name");
        sb.append("\"");
        sb.append(" - ");
        sb.append("String");
        sb.append(" - ");
        sb.append("DB-Name der Spalte in Tabelle \"participant\" in der der Suchstring vorkommen soll");
        sb.append(" - ");
        sb.append("Mögliche Werte:");
        sb.append("<ul>");
        for (ParticipantField addressField : ParticipantField.getFieldsAvailableFor(evaluation)) {
            sb.append("<li>");
            sb.append("\"");
            sb.append(addressField.getDbName());
            sb.append("\"");
            sb.append("</li>");
        }
        sb.append("</ul>");
        sb.append("</li>");

        sb.append("<li>");
        sb.append("\"");
        sb.append("filter_value");
        sb.append("\"");
        sb.append(" - ");
        sb.append("String");
        sb.append(" - ");
        sb.append("der Suchstring (case-insensitive). Das Verhalten ist abhängig von der gewählten Vergleichsmethode.");
        sb.append("<br/>");
        sb.append("<br/>");
        sb.append("<br/>");
        sb.append("Beispiel:");
        sb.append("<br/>");
        sb.append("<br/>");
        sb.append("\"filter_type\" = \"begins_with\"");
        sb.append("<br/>");
        sb.append("\"column_name\" = \"lastname\"");
        sb.append("<br/>");
        sb.append("\"filter_value\" = \"br\"");
        sb.append("<br/>");
        sb.append("<br/>");
        sb.append("<br/>");
        sb.append("Ergebnis: nur Bewertungen von Teilnehmern deren Nachname mit \"br\" beginnt.");
        sb.append("</li>");
        sb.append("</ul>");
        return sb.toString();
    }
}
