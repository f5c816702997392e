/*
 * Downloads over HTTP with HttpURLConnection through one lazily created shared instance.
 * openUrlConnection returns the body stream of a GET, which flushInputStream reads fully into
 * memory or downloadIpefFile copies to a file. openHttpUrlConnectionWithTimeout prepares a
 * resumable download: it asks for the bytes after an existing partial file, positions a
 * RandomAccessFile at the resume offset, and wraps connection, file and sizes in a
 * ConnectionObject. On a client error it hands off to OpenConnectionForClientError, which starts
 * over from an empty file. getResponseCode logs a label for the status and returns the code
 * unchanged for the callers' checks.
 */
package com.zendanor.client.android.bookstore.webservice.download;

import com.zendanor.android.commons.log.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.http.client.HttpResponseException;

public class BookstoreHttpClient {
   
	/**
	 * Set only by getInstance. downloadIpefFile calls through this field rather than this, which
	 * is the same object because the private constructor is called nowhere else.
	 */
	public static BookstoreHttpClient mBookstoreHttpClient;
    private URL mUrl;
    
   
    
    private BookstoreHttpClient() {
    }
    
    /**
     * Synchronized on the class so two concurrent first calls cannot create two instances.
     */
    public static synchronized BookstoreHttpClient getInstance() {
        if (mBookstoreHttpClient == null) {
            mBookstoreHttpClient = new BookstoreHttpClient();
        }   
        return mBookstoreHttpClient;
    }

   
    /**
     * Reads one byte at a time until end of stream, so the whole body is held in memory. Closing
     * the wrapper also closes the given stream. Any exception, including one from a null stream,
     * makes it return null after closing the given stream if it is non-null. Synchronized on the
     * shared instance, so only one such read runs at a time.
     */
    public synchronized byte[] flushInputStream(final InputStream inputStream) {
        try {
            final InputStream is = new FlushedInputStream(inputStream);
            final ByteArrayOutputStream baos = new ByteArrayOutputStream(); 
            int current = 0;
            while ((current = is.read()) != -1) {
                baos.write((byte) current);
            }
            baos.flush();
            baos.close();
            is.close();
            final byte[] bitmapImage = baos.toByteArray();
            if (Logger.isDebugLevel()) {
                Logger.debug(getClass(), "Image Downloand completed - url=" + mUrl);
            } 
            return bitmapImage;
         
        } catch (final Exception e) {
            e.printStackTrace();
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (final IOException ignored) {
                }
            }
        } 
        return null;
    }
    
  
    /**
     * The connection is left open for the caller to read. Returns null on a malformed URL or an
     * IOException, including the one getInputStream throws for error statuses.
     */
    public InputStream openUrlConnection(String url) {

        if (Logger.isDebugLevel()) {
            Logger.debug(getClass(), "Downloading  url=" + url);
        }
        InputStream is = null;
        HttpURLConnection conn = null;
        try {
            URL requestUrl = new URL(url);
            
            conn = (HttpURLConnection) requestUrl.openConnection();
            conn.setDoInput(true);
            conn.setInstanceFollowRedirects(true);
            // This static setting applies to every HttpURLConnection created afterwards in the
            // process.
            HttpURLConnection.setFollowRedirects(true);
            conn.connect();
            if (getResponseCode(conn) == 1) {
                return null;
            }
            is = conn.getInputStream();
          
         
        } catch (final MalformedURLException exception) {
            Logger.debug(getClass(), "URL not proper =" + url);
            exception.printStackTrace();
        } catch (final IOException e) {
            Logger.debug(getClass(),"Exception occured while fetching - url=" + url);
            e.printStackTrace();
        }
        return is;
    }

    private String checkURLRedirect( final HttpURLConnection httpUrlConnection)  {
       
       return httpUrlConnection.getHeaderField("Location");
       
    }
   
  
    /**
     * bos is closed before outStream so its buffered bytes reach the file first. All closes share
     * one try, so an IOException from one skips the ones after it.
     */
    private void closeStreams(final InputStream inputStream,
            final BufferedInputStream bis, final BufferedOutputStream bos,
            final FileOutputStream outStream) {

        try {
            if (bos != null) {
                bos.flush();
                bos.close();
            }
            if (outStream != null) {
                outStream.flush();
                outStream.close();
            }
            if (bis != null) {
                bis.close();
            }
            if (inputStream != null) {
                inputStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }
    
    /**
     * Copies in 8092-byte chunks and returns the absolute path, or null on an IOException. A null
     * stream from openUrlConnection fails on the first read. outFile has already been created by
     * then, so it is left empty.
     */
    public String downloadIpefFile(final File outFile, final String url) {

        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
        FileOutputStream outStream = null;
        try {
            final byte[] data = new byte[8092];

            bis = new BufferedInputStream(mBookstoreHttpClient.openUrlConnection(url), 8092);
            outStream = new FileOutputStream(outFile);
            bos = new BufferedOutputStream(outStream);          

            int count;
            while ((count = bis.read(data, 0, 8092)) != -1) {                
                bos.write(data, 0, count);
            }
            bos.flush();
        } catch (final IOException ioe) {
            ioe.printStackTrace();
            return null;
        } finally {

            // Closing bis also closes the stream from openUrlConnection, so no separate raw stream
            // is passed.
            closeStreams(null, bis, bos, outStream);

        }
        return outFile.getAbsolutePath();
    }

    static class FlushedInputStream extends FilterInputStream {
        public FlushedInputStream(InputStream inputStream){
            super(inputStream);
        }

        /**
         * The wrapped skip may return 0 before the end, so a one-byte read tells a stall from EOF.
         * For example, with n=5, a skip of 3 and then a skip of 0 leads to one read (total 4), and
         * a further skip of 1 reaches 5.
         */
        @Override
        public long skip(long n) throws IOException {
            long totalBytesSkipped = 0L;
            while (totalBytesSkipped < n) {
                long bytesSkipped = in.skip(n - totalBytesSkipped);
                if (bytesSkipped == 0L) {
                    int bOne = read();
                    if (bOne < 0) {
                        break;  // we reached EOF
                    } else {
                        bytesSkipped = 1; // we read one byte
                    }
                }
                totalBytesSkipped += bytesSkipped;
            }
            return totalBytesSkipped;
        }
    }
    
    /**
     * Labels are only logged and never affect a decision; codes not listed log a null label.
     * Calling getResponseCode sends the request if it has not been sent yet.
     */
    private int getResponseCode(HttpURLConnection httpConnection) throws IOException { 
        Logger.debug(getClass(),"getResponseCode::http response code" +(httpConnection.getResponseCode()));
        int responseCode = httpConnection.getResponseCode();
        String responseError = null;
        switch (responseCode) {
            case HttpURLConnection.HTTP_OK:
                responseError = "HTTPOK";
                break;
            case HttpURLConnection.HTTP_NO_CONTENT:
                responseError = "HTTP_NO_CONTENT";
                break;
            case HttpURLConnection.HTTP_BAD_REQUEST:
                responseError = "HTTP_BAD_REQUEST";
                break;
            case HttpURLConnection.HTTP_NOT_FOUND:
                responseError = "HTTP_NOT_FOUND";
                break;
            case HttpURLConnection.HTTP_INTERNAL_ERROR:
                responseError = "HTTP_GATEWAY_TIMEOUT";
                break;
           case HttpURLConnection.HTTP_ACCEPTED:
                responseError = "HTTP_ACCEPTED";
                break;
            case HttpURLConnection.HTTP_CLIENT_TIMEOUT:
                responseError = "HTTP_CLIENT_TIMEOUT";
                break;
            case HttpURLConnection.HTTP_ENTITY_TOO_LARGE:
                responseError = "HTTP_ENTITY_TOO_LARGE";
                break;
            case HttpURLConnection.HTTP_GATEWAY_TIMEOUT:
                responseError = "HTTPOK";
                break;
            case HttpURLConnection.HTTP_GONE:
                responseError = "HTTP_GONE";
                break;
        }
        printResponseError(responseCode,responseError);

        return responseCode;
    }
    private void printResponseError(int responseCode,String responseError) {
        Logger.debug(getClass(),"Http response is :: "+responseError +" errorCode "+responseCode);
    }
   
    /**
     * timeoutMillis is passed unchanged to setConnectTimeout, which counts milliseconds. Returns null
     * if the connection could not be set up. Otherwise the ConnectionObject carries a null error
     * code on success, or an error text.
     */
    public synchronized ConnectionObject openHttpUrlConnectionWithTimeout(String urlString,  int timeoutMillis,String outFile ) {
            // Synchronized with OpenConnectionForClientError on the shared instance, so setups run
            // one at a time. The redirect, cache and timeout setters come first because they only
            // work before the request is sent. The read timeout is fixed at 20 seconds.
            HttpURLConnection httpUrlConnection = null;
            ConnectionObject connObject = null;
            RandomAccessFile file = null;
            disableConnectionReuseIfNecessary();
            // Replaces the process-wide default cookie handler on each call with one that accepts
            // all cookies. Every later connection in the process is affected.
            CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
            try {
                URL url = new URL(urlString);    
                httpUrlConnection = (HttpURLConnection) url.openConnection();
                HttpURLConnection.setFollowRedirects(true);
                httpUrlConnection.setInstanceFollowRedirects(true);
                httpUrlConnection.setUseCaches(false);
                httpUrlConnection.setRequestMethod("GET");
                httpUrlConnection.setConnectTimeout(timeoutMillis);
                httpUrlConnection.setReadTimeout(20000);
                File fileHandle = new File(outFile);
                long extraBytes = 0; 
                // A partial file means a resume. Range asks for bytes from its current length
                // onward, for example "bytes=100-" for a 100-byte file.
                if (fileHandle.exists() )   {
                    httpUrlConnection.setAllowUserInteraction(true);
                    long from = fileHandle.length(); // file's entire length; so, resume from last byte      
                    httpUrlConnection.setRequestProperty("Range", "bytes=" + from + "-");
                    // Reading a header sends the request. A reply such as "bytes 100-199/200"
                    // loses its first six characters, leaving "100-199/200", and the part before
                    // '-' gives extraBytes = 100.
                    String s = httpUrlConnection.getHeaderField("content-range");
                    if (s != null) {
                        String bstring = s.substring(6);
                        extraBytes = Long.valueOf(bstring.split("-")[0]);
                    }
                    else if (httpUrlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        fileHandle.delete();         
                    }
                }
               
                // For example, 100 resumed bytes plus a 100-byte body give 200. getContentLength
                // returns -1 when the length is unknown, which lowers the total by one.
                long totalFileSize = httpUrlConnection.getContentLength() + extraBytes;
                file = new RandomAccessFile(fileHandle, "rw");
                // New bytes are written after those already on disk.
                file.seek(extraBytes);
                connObject = new ConnectionObject(httpUrlConnection, file, totalFileSize, extraBytes);
               
               
            } catch (MalformedURLException e) {
                Logger.debug(getClass(), "URL not proper-::"+ urlString);
                e.printStackTrace();
                httpUrlConnection = null;
            } catch (IOException e) {
                Logger.debug(getClass(), "URL not proper-::"+ urlString);
                e.printStackTrace();
                httpUrlConnection = null;
            } catch(Exception e) {
                e.printStackTrace();
                httpUrlConnection = null;
            }
           
            // A null connection here means setup threw before connObject was built, so null is
            // returned.
            if (httpUrlConnection != null) { 
                try {
                    httpUrlConnection.connect();
                    int responseCode = getResponseCode(httpUrlConnection);
                    if (Downloads.isStatusSuccess(responseCode)) {
                        Logger.debug(getClass(), "'Response Code:" + responseCode
                            + " No error ");
                        connObject.setErrorCode(null);
                        return connObject;
                    }
                    // HttpResponseException is an IOException, so this throw lands in the catch
                    // below and connObject is returned carrying the server-error text.
                    if (Downloads.isStatusServerError(responseCode)) {
                       connObject.setErrorCode("'Response Code:" + responseCode
                            + " Server error ");
                        throw new HttpResponseException(responseCode,"'Response Code:" + responseCode
                            + " Server error ");
                    }
                    // Closes this attempt's file and connection, then retries with the partial
                    // file deleted and no Range header. The retry's result is returned instead.
                    if (Downloads.isStatusClientError(responseCode)) {
                         connObject.setErrorCode("'Response Code:" + responseCode
                            + " Client error ");                                
                         httpUrlConnection.disconnect();
                         try {
                             file.close();
                         } catch (IOException ignored) {
                         }
                         return OpenConnectionForClientError(urlString,timeoutMillis,outFile);
                    }
                    
                 
                } catch (IOException e) {
                    e.printStackTrace();
                }
               
            } 
           
            // Statuses matching none of the three checks, and IOExceptions, also return the
            // ConnectionObject built above.
            return connObject;
        }

    /**
     * Fresh-start variant: deletes outFile and writes from offset 0. Success returns a null error
     * code. A server or client error sets the error text and throws, and the catch below absorbs
     * the throw, so connObject is returned either way. An IOException before connObject is built
     * returns null.
     */
    public synchronized ConnectionObject OpenConnectionForClientError(String urlString, int timeoutMillis,String outFile) {      

        ConnectionObject connObject = null;
        File fileHandle = new File(outFile);
        if (fileHandle.exists() )   {
            fileHandle.delete();
        }

        long extraBytes = 0;
        try {
            URL url = new URL(urlString);
            HttpURLConnection httpUrlConnection;
            httpUrlConnection = (HttpURLConnection) url.openConnection();
            HttpURLConnection.setFollowRedirects(true);
            httpUrlConnection.setInstanceFollowRedirects(true);
            httpUrlConnection.setUseCaches(false);
            httpUrlConnection.setRequestMethod("GET");
            httpUrlConnection.setConnectTimeout(timeoutMillis);
            httpUrlConnection.setReadTimeout(20000);
            // getContentLength already sends the request, so the connect below does nothing.
            // extraBytes stays 0, so the total is the body length.
            long totalFileSize = httpUrlConnection.getContentLength() + extraBytes;
            RandomAccessFile file = new RandomAccessFile(fileHandle, "rw");
            file.seek(extraBytes);
            connObject = new ConnectionObject(httpUrlConnection, file, totalFileSize, extraBytes);
            httpUrlConnection.connect();
            int responseCode = getResponseCode(httpUrlConnection);

            if (Downloads.isStatusSuccess(responseCode)) {
                Logger.debug(getClass(), "'Response Code:" + responseCode
                        + " No error ");
                connObject.setErrorCode(null);
                return connObject;
            }
            if (Downloads.isStatusServerError(responseCode)) {
                connObject.setErrorCode("'Response Code:" + responseCode
                        + " Server error ");
                throw new HttpResponseException(responseCode,
                        "'Response Code:" + responseCode
                                + " Server error ");
            }
            if (Downloads.isStatusClientError(responseCode)) {
                connObject.setErrorCode("'Response Code:" + responseCode
                        + " Client error ");
                throw new HttpResponseException(responseCode,
                        "'Response Code:" + responseCode
                                + " Client error ");
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        return connObject;
    }
        
    public static void disableConnectionReuseIfNecessary() {
    }

}
