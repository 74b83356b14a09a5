/*
 * Runs one ServerRequest on a background daemon thread, turns its outcome into a RequestResult
 * code and posts that to a listener on the main thread. Retrofit network errors become
 * NETWORK_ERROR, HTTP status 500 or higher SERVER_ERROR, other statuses VALIDATION_ERROR, and any
 * other exception APP_ERROR. The listener is held weakly, so the request does not keep it
 * reachable; if it has been collected, the result is dropped.
 */
package com.dorrador.tracknblog.api.async;

import android.os.Handler;
import android.os.Looper;

import com.dorrador.tracknblog.api.async.ServerRequest.RequestResult;
import com.dorrador.tracknblog.api.json.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.io.Reader;
import java.lang.ref.WeakReference;
import java.util.Map;

import org.apache.log4j.Logger;

import retrofit.RetrofitError;
import retrofit.mime.TypedByteArray;

public class AsyncRequestExecutor<T> extends Thread {

    private final Logger log = Logger.getLogger(AsyncRequestExecutor.class.getSimpleName());

    WeakReference<RequestListener> listener;
    ServerRequest<T> request;
    Handler handler;
    /**
     * Body of the failed HTTP response, filled in by run; stays null after a success or a network
     * error.
     */
    String response;

    public AsyncRequestExecutor(RequestListener listener, ServerRequest<T> request) {
        this.listener = new WeakReference<RequestListener>(listener);
        this.request = request;
        // A daemon thread does not keep the process alive while a request is pending.
        setDaemon(true);
        // Bound to the main looper, so onRequestComplete runs on the UI thread whichever thread
        // built the executor.
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void run() {

        RequestResult<T> result = null;

        try {
            T res = request.execute();
            result = new RequestResult<T>(res, ServerRequest.SUCCESS);
        } catch (RetrofitError e) {

            if(e.getCause() instanceof InterruptedIOException) {
                result = new RequestResult<T>(null, -1);
            }
            // A network error carries no HTTP response, so no body is read on this path.
            if(e.isNetworkError()) {
                result = new RequestResult<T>(null, ServerRequest.NETWORK_ERROR, e);
            } else {
                try {
                    e.printStackTrace();
                    // Stores the body for getMessage(). If reading it throws, the request is
                    // reported as an app error.
                    response = slurp(e.getResponse().getBody().in(), 1024);
                    // For example, status 503 gives SERVER_ERROR, while 400 or 404 gives
                    // VALIDATION_ERROR.
                    if(e.getResponse().getStatus() >= 500) {
                        String responseString = new String(((TypedByteArray)e.getResponse().getBody()).getBytes());
                        result = new RequestResult<T>(null, ServerRequest.SERVER_ERROR, e);
                    } else {
                        result = new RequestResult<T>(null, ServerRequest.VALIDATION_ERROR, e);
                    }
                } catch (Exception e1) {
                    result = new RequestResult<T>(null, ServerRequest.APP_ERROR, e);
                    e1.printStackTrace();
                }
            }

        } catch (Exception e) {
            // Wrapping other exceptions in RetrofitError.unexpectedError means listeners can read
            // getError() for every failure code produced here.
            result = new RequestResult<T>(null, ServerRequest.APP_ERROR, RetrofitError.unexpectedError(null, e));
            e.printStackTrace();
        }

        // The -1 fallback code matches no case in getErrorText, so resolveToast shows nothing for
        // it.
        final RequestResult finalResult = result == null ? new RequestResult(null, -1) : result;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if(listener.get() != null) {
                    listener.get().onRequestComplete(request, finalResult);
                }
            }
        });

    }

    /**
     * Decodes the whole stream as UTF-8, reading up to bufferSize chars per call; bufferSize only
     * sets the chunk size, not a limit, so a 3000-char body with 1024 takes at least three reads.
     * An IOException, including from opening the reader, is swallowed and whatever was read so far
     * is returned.
     */
    public static String slurp(final InputStream is, final int bufferSize) {
        final char[] buffer = new char[bufferSize];
        final StringBuilder out = new StringBuilder();
        try {
            final Reader in = new InputStreamReader(is, "UTF-8");
            try {
                for (; ; ) {
                    int rsz = in.read(buffer, 0, buffer.length);
                    if (rsz < 0)
                        break;
                    out.append(buffer, 0, rsz);
                }
            }
            finally {
                in.close();
            }
        }
        catch (IOException e) {

        }
        return out.toString();
    }

    /**
     * Reads the error body and returns the value of the first entry the parsed map yields. Any
     * exception while reading, such as a network error having no response, gives null, as does an
     * empty map.
     */
    public static String getMessage(RetrofitError e) {
        String message = null;
        try {
            message = slurp(e.getResponse().getBody().in(), 1024);
        } catch (Exception e1) {
            return null;
        }
        Map<String, String> values = JsonParser.getValues(message);
        for(Map.Entry<String, String> entry : values.entrySet()) {
            return entry.getValue();
        }
        return null;
    }

    /**
     * Same lookup as the static version, but over the body stored by run, so it only has data
     * after an HTTP error.
     */
    public String getMessage() {
        Map<String, String> values = JsonParser.getValues(response);
        for(Map.Entry<String, String> entry : values.entrySet()) {
            return entry.getValue();
        }
        return null;
    }

    public interface RequestListener {
        public void onRequestComplete(ServerRequest request, final RequestResult response);
    }
}
