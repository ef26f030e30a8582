package SourceFile;

import de.talvano.zensus.paper.RecoDataFetcher;

import java.io.IOException;

/**
 * Moves processed pages back for re-sorting, then starts recognition.
 */
class MoveFilesTask extends ActionTask
{
    final RerecognizeDialog owner;

    MoveFilesTask(RerecognizeDialog owner)
    {
        this.owner = owner;
    }

    @Override
    public void execute() throws DataException
    {
        RecoDataFetcher fetcher = new FallbackRecoDataFetcher(null);
        RecFileSortTask task = new RecFileSortTask(fetcher);
        task.setProgressListener(progress -> fireProgress(progress.getPercent(), progress.getTitle(), progress.getMessage()));
        // Files are marked for a new state decision while collected; a too-new format aborts
        // via DetailedException before sorting. The sort task logs I/O errors per file itself.
        task.setFiles(owner.parent.collectFiles(fetcher));
        task.execute();
        // Recognition starts only after the sort succeeds.
        owner.parent.startRecognition();
    }

    @Override
    public String getName()
    {
        return Messages.getString("klausrecorecoview.name.move.files");
    }

    @Override
    public DuplexMode progressDialogLevel()
    {
        return DuplexMode.SINGLE;
    }
}
