/*
 * Serialises the application's scoring entries into a JSON object keyed by entry key and writes it
 * to the output file; setOutputFile must be called before execute.
 */
package SourceFile;

import com.github.openjson.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import lombok.SneakyThrows;

public class ScoringRulesExport extends ActionTask {
    private File outputFile;

    /**
     * SneakyThrows lets the checked DataException leave execute without a throws clause.
     */
    @Override
    @SneakyThrows
    public void execute() {
        JSONObject json = new JSONObject();
        for (ScoringEntry scoringEntry : KlausApplication.getScoringAlgorithms()) {
            // A repeated key overwrites the earlier entry's value.
            json.put(scoringEntry.getKey(), scoringEntry.getValue());
        }

        try {
            // toString(1) indents each nesting level by one space.
            Files.writeString(outputFile.toPath(), json.toString(1));
        } catch (IOException e) {
            throw new DataException("Konnte Bepunktungsregeln nicht exportieren", e);
        }
    }

    @Override
    public String getName() {
        return "Bepunktungsregeln exportieren";
    }

    @Override
    public DuplexMode progressDialogLevel() {
        return DuplexMode.DELAYED;
    }

    public void setOutputFile(File outputFile) {
        this.outputFile = outputFile;
    }
}
