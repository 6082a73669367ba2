/*
 * Streams remote audio to MediaPlayer through a loopback socket and caches it on disk. Builder
 * sets the error listener, startProxyUrl opens the server, the accept thread gives each connection
 * to serve, serve reads the Range header, and transfer chooses among cache, network and a mix of
 * both. The static state is shared by every instance: sCacheDir, sCurrent and the sWriting claim
 * set. cacheDirectory must be called before startProxyUrl for anything to be cached; without it
 * transfer only passes the remote bytes through.
 */
package com.jieli.audio.media_player.proxy;

import com.jieli.audio.base.Logcat;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.MessageDigest;
import java.util.HashSet;
import java.util.Set;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * A local caching HTTP proxy for streamed music. startProxyUrl returns at once a 127.0.0.1 URL for
 * MediaPlayer; the player's request is answered from the cache file (a MusicHead, then the audio
 * bytes) and from the remote file, which is written to the cache while it is served. A complete
 * cache file is served without the network; an unfinished one is resumed with a Range request.
 * A new proxy is built for every play and closes the one before it.
 */
public class MediaPlayerProxy2 {
    private static final String TAG = "MediaPlayerProxy2";
    /**
     * While this is null, transfer has no cache file, so every request is fetched from its start
     * offset and forwarded without being stored.
     */
    private static File sCacheDir;
    /**
     * Only the server socket of the replaced proxy is closed. Connections it already accepted keep
     * running on their own threads until they finish.
     */
    private static MediaPlayerProxy2 sCurrent;
    // cache files that a connection is writing now; another connection serves those uncached
    private static final Set<File> sWriting = new HashSet<>();
    /**
     * A single OkHttpClient is shared by every proxy and every connection.
     */
    private static final OkHttpClient sClient = new OkHttpClient();

    private ProxyListener mListener;
    private ServerSocket mServer;
    private String mRemoteUrl;

    public interface ProxyListener {
        void onError(int code, String msg);
    }

    public static class Builder {
        private ProxyListener listener;

        public Builder setOnProxyListener(ProxyListener listener) {
            this.listener = listener;
            return this;
        }

        public MediaPlayerProxy2 build() {
            MediaPlayerProxy2 proxy = new MediaPlayerProxy2();
            proxy.mListener = listener;
            return proxy;
        }
    }

    public static void cacheDirectory(File dir) {
        if (!dir.exists() && !dir.mkdirs()) {
            Logcat.e(TAG, "cannot create " + dir);
        }
        // The folder is set even when mkdirs fails. It is static, so it applies to every proxy
        // built afterwards.
        sCacheDir = dir;
    }

    /**
     * Starts serving remoteUrl and returns the local URL to give the player. If no local port can
     * be had, the error is reported and remoteUrl itself is returned.
     */
    public String startProxyUrl(String remoteUrl) {
        // Set before the server opens because the connection threads read it.
        mRemoteUrl = remoteUrl;
        synchronized (MediaPlayerProxy2.class) {
            if (sCurrent != null) {
                sCurrent.stop();
            }
            sCurrent = this;
        }
        try {
            mServer = new ServerSocket(0, 8, InetAddress.getByName("127.0.0.1"));
        } catch (IOException e) {
            onError(-1, "proxy: " + e);
            return remoteUrl;
        }
        Thread accept = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!mServer.isClosed()) {
                    try {
                        final Socket socket = mServer.accept();
                        // Each connection runs on its own thread, so a long transfer does not hold
                        // up accepting the next request.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                serve(socket);
                            }
                        }, TAG).start();
                    } catch (IOException e) {
                        // accept throws once stop() closes the socket, and that ends this loop.
                        break; // closed by stop()
                    }
                }
            }
        }, TAG);
        // A daemon thread does not keep the process alive on its own.
        accept.setDaemon(true);
        accept.start();
        // The path is the hashed name of the remote URL. serve ignores the request line and always
        // serves mRemoteUrl.
        return "http://127.0.0.1:" + mServer.getLocalPort() + "/" + cacheName(remoteUrl);
    }

    private void stop() {
        try {
            if (mServer != null) mServer.close();
        } catch (IOException ignored) {
        }
    }

    private void onError(int code, String msg) {
        Logcat.e(TAG, code + " " + msg);
        if (mListener != null) mListener.onError(code, msg);
    }

    private void serve(Socket socket) {
        try {
            InputStream in = new BufferedInputStream(socket.getInputStream());
            long start = 0;
            String line;
            // Header lines are read up to the blank line that ends the request. Only the Range
            // header is used.
            while ((line = readLine(in)) != null && !line.isEmpty()) {
                if (line.toLowerCase().startsWith("range: bytes=")) {
                    // "Range: bytes=500-" gives start 500. The suffix form "bytes=-500" leaves
                    // from empty, so it gives 0. Any end value after the dash is ignored.
                    String from = line.substring(13, line.indexOf('-')).trim();
                    start = from.isEmpty() ? 0 : Long.parseLong(from);
                }
            }
            transfer(start, socket.getOutputStream());
        } catch (Exception e) {
            Logcat.w(TAG, "serve: " + e);
        } finally {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private void transfer(long start, OutputStream player) throws IOException {
        // The cache file on disk holds a MusicHead followed by the audio bytes. claim lets only
        // one connection write a given file at a time. A second connection gets write=false, so it
        // reads no head and streams from start without caching.
        File cache = sCacheDir == null ? null : new File(sCacheDir, cacheName(mRemoteUrl));
        boolean write = cache != null && claim(cache);
        try {
            MusicHead head = write && cache.exists() ? readHead(cache) : null;
            // The count of audio bytes already cached, not counting the head.
            long have = head == null ? 0 : cache.length() - head.getHeadLen();
            // A complete cache needs no network. Example: contentLength 1000, headLen 30 and a
            // file length of 1030 give have 1000. With start 400 the reply is a 206 with bytes
            // 400-999/1000, and 600 bytes are copied from offset 430.
            if (head != null && have == head.contentLength) {
                respond(player, start, head.contentLength);
                copy(cache, head.getHeadLen() + start, have - start, player);
                return;
            }
            // An unknown length, or a file longer than the length it declares, cannot be resumed.
            // have=0 makes the cache get rewritten from its start.
            if (head == null || head.contentLength <= 0 || have > head.contentLength) {
                head = null;
                have = 0;
            }
            // While caching, the fetch resumes at the end of the cache even when the player asked
            // for a later start. The bytes in between are stored but not sent.
            long from = write ? have : start;
            Request.Builder request = new Request.Builder().url(mRemoteUrl);
            if (from > 0) {
                request.header("Range", "bytes=" + from + "-");
                // With If-Range, a server whose file no longer matches the cached ETag sends the
                // whole file as a 200 instead of a range.
                if (head != null && head.ETag != null) request.header("If-Range", head.ETag);
            }
            Response response;
            try {
                response = sClient.newCall(request.build()).execute();
            } catch (IOException e) {
                response = null;
                onError(-1, "fetch " + mRemoteUrl + ": " + e);
            }
            ResponseBody body = response == null ? null : response.body();
            if (body == null || !response.isSuccessful()) {
                if (response != null) {
                    response.close();
                    onError(response.code(), "fetch " + mRemoteUrl + ": " + response.message());
                }
                // The player gets a 502 with an empty body. The HTTP code is reported through
                // onError when there was a response.
                player.write("HTTP/1.1 502 Bad Gateway\r\nContent-Length: 0\r\n\r\n".getBytes());
                return;
            }
            if (response.code() != 206) {
                // Anything but 206 means the body starts at byte 0. Resetting have makes the code
                // below start a fresh cache file with a new head.
                from = 0; // the whole file came back
                have = 0;
            }
            // Example: from 600 and a 206 body of 400 bytes give total 1000. An unknown body
            // length gives -1.
            long total = body.contentLength() < 0 ? -1 : from + body.contentLength();
            OutputStream out = null;
            // A file is cached only when its total size is known. A fresh file gets a new head
            // holding the response's ETag, and a resumed one is appended to.
            if (write && total > 0) {
                if (have == 0) {
                    head = new MusicHead();
                    head.contentLength = total;
                    head.ETag = response.header("ETag");
                    out = new FileOutputStream(cache);
                    head.writeToOutputStream(out);
                } else {
                    out = new FileOutputStream(cache, true);
                }
            }
            try {
                respond(player, start, total);
                // Cached bytes past start are sent first, then the network bytes from have on.
                // Example: have 600 and start 200 copy cache bytes 200 to 599 before the remote
                // bytes from 600.
                if (have > start) {
                    copy(cache, head.getHeadLen() + start, have - start, player);
                }
                InputStream remote = body.byteStream();
                byte[] buf = new byte[8192];
                long pos = from;
                int n;
                while ((n = remote.read(buf)) > 0) {
                    if (out != null) out.write(buf, 0, n);
                    if (pos + n > start) {
                        // Network bytes before start go to the cache only. Example: pos 0, n 8192
                        // and start 5000 skip 5000 bytes and send 3192.
                        int skip = (int) Math.max(0, start - pos);
                        player.write(buf, skip, n - skip);
                    }
                    pos += n;
                }
            } finally {
                response.close();
                if (out != null) out.close();
            }
        } finally {
            // Released in finally, so a later connection can claim the file even after a failure.
            if (write) release(cache);
        }
    }

    private static void respond(OutputStream player, long start, long total) throws IOException {
        // A 206 with Content-Range is used only when start > 0. With an unknown total no length is
        // sent, and the body ends when the connection closes.
        StringBuilder sb = new StringBuilder(start > 0 ? "HTTP/1.1 206 Partial Content\r\n" : "HTTP/1.1 200 OK\r\n");
        sb.append("Accept-Ranges: bytes\r\nConnection: close\r\n");
        if (total >= 0) {
            sb.append("Content-Length: ").append(total - start).append("\r\n");
            if (start > 0) {
                sb.append("Content-Range: bytes ").append(start).append('-').append(total - 1).append('/').append(total).append("\r\n");
            }
        }
        player.write(sb.append("\r\n").toString().getBytes());
    }

    private static void copy(File file, long offset, long length, OutputStream player) throws IOException {
        RandomAccessFile in = new RandomAccessFile(file, "r");
        try {
            in.seek(offset);
            byte[] buf = new byte[8192];
            int n;
            // Stops after length bytes or at the end of the file, whichever comes first.
            while (length > 0 && (n = in.read(buf, 0, (int) Math.min(buf.length, length))) > 0) {
                player.write(buf, 0, n);
                length -= n;
            }
        } finally {
            in.close();
        }
    }

    private static MusicHead readHead(File cache) throws IOException {
        InputStream in = new BufferedInputStream(new FileInputStream(cache));
        try {
            return MusicHead.readFromInputStream(in);
        } finally {
            in.close();
        }
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        int b;
        // Each byte becomes one char and CR is dropped. null is returned only at end of stream
        // with nothing read, and an empty string marks the blank line after the headers.
        while ((b = in.read()) != -1 && b != '\n') {
            if (b != '\r') sb.append((char) b);
        }
        return b == -1 && sb.length() == 0 ? null : sb.toString();
    }

    private static synchronized boolean claim(File cache) {
        // Returns false when another connection already holds the file.
        return sWriting.add(cache);
    }

    private static synchronized void release(File cache) {
        sWriting.remove(cache);
    }

    private static String cacheName(String url) {
        try {
            StringBuilder sb = new StringBuilder();
            // The MD5 of the URL as 32 lower-case hex digits. If the digest or UTF-8 cannot be
            // had, the hex of the URL's hashCode is used instead.
            for (byte b : MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return Integer.toHexString(url.hashCode());
        }
    }
}
