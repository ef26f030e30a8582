/*
 * Deletes the access tokens of the single selected evaluation, either at evaluation level, at
 * course level, or both, depending on authDomainType. execute validates the selection, opens one
 * connection, prepares the shared statements once and hands them to deleteTokensForEval and
 * deleteTokensForVa. Each of those unlinks auth domains from the evaluation or its courses, and
 * when a domain has no links left, deleteTokensForAuthDomain removes its shortlinks, mail log
 * entries, non-external tokens and the domain itself. Deleted tokens are summed in
 * deleteEvalTokens, and touched course ids are collected so their caches can be cleared after a
 * successful commit. check returns a user-facing reason when the selection cannot be processed, or
 * null when it can.
 */
package SourceFile;

import de.talvano.zensus.Initializer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

public class DeleteEvalTokens extends ParameterizedAction<List<Evaluation>> {

	/**
	 * Running total of token rows deleted in the current execute call. It is reset to 0 at the
	 * start and increased by each deleteTokensForAuthDomain result from both passes.
	 */
	private int deleteEvalTokens; 

	/**
	 * Limits the run to the EVAL pass or the SINGLE_VA pass. With null, both passes run, and
	 * execute rejects any other value before touching the database.
	 */
	@Nullable
	private CodeplanScope authDomainType;

	@Override
	public String getDescription() {
		return Messages.getString("deletetokens.tt");
	}

	@Override
	public void execute() throws DataException {
		if (authDomainType != null) {
			if (!authDomainType.equals(CodeplanScope.EVAL) && !authDomainType.equals(CodeplanScope.SINGLE_VA)) {
				throw new IllegalStateException("unsupported AuthDomainType: " + authDomainType.name());
			}
		}

		// check reports the same one-evaluation rule to the user before execute runs.
		if (value.size() != 1) {
			throw new IllegalStateException("Es darf nur genau eine Evaluation ausgewählt sein");
		}

		final Evaluation evaluation = value.get(0);

		final Set<Integer> courseIds = new HashSet<>();
		deleteEvalTokens = 0;

		// Denominator for the progress percentage in deleteTokensForVa. For example, with total
		// 50, the tenth row (processed 9) reports 20 + (int)(9 / 50.0 * 80) = 20 + 14 = 34.
		final double total = evaluation.getCount();
		Database dbmsConfig = Initializer.getDbmsConfig();
		Connection conn = null;
		// Holds the caught exception so finally can pass it to closeConnection and skip the cache
		// invalidation after a failure.
		SQLException e = null;
		try {
		    conn = dbmsConfig.openConnection(getClass());

			fireProgress(1, Messages.getString("deletetokens.pr.title"), Messages.getString("deletetokens.pr.globaltokens"));
			// The statements are prepared once and reused with new parameters for every auth
			// domain. Try-with-resources closes them before the commit.
			try (final PreparedStatement deleteEvalDomain = conn.prepareStatement("DELETE FROM eval2domain WHERE authdomainid=? AND evalid=?");
					final PreparedStatement countEvalDomain = conn.prepareStatement("SELECT COUNT(*) FROM eval2domain WHERE authdomainid=?");
					final PreparedStatement deleteVaDomain = conn.prepareStatement("DELETE FROM va2domain WHERE authdomainid=? AND veranstaltungid=?");
					final PreparedStatement countVaDomain = conn.prepareStatement("SELECT COUNT(*) FROM va2domain WHERE authdomainid=?");
					final PreparedStatement deleteShortlink = conn.prepareStatement("DELETE FROM shortlink WHERE token IN ( SELECT textrep FROM token WHERE authdomainid=? )");
					final PreparedStatement deleteTokenMailLog = conn.prepareStatement("DELETE FROM tokenmaillog WHERE token IN ( SELECT textrep FROM token WHERE authdomainid=? )");
					final PreparedStatement deleteToken = conn.prepareStatement("DELETE FROM token WHERE authdomainid=? AND tokentyp!=?");
					final PreparedStatement deleteAuthDomain = conn.prepareStatement("DELETE FROM authdomain WHERE id=?");) {

				// The token type parameter is bound once, so deleteToken never removes EXTERNAL
				// tokens, whichever pass calls it.
				deleteToken.setInt(2, TokenType2.EXTERNAL.getCode());

				// The evaluation id is bound once here, and deleteTokensForEval sets only the auth
				// domain id for each row.
				deleteEvalDomain.setInt(2, evaluation.getId());
				if (authDomainType == null || authDomainType.equals(CodeplanScope.EVAL)) {
					deleteTokensForEval(evaluation, conn, deleteEvalDomain, countEvalDomain, deleteShortlink, deleteTokenMailLog, deleteToken, deleteAuthDomain);
				}

				if (authDomainType == null || authDomainType.equals(CodeplanScope.SINGLE_VA)) {
					deleteTokensForVa(evaluation, total, conn, courseIds, deleteVaDomain, countVaDomain, deleteShortlink, deleteTokenMailLog, deleteToken, deleteAuthDomain);
				}
			}
			// Both passes share this single commit. An SQLException from either pass skips it and
			// is rethrown as DataException.
			conn.commit();
		} catch (SQLException e1) {
		    e = e1;
		    throw new DataException(Messages.getString("deletetokens.er.couldnotdeletetokens", e.toString()));
		} finally {
            dbmsConfig.closeConnection(conn, e);
            // In-memory state is reset only when no SQLException occurred. The evaluation is
            // invalidated, and every course whose domain links were removed gets its count cache
            // and settings cleared.
            if (e == null) {
                evaluation.invalidate();
                for (final Integer courseId : courseIds) {
                    final Course course = Course.loadFromDB2(courseId);
                    course.clearCountCache();
                    course.clearSettings();
                }
            }
		}
	}

	/**
	 * Selects the evaluation's auth domains that own no EXTERNAL token and unlinks each from this
	 * evaluation. If the count then shows no other evaluation linked to that domain, its tokens
	 * and the domain are deleted.
	 */
	protected void deleteTokensForEval(final Evaluation evaluation, final Connection conn,
			final PreparedStatement deleteEvalDomain, final PreparedStatement countEvalDomain,
			final PreparedStatement deleteShortlink, final PreparedStatement deleteTokenMailLog, final PreparedStatement deleteToken,
			final PreparedStatement deleteAuthDomain) throws SQLException {
		try (PreparedStatement select = conn.prepareStatement("SELECT authdomainid FROM eval2domain WHERE evalid=? AND authdomainid NOT IN (SELECT authdomainid FROM token WHERE tokentyp=?)")) {
			select.setInt(1, evaluation.getId());
			select.setInt(2, TokenType2.EXTERNAL.getCode());

			try (ResultSet resultSet = select.executeQuery()) {
				while (resultSet.next()) {
					final int authDomainId = resultSet.getInt(1);
					deleteEvalDomain.setInt(1, authDomainId);

					deleteEvalDomain.executeUpdate();

					countEvalDomain.setInt(1, authDomainId);

					int anzahl = 0;
					try (ResultSet rs2 = countEvalDomain.executeQuery()){
						// COUNT(*) always yields exactly one row, so next() is called without
						// checking its result.
						rs2.next();
						anzahl = rs2.getInt(1);
					}

					if (anzahl == 0) {
						// die AuthDomain ist nur für diese Eval -> löschen
						deleteEvalTokens += deleteTokensForAuthDomain(deleteShortlink, deleteTokenMailLog, deleteToken, deleteAuthDomain, authDomainId);
					}
				}
			}
		}
	}

	/**
	 * Works in two phases. It first removes every course link of the evaluation and collects the
	 * distinct domain ids, then counts the remaining links per domain. Counting only after all
	 * links are removed matters: a domain shared by several courses of this evaluation would
	 * otherwise still show its not-yet-deleted links and survive, and the set ensures it is
	 * deleted once.
	 */
	protected void deleteTokensForVa(final Evaluation evaluation, final double total, final Connection conn, final Set<Integer> courseIds, 
			final PreparedStatement deleteVaDomain, final PreparedStatement countVaDomain, 
			final PreparedStatement deleteShortlink, final PreparedStatement deleteTokenMailLog, 
			final PreparedStatement deleteToken, final PreparedStatement deleteAuthDomain) throws SQLException {

		Set<Integer> authDomainIds = new HashSet<>();

		try (PreparedStatement select = conn.prepareStatement("SELECT authdomainid,veranstaltungid FROM va2domain WHERE veranstaltungid IN (SELECT id FROM veranstaltung WHERE evalid=?) AND authdomainid NOT IN (SELECT authdomainid FROM token WHERE tokentyp=?)")) {
			select.setInt(1, evaluation.getId());
			select.setInt(2, TokenType2.EXTERNAL.getCode());

			try (ResultSet resultSet = select.executeQuery()) {
				int processed = 0;
				while (resultSet.next()) {
					// Post-increment makes the first row report 20. Later rows climb toward 100 as
					// processed approaches total.
					fireProgress(20 + (int) ((processed++ / total) * 80.d), Messages.getString("deletetokens.pr.title"), Messages.getString("deletetokens.pr.vatokens"));

					final int authDomainId = resultSet.getInt("authdomainid");
					final int courseId = resultSet.getInt("veranstaltungid");

					// Collected for execute, which clears these courses' caches after a successful
					// commit.
					courseIds.add(courseId);
					authDomainIds.add(authDomainId);

					deleteVaDomain.setInt(1, authDomainId);
					deleteVaDomain.setInt(2, courseId);

					deleteVaDomain.executeUpdate();
				}
			}
		}

		// Distinct domain ids whose course links were all removed above.
		for (final Integer authDomainId : authDomainIds) {
			countVaDomain.setInt(1, authDomainId);

			int anzahl = 0;
			try (ResultSet rs3 = countVaDomain.executeQuery()) {
				rs3.next();
				anzahl = rs3.getInt(1);
			}

			if (anzahl == 0) {
				// die AuthDomain ist nur noch für diese Vas -> löschen
				deleteEvalTokens += deleteTokensForAuthDomain(deleteShortlink, deleteTokenMailLog, deleteToken, deleteAuthDomain, authDomainId);
			}
		}
	}

	/**
	 * Order matters. The shortlink and tokenmaillog deletes find their rows through a subquery on
	 * the token table, so they must run while the tokens still exist, and the domain row goes
	 * last. Only the token row count is returned.
	 */
	private int deleteTokensForAuthDomain(final PreparedStatement deleteShortlink,
										  final PreparedStatement deleteTokenMailLog,
										  final PreparedStatement deleteToken,
										  final PreparedStatement deleteAuthDomain,
										  final int authDomainId)
		throws SQLException {
		deleteShortlink.setInt(1, authDomainId);
		deleteShortlink.executeUpdate();

		deleteTokenMailLog.setInt(1, authDomainId);
		deleteTokenMailLog.executeUpdate();

		deleteToken.setInt(1, authDomainId);
		int actDeleteEvalTokens = deleteToken.executeUpdate();

		deleteAuthDomain.setInt(1, authDomainId);
		deleteAuthDomain.executeUpdate();
		return actDeleteEvalTokens;
	}

	@Override
	public String getName() {
		return Messages.getString("deletetokens.name");
	}

	@Override
	public String getImageIconName() {
		return "tb_clear_tokens";
	}

	@Override
	public DuplexMode progressDialogLevel() {
		return DuplexMode.SINGLE;
	}

	@Nullable
	public String check(final List<Evaluation> selected) {
		// Builds the article plus entity name for the message, using "ein " when the name is
		// exactly "Projekt" and "eine " otherwise.
		StringBuilder label = new StringBuilder(Evaluation.getEntityName());
		label.insert(0, (label.toString().equals("Projekt")? "ein ":"eine "));

		if (selected == null || selected.isEmpty()) {
			return getNotApplicableReason();
		} else if (selected.size() > 1) {
			return MessageFormat.format("Es darf nur genau {0} ausgewählt sein.", label);
		} else if (Initializer.isQuestorPro() && selected.get(0).getParticipantType() != ParticipantType.ANONYMOUS_NOGROUPS) {
			return Messages.getString("qp.deletetokens.er.notokens", ParticipantType.ANONYMOUS_NOGROUPS.getHierarchyLabel());
		} else if (
				ProjectSettings.tokenPractice.getMode(selected.get(0)) == PracticeTokenMode.NO_PASS ||
						ProjectSettings.tokenPractice.getMode(selected.get(0)) == PracticeTokenMode.FIXED_PASS) {
			// Projects using the NO_PASS or FIXED_PASS practice token modes are rejected, and the
			// message names the configured mode.
			String message = "Für das gewählte Projekt ist die Zugangsart \"{0}\" eingestellt.";
			if (ProjectSettings.tokenPractice.getMode(selected.get(0)) == PracticeTokenMode.FIXED_PASS) {
				return MessageFormat.format(message, Messages.getString("qp.token.practice.fixed.password"));
			} else {
				return MessageFormat.format(message, Messages.getString("qp.token.practice.no.password"));
			}
		} else {
			return null;
		}
	}
}
