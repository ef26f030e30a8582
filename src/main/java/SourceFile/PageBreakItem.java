/*
 * Marks a page break of one scope for a set of languages. Like the distance marker, it creates no
 * Frage and registers itself on the block at the given position instead. The scope decides
 * visibility, the copy rule and whether validation runs.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.zensus.Initializer;
import de.talvano.zensus.model.Frage;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Logger;

import javax.swing.ImageIcon;

public class PageBreakItem extends LayoutMarker<PageBreakItem> {

	@SuppressWarnings("unused")
	private static final Logger logger
		= Logger.getLogger(PageBreakItem.class.getName());

	private PageBreakScope scope;
	private Set<Language> languages;

	/**
	 * Both constructors build their own HashSet, so later changes to a passed set do not reach
	 * this item; setLanguages, by contrast, stores the given set as it is.
	 */
	public PageBreakItem(PageBreakScope scope, Language language) {
		super(null, null);
		this.scope = scope;
		this.languages = new HashSet<Language>();
		this.languages.add(language);
	}

	public PageBreakItem(PageBreakScope scope, Set<Language> languages) {
		super(null, null);
		this.scope = scope;
		this.languages = new HashSet<Language>(languages);
	}

	@Override
	public String getTitle() {
		return Messages.getString("dpaperpagebreak.name");
	}

	@Override
	public PageBreakItem duplicate(String namePattern, QuestionBlock<?> parent) {
		return new PageBreakItem(scope, languages);
	}

	@Override
	public Frage createFrage(QuestionBlock3 block, int position) {
		block.addPageBreak(position, scope, languages);
		return null;
	}

	@Override
	public int writeToFrage(QuestionBlock3 block, Frage frage, int position) {
		throw new UnsupportedOperationException("this does not represent a Frage");
	}

	@Override
	public QuestionType2 getType() {
		return QuestionType2.PAPER_PAGE_BREAK;
	}

	@Override
	public ImageIcon getIcon() {
		return IconLoader.loadIconSized("pagebreak", UiConstants.SMALL_ICON_SIZE);
	}

	public boolean isBreakItem() {
		return true;
	}

	@Override
	public boolean isLayoutElement() {
		return true;
	}

	@Override
	public boolean isVisibleFor(int flags) {
		// A flags value of 0 shows every break. Otherwise the scope's own bit must be set: 4 for
		// questionnaire, 0x100 for detail result, 0x200 for profile result. For flags 0x104, a
		// detail-result break shows and a profile-result break does not.
		return flags == 0
			|| (scope == PageBreakScope.QUESTIONNAIRE && (flags & 4) != 0)
			|| (scope == PageBreakScope.DETAIL_RESULT && (flags & 0x100) != 0)
			|| (scope == PageBreakScope.PROFILE_RESULT && (flags & 0x200) != 0);
	}

	@Override
	public PageBreakItem getPageBreakInfo() {
		return this;
	}

	@Override
	public boolean isPageBreak() {
		return true;
	}

	@Override
	public String getDisplayName() {
		return getTitle();
	}

	@Override
	public String toString() {
		return "PB " + scope;
	}

	public PageBreakScope getScope() {
		return scope;
	}

	public Set<Language> getLanguageSet() {
		return languages;
	}

	@Override
	public String reasonNotCopyable() {
		// Result-scope breaks return null here. A questionnaire break gets the fixed message in
		// strict mode and otherwise the base class's answer.
		if (scope != PageBreakScope.QUESTIONNAIRE) return null;

		if (Initializer.isStrictMode()) {
			return "Es dürfen keine manuellen Zeilenumbrüche dupliziert werden.";
		} else {
			return super.reasonNotCopyable();
		}
	}

	@Override
	public String validateAgainst(Collection conflicts) {
		// Result-scope breaks skip the base check and report nothing.
		if (scope != PageBreakScope.QUESTIONNAIRE) return null;
		return super.validateAgainst(conflicts);
	}

	public void setLanguages(Set<Language> languages) {
		this.languages = languages;
		markChanged();
	}

	@Override
	public boolean isQuestion() {
		return false;
	}
}
