package fr.dalrano.pressiptc;

import android.content.AsyncTaskLoader;
import android.content.Context;

/**
 * Shooting settings loader for sharing
 */
public class ShareSettingsLoader extends AsyncTaskLoader<Shooting>
{
    /**
     * Shooting loaded
     */
    Shooting shooting;
    
    /**
     * Shooting ID
     */
    long shootingId = -1;
    
    /**
     * Shooting name
     */
    String shootingName = null;

    /**
     * Constructor
     * 
     * @param context	Application context
     * @param name		Shooting name
     */
    public ShareSettingsLoader(final Context context, final String name) {
		super(context);
		
		this.shootingName = name;
	}

    /**
     * Build shooting object
     * 
     * @return	Shooting object
     */
    public Shooting buildShooting() {
        // An ID other than -1 wins over the name. With neither, an unloaded Shooting is returned
        // rather than null.
        Shooting shooting = new Shooting(getContext());
        if (this.shootingId != -1) {
            shooting.loadById(this.shootingId);
        } else if (this.shootingName != null && this.shootingName.length() > 0) {
            shooting.loadByName(this.shootingName);
        }
        return shooting;
    }
    
    /**
     * Store result
     * 
     * @param shooting	Shooting object
     */
    public void storeResult(final Shooting shooting) {
        // Keeps the newest result and delivers it only while started. The replaced one is released
        // after delivery, so the receiver never holds a released object.
        if (isReset() && shooting != null) {
            // An async query came in while the loader is stopped.  We
            // don't need the result.
            releaseResult(shooting);
        }
        
        Shooting oldShooting = this.shooting;
        this.shooting = shooting;
        
        if (isStarted()) {
            super.deliverResult(shooting);
        }
        
        if (oldShooting != null) {
            releaseResult(oldShooting);
        }
    }
    
    /**
     * Deliver cancelled result
     * 
     * @param shooting	Shooting object
     */
    public void deliverCanceled(final Shooting shooting) {
        // Tells the base class about the cancelled load, then releases its result.
        super.onCanceled(shooting);
        
        releaseResult(shooting);
    }
    
    /**
     * Release result
     * 
     * @param shooting	Shooting object
     */
    protected void releaseResult(final Shooting shooting) {}
    
    @Override
    public void deliverResult(final Shooting shooting) {
        storeResult(shooting);
    }

    @Override
    public Shooting loadInBackground() {
        return buildShooting();
    }
    
    @Override
    public void onCanceled(final Shooting shooting) {
        deliverCanceled(shooting);
    }

    @Override
    protected void onReset() {
        super.onReset();
        
        // Ensure the loader is stopped
        onStopLoading();

        // Emptying the cache makes the next start load again.
        if (this.shooting != null) {
            releaseResult(this.shooting);
            this.shooting = null;
        }
    }

    /**
     * A cached shooting is delivered at once. A reload follows only on a content change or when
     * nothing is cached.
     */
    @Override
    protected void onStartLoading() {
        if (this.shooting != null) {
            storeResult(this.shooting);
        }
        
        boolean changed = takeContentChanged();
        
        if (changed || this.shooting == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

}
