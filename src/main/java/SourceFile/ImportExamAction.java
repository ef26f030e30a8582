package SourceFile;

import de.talvano.zensus.model.Frage;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

/**
 * Importiert ein oder mehrere Prüfungsteile aus einem existierenden Katalog
 */
class ImportExamAction extends ActionTask {

	/**
	 * Erstellt eine neue ImportExamAction
	 */
	ImportExamAction() {
		secondaryAction = new QuestionnaireImportTask();
		secondaryAction.setQuestionnaire(Application.getDatabase());
		secondaryAction.setTooOldMessage(Messages.getString("klausurview.er.noklaus4file"));
	}

	/**
	 * Stetzt den Pfad der zu importierenden Datei
	 * 
	 * @param f
	 *            Die zu importierende Dateil
	 */
	public void setFolder(File f) {
		folder = f;
	}

	/**
	 * Gibt den zu importierenden Pfad zurück
	 * 
	 * @return Aktuelle Pfadnamen
	 */
	public File getFolder() {
		return folder;
	}

	/**
	 * Setzt das Flag, das beim Import an den Importer übergeben wird
	 * 
	 * @param b
	 *            der neue Wert
	 */
	public void setVerify(boolean b) {
		verify = b;
	}

	/**
	 * Führt den import durch
	 * 
	 * @see SourceFile.ActionTask#execute()
	 */
	@Override
	public void execute() throws DataException {
		File questionnaireFile;
		try {
			// The archive's questionnaire entry is fragen.xml; klausur.xml is read only when that
			// entry is absent.
			questionnaireFile = ZipUtil.extractEntry(folder, "fragen.xml");
			if (questionnaireFile == null) {
				questionnaireFile = ZipUtil.extractEntry(folder, "klausur.xml");
				if (questionnaireFile == null) {
					KlausurView.logger.log(Level.SEVERE, "Error in .klaus file, no fragen.xml");
					throw new DetailedException(Messages.getString("klausurview.er.noklaus4file"));
				}
			}
		} catch (IOException io) {
			KlausurView.logger.log(Level.SEVERE, "Error occured while reading .klaus file", io);
			throw new DetailedException(Messages.getString("klausurview.er.could.not.read.file", folder));
		}

		secondaryAction.setFilePath(questionnaireFile.getAbsolutePath());
		// The verify flag is passed to the importer as its overwrite setting.
		secondaryAction.setOverwrite(verify);
		secondaryAction.setImportAll(true);
		secondaryAction.execute();
		Integer id = secondaryAction.getId();
		// A null or non-positive id means the importer stored no catalog, so nothing can be
		// attached.
		if (id == null || id.intValue() <= 0) {
			throw new DetailedException(Messages.getString("klausurview.er.could.not.read.questions", folder));
		}
		// 2. Schritt: Prüfungsteile importieren
		FragenkatalogQuestionCatalog importKatalog = FragenkatalogQuestionCatalog.loadFromDB2(id);
		FragenkatalogQuestionCatalog exam = FragenkatalogQuestionCatalog.loadFromDB2(ExamStructurePerspective.getFirstCatalog().getDbId());
		List<QuestionBlock3> keepers = collectQuestionsToKeep();
		ExamCourse myPointsInterval = exam.getPointsInterval();

		QuestionBlock3 deactivateTarget = null;
		try {

			for (Frage frage : importKatalog.getQuestions()) {
				ExamCourse importInterval = frage.getPointsInterval();

				// Every imported question's point precision must be compatible with the current
				// exam before anything is moved; one mismatch aborts the import.
				if (!myPointsInterval.getCompatibleIntervals().contains(importInterval)) {
					String message = "Die aktuelle Prüfung hat folgende Punktegenauigkeit: " + myPointsInterval + ".\n Eine Prüfung mit Punktegenauigkeit " + importInterval + " kann nicht importiert werden.";

					throw new DetailedException(message);
				}
			}

			QuestionBlock3 pruefungImQuestionnaire = importKatalog.getRootBlock();
			QuestionBlock3 pruefungInClause = exam.getRootBlock();
			boolean moveAttachmentsAndImportQuestions = true;

			// With no active questions and exactly one imported part, its children are merged into
			// the last existing part rather than added as a new part.
			if (KlausApplication.getActiveQuestions().isEmpty() && pruefungImQuestionnaire.getChildren().size() == 1) {
				// No active questions and a single imported part: its content is
				// appended to the last existing part
				moveAttachmentsAndImportQuestions = false;
			}

			// 3. Schritt: Prüfungsteile abhängen
			int myLastPruefungsteilUrdnung = pruefungInClause.getChildren().size();

			// An exam without parts cannot merge, so it always takes the append-as-new-parts path.
			if (moveAttachmentsAndImportQuestions || myLastPruefungsteilUrdnung == 0) {
				for (QuestionBlockChild child : pruefungImQuestionnaire.getChildren()) {
					QuestionBlock3 prt = child.getBlock();

					if (prt == null) {
						String typeSupposed = child.toString();
						throw new IllegalStateException("Prüfungsteil erwartet, aber nicht gefunden: " + typeSupposed);
					}
					deactivateTarget = pruefungInClause;
					prt.setParent(deactivateTarget);
					// New parts are numbered after the existing ones, for example with 3 parts the
					// imported ones get places 3, 4, and so on.
					prt.setPlace(myLastPruefungsteilUrdnung++);
					prt.setCatalog(exam);
					prt.save();
					attachNestedParts(prt, exam);
				}
			} else {
				QuestionBlock3 lastPart = pruefungInClause.getChildren().get(myLastPruefungsteilUrdnung-1).getBlock();
				if (null == lastPart) {
					String typeSupposed = pruefungInClause.getChildren().get(myLastPruefungsteilUrdnung-1).toString(); 
					throw new IllegalStateException("Prüfungsteil erwartet, aber nicht gefunden: " + typeSupposed);
				}
				QuestionBlock3 importPart = pruefungImQuestionnaire.getChildren().get(0).getBlock();
				if (null == importPart) {
					String typeSupposed = pruefungImQuestionnaire.getChildren().get(0).toString(); 
					throw new IllegalStateException("Prüfungsteil erwartet, aber nicht gefunden: " + typeSupposed);
				}
				deactivateTarget = lastPart;
				// Merged children are numbered after the last part's existing children; blocks and
				// questions share one running counter.
				int place = lastPart.getChildren().size();
				
				for (QuestionBlockChild child : importPart.getChildren()) {
					QuestionBlock3 nested = child.getBlock();
					
					if (null !=  nested) {
						nested.setParent(lastPart);
						nested.setCatalog(exam);
						nested.setPlace(place++);
						nested.save();
						attachNestedParts(nested, exam);
					} else {
						Frage q = child.getQuestion();
						q.setQuestionBlock(lastPart);
						q.setOrder(place++);
						q.save();							
					}
				}
				// The part and the exam are read again with the merged children: the part is no longer
				// empty below, and the exam's questions include them.
				lastPart.updateOrder();
				pruefungInClause.updateOrder();
			}
		} finally {
			// The imported catalog is released: its parts now belong to the exam, and the exam
			// designer edits the exam alone.
			importKatalog.delete();

			for (QuestionBlock3 prt : keepers) {
				if (!ExamStructurePerspective.containsMetaQuestion(prt)) {
					prt.delete();
				}
			}
			exam.close();

			if (null != deactivateTarget) {
				deactivateTarget.close();
			}
		}
	}
	
	/**
	 * Re-points only the direct child blocks to the target catalog; deeper levels are not visited.
	 */
	private void attachNestedParts(QuestionBlock3 prt, FragenkatalogQuestionCatalog exam) {
		for (QuestionBlockChild child : prt.getChildren()) {
			if (child.hasBlock()) {
				QuestionBlock3 nested = child.getBlock();
				nested.setCatalog(exam);
				nested.save();
			}
		}
	}
	
	/**
	 * Parts are collected before the import, so only parts that existed beforehand are candidates
	 * for deletion.
	 */
	private List<QuestionBlock3> collectQuestionsToKeep() {
		List<QuestionBlock3> keepers = new ArrayList<>();
		for (QuestionBlock3 prt : ExamStructurePerspective.deactivateView()) {
			if (!ExamStructurePerspective.containsMetaQuestion(prt)) {
				keepers.add(prt);
			}
		}
		return keepers;
	}

	private boolean verify = true;
	private File folder;

	/**
	 * @see SourceFile.ActionTask#getName()
	 */
	@Override
	public String getName() {
		return Messages.getString("klausurview.name.importaction");
	}

	/*
	 * @see
	 * SourceFile.ActionTask#progressDialogLevel()
	 */
	@Override
	public DuplexMode progressDialogLevel() {
		return DuplexMode.DOUBLE;
	}

	/*
	 * @see
	 * SourceFile.ActionTask#getSecondaryAction
	 * ()
	 */
	@Override
	public ActionTask getSecondaryAction() {
		return secondaryAction;
	}

	/** Der Importer */
	private QuestionnaireImportTask secondaryAction;

}
