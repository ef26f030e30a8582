/*
 * Gives access to an evaluation and a language. The factory methods build a ProjectContextImpl,
 * with the one-argument form passing null for user and language. getCurrentProject returns
 * getProject unless overridden.
 */
package SourceFile;

import de.talvano.common.Language;

public interface ProjectContext {

    static ProjectContext create(Evaluation project, User dataSource, Language language) {
        return new ProjectContextImpl(project, dataSource, language);
    }

    static ProjectContext create(Evaluation project) {
        return create(project, null, null);
    }

    Evaluation getProject();

    Language getLanguage();

    default Evaluation getCurrentProject() {
        return getProject();
    }
}
