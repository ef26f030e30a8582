/*
 * Helpers for docx4j presentation packages. They load a pptx file, check that slides 1 to 5 can be
 * fetched, add a PNG picture to a slide and save the package. addImageToSlide fills a p:pic XML
 * template with placeholder values and appends the resulting element to the slide's shape tree.
 * Checked exceptions from saving and from adding an image propagate without being declared.
 */
package SourceFile;

import lombok.SneakyThrows;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;

import javax.imageio.ImageIO;

import org.docx4j.XmlUtils;
import org.docx4j.openpackaging.exceptions.Docx4JException;
import org.docx4j.openpackaging.packages.PresentationMLPackage;
import org.docx4j.openpackaging.parts.PresentationML.MainPresentationPart;
import org.docx4j.openpackaging.parts.PresentationML.SlidePart;
import org.docx4j.openpackaging.parts.WordprocessingML.BinaryPartAbstractImage;
import org.pptx4j.Pptx4jException;
import org.pptx4j.pml.Sld;

public class PresentationChecker {

    @SneakyThrows
    public static void savePresentation(PresentationMLPackage pmlp, File myFile) {

        pmlp.save(myFile);
    }

    /**
     * Each ${key} placeholder is filled from the mappings built in addImageToSlide. The offsets
     * and extents go into a:xfrm, and rEmbedId links the blip to the image part.
     */
    private static String templateXml =
        "<p:pic xmlns:a=\"http://schemas.openxmlformats.org/drawingml/2006/main\" xmlns:r=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships\" xmlns:p=\"http://schemas.openxmlformats.org/presentationml/2006/main\">" +
            " <p:nvPicPr><p:cNvPr id=\"${id1}\" name=\"${name}\" descr=\"${descr}\"/><p:cNvPicPr><a:picLocks noChangeAspect=\"1\"/></p:cNvPicPr><p:nvPr/></p:nvPicPr><p:blipFill><a:blip r:embed=\"${rEmbedId}\" cstate=\"print\"/><a:stretch><a:fillRect/></a:stretch></p:blipFill><p:spPr><a:xfrm><a:off x=\"${offx}\" y=\"${offy}\"/><a:ext cx=\"${extcx}\" cy=\"${extcy}\"/></a:xfrm><a:prstGeom prst=\"rect\"><a:avLst/></a:prstGeom></p:spPr>" +
            "</p:pic>";

    public static Object addImageToSlide(BufferedImage image,
                                         PresentationMLPackage pmlp, SlidePart sp, String name, String descr,
                                         long offx, long offy, long extcx, long extcy) {
        try {
            HashMap<String, String> mappings = new HashMap<>();

            // Convert the BufferedImage to a byte array
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ImageIO.write(image, "png", baos);
            byte[] imageBytes = baos.toByteArray();

            // Add the image as a part
            BinaryPartAbstractImage imagePart = BinaryPartAbstractImage.createImagePart(pmlp, sp, imageBytes);
            // Setup replacement map
            mappings.put("id1", "0");
            mappings.put("name", name);
            mappings.put("descr", descr);
            // The picture's r:embed must reference the id of the relationship from the slide to
            // the new image part.
            mappings.put("rEmbedId", imagePart.getSourceRelationship().getId());
            mappings.put("offx", Long.toString(offx));
            mappings.put("offy", Long.toString(offy));
            mappings.put("extcx", Long.toString(extcx));
            mappings.put("extcy", Long.toString(extcy));

            // Create the picture element from the template
            Object newImage = XmlUtils.unmarshallFromTemplate(templateXml,
                mappings, org.pptx4j.jaxb.Context.jcPML,
                org.pptx4j.pml.Pic.class);

            // Appending the element to the shape tree is what places the picture on the slide; the
            // image part alone does not.
            sp.getJaxbElement().getCSld().getSpTree().getSpOrGrpSpOrGraphicFrame().add(newImage);
            return newImage;
        } catch (Throwable t) {
            // rethrow never returns. The throw keyword here only marks the end of this path, so no
            // return value is needed.
            throw rethrow(t);
        }
    }

    public static PresentationMLPackage loadPresentation(File file) throws Docx4JException {
        // The stream is closed after loading. An IOException, such as one for a missing file,
        // becomes a Docx4JException that carries only its message.
        try (FileInputStream fis = new FileInputStream(file)) {
            return PresentationMLPackage.load(fis);
        } catch (IOException ioe) {
            throw new Docx4JException(ioe.getMessage());
        }

    }

    /**
     * @return null if ok, error message otherwise
     */
    public static String checkTemplate(PresentationMLPackage pmlp) {
        // Fetching indexes 1 to 5 is the whole check and the slides themselves are discarded. A
        // Pptx4jException from any fetch returns the German error text instead of null.
        try {
            MainPresentationPart mpp = pmlp.getMainPresentationPart();

            mpp.getSlide(1);
            mpp.getSlide(2);
            mpp.getSlide(3);
            mpp.getSlide(4);
            mpp.getSlide(5);
            return null;
        } catch (Pptx4jException pe) {
            return "Die gewählte Datei scheint als Vorlage nicht geeignet zu sein."; //$NON-NLS-1$
        }
    }

    // rethrows the given throwable unchanged without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast to T lets a checked exception pass as unchecked; at runtime the same
        // object is thrown.
        throw (T) thrown;
    }
}
