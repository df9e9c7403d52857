/*
 * Loads the saved template list off the main thread for the loader framework and caches the last
 * list in results. Each overridden callback delegates to a typed helper: loadInBackground to
 * loadTemplates, deliverResult to deliverTemplates, and onCanceled to handleCanceled.
 * onStartLoading redelivers the cached list at once, and reloads only when content changed or
 * nothing is cached.
 */
package fr.dalrano.pressiptc;

import android.content.AsyncTaskLoader;
import android.content.Context;

import java.util.List;

/**
 * Template content loader task
 */
public class TemplateLoader extends AsyncTaskLoader{

	List results;

	/**
	 * 0 sorts by name ascending. Any other value sorts by time, newest first. setSortMode returns
	 * the loader for chaining.
	 */
	private int sortMode = 0;

	public TemplateLoader(Context context) {

		super(context);
	}
	
	public TemplateLoader setSortMode(int sortMode) {
		
		this.sortMode = sortMode;
		return this;
	}

	public List loadTemplates() {

		return sortMode == 0 ? IptcSetTemplate.listTemplates(getContext(),
				"name", "ASC") : IptcSetTemplate.listTemplates(
				getContext(), "time", "DESC");
	}

	public void deliverTemplates(List templates) {

		if (isReset()) {
			if (templates != null) {
				releaseTemplates(templates);
			}
		}
		List oldTemplates = this.results;
		this.results = templates;

		// Results reach the client only while the loader is started. A stopped loader still caches
		// them for the next onStartLoading.
		if (isStarted()) {
			super.deliverResult(templates);
		}

		if (oldTemplates != null) {
			releaseTemplates(oldTemplates);
		}
	}

	public void handleCanceled(List templates) {

		super.onCanceled(templates);
		releaseTemplates(templates);
	}

	protected void releaseTemplates(List templates) {

		// Template lists hold no resources to release.
	}

	@Override
	public void deliverResult(Object data) {

		deliverTemplates((List) data);
	}

	@Override
	public Object loadInBackground() {

		return loadTemplates();
	}

	@Override
	public void onCanceled(Object data) {

		handleCanceled((List) data);
	}

	@Override
	protected void onReset() {

		super.onReset();
		// Resetting also cancels any running load and drops the cache, so the next start loads
		// again.
		onStopLoading();
		if (results != null) {
			releaseTemplates(results);
			results = null;
		}
	}

	@Override
	protected void onStartLoading() {

		if (results != null) {
			deliverTemplates(results);
		}

		if (takeContentChanged() || results == null) {
			forceLoad();
		}
	}

	@Override
	protected void onStopLoading() {

		cancelLoad();
	}

}
