package SourceFile;

import de.talvano.common.Stuff;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Builds export file names and remembers all names it has built.
 */
public class ExportFileNamer implements FileNameProvider {

    /**
     * Collects every name built, including repeats; the getter returns this live list itself.
     */
    private final List<String> fileNames = new ArrayList<>(5);
    private final String extension;

    private final Evaluation evaluation;

    public ExportFileNamer(final Evaluation evaluation, final String extension) {
        this.evaluation = evaluation;
        this.extension = extension;
    }

    @Override
    public String resolveFileName(@NotNull File dir, @Nullable ShortTitled disc, @Nullable LabelProvider disciplineProvider, @Nullable String extension) {

        // Without a discipline the name ends with an underscore, as in the evaluation name
        // followed by "_".
        final String discName = (disc == null ? "" : disc.shortTitle());

        // the extension given here is ignored, the one passed to the constructor is used
        final String fileName = new File(dir, Stuff.toFileName(evaluation.getName() + "_" + discName)).getAbsolutePath();

        // For example, with extension "pdf" a result looks like "/out/Name_Disc.pdf".
        final String absolutePath = fileName + "." + this.extension;

        fileNames.add(absolutePath);
        return absolutePath;
    }

    @Override
    public Collection<String> getFileNames() {
        return fileNames;
    }


}
