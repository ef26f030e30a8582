/*
 * Tab for choosing the languages of the course selected in the owning panel. refresh offers the
 * first selected course's evaluation languages, and adds the evaluation's extra languages when not
 * running QuestorPro. setData stores the view's selection on the course and saves it only when the
 * selection differs from the current languages.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.zensus.Initializer;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComponent;

import org.jetbrains.annotations.Nullable;

public class LanguageTab extends ObservableTab<Course>
{
	protected LanguageListPanel view;
    private final BasePanel<Course> owner;
	
	public LanguageTab(LanguageListPanel view, BasePanel<Course> owner)
	{
		super();
		this.view = view;
		this.owner = owner;
	}
	
	@Override
	public JComponent getComponent()
	{
		return view.createContent();
	}

	@Override
	public String getTabName()
	{
		return "Sprachen";
	}

	@Override
	public void refresh()
	{
		List<Course> surveys = owner.getSelectedItems();
		List<Language> langs = new ArrayList<>();
		if (surveys != null)
		{
			Course survey = surveys.get(0);
			langs.addAll(survey.getEvaluation().getLanguages());
			if (!Initializer.isQuestorPro())
				for (Language lang : survey.getEvaluation().getExtraLanguages())
				{
					// Extra languages that are already offered are skipped, so each language
					// appears once.
					if (!langs.contains(lang))
						langs.add(lang);
				}
			view.setSurvey(survey, langs);
		}
		else
			view.setSurvey(null, langs);
	}

	@Override
	public void setData(@Nullable Course data)
	{
		if (data == null)
		{
			// A null course is logged at FINE level and ignored.
			Logger.getLogger(BasePanel.class.getSimpleName()).log(
					Level.FINE, "try to commit null in " +getClass().getName());
			return;
		}
		List<Language> olddata = data.getLanguages();
		List<Language> newdata = view.getSelectedLanguages();
		// An unchanged selection skips the save and both repaints.
		if(olddata.equals(newdata))
			return;
		data.setLanguages(newdata);
        data.save();
		
		view.repaint();
		owner.repaint();
	}
	
	@Override
	public String getTooltip()
	{
		return "Sprachen wählen";
	}
	
	
}
