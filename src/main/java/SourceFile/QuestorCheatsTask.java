/*
 * Generates test projects for every combination of survey type and participant type that
 * isValidCombination accepts. For each one it creates and saves a project, imports the catalog
 * chosen in the dialog, and creates either one course or one course per wave. It then optionally
 * creates results and fills in answers with AutoFillTask. A first pass counts the combinations so
 * that progress can be reported per project.
 */
package SourceFile;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

class QuestorCheatsTask extends ActionTask {

	final QuestorCheatsDialog owner;

	QuestorCheatsTask(QuestorCheatsDialog owner){
		this.owner = owner;
	}

	/**
	 * Participant types that have child types are rejected, as is ANONYMOUS_NOGROUPS for any
	 * survey type that uses a link column.
	 */
	private boolean isValidCombination(SurveyType st, ParticipantType pt) {
		ParticipantType[] sptt = pt.getChildTypes();
		if(sptt != null && sptt.length >0){
			return false;
		}
		if(st.usesLinkColumn() && pt == ParticipantType.ANONYMOUS_NOGROUPS){
			return false;
		}
		return true;
	}

	@Override
	public DuplexMode progressDialogLevel() {
		return DuplexMode.SINGLE;
	}

	@Override
	public String getName() {
		return "Projekte & Wellen anlegen und füllen";
	}

	@Override
	public void execute() throws DataException {
		int i = 0;

		Area2 area = Application.getProject();

		// With 8 valid combinations, the third project reports 100*2/8 = 25 and "Projekt 3 / 8".
		// When no combination is valid, the second loop never reaches the division.
		int total = 0;
		for(SurveyType st : SurveyType.values()){
			for(ParticipantType pt : ParticipantType.values()){
				if(isValidCombination(st, pt)) {
					total++;
				}
			}
		}
		for(SurveyType st : SurveyType.values()){
			for(ParticipantType pt : ParticipantType.values()){
				if(!isValidCombination(st, pt)){
					continue;
				}
				fireProgress(100*(i++)/total, getName(),"Projekt "+i+" / "+total);


				// The project name joins the survey type label and the participant type's
				// hierarchy label with an underscore.
				Evaluation project = Evaluation.create(st.getLabel() + "_" + pt.getHierarchyLabel(), area, GlobalEvaluation.current());

				project.setSurveyType(st);
				project.setParticipantType(pt);

				// Link-column types get attribute 1, named verknuepfung, at both project and
				// course level, and it is declared as the link attribute; each wave course later
				// stores its wave number in that attribute.
				if(st.usesLinkColumn()) {
					// create the link column used to match categories and respondents
					project.setAttributeName(1, "verknuepfung");
					project.setAttributeDescription(1,"diese Spalte dient der Verknüpfung von Kategorien & Befragten");
					project.setCourseAttributeName(1, "verknuepfung");
					project.setCourseAttributeDescription(1, "diese Spalte dient der Verknüpfung von Kategorien & Befragten");
					project.setLinkAttribute("verknuepfung");
				}
				// The project is saved before the importer receives it.
				project.save();


				QuestionnaireImportTask xmlImporter = new QuestionnaireImportTask();
				xmlImporter.setQuestionnaire(project);
				xmlImporter.setFilePath(owner.catalogSetting.getFile().getAbsolutePath());
				xmlImporter.execute();

				List<Course> courses = new ArrayList<>();
				List<FragenkatalogQuestionCatalog> catalogs = project.getCatalogs();
				// The single-wave type gets one course holding all catalogs; every other type gets
				// one course per wave, up to the wave spinner's value.
				if(st == SurveyType.ONE_WAVE_ONE_QUESTIONNAIRE) {
					Course course = Course.createOffline(project, "survey");
					course.addGroups(catalogs);
					course.save();
					courses.add(course);
				} else {
					for (int c = 1; c <= owner.wavesSpinner.getInt(); c++) {
						Course course = Course.createOffline(project, "survey_" + c);
						List<FragenkatalogQuestionCatalog> catalogsForThisCourse = new ArrayList<>(catalogs);
						// Link-column types and the different-questionnaires type add freshly
						// generated catalogs to each wave, so every wave gets its own extra
						// catalogs.
						if (st.usesLinkColumn() || st == SurveyType.MULTIPLE_WAVES_DIFFERENT_QUESTIONNAIRES) {
							Collection<FragenkatalogQuestionCatalog> dynamicCatalogs = TestDataGenerator.createCatalogs(project, 1, 2,
									3, null);
							catalogsForThisCourse.addAll(dynamicCatalogs);
						}
						course.addGroups(catalogsForThisCourse);
						if (st.usesLinkColumn()) {
							course.setFreeAttribute(1, "" + c);
						}
						course.save();
						courses.add(course);
					}
				}

				int goodPercent=10,improvePercent=10;
				int maxAnswers = owner.answersSpinner.getInt();

				// Results are generated only for types without a link column and for participants
				// other than ANONYMOUS_NOGROUPS, and the same flag is passed on to AutoFillTask.
				boolean withResults = !st.usesLinkColumn() && pt != ParticipantType.ANONYMOUS_NOGROUPS;
				if(withResults) {
					TestDataGenerator.createResults(project, maxAnswers, courses);
				}
				new AutoFillTask(courses, maxAnswers, goodPercent, improvePercent, false, true, withResults).execute();
			}
		}
	}
}
