/*
 * Gathers one indicator's texts in one language from a Context2 for IndikatorTextSource. Either
 * only the fixed text is kept, or the name, description and hint are kept together with one
 * IndikatorAntwort per question.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;

import java.util.ArrayList;
import java.util.List;

class IndikatorDefinition implements IndikatorTextSource {

    private String name;
    private String fixedText;
    private String templateText;
    private String refValue;
    private String hint;

    private List<IndikatorAntwort> antworten;

    public IndikatorDefinition(Context2 ctx, EvaluationContext context, Language lang){

        this.name = ctx.getName(lang);

        this.refValue = ctx.getNameFor(lang);
        this.templateText = ctx.getDescriptionFor(lang);
        this.hint = ctx.getHint(lang);

        // When name, description and hint are all blank the fixed text is used instead; the other
        // three fields are set to null and antworten stays null, so getAnswers returns null in
        // that case.
        if (Stuff.isBlank(refValue) && Stuff.isBlank(templateText) && Stuff.isBlank(hint)){
            this.fixedText = ctx.getFixedText(lang);
            refValue = null;
            templateText = null;
            hint = null;
        } else {

            // One answer per question, in the order getQuestions returns them.
            List<AbstractQuestion<?>> questions = ctx.getQuestions();

            antworten = new ArrayList<>(questions.size());

            for (AbstractQuestion<?> q : questions)
                antworten.add(new IndikatorAntwort(q,context,ctx,lang));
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
