/*
 * Produces an MD5 hex digest of a key placed between two secrets read from the current
 * evaluation's settings. Also finds the single course that matches a course id within a semester.
 */
package SourceFile;

import com.twmacinta.util.MD5;

import java.text.MessageFormat;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import lombok.SneakyThrows;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Hashing utilities.
 *
 */
public class HashUtils {

    private static final Logger logger = Logger.getLogger(HashUtils.class.getName());

    public static String saltedHash(String key) {
        MD5 md = new MD5();
        // The key sits between secret one and secret two, e.g. key 42 hashes the text secret1 + 42
        // + secret2; the result is 32 hex characters.
        md.Update(getSecret1() + key + getSecret2());
        return md.asHex();
    }

    public static String getSecret2() {
        return StudIpSettings.studIpSecret2.getValue(Evaluation.getCurrent());
    }

    public static String getSecret1() {
        return StudIpSettings.studIpSecret1.getValue(Evaluation.getCurrent());
    }

    /**
     * Find a unique course using the criteria given.
     *
     * @param semester  semester to search
     * @param courseId  course identifier text
     * @return course object or null if no course matches
     */
    @Nullable
    @SneakyThrows
    public static Course findUniqueVa(@NotNull final String semester, @NotNull final String courseId) throws DuplicateKeyException {
        // Candidates share the course id attribute, and only those whose semester attribute equals
        // semester remain; a missing attribute never matches.
        List<Course> vaList = StreamEx.of(Course.findAllByAttribute(EvaluationOption.STUDIP_VL_ID, courseId))
                .filter(course -> semester.equals(course.getExtAtt(EvaluationOption.STUDIP_SEM_ID)))
                .toList();
        if (vaList.isEmpty()) {
            logger.log(Level.WARNING, MessageFormat.format("no VA found for course id \"{0}\" and semester id \"{1}\"", courseId, semester));
            return null;
        }
        // Two or more matches raise DuplicateKeyException instead of one being picked.
        if (vaList.size() > 1) {
            throw new DuplicateKeyException(MessageFormat.format("course id \"{0}\" and semester id \"{1}\" not unique", courseId, semester));
        }
        return vaList.get(0);
    }

}
