package SourceFile;

import javax.swing.JComponent;

/**
 * A tip that shows its question when opened and builds the question's panel as its component.
 */
public class QuestionItem extends Tip {
        private Question2 question;

        private Renderer renderer;

        public QuestionItem(String s, Question2 question, double verfügbarkeit, Renderer renderer) {
            super(s, verfügbarkeit);
            this.question = question;
            this.renderer = renderer;
        }

        @Override
        public void showQuestion(AppFrame frame) {
            frame.showQuestion(question);
        }

        @Override
        public JComponent createComponent(CourseInfo courseInfo) {
            return buildPanel(question, renderer, courseInfo, null);
        }
    }
