package SourceFile;

import javax.swing.JComponent;

/**
 * A statement that shows its question when opened and builds the question's panel as its component.
 */
public class QuestionItem extends Statement2 {
        private Question2 question;

        private ViewFactory2 renderer;

        public QuestionItem(String s, Question2 question, double verfügbarkeit, ViewFactory2 renderer) {
            super(s, verfügbarkeit);
            this.question = question;
            this.renderer = renderer;
        }

        @Override
        public void showQuestion(MainWindow2 frame) {
            frame.showQuestion(question);
        }

        @Override
        public JComponent createComponent(Questionnaire2 courseInfo) {
            return buildPanel(question, renderer, courseInfo, null);
        }
    }
