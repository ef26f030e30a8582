/*
 * Turns a folder of digit subfolders into a trained digit-recognition network saved to disk. main
 * runs three steps in a fixed order: prepareImageDirs writes a PNG copy of every source image,
 * produced by prepareImage, into matching subfolders; buildIndex reads those copies and writes a
 * shuffled, serialized index of (absolute path, target vector) pairs; main then reloads that
 * index, trains on its first 90% and serializes the network. buildIndex must run after
 * prepareImageDirs because it reads the folder that step fills.
 */
package de.talvano.zensus.util.neuralnetwork;

import de.talvano.common.Stuff;
import de.talvano.zensus.paper.decider.NeuralNetworkDigitDecider;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;
import java.util.logging.Logger;

import javax.imageio.ImageIO;

public class NumberNetworkTrainer {

    private static final Logger log = Logger.getLogger(NumberNetworkTrainer.class.getName());
    /**
     * These learning-rate values and the epoch cap are passed unchanged to trainNetwork.
     */
    public static final double ETA_DECAY = 0.79418330;
    public static final double MINIMAL_ETA = 0.00005; // minimum learning rate
    public static final double INITIAL_ETA = 0.001;
    public static final int MAX_EPOCHS = 20;

    /**
     * Unseeded, so each run shuffles differently and the 90% training split changes from run to
     * run.
     */
    private static Random random = new Random();

    public static void main(String args[]) throws IOException {
        // Exactly three arguments are required, and the check runs before any file is read or
        // written.
        if(args.length != 3)
            throw new RuntimeException("Wrong args. Please specify imageBaseDir, imageTargetDir and dataTargetDir");

        String imageBaseDir = args[0];
        String imageTargetDir = args[1];
        String dataTargetDir = args[2];
        prepareImageDirs(imageBaseDir,imageTargetDir);
        // Indexes the prepared 33x33 images in the "33_x_33_plain" subfolder.
        buildIndex(new File(imageTargetDir, "33_x_33_plain").getPath(), dataTargetDir,"index.obj");

        // The index is read back from disk because buildIndex only saves it and returns nothing.
        Object[][]indexes = (Object[][] ) Stuff.loadObject(new File(dataTargetDir,"index.obj"));
        // train on the first 90% of the shuffled index
        int limit = (int) (indexes.length * 0.90d );
        // The cast truncates, so 25 entries give a limit of 22; the remaining entries are left out
        // of training.
        Object[][] index = new Object[limit][2];
        System.arraycopy(indexes,0,index,0,limit);

        NeuralNetwork network = NeuralNetwork.NetworkTypes.DIGIT_RECO_33_PIXELS.constructNetwork();
        network.trainNetwork(index,INITIAL_ETA, MINIMAL_ETA,ETA_DECAY,index.length * 2, MAX_EPOCHS);

        Stuff.saveObject(network,new File(dataTargetDir,"network_weights.obj"));

    }
    private static void prepareImageDirs(String baseDir, String targetDir) throws IOException {
        File baseDirFile = new File(baseDir);
        File targetDirFile = new File(targetDir,"33_x_33_plain");
        File[] listFiles = baseDirFile.listFiles();
        if(listFiles != null){
            for(File dir : listFiles){
                File targetSubDir = new File(targetDirFile,dir.getName());
                // Each source subfolder name is reused so the digit label survives into the
                // prepared tree.
                targetSubDir.mkdirs();
                File[] files = dir.listFiles();
                if(files != null){
                    for(File file: files){
                        // Every entry in the subfolder is treated as an image, and the copy is
                        // written as PNG under the original file name.
                        BufferedImage image = NeuralNetworkDigitDecider.prepareImage(file);
                        ImageIO.write(image,"png",new File(targetSubDir,file.getName()));
                    }
                }
            }
        }
    }

    private static void buildIndex(String sourceDir, String targetDir, String targetFile) throws IOException {
        File baseDirFile = new File(sourceDir);
        File targetDirFile = new File(targetDir);

        int filesNumber = countFiles(baseDirFile);
        Object[][] index = new Object[filesNumber][2];

        int position = 0;
        File[] listFiles = baseDirFile.listFiles();
        if(listFiles != null){
            for(File dir : listFiles){
                // Folder names must parse as integers, or a NumberFormatException stops indexing;
                // a number outside 0–9 gets a target of all -1.
                int dirNumber = Integer.parseInt(dir.getName());
                File[] files = dir.listFiles();
                if(files != null){
                    for(File file: files){
                        index[position][0] = file.getAbsolutePath();
                        index[position][1] = new Vector<Double>(10);
                        // For folder "3" this builds [-1, -1, -1, 1, -1, -1, -1, -1, -1, -1].
                        for(int i = 0; i < 10; i++){
                            if(dirNumber == i){
                                ((Vector<Double>)index[position][1]).add(1D);
                            } else {
                                ((Vector<Double>)index[position][1]).add(-1D);
                            }
                        }
                        position++;
                    }
                }
            }
        }
        //shuffle array
        for(int i = 0; i < index.length; i++){
            // Swapping slot i with a random slot from 0 to i gives every ordering the same chance.
            int j = random.nextInt(i + 1);
            Object[] exchangeTemp = index[j];
            index[j] = index[i];
            index[i] = exchangeTemp;
        }
        Stuff.saveObject(index,new File(targetDirFile,targetFile));
    }

    /**
     * Counts regular files at any depth; a directory whose listing returns null counts as zero.
     */
    private static int countFiles(File dir) {
        File[] listFiles = dir.listFiles();
        int count = 0;
        if(listFiles != null){
            for(File file: listFiles){
                if(file.isFile()){
                    count++;
                } else if(file.isDirectory()){
                    count += countFiles(file);
                }
            }
        }
        return count;
    }


}
