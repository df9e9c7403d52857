/*
 * Tests and performs FTP uploads through Apache Commons Net FTPClient. The static test methods
 * connect, optionally log in and change into the configured path. They return one boolean per
 * step, which FTPTestTask displays. upload streams one local file into the server's path in
 * 8192-byte blocks, notifying progress listeners after each block and error listeners when the
 * transfer can't start or complete. Settings come from FTPServer.getData under the keys host,
 * port, path, user and password, and isValidConfig gates every network method.
 */
package fr.dalrano.pressiptc;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.Iterator;

import lombok.SneakyThrows;

public class FTPUploader
{
    private static String TAG = "FTPUpload";
    protected File file;
    protected FTPServer server;
    protected String remoteName;
    /**
     * Raw lists: dispatchEvent casts each element to its listener type, so elements should only be
     * added through the typed add methods.
     */
    protected ArrayList progressListeners = new ArrayList();
    protected ArrayList errorListeners = new ArrayList();

    public FTPUploader(File file, FTPServer server, String remoteName)
    {
        this.file = file;
        this.server = server;
        this.remoteName = remoteName;
    }

    /**
     * Anonymous access needs host and path; otherwise user and password are required too. Port is
     * optional. A null server is invalid. Only null is checked, so empty strings pass.
     */
    public static boolean isValidConfig(FTPServer server, boolean anonymous)
    {
        boolean valid = true;

        if (anonymous)
        {
            if ((server == null) || (server.getData("host") == null) || (server.getData("path") == null))
            {
                valid = false;
            }
        }
        else
        {
            if ((server == null) || (server.getData("host") == null) || (server.getData("path") == null) || (server.getData("user") == null) || (server.getData("password") == null))
            {
                valid = false;
            }
        }

        return valid;
    }

    public static boolean[] testFtpServer(FTPServer server)
    {
        // Every entry starts false, so any step not reached, or cut short by an exception, stays
        // false. A refused connection gives {false, false, false}.
        boolean ret[] = new boolean[3];

        if (isValidConfig(server, false) == true)
        {
            FTPClient ftpClient = new FTPClient();
            // Connect gives up after 10 seconds. A data timeout of 0 means reads on the data
            // connection never time out.
            ftpClient.setConnectTimeout(10000);
            ftpClient.setDataTimeout(0);

            try
            {
                int serverPort;

                if (server.getData("port") != null)
                {
                    // A non-numeric port throws NumberFormatException, which the catch below
                    // swallows, leaving every result false.
                    serverPort = Integer.parseInt(server.getData("port"));
                }
                else
                {
                    serverPort = FTP.DEFAULT_PORT;
                }

                ftpClient.connect(server.getData("host"), serverPort);

                // The connection counts as good only when the greeting reply is a 2xx code.
                if (FTPReply.isPositiveCompletion(ftpClient.getReplyCode()))
                {
                    ret[0] = true;

                    // The login result is recorded even when false, and the directory change is
                    // still attempted afterwards.
                    ret[1] = ftpClient.login(server.getData("user"), server.getData("password"));
                    // An empty path skips the check, so ret[2] stays false even on a working
                    // server.
                    if (server.getData("path").length() > 0)
                    {
                        ftpClient.changeWorkingDirectory(server.getData("path"));
                        ret[2] = FTPReply.isPositiveCompletion(ftpClient.getReplyCode());
                    }
                }
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }

            // Runs whether or not an exception was caught, so a connected client is always closed
            // before returning.
            if (ftpClient.isConnected())
            {
                try
                {
                    ftpClient.logout();
                    ftpClient.disconnect();
                }
                catch (IOException ioex)
                {
                    ioex.printStackTrace();
                }
            }
        }

        return ret;
    }

    public static boolean[] testAnonymousServer(FTPServer server)
    {
        // Index 0 is the connection and index 1 is the path; there is no separate login entry.
        boolean ret[] = new boolean[2];

        if (isValidConfig(server, true) == true)
        {
            FTPClient ftpClient = new FTPClient();
            ftpClient.setConnectTimeout(10000);
            ftpClient.setDataTimeout(0);

            try
            {
                int serverPort;

                if (server.getData("port") != null)
                {
                    serverPort = Integer.parseInt(server.getData("port"));
                }
                else
                {
                    serverPort = FTP.DEFAULT_PORT;
                }

                ftpClient.connect(server.getData("host"), serverPort);

                if (FTPReply.isPositiveCompletion(ftpClient.getReplyCode()))
                {
                    ret[0] = true;

                    if (server.getData("path").length() > 0)
                    {
                        // The anonymous login result is ignored, so a failed login shows up only
                        // as a failed directory change in ret[1].
                        ftpClient.login("anonymous", "");
                        ftpClient.changeWorkingDirectory(server.getData("path"));
                        ret[1] = FTPReply.isPositiveCompletion(ftpClient.getReplyCode());
                    }
                }
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }

            if (ftpClient.isConnected())
            {
                try
                {
                    ftpClient.logout();
                    ftpClient.disconnect();
                }
                catch (IOException ioex)
                {
                    ioex.printStackTrace();
                }
            }
        }

        return ret;
    }

    /**
     * Lombok rethrows checked exceptions without a throws clause, so callers can still receive
     * SocketException, UnknownHostException or IOException from here.
     */
    @SneakyThrows
    public void upload()
    {
        if (file != null)
        {
            // A missing file, a null server or an invalid config returns silently, with no error
            // event.
            if ((file.isFile() == true) && (server != null) && (isValidConfig(server, server.isAnonymous()) == true))
            {
                FTPClient ftpClient = new FTPClient();
                
                try
                {
                    ftpClient.setConnectTimeout(10000);
                    // The default timeout applies to the control connection. The keep-alive sends
                    // control traffic every 300 seconds during a long transfer.
                    ftpClient.setDefaultTimeout(10000);
                    ftpClient.setDataTimeout(0);
                    ftpClient.setControlKeepAliveTimeout(300L);

                    int serverPort;

                    if (server.getData("port") != null)
                    {
                        serverPort = Integer.parseInt(server.getData("port"));
                    }
                    else
                    {
                        serverPort = FTP.DEFAULT_PORT;
                    }
                    
                    ftpClient.connect(server.getData("host"), serverPort);

                    // A greeting that is not 2xx just disconnects, without an error event.
                    if (FTPReply.isPositiveCompletion(ftpClient.getReplyCode()))
                    {
                        Log.d(TAG, "connected");
                        boolean loggedin;
                        // The login result is only logged. The upload goes on either way, and a
                        // rejected session then surfaces as a failed store below.
                        if (server.isAnonymous() == false)
                        {
                            loggedin = ftpClient.login(server.getData("user"), server.getData("password"));
                            Log.d(TAG, "FTP login status : " + loggedin);
                        }
                        else
                        {
                            loggedin = ftpClient.login("anonymous", "");
                            Log.d(TAG, "FTP login ANONYMOUS status : " + loggedin);
                        }

                        // Passive mode and binary type are set after login and before the store
                        // command opens the data connection.
                        ftpClient.enterLocalPassiveMode();
                        ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
                        
                        long bytesTotal = file.length(), bytesUploaded = 0;
                        FileInputStream bufferedIStream = new FileInputStream(file);
                        OutputStream uploadStream;
                        String filename;
                        
                        // A null or empty remote name falls back to the local file name. The
                        // events below still report remoteName itself, which can then be null.
                        if ((remoteName == null) || (remoteName.length() <= 0))
                        {
                            filename = file.getName();
                        }
                        else
                        {
                            filename = remoteName;
                        }

                        // Exactly one slash joins path and name: "/in" and "a.jpg" give
                        // "/in/a.jpg", and "/in/" gives the same.
                        if (server.getData("path").endsWith("/") == false)
                        {
                            uploadStream = ftpClient.storeFileStream(server.getData("path") + "/" + filename);
                        }
                        else
                        {
                            uploadStream = ftpClient.storeFileStream(server.getData("path") + filename);
                        }

                        // Dispatches error code 2 but does not return. With a null stream no data
                        // is written below, and the method still reaches completePendingCommand.
                        if ((uploadStream == null) || !FTPReply.isPositivePreliminary(ftpClient.getReplyCode()))
                        {
                            dispatchEvent(new FTPUploadErrorEvent(this, "fr.dalrano.pressiptc.FTPUploadErrorEvent", 2, remoteName), "File " + remoteName + " transfer failed (unable to transfer the file to the server)");
                        }
                        
                        if ((bufferedIStream != null) && (uploadStream != null))
                        {
                            byte[] dataBlock = new byte[8192];
                            int count;

                            // read returns -1 at end of file and otherwise the number of bytes
                            // filled, which may be fewer than 8192.
                            while ((count = bufferedIStream.read(dataBlock)) != -1)
                            {
                                uploadStream.write(dataBlock, 0, count);
                                // The counter moves by a whole block rather than by count and is
                                // then clamped to the file length. A 20000-byte file reports 8192,
                                // 16384, then 20000.
                                bytesUploaded += 8192;
                                if (bytesUploaded > bytesTotal)
                                {
                                    bytesUploaded = bytesTotal;
                                }
                                dispatchEvent(new FTPUploadProgressEvent(this, "fr.dalrano.pressiptc.FTPUploadProgressEvent", remoteName, bytesUploaded, bytesTotal), "File " + remoteName + " uploaded : " + bytesUploaded + "/" + bytesTotal + " bytes");
                            }
                        }

                        // Commons Net requires the store stream to be closed before
                        // completePendingCommand can read the final transfer reply.
                        if (bufferedIStream != null)
                        {
                            bufferedIStream.close();
                        }

                        if (uploadStream != null)
                        {
                            uploadStream.close();
                        }

                        // A false result means the server did not confirm the transfer; this
                        // raises error code 1.
                        if (ftpClient.completePendingCommand() == false)
                        {
                            Log.d(TAG, "ERROR_TRANSFER_FAILED");
                            dispatchEvent(new FTPUploadErrorEvent(this, "fr.dalrano.pressiptc.FTPUploadErrorEvent", 1, remoteName), "File " + remoteName + " transfer failed");
                        }

                        // After this disconnect isConnected is false, so the finally block below
                        // does not log out a second time.
                        if (ftpClient.isConnected())
                        {
                            try
                            {
                                ftpClient.logout();
                                ftpClient.disconnect();
                            }
                            catch (IOException ioex)
                            {
                                ioex.printStackTrace();
                            }
                        }
                    }
                    else
                    {
                        if (ftpClient.isConnected())
                        {
                            try
                            {
                                ftpClient.logout();
                                ftpClient.disconnect();
                            }
                            catch (IOException ioex)
                            {
                                ioex.printStackTrace();
                            }
                        }
                    }
                }
                catch (SocketException ftpsockex)
                {
                    // Network exceptions are rethrown unchanged; the finally block still closes
                    // the connection first.
                    throw ftpsockex;
                }
                catch (UnknownHostException ftpunknownhostex)
                {
                    throw ftpunknownhostex;
                }
                catch (IOException ftpioex)
                {
                    throw ftpioex;
                }
                finally
                {
                    // Closes the session when an exception left it connected part way, for example
                    // during the block loop.
                    if (ftpClient.isConnected())
                    {
                        try
                        {
                            ftpClient.logout();
                            ftpClient.disconnect();
                        }
                        catch (IOException ioex)
                        {
                            ioex.printStackTrace();
                        }
                    }
                }

            }

        }
    }

    public void addErrorListener(FTPUploadErrorListener listener)
    {
        errorListeners.add(listener);
    }

    public void addProgressListener(FTPUploadProgressListener listener)
    {
        progressListeners.add(listener);
    }

    /**
     * Routes by event type: progress events go to progress listeners and error events go to error
     * listeners, each in registration order on the calling thread. Any other EventObject type
     * reaches no listener.
     */
    public void dispatchEvent(EventObject event, String message)
    {
        if (event instanceof FTPUploadProgressEvent)
        {
            Iterator itr = progressListeners.iterator();

            while (itr.hasNext())
            {
                FTPUploadProgressListener listener = (FTPUploadProgressListener) itr.next();
                listener.onProgress((FTPUploadProgressEvent) event, message);
            }
        }

        if (event instanceof FTPUploadErrorEvent)
        {
            Iterator itr = errorListeners.iterator();

            while (itr.hasNext())
            {
                FTPUploadErrorListener listener = (FTPUploadErrorListener) itr.next();
                listener.onError((FTPUploadErrorEvent) event, message);
            }
        }
    }

    public void removeErrorListener(FTPUploadErrorListener listener)
    {
        // Removes only the first matching entry, so a listener added twice stays registered once.
        errorListeners.remove(listener);
    }

    public void removeProgressListener(FTPUploadProgressListener listener)
    {
        progressListeners.remove(listener);
    }


}
