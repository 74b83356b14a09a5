/*
 * Base type for background API calls: each subclass does its blocking work in execute, and
 * AsyncRequestExecutor runs it and wraps the outcome in a RequestResult carrying one of the codes
 * below. RequestResult turns that code into a string resource and can show it as a toast.
 */
package com.dorrador.tracknblog.api.async;

import android.content.Context;
import android.widget.Toast;

import com.dorrador.tracknblog.R;

import retrofit.RetrofitError;

public abstract class ServerRequest<T> {

    public static final int AUTH_ERROR = 0;
    public static final int NETWORK_ERROR = 1;
    public static final int SUCCESS = 2;
    public static final int VALIDATION_ERROR = 3;
    public static final int SERVER_ERROR = 4;
    public static final int APP_ERROR = 5;



    /**
     * A returned value, even null, counts as SUCCESS; a thrown exception is mapped to an error
     * code by the executor.
     */
    public abstract T execute() throws Exception;

    public static class RequestResult<T> {
        T result;
        int resultCode;
        RetrofitError error;

        public RequestResult(T result, int resultCode) {
            this.result = result;
            this.resultCode = resultCode;
        }

        public RequestResult(T result, int resultCode, RetrofitError error) {
            this.result = result;
            this.resultCode = resultCode;
            this.error = error;
        }

        public T getResult() {
            return result;
        }

        public void setResult(T result) {
            this.result = result;
        }

        public RetrofitError getError() {
            return error;
        }

        public int getResultCode() {
            return resultCode;
        }

        /**
         * Server and validation errors share one message; SUCCESS and unknown codes such as -1
         * give 0, meaning no text.
         */
        public int getErrorText() {
            int errorText = 0;
            switch (getResultCode()) {
                case ServerRequest.AUTH_ERROR:
                    errorText = R.string.auth_error;
                    break;
                case ServerRequest.NETWORK_ERROR:
                    errorText = R.string.network_error;
                    break;
                case ServerRequest.SERVER_ERROR:
                case ServerRequest.VALIDATION_ERROR:
                    errorText = R.string.server_error;
                    break;
                case ServerRequest.APP_ERROR:
                    errorText = R.string.app_error;
                    break;
                case ServerRequest.SUCCESS:

                    break;
                default:
                    break;
            }
            return errorText;
        }

        /**
         * For example, NETWORK_ERROR shows the network_error string briefly, while SUCCESS shows
         * nothing.
         */
        public void resolveToast(Context context) {
            int errorText = getErrorText();
            if(errorText != 0) Toast.makeText(context, errorText, Toast.LENGTH_SHORT).show();
        }
    }
}
