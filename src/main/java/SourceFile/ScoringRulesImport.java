/*
 * Loads scoring rules from scoring.json in an exam directory and applies them to the exam model:
 * root rules for single-choice, multiple-choice and K-Prim become catalog settings, and
 * per-section rules become question block attributes. Each rule is resolved through loadScoring,
 * which loads a stored scheme by id, reuses an equal scheme, or registers the imported one under a
 * free name. A missing scoring.json makes the import a no-op, and the model is saved only after
 * all rules were applied.
 */
package SourceFile;

import com.github.openjson.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import lombok.SneakyThrows;

public class ScoringRulesImport extends ActionTask {
    private static final Logger LOGGER = Logger.getLogger(ScoringRulesImport.class.getName());

    private File examDir;

    public ScoringRulesImport(File examDir) {
        this.examDir = examDir;
    }

    @Override
    @SneakyThrows
    public void execute() {
        try {
            FragenkatalogQuestionCatalog model = KlausApplication.getExamModel();
            File scoringRulesFile = ZipUtil.extractEntry(examDir, "scoring.json");
            // No scoring.json means nothing is changed and the model is not saved.
            if (scoringRulesFile == null)
                return;

            JSONObject json = new JSONObject(Files.readString(scoringRulesFile.toPath()));

            // The root key holds exam-wide rules; each of the three kinds is optional, and an
            // absent kind leaves the existing catalog setting unchanged.
            ScoringScheme scMain = loadScoring(ScoringEntry.getRootKey(), "sc", json);
            if (scMain != null) {
                model.setSetting(CatalogSetting.SINGLE_SELECTION_SCORING_ALGORITHM,
                        scMain.getRuleId().toString());
            }
            ScoringScheme mcMain = loadScoring(ScoringEntry.getRootKey(), "mc", json);
            if (mcMain != null) {
                model.setSetting(CatalogSetting.MULTI_SELECTION_SCORING_ALGORITHM,
                        mcMain.getRuleId().toString());
            }
            ScoringScheme kprimMain = loadScoring(ScoringEntry.getRootKey(), "kprim", json);
            if (kprimMain != null) {
                model.setSetting(CatalogSetting.KPRIM_SCORING_ALGORITHM,
                        kprimMain.getRuleId().toString());
            }

            List<QuestionBlock3> blocks = ExamStructurePerspective.deactivateView();
            // Section rules are applied only if the file's section count fits the exam's blocks;
            // this is checked once for all blocks.
            boolean hasOnlySection = hasOnlySection(json, blocks.size());
            for (int i = 0; i < blocks.size(); i++) {
                QuestionBlock3 questionBlock = blocks.get(i);
                // Section keys are numbered from 1, so block 0 reads getQuestionKey(1).
                String questionKey = ScoringEntry.getQuestionKey(i + 1);
                // loadScoring runs even when hasOnlySection is false, so an unmatched rule can
                // still be registered although no block receives it.
                ScoringScheme scSection = loadScoring(questionKey, "sc", json);
                if (hasOnlySection && scSection != null)
                    questionBlock.setAttribute(QuestionBlockAttribute.SINGLE_SCORING,
                            scSection.getRuleId().toString());

                ScoringScheme mcSection = loadScoring(questionKey, "mc", json);
                if (hasOnlySection && mcSection != null)
                    questionBlock.setAttribute(QuestionBlockAttribute.MULTI_SCORING,
                            mcSection.getRuleId().toString());

                ScoringScheme kprimSection = loadScoring(questionKey, "kprim", json);
                if (hasOnlySection && kprimSection != null)
                    questionBlock.setAttribute(QuestionBlockAttribute.KPRIM_SCORING,
                            kprimSection.getRuleId().toString());
            }
            model.save();
        } catch (IOException e) {
            // Read failures and invalid scoring expressions both become DataException, each with
            // its own message, and model.save() is then skipped.
            LOGGER.log(Level.SEVERE, "Error occured while reading .klaus file", e);
            throw new DataException("Konnte Bepunktungsregeln nicht importieren", e);
        } catch (ScoringException e) {
            LOGGER.log(Level.SEVERE, "Error occured while processing scorings expression. ", e);
            throw new DataException("Bepunktungsregel fehlerhaft, kein Import möglich", e);
        }
    }

    /**
     * True when a key exists for numSections and none for numSections + 1. With 3 blocks, a key
     * for section 3 and none for section 4 gives true, and a key for section 4 gives false; lower
     * section keys are not checked.
     */
    private boolean hasOnlySection(JSONObject json, int numSections) {
        return json.has(ScoringEntry.getQuestionKey(numSections)) && !json.has(ScoringEntry.getQuestionKey(numSections + 1));
    }

    /**
     * Returns null when the section or the kind is absent. A rule whose imported id is valid is
     * loaded from the database by that id; otherwise an existing scheme that matches it is reused,
     * and only failing that is it registered under a unique name.
     */
    private ScoringScheme loadScoring(String section, String kind, JSONObject json) throws ScoringException {
        if (!json.has(section) || !json.getJSONObject(section).has(kind))
            return null;
        Scoring imported = Scoring.fromJson(json.getJSONObject(section).getJSONObject(kind));
        if (imported.isValid())
            return ScoringScheme.loadFromDB2(imported.getId());
        ScoringScheme found = findMatchingScoring(imported);
        if (found != null)
            return found;

        imported.setName(uniqueName(imported.getName()));
        return ScoringScheme.register(imported);
    }

    /**
     * Tries the name itself, then name_1, name_2 and so on, each time suffixing the original name:
     * if "Std" and "Std_1" exist, the result is "Std_2".
     */
    private String uniqueName(String name) {
        int num = 1;
        String nam = name;
        while (nameExists(nam)) {
            nam = name + "_" + num;
            ++num;
        }
        return nam;
    }

    private boolean nameExists(String nam) {
        // Compares against getName12 of every scheme returned by getAllSchemes(true),
        // case-sensitively through String.equals.
        for (ScoringScheme s : ScoringScheme.getAllSchemes(true)) {
            if (s.getName12().equals(nam))
                return true;
        }
        return false;
    }

    /**
     * Returns the first scheme reported as matching, in getAllSchemes order.
     */
    private ScoringScheme findMatchingScoring(Scoring imported) {
        for (ScoringScheme s : ScoringScheme.getAllSchemes(true)) {
            if (s.matches(imported))
                return s;
        }
        return null;
    }

    @Override
    public String getName() {
        return "Bepunktungsregeln importieren";
    }

    @Override
    public DuplexMode progressDialogLevel() {
        return DuplexMode.DELAYED;
    }
}
