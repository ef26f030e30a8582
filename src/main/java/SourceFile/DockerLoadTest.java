/*
 * Runs a load test in Docker. An exporter writes per-client directories into workDir, one image is
 * built from the jar, and one container is created per client.N directory with that directory
 * copied to /properties. All containers are started and awaited, then their logs and their result,
 * timing and console files are copied back. Missing files are counted per container and reported
 * in one dialog, timing and console parts are merged, and a LoadTestValidator checks the results.
 * A failure after the exporter step is logged and not rethrown, and the finally block removes the
 * containers and the image.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * Führt den Lastlauf-Prozess aus
 *
 */
public abstract class DockerLoadTest extends ActionTask {

    private static final Logger LOG = Logger.getLogger(DockerLoadTest.class.getName());
    private final Evaluation config;
    private final String jarPath;
    /**
     * Sets how many file indices, 0 to containerCount-1, are fetched and merged per container; the
     * number of containers follows the client.N directories instead.
     */
    private final int containerCount;
    /**
     * Every command runs in this directory, and it holds the client directories, the Dockerfile
     * and all fetched files.
     */
    private final File workDir;

    public DockerLoadTest(Evaluation config, String jarPath, int containerCount, File workDir) {
        this.config = config;
        this.jarPath = jarPath;
        this.containerCount = containerCount;
        this.workDir = workDir;
    }

    /**
     * execute runs this exporter first and then looks for client.N directories in workDir.
     */
    protected abstract TestSpecExporter createRunConfigs(Evaluation eval);

    /**
     * Used as the openjdk base image tag, e.g. 11 gives "FROM openjdk:11".
     */
    protected abstract int javaVersion();

    @Override
    public void execute() throws ImportException, DetailedException {
        fireProgress(10, "Vorbereitung", "Generiere Lastlauf-Konfigurationen");
        TestSpecExporter confExporter = this.createRunConfigs(config);
        // A failure here is wrapped and thrown before any Docker work, so there is nothing to
        // clean up yet.
        try {
            confExporter.execute();
        } catch (Throwable thr) {
            LOG.log(Level.SEVERE, "error during Lastlauf preparation", thr);
            throw new ImportException("Fehler beim Erstellen der Lastlauf-Konfigurationen", thr);
        }

        StringBuilder containerErrors = new StringBuilder();

        // docIds keeps the containers in creation order, and docToJobId maps each id back to its
        // numeric job for the file names.
        List<String> docIds = new LinkedList<>();
        Map<String, Integer> docToJobId = new HashMap<>();
        try {
            fireProgress(20, "Vorbereitung", "Erzeuge Docker-Image");
            // Commands run in workDir, so the jar lands in the build context that docker build
            // uses.
            this.runCommand("cp " + this.jarPath + " .");
            Stuff.writeFile("FROM openjdk:" + this.javaVersion() + "\n"
                    + "COPY laura.jar .\n"
                    + "RUN mkdir -p ./properties\n"
                    + "WORKDIR .\n"
                    + "ENTRYPOINT [\"java\", \"-jar\", \"laura.jar\", \"properties\"]", new File(this.workDir, "Dockerfile"));
            this.runCommand("docker build -t laura .");


            fireProgress(25, "Vorbereitung", "Erzeuge Docker-Container");
            Pattern jobPattern = Pattern.compile("^client\\.(\\d+)$");
            // listFiles gives null if workDir is not a readable directory, and the resulting
            // exception reaches the outer catch.
            File[] jobDirs = Objects.requireNonNull(this.workDir.listFiles(f -> f.isDirectory() && f.getName().startsWith("client.")));
            for (File clientDir : jobDirs) {
                Matcher jm = jobPattern.matcher(clientDir.getName());
                if (jm.matches()) {
                    String jobId = jm.group(1);
                    // Example: "client.007" gives 7, so the container is "laura-7" and its files
                    // are fetched as results.7.0, results.7.1 and so on.
                    int jobInt = Integer.valueOf(jobId);
                    String containerName = "laura-" + jobInt;
                    String creationResult = this.runCommand("docker create --name " + containerName + " --network host laura");
                    // CLI outputs container id => save it
                    String containerId = creationResult;
                    // runCommand returns trimmed stdout unlabelled only when stderr is empty, and
                    // that string is used as the container id.
                    docIds.add(containerId);
                    docToJobId.put(containerId, jobInt);
                    // The trailing "/." copies the directory's contents, not the directory itself,
                    // into /properties.
                    this.runCommand("docker cp " + clientDir.getName() + "/. " + containerId + ":/properties");
                } else {
                    // The outer catch logs this, and containers created before it are still
                    // removed in finally.
                    throw new RuntimeException("bad client-properties directory name: " + clientDir.getName());
                }
            }

            fireProgress(35, "Durchführung", "Starte alle Docker-Container");
            for (String docId : docIds) {
                // Containers are started only after all have been created.
                this.runCommand("docker start " + docId);
            }
            fireProgress(40, "Durchführung", "Alle Docker-Container gestartet und bei der Arbeit ...");
            // Blocks until every container has stopped; the exit codes docker prints are not used.
            this.runCommand("docker wait " + StringUtils.join(docIds, ' '));

            fireProgress(90, "Auswertung", "Ergebnisse und Logfiles abholen");
            File logDir = new File(this.workDir, "logs");
            // mkdir returning false for an existing directory is ignored.
            logDir.mkdir();
            new File(this.workDir, "timings").mkdir();
            new File(this.workDir, "console").mkdir();
            for (String docId : docIds) {
                int jobId = docToJobId.get(docId);
                String logs = this.runCommand("docker logs " + docId);
                Stuff.writeFile(logs, new File(logDir, "log-" + jobId + ".txt"));

                int missingResults = 0;
                int missingTimings = 0;
                int missingConsole = 0;
                // Example: with containerCount 3 and two timing files absent for job 7, the text
                // "2 fehlende Timing-Logs für Container Nr. 7" is appended.
                for (int i = 0; i < this.containerCount; i++) {
                    try {
                        // Each copy that fails with ImportException raises its counter instead of
                        // stopping the run; results go to workDir, timings and console files to
                        // their subdirectories.
                        this.runCommand("docker cp " + docId + ":/properties/results." + jobId + "." + i + " .");
                    } catch (ImportException imp) {
                        missingResults++;
                    }
                    try {
                        this.runCommand("docker cp " + docId + ":/properties/timing." + jobId + "." + i + ".csv timings");
                    } catch (ImportException imp) {
                        missingTimings++;
                    }
                    try {
                        this.runCommand("docker cp " + docId + ":/properties/console." + jobId + "." + i + ".log console");
                    } catch (ImportException imp) {
                        missingConsole++;
                    }
                }
                if (missingResults > 0) {
                    containerErrors.append(missingResults).append(" fehlende Ergebnisse für Container Nr. ").append(jobId).append("\n");
                }
                if (missingTimings > 0) {
                    containerErrors.append(missingTimings).append(" fehlende Timing-Logs für Container Nr. ").append(jobId).append("\n");
                }
                if (missingConsole > 0) {
                    containerErrors.append(missingConsole).append(" fehlende Console-Logs für Container Nr. ").append(jobId).append("\n");
                }
            }

            // One dialog lists the gaps of all containers, and the run then goes on to merging and
            // validation.
            if(containerErrors.length() > 0) {
                ComponentFactory.showErrorDialog("Fehler aufgetreten",
                        "Nicht alle Ergebnisse waren verfügbar.\nPrüfen Sie die Logs im Verzeichnis\n" + logDir.getAbsolutePath() + "\n\n" + containerErrors);
            }

            Path timingsFile = new File(this.workDir + "/timings", "timings_all.csv").toPath();
            // CREATE_NEW throws if the file already exists, which sends control to the outer catch
            // and skips merging and validation.
            Files.write(timingsFile, new byte[0], StandardOpenOption.CREATE_NEW);

            Path consoleFile = new File(this.workDir + "/console", "console_all.log").toPath();
            Files.write(consoleFile, new byte[0], StandardOpenOption.CREATE_NEW);

            // The first index runs over 0 to docIds.size()-1 and the second over 0 to
            // containerCount-1; absent parts are skipped, and the rest are appended in that order.
            for (int page = 0; page < docIds.size(); page++) {
                for (int iteration = 0; iteration < this.containerCount; iteration++) {
                    File timingPart = new File(this.workDir, "timings/timing." + page + "." + iteration + ".csv");
                    if (timingPart.exists()) {
                        byte[] lines = Stuff.readBytes(timingPart);
                        Files.write(timingsFile, lines, StandardOpenOption.APPEND);
                    }

                    File consolePart = new File(this.workDir, "console/console." + page + "." + iteration + ".log");
                    if (consolePart.exists()) {
                        byte[] lines = Stuff.readBytes(consolePart);
                        Files.write(consoleFile, lines, StandardOpenOption.APPEND);
                    }
                }
            }

            fireProgress(95, "Auswertung", "Ergebnisse prüfen");
            LoadTestValidator ltr = new LoadTestValidator();
            ltr.setResultDir(this.workDir.getAbsolutePath());
            ltr.execute();

            ComponentFactory.showTitledDialog("Ergebnis des Prüflaufs", ltr.getOutput());

        } catch (Throwable thr) {
            LOG.log(Level.SEVERE, "error during docker run", thr);
        } finally {
            // If a removal command fails, its exception skips the remaining removals and leaves
            // execute.
            fireProgress(95, "Aufräumen", "Image und Container löschen");
            for (String docId : docIds) {
                this.runCommand("docker rm " + docId);
            }
            this.runCommand("docker image rm laura");
        }

    }

    @Override
    public DuplexMode progressDialogLevel() {
        return DuplexMode.SINGLE;
    }

    /**
     * Runs a command in workDir; a non-zero exit code or IOException becomes an
     * DetailedException. Returns "" if both streams are empty, the non-empty stream alone, or
     * both labelled when both have text.
     */
    private String runCommand(String command) throws DetailedException {
        try {
            StringBuilder commandStdout = new StringBuilder();
            StringBuilder commandStderr = new StringBuilder();
            int exitCode = ProcessRunner.runProcess(command, this.workDir, commandStdout, commandStderr);
            if (exitCode != 0) {
                // The full output goes only to the log; the exception message points there.
                LOG.log(Level.SEVERE, "exec failed for cmd: " + command + "\nExit-Code:\n" + exitCode + "\nstderr:\n" + commandStderr + "\nstdout:\n" + commandStdout + "\n" + StringUtils.repeat('-', 80));
                throw new DetailedException("Befehlsausführung gescheitert.\nBefehl: " + command + "\nFehler: siehe Logfile");
            }
            String stdout = commandStdout.toString().trim();
            String stderr = commandStderr.toString().trim();
            // True only when both trimmed streams are empty; e.g. stdout "abc\n" and empty stderr
            // return "abc".
            boolean stdoutEmpty = (stdout.length() + stderr.length()) == 0;
            if (stdoutEmpty) {
                return "";
            }
            if (stdout.length() > 0 && stderr.length() > 0) {
                return "STDOUT:\n" + stdout + "\n\nSTDERR:\n" + stderr;
            }
            if (stdout.length() > 0) {
                return stdout;
            }
            return stderr;
        } catch (IOException ioe) {
            LOG.log(Level.SEVERE, "exec failed for cmd: " + command + "\n" + ioe.getMessage(), ioe);
            throw new DetailedException("Befehlsausführung gescheitert.\nBefehl: " + command + "\nFehler: " + ioe.getMessage());
        }
    }
}
