/*
 * Picker for an image stored per evaluation under this title and these image settings. loadStore
 * returns the evaluation's own image when EvalImage.copyFromParent returns true. Failing that, it
 * wraps the root evaluation's image in a SingleLanguageDocument for this evaluation. It returns
 * null when neither exists. createStore saves a newly chosen file as the evaluation's image in the
 * selected language.
 */
package SourceFile;

import de.talvano.common.Language;

import java.io.File;

public class DataFileLoader extends LogoChooser {
    private Evaluation evaluation;
    private ImageType2 settings;

    public DataFileLoader(String station, Evaluation evaluation, ImageType2 settings) {
        super(station);
        this.evaluation = evaluation;
        this.settings = settings;
        initView();
    }

    @Override
    protected LocalizedResourceStore loadStore() {
        LocalizedResourceStore document = null;
        if (EvalImage.copyFromParent(getTitle(), evaluation, settings)) {
            document = EvalImage.get(getTitle(), evaluation, settings);
        } else if (EvalImage.exists(getTitle(), Evaluation.getRootEvaluation().getId(), settings)) {
            document = new SingleLanguageDocument(EvalImage.get(getTitle(), Evaluation.getRootEvaluation(), settings), evaluation, settings);
        }
        return document;
    }

    @Override
    protected LocalizedResourceStore createStore(File file, String mimeType, Language selectedLanguage) {
        return EvalImage.create(getTitle(), evaluation, mimeType, settings, "", file, selectedLanguage);
    }
}
