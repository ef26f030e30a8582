/*
 * Gathers one indicator's texts in one language for IndikatorTextSource, reading them from the
 * Indicator itself. A non-empty template supplies the three template parts and one
 * IndikatorAntwort per question; otherwise only the normalized fixed text is kept and the other
 * fields stay null.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;

import java.util.ArrayList;
import java.util.List;

class IndikatorInfo implements IndikatorTextSource{

    private String name;
    private String fixedText;
    private String templateText;
    private String refValue;
    private String hint;

    private List<IndikatorAntwort> antworten;

    public IndikatorInfo(Indicator indicator, EvaluationContext context, Language lang){

        this.name = indicator.getName8(lang);

        IndikatorTemplateText template = indicator.getTemplate(lang);

        // The template's header, body and footer are stored as refValue, templateText and hint,
        // as in IndikatorDefinition.
        if (!template.isEmpty()){
            refValue = template.getName();
            templateText = template.getTemplateText();
            hint = template.getFixedText();
            // Answers follow the indicator's question order, indices 0 to getQuestionCount()-1.
            int count = indicator.getQuestionCount();
            antworten = new ArrayList<>(count);
            for (int i=0;i<count;i++)
                antworten.add(new IndikatorAntwort(indicator.getQuestion(i),context,indicator,lang));
        } else {
            // In this branch antworten stays null, so getAnswers returns null.
            fixedText = Stuff.normalize(indicator.getFixedText(lang));
        }
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getFixedText() {
        return fixedText;
    }

    @Override
    public String getTemplateText() {
        return templateText;
    }

    @Override
    public String getHint() {
        return hint;
    }

    @Override
    public String getRefValue() {
        return refValue;
    }

    @Override
    public List<IndikatorAntwort> getAnswers() {
        return antworten;
    }
}
