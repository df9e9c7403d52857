/*
 * Every message starts one FileProcessor pass on a new thread, whatever the message holds. The
 * processor then schedules its later passes itself through service.handler.
 */
package fr.dalrano.pressiptc;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class ProcessingServiceHandler extends Handler {

    final ProcessingService service;

    public ProcessingServiceHandler(ProcessingService service,
            Looper looper) {
        super(looper);
        this.service = service;
    }

    public void handleMessage(Message msg) {
        FileProcessor lFileProcessor = new FileProcessor(service);
        Thread lThread = new Thread(lFileProcessor);
        lThread.start();
    }
}
