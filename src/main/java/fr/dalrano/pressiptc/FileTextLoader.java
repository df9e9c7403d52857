/*
 * Reads a text file off the main thread for an Android loader and keeps the last Spanned result,
 * so a restarted loader hands it back at once instead of reading again. loadInBackground also
 * records how long it took.
 */
package fr.dalrano.pressiptc;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.text.Html;
import android.text.Spanned;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * Loads a text file holding HTML markup (the detailed log) as Spanned text, one line a line. A
 * missing file gives an empty text.
 */
class FileTextLoader extends AsyncTaskLoader<Spanned> {

	private final String path;
	private Spanned text;
	private long loadDuration = 0;

	FileTextLoader(Context context, String filePath) {
		super(context);
		this.path = filePath;
	}

	/**
	 * Milliseconds the last load took.
	 */
	long getLoadDuration() {
		return this.loadDuration;
	}

	@Override
	protected void onStartLoading() {
		// text is set only in deliverResult, so only a start before any delivery reads the file.
		if (this.text != null) {
			deliverResult(this.text);
		} else {
			forceLoad();
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public Spanned loadInBackground() {
		long start = System.currentTimeMillis();
		StringBuilder html = new StringBuilder();
		File file = new File(this.path);
		if (file.exists()) {
			try {
				BufferedReader reader = new BufferedReader(new FileReader(file));
				String line;
				while ((line = reader.readLine()) != null) {
					// Each line ends with <br> because HTML parsing folds newlines into spaces.
					html.append(line).append("<br>");
				}
				reader.close();
			} catch (IOException e) {
				// A read error keeps the lines read so far.
				e.printStackTrace();
			}
		}
		Spanned result = Html.fromHtml(html.toString());
		this.loadDuration = System.currentTimeMillis() - start;
		return result;
	}

	@Override
	public void deliverResult(Spanned data) {
		this.text = data;
		super.deliverResult(data);
	}
}
