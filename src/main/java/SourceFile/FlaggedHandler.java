package SourceFile;

import org.jetbrains.annotations.Nullable;

/**
 * Handler whose hooks only run while it is enabled.
 *
 */
public abstract class FlaggedHandler <T> {

    /**
     * Fixed at construction. When false, every public hook is a no-op and getDescription returns
     * null.
     */
    private final boolean enabled;

    public FlaggedHandler(boolean enabled){
        this.enabled=enabled;
    }


    /**
     * Called by init() before onInit().
     * This is separated into a hook and a final, for better readability in the implementation.
     */
    protected abstract void beforeInit();

    /**
     * Runs beforeInit before onInit, and only while the handler is enabled.
     */
    public final void init(ScrollablePanel helper){
        if(!enabled){
            return;
        }
        beforeInit();
        onInit(helper);
    }

    protected abstract void onInit(ScrollablePanel helper);


    /**
     * Called per row to capture data. process runs afterwards for the same row.
     */
    public final void handle(T r){
        if(!enabled){
            return;
        }
        onHandle(r);
    }

    protected void onHandle(T r){
        //override if you need to set row as a member or alike
    }

    public final void process(T r){
        if(!enabled){
            return;
        }
        onProcess(r);
    }

    protected void onProcess(T r){
        //override if you need to do anything you stored in #onHandle after each row
    }

    public final void reset(){
        if(!enabled){
            return;
        }
        onReset();
    }

    protected void onReset(){
        //override if you need to reset state
    }

    /**
     * Called once after all rows have been handled.
     */
    public final void finish(){
        if(!enabled){
            return;
        }
        onFinish();
    }
    protected void onFinish(){
        //override if you need to do anything after looping through the whole resultset
    }

    /**
     * Applies the collected data. applyAll is passed through unchanged to onApply.
     */
    public final void apply(boolean applyAll){
        if(!enabled){
            return;
        }
        onApply(applyAll);
    }
    protected void onApply(boolean applyAll){
        //override if you need to apply the collected data
    }

    @Nullable
    public final String getDescription(){
        if(!enabled){
            return null;
        }
        return computeDescription();
    }
    /**
     * This method is only called when the handler is enabled.
     */
    @Nullable protected String computeDescription(){
        return null;
    }
}
