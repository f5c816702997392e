/*
 * Serves one encrypted audio file at a time over HTTP on the loopback interface, decrypting it as
 * it streams. start binds the socket and runs the accept loop on a daemon thread. getUrl must come
 * after start, since it reads the bound port; it swaps in the file, key, IV and a fresh token, and
 * the volatile fields share these with the per-connection threads. For each connection, serve
 * checks the token in the request line, works out the byte range and hands that span to
 * writeDecrypted, which restarts CFB decryption at the block holding the first byte. stop closes
 * the socket, which ends the accept loop.
 */
package com.zendanor.audioebookreader;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLEncoder;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * A loopback HTTP server that streams one encrypted audio file, decrypted, to MediaPlayer. Files
 * are AES/CFB/NoPadding (as the metadata is) with the given 16-byte key; the IV is the given text
 * padded with zero bytes to 16 (empty: all zero). GET answers the whole file (200) or a "Range:
 * bytes=a-b" part (206); CFB lets a part be decrypted from the ciphertext block before it.
 */
public class AndroidEncryptedMP3LocalHTTPServer implements Runnable {

    private static final String CIPHER = "AES/CFB/NoPadding";
    private ServerSocket serverSocket;
    private volatile File file;
    private volatile SecretKeySpec key;
    private volatile byte[] iv;
    private volatile String token;
    private final SecureRandom random = new SecureRandom();

    public void start() throws IOException {
        serverSocket = new ServerSocket(0, 8, InetAddress.getByName("127.0.0.1"));
        Thread thread = new Thread(this, "EncryptedMP3Server");
        // A daemon thread does not keep the process alive once the other threads end.
        thread.setDaemon(true);
        thread.start();
    }

    public void stop() throws IOException {
        // Closing makes the blocked accept in run throw, which ends the loop; a later start binds
        // a new socket and port.
        serverSocket.close();
    }

    /**
     * Serves the file at path from now on and gives its URL.
     */
    public String getUrl(String path, String key, String iv) throws GeneralSecurityException, IOException {
        // The key text's UTF-8 bytes are the AES key itself, so the text must encode to an AES key
        // length such as 16. The IV text is cut or padded with zero bytes to 16, so "abc" becomes
        // a, b, c and 13 zeros.
        SecretKeySpec spec = new SecretKeySpec(key.getBytes("UTF-8"), "AES");
        byte[] ivBytes = Arrays.copyOf(iv.getBytes("UTF-8"), 16);
        // A throwaway cipher is set up first so that a bad key or IV throws here, before any field
        // changes and while the earlier file is still served.
        Cipher.getInstance(CIPHER).init(Cipher.DECRYPT_MODE, spec, new IvParameterSpec(ivBytes));
        this.key = spec;
        this.iv = ivBytes;
        // Each call makes a new 128-bit random token in hex; serve answers only request lines
        // holding " /token/", so URLs from earlier calls get 404.
        this.token = new BigInteger(128, random).toString(16);
        this.file = new File(path);
        // serve checks only the token, not this encoded file name.
        return "http://127.0.0.1:" + serverSocket.getLocalPort() + "/" + token + "/" + URLEncoder.encode(file.getName(), "UTF-8");
    }

    @Override
    public void run() {
        while (!serverSocket.isClosed()) {
            try {
                final Socket socket = serverSocket.accept();
                // Each connection gets its own thread, so a long response does not hold up the
                // next accept.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        serve(socket);
                    }
                }).start();
            } catch (IOException e) {
                // Any accept failure, including the one that stop causes, ends this thread.
                return;
            }
        }
    }

    private void serve(Socket socket) {
        try {
            // ISO-8859-1 maps each byte to one char, so header bytes are read unchanged.
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "ISO-8859-1"));
            String request = in.readLine();
            // The request line is kept apart for the token check, then lines are read up to the
            // blank one, so the Range header is found wherever it stands.
            String line = request;
            String range = null;
            while (line != null && !line.isEmpty()) {
                // Header names match without regard to case; 13 is the length of "range: bytes=",
                // so "Range: bytes=100-199" leaves "100-199".
                if (line.toLowerCase(Locale.US).startsWith("range: bytes=")) {
                    range = line.substring(13).trim();
                }
                line = in.readLine();
            }
            OutputStream out = socket.getOutputStream();
            // The volatile fields are read once into locals so that a concurrent getUrl cannot
            // switch the file or token partway through this response.
            File f = file;
            String t = token;
            if (f == null || !f.isFile() || t == null || request == null || !request.contains(" /" + t + "/")) {
                out.write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes("ISO-8859-1"));
                return;
            }
            long length = f.length();
            long start = 0;
            long end = length - 1;
            if (range != null) {
                // The -1 limit keeps empty parts: "-500" gives ["", "500"] and "500-" gives
                // ["500", ""].
                String[] parts = range.split("-", -1);
                if (parts[0].isEmpty()) {
                    // A suffix range asks for the last N bytes: with length 1000, "-300" gives
                    // start 700 and end 999, and a suffix longer than the file starts at 0.
                    start = Math.max(0, length - Long.parseLong(parts[1]));
                } else {
                    start = Long.parseLong(parts[0]);
                    if (parts.length > 1 && !parts[1].isEmpty()) {
                        // An end past the file is clamped: with length 1000, "900-1500" serves
                        // 900-999, and an open "900-" also runs to 999.
                        end = Math.min(end, Long.parseLong(parts[1]));
                    }
                }
                // A start past the end, such as "1200-" on a 1000-byte file, gets 416 with the
                // full length.
                if (start > end) {
                    out.write(("HTTP/1.1 416 Range Not Satisfiable\r\nContent-Range: bytes */" + length
                            + "\r\nContent-Length: 0\r\nConnection: close\r\n\r\n").getBytes("ISO-8859-1"));
                    return;
                }
            }
            // Both bounds are inclusive, so 0-99 is 100 bytes. Without Range the whole file goes
            // out as 200, and an empty file gives end -1 and Content-Length 0.
            String head = (range != null ? "HTTP/1.1 206 Partial Content\r\nContent-Range: bytes " + start + "-" + end + "/" + length + "\r\n"
                    : "HTTP/1.1 200 OK\r\n")
                    + "Content-Type: audio/mpeg\r\nAccept-Ranges: bytes\r\nContent-Length: " + (end - start + 1)
                    + "\r\nConnection: close\r\n\r\n";
            out.write(head.getBytes("ISO-8859-1"));
            writeDecrypted(f, start, end, out);
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private void writeDecrypted(File f, long start, long end, OutputStream out) throws IOException, GeneralSecurityException {
        RandomAccessFile raf = new RandomAccessFile(f, "r");
        try {
            // In CFB each 16-byte block decrypts from the ciphertext block before it, the first
            // from the IV, so decryption can begin at the aligned block holding start. For start
            // 40: block 2, the IV is file bytes 16-31, reading begins at 32 and the first 8 plain
            // bytes are skipped.
            long block = start / 16;
            byte[] blockIv = iv;
            if (block > 0) {
                blockIv = new byte[16];
                raf.seek((block - 1) * 16);
                raf.readFully(blockIv);
            }
            Cipher cipher = Cipher.getInstance(CIPHER);
            cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(blockIv));
            raf.seek(block * 16);
            long skip = start - block * 16;
            long left = end - start + 1;
            byte[] buffer = new byte[8192];
            int read = 0;
            // The loop stops once left reaches 0, or after the end-of-file pass that calls
            // doFinal; skip drops the bytes before start, and count trims the last chunk at end.
            while (left > 0 && read != -1) {
                read = raf.read(buffer);
                // a cipher may hold back a partial block until doFinal
                byte[] plain = read == -1 ? cipher.doFinal() : cipher.update(buffer, 0, read);
                // When the cipher gives no output yet, the loop goes on; on the end-of-file pass
                // the loop condition then ends it.
                if (plain == null) {
                    continue;
                }
                int from = (int) Math.min(skip, plain.length);
                skip -= from;
                int count = (int) Math.min(left, plain.length - from);
                out.write(plain, from, count);
                left -= count;
            }
        } finally {
            raf.close();
        }
    }
}
