/*
 * Maps an evaluation to the one that holds published data. The simulation evaluation maps to the
 * root area's published evaluations, and an area's unpublished evaluation maps to that area's
 * published one. Any other evaluation stays as it is only when Initializer.isQuestorPro() is true;
 * otherwise it also maps to its area's published one.
 */
package SourceFile;

import de.talvano.zensus.Initializer;

public class EvalResolver {
    public static Evaluation resolveEval(Evaluation simEval) {
        if (Evaluation.getSimulationEval().equals(simEval)) {
            return Area2.getRoot().getPublishedEvaluations();
        }

        Area2 fach = simEval.getFach();
        if (simEval.equals(fach.getUnpublishedEvaluations())) {
            return resolveProjectEval(fach);
        } else if (Initializer.isQuestorPro()) {
            return simEval;
        }
        return resolveProjectEval(fach);
    }

    public static Evaluation resolveProjectEval(Area2 fach) {
        return fach.getPublishedEvaluations();
    }
}
