/*
 * Receives each progress event from FTPUploader.dispatchEvent together with a readable status
 * line.
 */
package fr.dalrano.pressiptc;

import java.util.EventListener;

public interface FTPUploadProgressListener extends EventListener
{
    public void onProgress(FTPUploadProgressEvent event, String logContent);
}
