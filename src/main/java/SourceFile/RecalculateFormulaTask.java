/*
 * Recalculates formula question results for the given catalog ids: execute gathers the raw data
 * ids of every catalog, reporting progress per catalog, and hands the whole set to
 * CodeplanFunctions in one call.
 */
package SourceFile;

import java.util.HashSet;
import java.util.Set;

public class RecalculateFormulaTask extends ActionTask {
	private final Set<Integer> questionIds;

	public RecalculateFormulaTask(final Set<Integer> questions) {
		questionIds = questions;
	}
	
	@Override
	public void execute() {
		// A set, so raw data shared by several catalogs is recalculated only once.
		final Set<Integer> rawDataIds = new HashSet<>();
		int j = 0;
		final int total = questionIds.size();
		for (final int qid : questionIds) {
			final FragenkatalogQuestionCatalog ql = FragenkatalogQuestionCatalog.findById(qid);
			j++;
			fireProgress(j, total, "Sammle Bögen für Formelfragen-Neuberechnung", ql.getTitle5());
			rawDataIds.addAll(VoteRepository.findAllRawIds(ql.getRawDataIds()));
		}
		CodeplanFunctions.recalculateFormulas(rawDataIds, this);
	}

	@Override
	public String getName() {
		return "Ergebnisse der Formelfragen neu berechnen";
	}

	@Override
	public DuplexMode progressDialogLevel() {
		return DuplexMode.SINGLE;
	}
}
