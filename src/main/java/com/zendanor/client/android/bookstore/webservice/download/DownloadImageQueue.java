/*
 * Downloads book images one at a time from a queue and records where they were saved. enqueueItem
 * adds tasks, skipping the book in progress and duplicates, and run drains the queue on the
 * calling thread, skipping images Storage already has. For each download, startThumbImageDownload
 * starts a FileDownload thread and blocks on the shared lock until it notifies. It then writes the
 * bytes to an app-private file, stores its file URI as the thumb or medium image and broadcasts
 * refreshIntent. currentId and running are volatile so other threads see the book in progress and
 * whether the loop is active.
 */
package com.zendanor.client.android.bookstore.webservice.download;

import android.content.Context;
import android.content.Intent;

import com.zendanor.android.commons.log.Logger;
import com.zendanor.client.android.bsa.dao.Storage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ConcurrentLinkedQueue;

public class DownloadImageQueue implements Runnable {
    private ConcurrentLinkedQueue<ImageDownloadTask> concurrentQueue;
    private Storage storage;
    private volatile String currentId;
    private Context context;
    private volatile boolean running;
    /**
     * Waited on by startThumbImageDownload and notified by each FileDownload when it ends.
     */
    private Object lock = new Object();
    private Intent refreshIntent = new Intent("com.zendanor.ebindia.android.bookstore.refresh.ui");

    public boolean isRunning() {
        return running;
    }

    class FileDownload implements Runnable {
        private String url;
        private byte[] data;
        private Exception exception;
        String fileName ;

        public FileDownload(String url, String fileName) {
            this.url = url;
            this.fileName = fileName;
        }

        /**
         * data stays null until run has read the whole body.
         */
        public byte[] getResult() throws Exception {
            if (exception != null) {
                throw exception;
            }

            return data;
        }

        @Override
        public void run() {
            InputStream is = null;
            HttpURLConnection httpConnection = null;
            try {
                if (Logger.isDebugLevel()) {
                    Logger.debug(getClass(), "Downloanding Image - url=" + url);
                }
                URL imageUrl = new URL(url);
                httpConnection = (HttpURLConnection) imageUrl.openConnection();
                httpConnection.setDoInput(true);
                httpConnection.connect();
                int responseCode = httpConnection.getResponseCode();
                // Only a single 301 hop is followed here. Other statuses go straight to
                // getInputStream, which throws for error statuses.
                if (responseCode == HttpURLConnection.HTTP_MOVED_PERM) {
                    String redirectURl = httpConnection.getHeaderField("Location");
                    httpConnection.disconnect();
                    httpConnection = (HttpURLConnection) (new URL(redirectURl).openConnection());
                    httpConnection.setDoInput(true);
                    httpConnection.connect();
                }
                is = httpConnection.getInputStream();
                final InputStream inputStream = new FlushedInputStream(is);
                final ByteArrayOutputStream baos = new ByteArrayOutputStream();
                int current = 0;
                while ((current = inputStream.read()) != -1) {
                    baos.write((byte) current);
                }
                baos.flush();
                baos.close();
                inputStream.close();
                data = baos.toByteArray();
                if (Logger.isDebugLevel()) {
                    Logger.debug(getClass(), "Image Download completed - url=" + url);
                }
               
            } catch (Exception e) {
                // Kept for getResult instead of thrown, so the waiting thread learns of the
                // failure.
                exception = e;
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException ignored) {
                    }
                }
                if (httpConnection != null) {
                    httpConnection.disconnect();
                }
            }
            // Reached after success and after any Exception, once the fields are set and the
            // connection is released, so the waiter is woken.
            synchronized (lock) {
                lock.notify();               

            }

        }
    }

    static class FlushedInputStream extends FilterInputStream {

        public FlushedInputStream(final InputStream inputStream) {
            super(inputStream);
        }

        /**
         * A zero-byte skip triggers a one-byte read to tell a stall from end of stream.
         */
        @Override
        public long skip(final long n) throws IOException {
            long totalBytesSkipped = 0L;
            while (totalBytesSkipped < n) {
                long bytesSkipped = in.skip(n - totalBytesSkipped);
                if (bytesSkipped == 0L) {
                    final int bOne = read();
                    if (bOne < 0) {
                        break; // we reached EOF
                    } else {
                        bytesSkipped = 1; // we read one byte
                    }
                }
                totalBytesSkipped += bytesSkipped;
            }
            return totalBytesSkipped;
        }
    }

    public DownloadImageQueue(Context context,Storage storage) {
        this.context = context;
        this.storage = storage;
        concurrentQueue = new ConcurrentLinkedQueue<ImageDownloadTask>();
    }

    /**
     * The name is bookName, '_' and the last path segment of the URL, for example "7" and
     * ".../img/cover.jpg" give "7_cover.jpg". A last segment without a '.' is used whole.
     */
    private String getFilename(String bookName, final String url) {
        // Only a '.' after the last '/' starts an extension. In ".../v1.2/cover" the dot lies
        // before the slash, so "cover" is kept whole with no extension.
        final int slash = url.lastIndexOf("/");
        int dot = url.lastIndexOf(".");
        if (dot <= slash) {
            dot = url.length();
        }
        final String fileExtension = url.substring(dot);
        String filename = bookName + "_" + url.substring(slash + 1, dot);
        filename += fileExtension;
        return filename;
    }

    private void startThumbImageDownload(final ImageDownloadTask imageDownloadTask) {
        // bookName joins the book id and the image type, so book "7", type 1 and ".../cover.jpg"
        // give "7_1_cover.jpg". Thumb and medium images of one book therefore get separate files.
        final String fileName = getFilename(imageDownloadTask.getBookId() + "_" + imageDownloadTask.getImageType(), imageDownloadTask.getUrl());
        FileDownload task = new FileDownload(imageDownloadTask.getUrl(),fileName);
        Thread thread = new Thread(task);
        thread.start();
        synchronized (lock) { 
           
            try {
                // a download that has already ended has already notified
                if (task.data == null && task.exception == null) {
                    lock.wait();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        }
        try {
            byte[] result = task.getResult();
            // openFileOutput writes into getFilesDir, so this path names the file written below.
            String filePath = context.getFilesDir().getAbsolutePath() + File.separatorChar + fileName;
            System.out.println("TTtt "+filePath+"result"+result.length);
            FileOutputStream fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            try {
                fos.write(result);
                fos.flush();
            } finally {
                fos.close();
            }
            
            // An empty download still leaves an empty file, but Storage is not updated and nothing
            // is broadcast.
            if (  result.length!= 0) {
                System.out.println("INSIDE RECEIVER : " + result);
                // 1 = thumb image, 2 = medium image
                if (imageDownloadTask.getImageType() == 1) {
                    Logger.debug(getClass(), "updating thumb image");
                    storage.updateThumbImage(imageDownloadTask.getBookId(), "file:///" + filePath);
                } else if (imageDownloadTask.getImageType() == 2) {
                    Logger.debug(getClass(), "updating large  image");
                    storage.updateMediumImage(imageDownloadTask.getBookId(), "file:///" + filePath);
                }
                context.sendBroadcast(refreshIntent);
            }
            
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        
    }

    /**
     * The task in progress stays at the head of the queue until it is done, so contains also sees
     * it. The book-id match ignores case. Tasks added after run has exited wait until run is
     * called again.
     */
    public void enqueueItem(final ImageDownloadTask imageDownloadTask) {
        if (!imageDownloadTask.getBookId().equalsIgnoreCase(currentId) && !concurrentQueue.contains(imageDownloadTask)) {
            concurrentQueue.add(imageDownloadTask);
            System.out.println("Added to basket ...");
        } else {
            System.out.println("Aleardy in  Queue...");
        }

    }

    @Override
    public void run() {
        boolean exitFlag = false;
        running = true;
        // An empty queue at the start ends run at once, and the recheck after each task stops the
        // loop as soon as the queue drains.
        exitFlag = (concurrentQueue.size() == 0 ? true : false);
        while (!exitFlag) {
            // peek leaves the task in the queue while it is processed.
            ImageDownloadTask task = concurrentQueue.peek();
            try { 
                currentId = task.getBookId();
                // Type 2 is checked against the medium image and every other type against the
                // thumb image. startThumbImageDownload updates Storage only for types 1 and 2.
                if (task.getImageType() == 2) {                
                    boolean hasLargeImage = storage.isHavingMediumImage(task.getBookId());                   
                    if (!hasLargeImage) {
                        Logger.debug(getClass(), "start download medium image");
                        startThumbImageDownload(task);
                        System.out.println("Ignoring Large Image ");
                    }

                } else {
                    boolean hasThumbImage = storage.isHavingThumbImage(task.getBookId());
                    if (!hasThumbImage) {
                       
                        System.out.println("Downloading Image  " + task.getBookId());
                        Logger.debug(getClass(), "start download thumb   image");
                        startThumbImageDownload(task);
                        
                    } else {
                        if (Logger.isDebugLevel()) {
                            Logger.debug(getClass(), "Ignoring Image download . it is already exists in database");
                        }

                    }
                }
                if (!concurrentQueue.isEmpty()) {
                    // Removes the head, which is the task peeked above, because this loop is the
                    // only remover in this class.
                    concurrentQueue.remove();
                }

            } catch (NullPointerException e) {
                // The failing task is still dropped, so the loop moves on instead of retrying it
                // forever.
                e.printStackTrace();
                if (!concurrentQueue.isEmpty()) {
                    concurrentQueue.remove();
                }
            }
            currentId = null;
            exitFlag = (concurrentQueue.size() == 0 ? true : false);

        }
        System.out.println("Client thread exiting...");
        running = false;
    }

}
