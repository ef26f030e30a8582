/*
 * Projects view whose rows come from the special projects root instead of Evaluation.findProjects.
 */
package SourceFile;

import java.util.List;

public class SpecialProjectsView extends ProjectsView{

    @Override
    protected List<Evaluation> loadProjects() {
        return Evaluation.findProjectsUnder(false, Application.getSpecialProjectsRoot(), true);
    }
}
