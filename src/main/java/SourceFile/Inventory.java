/*
 * A named set of question-catalog modules, split into primary and secondary lists by the subclass.
 * collectAllQuestions turns the primary modules and then the secondary ones into catalogs, passing
 * the inventory key and session to each module. toString returns the title.
 */
package SourceFile;

import java.util.Vector;

public abstract class Inventory {
	protected Inventory() {}
	
	Vector<FragenkatalogQuestionCatalog> collectAllQuestions(Evaluation session) {
		Vector<FragenkatalogQuestionCatalog> catalogs=new Vector<FragenkatalogQuestionCatalog>();
		catalogs.addAll(collectPrimaryQuestions(session));
		catalogs.addAll(collectSecondaryQuestions(session));
		return catalogs;
	}
	
	Vector<FragenkatalogQuestionCatalog> collectPrimaryQuestions(Evaluation session) {
		return collectInto(session, new Vector<FragenkatalogQuestionCatalog>(), getPrimaryModules());
	}

	Vector<FragenkatalogQuestionCatalog> collectSecondaryQuestions(Evaluation session) {
		return collectInto(session, new Vector<FragenkatalogQuestionCatalog>(), getSecondaryModules());
	}

	/**
	 * A module whose createCatalog returns null is skipped. With two modules where one returns
	 * null, a single catalog results.
	 */
	private Vector<FragenkatalogQuestionCatalog> collectInto(Evaluation session, Vector<FragenkatalogQuestionCatalog> catalogs, QuestionCatalog[] modules) {
		for(QuestionCatalog item: modules) {
			FragenkatalogQuestionCatalog catalog=item.createCatalog(getKey(), session);
			if(catalog!=null)
				catalogs.add(catalog);
		}
		return catalogs;
	}
	
	abstract QuestionCatalog[] getPrimaryModules();
	abstract QuestionCatalog[] getSecondaryModules();
	abstract String getKey();
	abstract String getTitle();
	
	@Override
	public String toString() {
		return getTitle();
	}
}
