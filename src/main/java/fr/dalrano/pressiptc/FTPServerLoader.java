package fr.dalrano.pressiptc;

import android.content.AsyncTaskLoader;
import android.content.Context;

import java.util.List;

/**
 * Loads the FTP server list off the main thread and keeps the last result so it can be delivered
 * again.
 */
public class FTPServerLoader extends AsyncTaskLoader
{
    private int sortMode = 0;
    List results = null;

    public FTPServerLoader(Context context)
    {
        super(context);
    }

    public FTPServerLoader setSortMode(int mode)
    {
        sortMode = mode;
        return this;
    }

    public List loadServers()
    {
        List servers;

        // Mode 0 sorts by name ascending; any other value sorts by time descending.
        if (sortMode == 0)
        {
            servers = FTPServer.listServers(getContext(), "name", "ASC");
        }
        else
        {
            servers = FTPServer.listServers(getContext(), "time", "DESC");
        }

        return servers;
    }

    @Override
    public Object loadInBackground()
    {
        return loadServers();
    }

    /**
     * The new list is stored and delivered first. The previous one is released only after that. A
     * result arriving after reset is released at once, and neither kept nor delivered.
     */
    public void setResult(List result)
    {
        if (isReset())
        {
            if (result != null)
            {
                releaseResult(result);
            }
            return;
        }

        List oldResult = results;
        results = result;

        if (isStarted())
        {
            // if the Loader has been started, generate results based on the new results.
            super.deliverResult(result);
        }

        // Release the old result, unless it is the one just delivered again
        if (oldResult != null && oldResult != result)
        {
            releaseResult(oldResult);
        }
    }

    public void handleCanceledResult(List result)
    {
        super.onCanceled(result);
        // A canceled load's result is never delivered, so it is released right away.
        releaseResult(result);
    }

    // Function meant to be overriden in subclasses and release the old result, to make sure not needed resources remain.
    protected void releaseResult(List oldResult)
    {
    }

    @Override
    public void deliverResult(Object result)
    {
        setResult((List)result);
    }

    /**
     * Handles a request to cancel a load.
     */
    @Override
    public void onCanceled(Object result)
    {
        handleCanceledResult((List)result);
    }

    /**
     * Handles a request to completely reset the Loader.
     */
    @Override
    protected void onReset()
    {
        // Stops any pending load before the cached results are dropped.
        super.onReset();

         // ensure the loader is stopped
        onStopLoading();

        // release the old results
        if (results != null)
        {
            releaseResult(results);
            results = null;
        }
    }

    /**
    * Handles a request to start the Loader.
    */
    @Override
    protected void onStartLoading()
    {
        // if we already have results, immediately deliver them
        if (results != null)
        {
            setResult(results);
        }

        // if there is something to do (change or no results)
        if (takeContentChanged() || (results == null))
        {
            // force a new load
            forceLoad();
        }
    }

    /**
    * Handles a request to stop the Loader.
    */
    @Override
    protected void onStopLoading()
    {
        // attempt to cancel the current load task if possible
        cancelLoad();
    }
}
