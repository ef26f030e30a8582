package SourceFile;

import de.talvano.common.Language;

import java.io.File;

/**
 * Loads or creates the image with this loader's title for one evaluation and its image settings.
 */
public class DataFileLoader extends LogoChooser {
    private Evaluation evaluation;
    private ImageSettings settings;

    public DataFileLoader(String station, Evaluation evaluation, ImageSettings settings) {
        super(station);
        this.evaluation = evaluation;
        this.settings = settings;
        initView();
    }

    @Override
    protected LocalizedResourceStore loadStore() {
        LocalizedResourceStore document = null;
        // The evaluation's own copy is used first; otherwise the root evaluation's image is
        // wrapped as a single-language document.
        if (EvalImage.copyFromParent(getTitle(), evaluation, settings)) {
            document = EvalImage.get(getTitle(), evaluation, settings);
        } else if (EvalImage.exists(getTitle(), Evaluation.getRootEvaluation().getId(), settings)) {
            document = new SingleLanguageDocument(EvalImage.get(getTitle(), Evaluation.getRootEvaluation(), settings), evaluation, settings);
        }
        // Null when neither the evaluation nor the root evaluation has this image.
        return document;
    }

    @Override
    protected LocalizedResourceStore createDocument(File file, String caption, Language selectedLanguage) {
        return EvalImage.create(getTitle(), evaluation, caption, settings, "", file, selectedLanguage);
    }
}
