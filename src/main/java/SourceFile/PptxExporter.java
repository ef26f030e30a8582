/*
 * Builds a PowerPoint report from a template package: loadTemplate fills the title slide and takes
 * five prototype slides out of the deck, then handleQuestion clones them for each subheading and
 * question row. Chart questions get one image slide plus comment slides of up to eight comments
 * each; free and short text questions get slides of up to ten comments each. The prototypes, their
 * layouts and the image bounds are fields shared by all export methods, so loadTemplate, via
 * writeResult or renderTitle, must run before any row is rendered. Placeholder text is filled with
 * variableReplace using markup-free, XML-escaped text.
 */
package SourceFile;

import lombok.SneakyThrows;
import de.talvano.common.Language;
import de.talvano.common.Stuff;
import de.talvano.zensus.model.Frage;

import jakarta.xml.bind.JAXBContext;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang3.StringEscapeUtils;
import org.docx4j.XmlUtils;
import org.docx4j.dml.CTRegularTextRun;
import org.docx4j.dml.CTTextNormalAutofit;
import org.docx4j.dml.CTTextParagraph;
import org.docx4j.dml.CTTextParagraphProperties;
import org.docx4j.dml.STTextHorzOverflowType;
import org.docx4j.dml.STTextVertOverflowType;
import org.docx4j.dml.STTextWrappingType;
import org.docx4j.openpackaging.exceptions.Docx4JException;
import org.docx4j.openpackaging.packages.PresentationMLPackage;
import org.docx4j.openpackaging.parts.PartName;
import org.docx4j.openpackaging.parts.PresentationML.MainPresentationPart;
import org.docx4j.openpackaging.parts.PresentationML.SlideLayoutPart;
import org.docx4j.openpackaging.parts.PresentationML.SlidePart;
import org.pptx4j.pml.Shape;
import org.pptx4j.pml.Sld;

public class PptxExporter extends ExportBase {
    private static final Logger LOG = Logger.getLogger(PptxExporter.class.getName());


    PresentationMLPackage presentation;
    MainPresentationPart mainPart;
    SlideLayoutPart subheadingLayout;
    SlideLayoutPart questionLayout;
    /**
     * Prototype slides kept out of the deck; each exported slide is a deep copy of one of them,
     * appended in the order rows are handled.
     */
    SlidePart normalSlide;
    SlidePart altSlide;
    SlidePart subheadingSlide;
    SlidePart freeTextSlide;
    SlidePart commentSlide;
    /**
     * Position and size of the image placeholder on the normal and alt prototypes, read before
     * that placeholder shape is removed.
     */
    ShapeBounds normalBounds;
    ShapeBounds altBounds;


    @Override
    @SneakyThrows
    protected void writeResult(ReportType reportType, Person addressee, String filename, Language language) {
        // The template comes from the application database; the file is saved only after all
        // sections are generated, and Docx4JException or DataException2 become a DataException
        // with a generic message.
        try {
            loadTemplate(
                    PresentationChecker.loadPresentation(
                            EvalMode.PPTX_TEMPLATE.getTemplateFile((TextStore) Application.getDatabase())
                    ),
                    reportType.shortTitle(),
                    addressee.getDisplayName()
            );

            fireProgress(0, "Generiere Ergebnis", "Öffne Datei");

            setLanguage(language);
            generateWithCreators(
                    reportType.resolveItems(getSettings(), language, dataSource),
                    reportType.shortTitle(), addressee
            );

            PresentationChecker.savePresentation(presentation, new File(filename));
        }
        catch (Docx4JException | DataException2 e) {
            throw new DataException("Fehler in der PPTX-Datei-Generierung");
        }
    }


    /**
     * Opens a presentation made outside of {@link #writeResult}: fills the title slide of the
     * template and keeps its prototype slides, see {@link #loadTemplate}.
     */
    public void renderTitle(PresentationMLPackage presentation, String title, String subtitle) {
        loadTemplate(presentation, title, subtitle);
    }

    /**
     * The language of the slides that follow.
     */
    public void initSlides(Language language) {
        setLanguage(language);
    }

    /**
     * Adds the slides of one report section for the rows of the given model, reporting progress
     * from start to end.
     */
    public boolean renderSection(ReportSection section, int start, int end, String title, Language language, QuestionnaireModel model) throws DataException2 {
        return generateRows(section, start, end, title, language, model);
    }

    @SneakyThrows
    protected void loadTemplate(PresentationMLPackage presentation, String topic, String subtopic) {
        try {
            this.presentation = presentation;
            // Parts are looked up by fixed part names: layout 1 serves subheading slides and
            // layout 2 every other cloned slide.
            mainPart = (MainPresentationPart)presentation.getParts().getParts()
                    .get(new PartName("/ppt/presentation.xml"));
            subheadingLayout = (SlideLayoutPart)presentation.getParts().getParts()
                    .get(new PartName("/ppt/slideLayouts/slideLayout1.xml"));
            questionLayout = (SlideLayoutPart)presentation.getParts().getParts()
                    .get(new PartName("/ppt/slideLayouts/slideLayout2.xml"));

            // A template with fewer than four slides is rejected; the DataException2 is caught
            // below and turned into a DataException.
            if (mainPart.getSlideCount() < 4)
                throw new DataException2("Die Vorlagendatei scheint nicht geeignet zu sein.");

            // Slide 0 is the title slide, with the placeholders titel and untertitel.
            SlidePart slide = mainPart.getSlide(0);
            HashMap<String, String> mappings = new HashMap<>();
            mappings.put("titel", escapeText(topic));
            mappings.put("untertitel", escapeText(subtopic));
            slide.variableReplace(mappings);


            // the following template slides are removed and serve as prototypes for cloned slides
            normalSlide = mainPart.getSlide(1);
            altSlide = mainPart.getSlide(2);
            subheadingSlide = mainPart.getSlide(3);
            freeTextSlide = mainPart.getSlide(4);
            commentSlide = mainPart.getSlide(5);

            // Removing the slides keeps them out of the saved deck, while the SlidePart objects
            // held in the fields still serve as cloning sources.
            mainPart.removeSlide(normalSlide.getSourceRelationship());
            mainPart.removeSlide(altSlide.getSourceRelationship());
            mainPart.removeSlide(subheadingSlide.getSourceRelationship());
            mainPart.removeSlide(freeTextSlide.getSourceRelationship());
            mainPart.removeSlide(commentSlide.getSourceRelationship());

            // The text shapes of these prototypes are emptied and set to no wrapping, clipped
            // horizontal and free vertical overflow, and autofit at 100000, which is 100 percent
            // font scale in DrawingML thousandths, so later cloned slides start with an empty text
            // body.
            prepareTextShape(freeTextSlide, 1);
            prepareTextShape(commentSlide, 1);
            prepareTextShape(altSlide, 2);

            // Shape 1 of the normal and alt slides is the image placeholder: its bounds are kept
            // and the shape is removed. On the alt slide the text shape prepared at index 2 thus
            // moves to index 1, where exportQuestion later finds it.
            normalBounds = ShapeBounds.fromShape(
                    (Shape)normalSlide.getContents().getCSld().getSpTree().getSpOrGrpSpOrGraphicFrame().get(1)
            );
            normalSlide.getContents().getCSld().getSpTree().getSpOrGrpSpOrGraphicFrame().remove(1);

            altBounds = ShapeBounds.fromShape(
                    (Shape)altSlide.getContents().getCSld().getSpTree().getSpOrGrpSpOrGraphicFrame().get(1)
            );
            altSlide.getContents().getCSld().getSpTree().getSpOrGrpSpOrGraphicFrame().remove(1);
        }
        catch (Exception e) {
            LOG.log(Level.SEVERE, "while applying template", e);
            throw new DataException("Fehler in der PPTX-Datei-Generierung (Vorlage)");
        }
    }



    @SneakyThrows
    private SlidePart cloneSlide(SlidePart slidePart, SlideLayoutPart layoutPart) {
        // The slide XML is deep-copied, the prototype's relationships part is shared, the slide is
        // appended to the deck and linked to the given layout, so every call adds exactly one
        // slide at the end.
        JAXBContext jaxbContext = slidePart.getJAXBContext();
        SlidePart newSl = new SlidePart();

        // Now we need a Relationship from the new slide
        // to the slideLayout

        newSl.setContents(
                XmlUtils.deepCopy(slidePart.getContents(), jaxbContext)
        );
        newSl.setPartShortcut(slidePart.getRelationshipsPart());
        mainPart.addSlide(newSl);
        newSl.addTargetPart(layoutPart);
        return newSl;
    }

    @Override
    public String getFileExtension() {
        return "pptx";
    }

    @Override
    protected Boolean handleQuestion(ReportSection section, QuestionItem2 row, QuestionItem2 next) {
        // Types other than subheadings and questions yield null instead of a true or false result.
        switch (row.getType()) {
            case SUB_HEADING:
                return exportSubheading(row);

            case QUESTION:
                return exportQuestion(section, row);

            default:
                return null;
        }
    }

    @SneakyThrows
    private boolean exportQuestion(ReportSection section, QuestionItem2 row) {
        // A question row without a question produces no slide.
        Frage question = row.question();
        if (question == null)
            return false;

        // Free text and short text questions take the same comment-list path.
        if (question.isFreeText()) {
            // get and write free text pages
            return exportFreeTextSlides(section, row);

        } else if (question.isShortText()) {
            return exportFreeTextSlides(section, row);

        } else if (question.isScale() || question.isSingleChoice() || question.isMultipleChoice() || question.isMatrix() || question.isRanking()) {
            try {
                BufferedImage image = section.renderImage(row, null);
                if (image == null)
                    return false;

                // The page count includes the image slide, e.g. 17 comments give 1 + ceil(17 / 8)
                // = 4 and the title suffix " (1/4)"; without comments there is no suffix.
                int pageCount = 1;
                if (question.hasComments()) {
                    List<String> comments = section.getComments(row);
                    pageCount += (int)Math.ceil(comments.size()/8d);
                }
                // Questions needing a legend use the alt prototype, which has a text shape for
                // that legend.
                boolean alt = question.needsLegend(language);
                SlidePart sourceSlide = alt? altSlide : normalSlide;
                ShapeBounds bounds = alt? altBounds : normalBounds;

                SlidePart target = cloneSlide(sourceSlide, questionLayout);
                HashMap<String, String> mappings = new HashMap<>();
                mappings.put("fragetext", escapeText(question.getText(language) +
                        (pageCount > 1? " (1/"+pageCount+")" : "")));
                target.variableReplace(mappings);

                // The image is scaled to the placeholder width keeping its aspect ratio, e.g. 800
                // by 400 pixels and width 6000000 give height 3000000; its y position is the
                // placeholder height minus half the image height, e.g. 4000000 - 1500000 =
                // 2500000.
                float ratio = (float)image.getWidth() / image.getHeight();
                long w = bounds.getWidth();
                long h = (long)(w / ratio);

                PresentationChecker.addImageToSlide(image, presentation, target, "",
                        escapeText(question.getText(language).getText()),
                        bounds.getOffsetX(), bounds.getHeight()-h/2, w, h
                );

                // For non-matrix legend questions, each option becomes one paragraph "marker -
                // option", with createLabels given the option count and whether the question is
                // not a scale.
                if (alt && !question.isMatrix()) {
                    List<String> values = question.getOptions(row.getLanguage());
                    List<String> markers = Stuff.createLabels(values.size(), !question.isScale());
                    List<CTTextParagraph> targetText =
                            ((Shape)target.getContents().getCSld().getSpTree().getSpOrGrpSpOrGraphicFrame().get(1))
                                    .getTxBody().getP();
                    for (int i = 0; i < markers.size(); i++) {
                        CTTextParagraph p = new CTTextParagraph();
                        CTRegularTextRun r = new CTRegularTextRun();
                        r.setT(MarkupFormatter.stripAllMarkup(markers.get(i) + " - " + values.get(i)));
                        p.getEGTextRun().add(r);
                        p.setPPr(new CTTextParagraphProperties());
                        targetText.add(p);
                    }
                }

                // Comment slides follow the image slide, captioned with the first comment type.
                if (question.hasComments()) {
                    exportCommentSlides(question.getText(language).getText(), question.getCommentTypes(language).get(0),
                            section.getComments(row));
                }

                return true;
            }
            catch (Exception e) {
                throw new DataException2("Fehler bei der Erzeugung vom PowerPoint Dokument", e);
            }
        }

        throw new IllegalArgumentException("unhandled row type");
    }


    @SneakyThrows
    private boolean exportCommentSlides(String text, String contextText, List<String> comments) {
        // Up to eight comments per slide; with no comments no slide is made and false is returned.
        int pageCount = (int)Math.ceil(comments.size()/8d);
        if (pageCount == 0)
            return false;

        try {
            int commentNo = 0;
            // The page counter is only a limit; the break ends the loop once every comment is
            // placed. With 17 comments the slides hold 8, 8 and 1, titled (2/4), (3/4) and (4/4)
            // to follow the image slide's (1/4).
            for (int page = 0; page <= pageCount; page++) {
                if (commentNo >= comments.size())
                    break;

                SlidePart target = cloneSlide(commentSlide, questionLayout);
                List<CTTextParagraph> targetText =
                        ((Shape)target.getContents().getCSld().getSpTree().getSpOrGrpSpOrGraphicFrame().get(1))
                                .getTxBody().getP();

                // offset counts the lines on the current slide, while commentNo continues across
                // slides.
                for (int offset = 1; offset <= 8 && commentNo < comments.size(); commentNo++, offset++) {
                    CTTextParagraph p = new CTTextParagraph();
                    CTRegularTextRun r = new CTRegularTextRun();
                    r.setT(MarkupFormatter.stripAllMarkup(comments.get(commentNo)));
                    p.getEGTextRun().add(r);
                    p.setPPr(new CTTextParagraphProperties());
                    targetText.add(p);
                }

                HashMap<String, String> mappings = new HashMap<>();
                mappings.put("fragetext", escapeText(text + " (" +(page+2)+ "/" +(pageCount+1)+ ")"));
                mappings.put("kommentartyp", escapeText(contextText));
                target.variableReplace(mappings);
            }

            return true;
        }
        catch (Exception e) {
            throw new DataException2("Fehler bei der Erzeugung vom PowerPoint Dokument", e);
        }
    }


    @SneakyThrows
    private boolean exportFreeTextSlides(ReportSection section, QuestionItem2 row) {
        List<String> comments = section.getComments(row);
        // Up to ten comments per slide, e.g. 23 comments give three slides of 10, 10 and 3, titled
        // (1/3) to (3/3); with no comments nothing is added and false is returned.
        int pageCount = (int)Math.ceil(comments.size()/10d);
        if (pageCount == 0)
            return false;

        try {
            int commentNo = 0;
            for (int page = 0; page <= pageCount; page++) {
                if (commentNo >= comments.size())
                    break;

                SlidePart target = cloneSlide(freeTextSlide, questionLayout);
                List<CTTextParagraph> targetText =
                        ((Shape)target.getContents().getCSld().getSpTree().getSpOrGrpSpOrGraphicFrame().get(1))
                                .getTxBody().getP();

                for (int offset = 1; offset <= 10 && commentNo < comments.size(); commentNo++, offset++) {
                    CTTextParagraph p = new CTTextParagraph();
                    CTRegularTextRun r = new CTRegularTextRun();
                    r.setT(MarkupFormatter.stripAllMarkup(comments.get(commentNo)));
                    p.getEGTextRun().add(r);
                    p.setPPr(new CTTextParagraphProperties());
                    targetText.add(p);
                }

                HashMap<String, String> mappings = new HashMap<>();
                mappings.put("freitextfragetext", escapeText(row.question().getText(language) + " (" +(page+1)+ "/" +pageCount+ ")"));
                target.variableReplace(mappings);
            }

            return true;
        }
        catch (Exception e) {
            throw new DataException2("Fehler bei der Erzeugung vom PowerPoint Dokument", e);
        }
    }


    @SneakyThrows
    private boolean exportSubheading(QuestionItem2 row) {
                try {
                        // Subheading slides use their own layout and put the row text into the
                        // zwischenueberschrift placeholder.
                        SlidePart target = cloneSlide(subheadingSlide, subheadingLayout);
                        HashMap<String, String> mappings = new HashMap<>();
                        mappings.put("zwischenueberschrift", escapeText(row.getText()));
                        target.variableReplace(mappings);
                        return true;
                }
                catch (Exception e) {
                        throw new DataException2("Fehler bei der Erzeugung vom PowerPoint Dokument", e);
                }
            }


    @SneakyThrows
    private void prepareTextShape(SlidePart slidePart, int shapeNo) {
        // Callers pass the shape's index as it stands before the image placeholder is removed.
        Shape shape = (Shape)slidePart.getContents().getCSld().getSpTree().getSpOrGrpSpOrGraphicFrame().get(shapeNo);
        shape.getTxBody().getP().clear();
        shape.getTxBody().getBodyPr().setVertOverflow(STTextVertOverflowType.OVERFLOW);
        shape.getTxBody().getBodyPr().setHorzOverflow(STTextHorzOverflowType.CLIP);
        shape.getTxBody().getBodyPr().setWrap(STTextWrappingType.NONE);

        CTTextNormalAutofit autofit = new CTTextNormalAutofit();
        autofit.setFontScale(100000);
        shape.getTxBody().getBodyPr().setNormAutofit(autofit );

    }


    @Override
    protected void prepareCreator(ReportSection creator, Course course, Person addressee, Language lang) {
        // PPTX sections are prepared without a document or writer, as slides are built here from
        // rows.
        creator.prepareFor(course, addressee, targetType, lang, creators);
    }


    /**
     * All slides are written while rows are handled, so sections need no finishing step.
     */
    @Override
    protected void finishCreator(ReportSection section, Language language, int i, int creatorsSize) {
        /* nothing to do */
    }


    /**
     * Markup is removed before XML 1.1 escaping because variableReplace substitutes the text into
     * the slide XML.
     */
    private String escapeText(String s) {
        return StringEscapeUtils.escapeXml11(MarkupFormatter.stripAllMarkup(s));
    }
}
