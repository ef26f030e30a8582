/*
 * Registers the font files listed in Config under consecutive font keys with the PDF library's
 * FontFactory, and reports their family names. registerFontFiles creates one shared instance whose
 * init scans the keys once; getSansSerifFonts scans them again to resolve names. Both scans stop
 * at the first empty key, then rewrite the keys so that only entries whose file exists remain,
 * packed to the front, and save Config. The static fontsInitialized flag is set only by the
 * finished listener of a queued FontRegistrationTask, which whenLoaded and initializeAsync use for
 * callers that must wait for fonts.
 */
package SourceFile;

import com.lowagie.text.FontFactory;

import de.talvano.common.Stuff;
import de.talvano.common.actions.ActionRunner;

import java.awt.Font;
import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jetbrains.annotations.Nullable;

public class DefaultFonts extends FontProvider {

    private static final Logger logger = Logger.getLogger(DefaultFonts.class.getName());
    private static DefaultFonts instance;

    /**
     * Set only inside the listener built in initializeAsync; nothing in this class resets it.
     */
    private static boolean fontsInitialized;

    /**
     * Synchronized so that concurrent first calls create and init exactly one instance; init
     * completes before any caller gets it.
     */
    public static synchronized DefaultFonts registerFontFiles() {
        if (instance == null) {
            instance = new DefaultFonts();
            instance.init();
        }
        return instance;
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public List<String> getSansSerifFonts(@Nullable Object context) {
        List<String> result = new LinkedList<>();
        List<String> filePaths = new ArrayList<>();
        // i ends one past the first empty key, so the rewrite loop also covers that key: with keys
        // 0 and 1 set and key 2 empty, i becomes 3.
        int i = 0;
        String path = Config.getProperty(Stuff.fontKey(i++));
        while (!Stuff.isEmpty(path, true)) {
            String filePath = path;
            // An entry such as "fonts/a.ttc,0" names a font inside a collection: ".ttc," is at
            // index 7, so the file part is substring(0, 11) = "fonts/a.ttc", while the whole entry
            // is kept for the name lookup and for Config. The test is > 0, so an entry that starts
            // with ".ttc," is not split.
            int separationPosition = path.indexOf(".ttc,"); // check for font collection
            if (separationPosition>0) {
                filePath = filePath.substring(0, separationPosition + 4); // .ttc or .ttf is 4 chars long
            }
            File f = new File(filePath);
            if (f.exists()) {
                String name = resolveFontName(path);
                if (name != null) {
                    result.add(name);
                } else {
                    logger.log(Level.SEVERE, "Could not find family name for: " + path);
                }
                // Kept even when no family name was found; only a missing file drops an entry from
                // Config.
                filePaths.add(path);
            } else {
                logger.log(Level.SEVERE, "Could not find font file: " + filePath);
            }
            path = Config.getProperty(Stuff.fontKey(i++));
        }
        // Packs the surviving entries to the front and clears the rest: if key 0's file is missing
        // and key 1's exists, key 0 takes key 1's entry and keys 1 and 2 become null.
        for (int j = 0; j < i; j++) {
            String pathToSet = null;
            if (j < filePaths.size()) {
                pathToSet = filePaths.get(j);
            }
            Config.setProperty(Stuff.fontKey(j), pathToSet, false);
        }
        Config.save();
        return result;
    }

    @Override
    protected Font createFallbackFont(String fontFamilyName, int style) {
        // Uses the requested family and style at a fixed size of 10; AWT substitutes a default
        // family when this one is unknown.
        return new Font(fontFamilyName, style, 10);
    }

    @Override
    public void init() {
        super.init();

        findAndInitFonts();
    }

    /**
     * Same scan and rewrite as getSansSerifFonts, but each existing file is registered with
     * FontFactory instead of being named, and the run time is logged at FINE.
     */
    private void findAndInitFonts() {
        long startTime = System.currentTimeMillis();
        int i = 0;
        List<String> filePaths = new ArrayList<>();
        String path = Config.getProperty(Stuff.fontKey(i++));
        while (!Stuff.isEmpty(path, true)) {
            // path is cut to the file part below, so the full configured entry, with any
            // collection index, is saved here for the Config rewrite.
            String configuredPath = path;
            int separationPosition = path.indexOf(".ttc,"); // check for font collection
            if (separationPosition>0) {
                path = path.substring(0, separationPosition + 4); // .ttc or .ttf is 4 chars long
            }
            File f = new File(path);
            if (f.exists()) {
                // Skips files the registry from getInstance() already knows, so calling init again
                // does not register a file twice.
                if (!getInstance().isRegistered(path)) {
                    logger.log(Level.FINE, "Registering " + path + " as font");
                    FontFactory.register(path);
                }
                filePaths.add(configuredPath);
            } else {
                logger.log(Level.SEVERE, "Could not find font file: " + path);
            }
            path = Config.getProperty(Stuff.fontKey(i++));
        }
        for (int j = 0; j < i; j++) {
            String pathToSet = null;
            if (j < filePaths.size()) {
                pathToSet = filePaths.get(j);
            }
            Config.setProperty(Stuff.fontKey(j), pathToSet, false);
        }
        Config.save();
        long endTime = System.currentTimeMillis();
        logger.log(Level.FINE, "findAndInitFonts took " + (endTime - startTime) + "ms");
    }

    public static boolean areFontsInitialized() {
        return fontsInitialized;
    }

    /**
     * Same as {@link #areFontsInitialized()}.
     */
    public static boolean isLoaded() {
        return fontsInitialized;
    }

    /**
     * Calls the listener once the fonts are registered: at once when they are, else after the
     * registration started here has finished.
     */
    public static void whenLoaded(ActionFinishedListener listener) {
        // Each call made before the flag is set queues its own registration task.
        if (fontsInitialized) {
            listener.actionFinished();
        } else {
            initializeAsync(listener);
        }
    }

    /**
     * The provider of the program's own fonts, see {@link #registerFontFiles()}.
     */
    public static DefaultFonts getDefault() {
        return registerFontFiles();
    }

    /**
     * The flag is set inside the finished listener before the caller's listener runs, so that
     * listener already sees isLoaded() as true.
     */
    public static void initializeAsync(ActionFinishedListener finishedListener) {
        FontRegistrationTask fontRegistrationTask = new FontRegistrationTask();
        fontRegistrationTask.setFinishedListener(
                () -> {
                    fontsInitialized = true;
                    finishedListener.actionFinished();
                }
        );

        ActionRunner.enqueueAction(fontRegistrationTask);
    }
}
