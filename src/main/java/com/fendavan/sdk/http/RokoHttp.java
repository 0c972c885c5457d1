package com.fendavan.sdk.http;

import android.util.Log;

import com.fendavan.sdk.http.callbacks.StopHandle;
import com.fendavan.sdk.http.request.PostRequest;
import com.fendavan.sdk.http.request.Request;
import com.fendavan.sdk.http.request.RequestMethod;
import com.fendavan.sdk.tools.ThreadUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.GZIPInputStream;

/**
 * HTTP client of the SDK. Requests run on a background thread: the request wrapper decides when
 * one goes out, the headers applier adds the headers, then it is sent over HttpURLConnection.
 * Callbacks are called on that background thread; callers that touch views post to the main
 * thread themselves.
 */
public class RokoHttp {

    private static final String TAG = "RokoHttp";
    /**
     * How long getStream waits for a request that the wrapper holds back.
     */
    private static final long STREAM_WAIT_SECONDS = 60;

    private static DefaultHeadersApplier headersApplier = new DefaultHeadersApplier();
    private static DefaultRequestWrapper requestWrapper = new DefaultRequestWrapper();

    /**
     * Adds headers to every request just before it is sent. The default adds none.
     */
    public static class DefaultHeadersApplier {
        public Request apply(Request request) {
            return request;
        }
    }

    /**
     * Decides when a request goes out by running the given Runnable. The default runs it at once.
     */
    public static class DefaultRequestWrapper {
        public void wrap(Request request, Runnable runnable) {
            runnable.run();
        }
    }

    private interface ConnectionHandler {
        /**
         * Gets null when no connection could be opened.
         */
        void handle(HttpURLConnection connection);
    }

    public static void setHeadersApplier(DefaultHeadersApplier applier) {
        headersApplier = applier;
    }

    public static void setRequestWrapper(DefaultRequestWrapper wrapper) {
        requestWrapper = wrapper;
    }

    public static void GET(String url, Map<String, String> headers, ResponseCallback callback) {
        send(new Request(url, RequestMethod.GET, headers, ContentType.APPLICATION_JSON, null), callback);
    }

    public static void GET(String url, ResponseCallback callback) {
        GET(url, null, callback);
    }

    public static void POST(String url, Map<String, String> headers, String body, ResponseCallback callback) {
        POST(url, headers, body, callback, true);
    }

    public static void POST(String url, Map<String, String> headers, String body, ResponseCallback callback, boolean includeAuthHeader) {
        Request request = new PostRequest(url, headers, ContentType.APPLICATION_JSON, body);
        request.includeAuthHeader = includeAuthHeader;
        send(request, callback);
    }

    public static void DELETE(String url, Map<String, String> headers, ResponseCallback callback) {
        send(new Request(url, RequestMethod.DELETE, headers, ContentType.APPLICATION_JSON, null), callback);
    }

    /**
     * Sends in the background. A null callback sends without reporting; otherwise success gets
     * responses without an error code and failure the rest (code 0 or -1 when nothing came back).
     * After the returned handle's stop() no result is reported: a request not yet handed to the
     * request wrapper is not sent, and a connection opened afterwards is closed unread.
     */
    public static StopHandle send(final Request request, final ResponseCallback callback) {
        final AtomicBoolean stopped = new AtomicBoolean(false);
        ThreadUtils.runOnBackground(new Runnable() {
            @Override
            public void run() {
                if (stopped.get()) {
                    return;
                }
                perform(request, new ConnectionHandler() {
                    @Override
                    public void handle(HttpURLConnection connection) {
                        if (stopped.get()) {
                            if (connection != null) {
                                connection.disconnect();
                            }
                            return;
                        }
                        Response response = connection == null ? new Response() : new Response(connection);
                        try {
                            if (callback != null && !stopped.get()) {
                                if (!response.hasError()) {
                                    callback.success(response);
                                } else {
                                    callback.failure(response);
                                }
                            }
                        } finally {
                            close(response.getInputStream());
                        }
                    }
                });
            }
        });
        return new StopHandle() {
            @Override
            public void stop() {
                stopped.set(true);
            }
        };
    }

    /**
     * Synchronous: call it from a background thread. The returned stream is left open for the
     * caller. A request that cannot be sent gives ResponseStream.EMPTY_RESPONSE_STREAM.
     */
    public static ResponseStream getStream(Request request) {
        final ResponseStream[] result = new ResponseStream[]{ResponseStream.EMPTY_RESPONSE_STREAM};
        final CountDownLatch done = new CountDownLatch(1);
        perform(request, new ConnectionHandler() {
            @Override
            public void handle(HttpURLConnection connection) {
                if (connection != null) {
                    result[0] = new ResponseStream(connection);
                }
                done.countDown();
            }
        });
        try {
            if (!done.await(STREAM_WAIT_SECONDS, TimeUnit.SECONDS)) {
                Log.e(TAG, "getStream: request was not sent " + request.url);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return result[0];
    }

    /**
     * Opens the stream in the background. Success gets the ResponseStream, failure its
     * description. After stop() the result is no longer delivered.
     */
    public static Call<ResponseStream, String> openStream(final Request request) {
        Call<ResponseStream, String> call = new Call<ResponseStream, String>(request) {
            private volatile boolean stopped = false;
            private volatile HttpURLConnection openConnection;

            @Override
            public void stop() {
                stopped = true;
                HttpURLConnection connection = openConnection;
                if (connection != null) {
                    connection.disconnect();
                }
            }

            @Override
            void execute() {
                ThreadUtils.runOnBackground(new Runnable() {
                    @Override
                    public void run() {
                        if (stopped) {
                            return;
                        }
                        perform(request, new ConnectionHandler() {
                            @Override
                            public void handle(HttpURLConnection connection) {
                                openConnection = connection;
                                ResponseStream response = connection == null
                                        ? ResponseStream.EMPTY_RESPONSE_STREAM : new ResponseStream(connection);
                                if (stopped) {
                                    close(response.getInputStream());
                                    return;
                                }
                                if (!response.hasError()) {
                                    success(response);
                                } else {
                                    failure(response.toString());
                                }
                                doOnComplete(response);
                            }
                        });
                    }
                });
            }
        };
        call.execute();
        return call;
    }

    /**
     * Builds an implementation of the annotated interface api whose methods send requests to
     * baseUrl (see ProxyHttpClient).
     */
    @SuppressWarnings("unchecked")
    public static <T> T client(String baseUrl, Class<T> api) {
        return (T) Proxy.newProxyInstance(api.getClassLoader(), new Class[]{api}, new ProxyHttpClient(baseUrl));
    }

    /**
     * The wrapper gets the request first, so headers added afterwards (the user session among
     * them) are those in force when it actually goes out.
     */
    private static void perform(final Request request, final ConnectionHandler handler) {
        requestWrapper.wrap(request, new Runnable() {
            @Override
            public void run() {
                handler.handle(connect(headersApplier.apply(request)));
            }
        });
    }

    /**
     * Opens the connection and writes the body. Returns null when the URL cannot be opened; a
     * failure while sending is left for Response to report.
     */
    private static HttpURLConnection connect(Request request) {
        HttpURLConnection connection;
        try {
            connection = (HttpURLConnection) new URL(request.url).openConnection();
            connection.setRequestMethod(request.method.name());
        } catch (IOException e) {
            Log.e(TAG, "Cannot open " + request.url, e);
            return null;
        }
        for (Map.Entry<String, String> header : request.headers.entrySet()) {
            if (header.getValue() != null) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
        }
        if (request.contentType != null) {
            connection.setRequestProperty("Content-Type", request.contentType.getContentTypeString());
        }
        if (request.body != null && request.body.length() > 0 && request.method != RequestMethod.GET) {
            connection.setDoOutput(true);
            try {
                OutputStream out = connection.getOutputStream();
                out.write(request.body.getBytes("UTF-8"));
                out.close();
            } catch (IOException e) {
                Log.e(TAG, "Cannot send " + request.url, e);
            }
        }
        return new DecodingConnection(connection);
    }

    private static void close(InputStream inputStream) {
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {
                // nothing to do
            }
        }
    }

    /**
     * Hands Response the body already decoded when the server sent it gzip-encoded.
     */
    private static class DecodingConnection extends HttpURLConnection {

        private final HttpURLConnection connection;

        DecodingConnection(HttpURLConnection connection) {
            super(connection.getURL());
            this.connection = connection;
        }

        private boolean isGzip() {
            return "gzip".equalsIgnoreCase(connection.getContentEncoding());
        }

        @Override
        public InputStream getInputStream() throws IOException {
            InputStream inputStream = connection.getInputStream();
            return isGzip() ? new GZIPInputStream(inputStream) : inputStream;
        }

        @Override
        public InputStream getErrorStream() {
            InputStream errorStream = connection.getErrorStream();
            if (errorStream != null && isGzip()) {
                try {
                    return new GZIPInputStream(errorStream);
                } catch (IOException e) {
                    Log.e(TAG, "Cannot decode error body of " + url, e);
                }
            }
            return errorStream;
        }

        @Override
        public int getResponseCode() throws IOException {
            return connection.getResponseCode();
        }

        @Override
        public String getContentType() {
            return connection.getContentType();
        }

        @Override
        public String getHeaderField(String name) {
            return connection.getHeaderField(name);
        }

        @Override
        public void disconnect() {
            connection.disconnect();
        }

        @Override
        public boolean usingProxy() {
            return connection.usingProxy();
        }

        @Override
        public void connect() throws IOException {
            connection.connect();
        }
    }
}
