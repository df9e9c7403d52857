/*
 * Reports progress for one remote file: the cumulative bytes sent and the file's total length.
 * FTPUploader raises one after each block written.
 */
package fr.dalrano.pressiptc;

import java.util.EventObject;

public class FTPUploadProgressEvent extends EventObject
{
    public long bytesUploaded;
    public long totalBytes;
    public String fileName;

    final FTPUploader uploader;

    public FTPUploadProgressEvent(FTPUploader uploader, Object source, String remoteName, long bytesUploaded, long totalBytes)
    {
        super(source);
        this.uploader = uploader;
        this.fileName = remoteName;
        this.bytesUploaded = bytesUploaded;
        this.totalBytes = totalBytes;
    }
}
