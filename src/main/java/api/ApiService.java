/*
 * Declares the app's network operations: file upload, form submission, plain and result-wrapped
 * requests, and fetching a raw OkHttp response. Methods that take a Kotlin Continuation and return
 * Object are suspend functions as seen from Java, and their values arrive as api.Result, String or
 * okhttp3.Response. uploadFileAsLiveData instead hands back a LiveData. DefaultImpls fills omitted
 * trailing arguments with null and forwards to the interface method.
 */
package api;

import kotlin.coroutines.Continuation;

import androidx.lifecycle.LiveData;

import java.io.File;

public interface ApiService {
    Object uploadFile(String url, File file, String header, String name, String mimeType, String userAgent, String fileName, String method, Continuation<? super api.Result> continuation);

    Object submitForm(String url, String header, String userAgent, String fileName, String mimeType, String cookie, String type, Continuation<? super api.Result> continuation);

    LiveData uploadFileAsLiveData(String url, File file, String header, String type, Integer maxSize);

    Object request(String url, String method, String json, Continuation<? super String> continuation);

    Object requestWithResult(String url, String method, String header, String type, Continuation<? super api.Result> continuation);

    Object fetchResult(String method, String url, String body, Continuation<? super okhttp3.Response> continuation);

    // Callers that leave out trailing arguments go through these; set bits in mask select the defaults.
    public static abstract class DefaultImpls {
        /**
         * Bit 4 stands for the third value argument, json; for example, mask 4 calls request(url,
         * method, null, continuation). A non-null marker is always rejected.
         */
        public static Object request$default(ApiService service, String url, String method, String json, Continuation continuation, int mask, Object marker) {
            if (marker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: request");
            } else {
                if ((mask & 4) != 0) {
                    json = null;
                }

                return service.request(url, method, json, continuation);
            }
        }

        /**
         * Bit 4 nulls header and bit 8 nulls type, so mask 12 forwards both as null while url and
         * method pass through unchanged.
         */
        public static Object requestWithResult$default(ApiService service, String url, String method, String header, String type, Continuation continuation, int mask, Object marker) {
            if (marker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: requestWithResult");
            } else {
                if ((mask & 4) != 0) {
                    header = null;
                }

                if ((mask & 8) != 0) {
                    type = null;
                }

                return service.requestWithResult(url, method, header, type, continuation);
            }
        }
    }
}
