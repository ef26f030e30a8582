/*
 * Do-nothing ProgressReporter2 handed out as a lazily created shared instance. Every progress and
 * cancellation call returns immediately without effect, and the listener setter is ignored, so
 * getProgressListener always returns the built-in listener that discards messages.
 */
package SourceFile;

public class NullProgressMonitor implements ProgressReporter2
{

    private static NullProgressMonitor INSTANCE;
    private NullProgressMonitor(){}
    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static NullProgressMonitor getInstance(){
        if (INSTANCE==null){
            INSTANCE = new NullProgressMonitor();
        }
        return INSTANCE;
    }
    @Override
    public void fireProgress(double minPercentage,double maxPercentage,String key,String hint) {}
    @Override
    public void fireProgress(double minPercentage,double maxPercentage,int layerId,int numberOfLayers,String key,String hint) {}
    @Override
    public void fireProgress(double minPercentage,int layerId,int numberOfLayers,String key,String hint) {}
    @Override
    public void fireProgress(double min,double max,double minPercentage,double maxPercentage,String key,String hint) {}
    @Override
    public void fireProgress(int layerId,int numberOfLayers,int layerPercentage,int totalPercentage,String key,String hint) {}
    @Override
    public void fireProgress(int progress,String key,String hint) {}
    @Override
    public void checkCanceled() {}
    @Override
    public void checkCanceled(String logMessage) {}
    @Override
    public void setProgressListener(ProgressListener progressListener) {}
    private ProgressListener listener = message -> {};

    @Override
    public ProgressListener getProgressListener(){
        return listener;
    }
}
