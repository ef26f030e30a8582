/*
 * Holds the project, user and language in final fields set once by the constructor. The user is
 * kept in a package-visible field only, since no method here returns it.
 */
package SourceFile;

import de.talvano.common.Language;

class ProjectContextImpl implements ProjectContext {
    final Evaluation project;
    final User dataSource;
    final Language language;

    ProjectContextImpl(Evaluation project, User dataSource, Language language) {
        this.project = project;
        this.dataSource = dataSource;
        this.language = language;
    }

    @Override
    public Evaluation getProject() {
        return project;
    }

    @Override
    public Language getLanguage() {
        return language;
    }
}
