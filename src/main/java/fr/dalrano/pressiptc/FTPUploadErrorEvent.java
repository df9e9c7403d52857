/*
 * Carries an FTP upload failure to error listeners: a numeric code (FTPUploader uses 1 when the
 * transfer doesn't complete, 2 when the upload stream can't be opened), the remote name as
 * message, and the raising uploader.
 */
package fr.dalrano.pressiptc;

import java.util.EventObject;

public class FTPUploadErrorEvent extends EventObject
{
    public int errorCode = -1;
    public String message;

    final FTPUploader uploader;

    public FTPUploadErrorEvent(FTPUploader uploader, Object source, int aErrorCode, String aMessage)
    {
        super(source);
        this.uploader = uploader;
        this.errorCode = aErrorCode;
        this.message = aMessage;
    }

}
