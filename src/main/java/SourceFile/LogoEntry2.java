/*
 * Connects one resolution slot of the owner's webLogo to LocalizedResourceStore. Every read and
 * write fetches the evaluation from evaluationSupplier and passes it, with size.getIndex() and the
 * given language, to webLogo; the title is always the fixed name.
 */
package SourceFile;

import de.talvano.common.Language;

import java.io.File;
import java.util.function.Supplier;

/**
 * One logo resolution of an evaluation, exposed as an editable resource; the evaluation and
 * language are read through suppliers on every call.
 */
class LogoEntry2 implements LocalizedResourceStore {
    /**
     * A raw supplier read on each call; its value is cast to TextStore for reads and writes and to
     * Evaluation for reset, so it must fit both.
     */
    final Supplier evaluationSupplier;
    final ResolutionScale size;
    final String name;
    /**
     * Used only by reset, which takes no language parameter.
     */
    final Supplier languageSupplier;
    final LogoProvider owner;

    LogoEntry2(LogoProvider owner, Supplier evaluationSupplier, ResolutionScale size, String name, Supplier languageSupplier) {
        this.owner = owner;
        this.evaluationSupplier = evaluationSupplier;
        this.size = size;
        this.name = name;
        this.languageSupplier = languageSupplier;
    }

    @Override
    public void saveFile(Language language, File fil, String mimetype) {
        // The entry name is stored as the file name.
        this.owner.webLogo.writeBinaryValue((TextStore) this.evaluationSupplier.get(), language, this.size.getIndex(), fil, mimetype, this.name);
    }

    @Override
    public void saveText(Language language, String text) {
    }

    @Override
    public boolean isClosed() {
        return true;
    }

    @Override
    public String getContent(Language language) {
        return this.owner.webLogo.readEvaluated((TextStore) this.evaluationSupplier.get(), language, this.size.getIndex());
    }

    @Override
    public String getTitle(Language language) {
        return this.name;
    }

    @Override
    public String getBasePath() {
        // Every entry of the same owner reports the same base path, the webLogo key, whatever its
        // resolution.
        return this.owner.webLogo.getKey();
    }

    @Override
    public File getFile(Language language) {
        return this.owner.webLogo.readFile((TextStore) this.evaluationSupplier.get(), language, this.size.getIndex());
    }

    @Override
    public void reset() {
        // Resets the stored logo of this resolution for the language returned by the supplier.
        this.owner.webLogo.setValue8((Evaluation) this.evaluationSupplier.get(), this.size.getIndex(), (Language) this.languageSupplier.get());
    }
}
