/*
 * Receives each FTPUploadErrorEvent from FTPUploader.dispatchEvent together with a readable log
 * line.
 */
package fr.dalrano.pressiptc;

import java.util.EventListener;

public interface FTPUploadErrorListener extends EventListener
{
    public void onError(FTPUploadErrorEvent event, String logContent);
}
