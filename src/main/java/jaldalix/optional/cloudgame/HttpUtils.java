/*
 * Performs one HTTP GET or POST on an AsyncTask background thread, retrying on failure, then hands
 * the status code and response text to onRequestComplete on the main thread. doInBackground passes
 * the HttpRequest to requestWithRetry, which calls doRequest repeatedly with one shared
 * StringBuilder that ends up holding the body or error text. doRequest records each status in the
 * code field, which deliverResult reads later. The payload comes from getRequestData and the
 * result goes to onRequestComplete, and subclasses can override both.
 */
package jaldalix.optional.cloudgame;

import android.os.AsyncTask;
import android.util.Log;

import com.volcengine.zeus.transform.ZeusTransformUtils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;

public class HttpUtils
        extends AsyncTask {
    private static final String TAG = "message-HttpUtils";

    private static final String CHARSET = "UTF-8";

    /**
     * Last HTTP status seen by doRequest; it stays 0, or keeps an earlier value, when an attempt
     * fails before any response arrives.
     */
    private int code = 0;

    /**
     * Fixed pause between attempts; with maxRetries 3, a request that keeps failing sleeps about 3
     * seconds in total across its four attempts.
     */
    private int retryIntervalMillis = 1000;

    /**
     * Applied to both connect and read, so one attempt can take up to about 10 seconds.
     */
    private int timeoutMillis = 5000;

    public class LoggingHostnameVerifier
            implements HostnameVerifier {
        /**
         * Accepts a host only if the platform default verifier does, and logs each approval;
         * rejections are returned without logging.
         */
        public boolean verify(String hostname, SSLSession session) {
            SSLSession sslSession = (SSLSession) ZeusTransformUtils.wrapperContextForParams(session, SSLSession.class, "jaldalix.plugin.cloudgame");
            boolean verified = HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, sslSession);
            if (verified) {
                Log.i("RestUtilImpl", "Approving certificate for " + hostname);
            }
            return verified;
        }
    }

    public Object doInBackground(Object[] params) {
        return requestWithRetry((HttpRequest) params[0]);
    }


    public void onPostExecute(Object result) {
        deliverResult((String) ZeusTransformUtils.preCheckCast(result, String.class, "jaldalix.plugin.cloudgame"));
    }


    /**
     * Only params[0] is used.
     */
    public String requestWithRetry(HttpRequest... params) {
        int retryCount = 0;
        HttpRequest request = params[0];
        StringBuilder sb = new StringBuilder();
        try {
            boolean result = doRequest(null, request, sb);
            // Retry after a fixed delay until the request succeeds or the retry budget is used up
            while ((!result) && (retryCount < request.maxRetries)) {
                Thread.sleep(this.retryIntervalMillis);
                retryCount++;
                result = doRequest(null, request, sb);
                LogUtil.e(TAG, "retry = " + retryCount);
            }
            // Marker added after the error text of the last failed attempt.
            if (!result) {
                sb.append(" + Retry failed ");
            }
        } catch (InterruptedException e) {
            // Restores the interrupt flag that sleep cleared, so the owning thread can still see
            // it.
            Thread.currentThread().interrupt();
            sb.append(" + Retry failed ");
        } catch (Exception e) {
        }
        // Holds either the body of the successful attempt or the error text collected from failed
        // ones.
        return sb.toString();
    }

    private boolean doRequest(HttpURLConnection conn, HttpRequest request, StringBuilder sb) {
        boolean result = false;

        try {
            String postData;
            byte[] postBytes;
            URL url;
            // Method type 1 means GET, with the request data placed in the query string after '?';
            // any other type is POST, with the data sent as a UTF-8 body.
            if (request.getMethodType() == 1) {
                postData = getRequestData();
                url = new URL(request.getUrl() + "?" + getRequestData());
                postBytes = null;

                LogUtil.d(TAG, "request GET data = " + postData);
            } else {
                url = new URL(request.getUrl());
                postData = getRequestData();
                postBytes = postData.getBytes(CHARSET);

                LogUtil.d(TAG, "request POST data = post = " + postData);
            }
            LogUtil.d(TAG, "url = " + url);


            SSLContext sslContext = SSLContext.getInstance("TLS");

            sslContext.init(null, null, new SecureRandom());

            // Replaces the process-wide default for every later HttpsURLConnection, not just this
            // one; init with nulls uses the platform's default key and trust managers.
            HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());


            HttpURLConnection httpConn = (HttpURLConnection) ZeusTransformUtils.preCheckCast(url.openConnection(), HttpURLConnection.class, "jaldalix.plugin.cloudgame");
            // Stored in conn so the finally block disconnects it whether the attempt succeeds or
            // throws.
            conn = httpConn;

            // Output is enabled only for POST, since GET sends no body.
            httpConn.setDoOutput(request.getMethodType() != 1);

            httpConn.setDoInput(true);

            httpConn.setUseCaches(false);

            httpConn.setRequestProperty("Content-Type", "application/json;charset=utf-8");

            httpConn.setRequestMethod((request.getMethodType() == 1) ? "GET" : "POST");

            httpConn.setReadTimeout(this.timeoutMillis);

            httpConn.setConnectTimeout(this.timeoutMillis);

            httpConn.connect();
            // The body has to be written before getResponseCode, which completes the request.
            if (postBytes != null && request.getMethodType() != 1) {
                OutputStream os = httpConn.getOutputStream();

                DataOutputStream dos = new DataOutputStream(os);

                dos.write(postBytes);

                dos.flush();

                dos.close();

                os.close();
            }

            int responseCode = httpConn.getResponseCode();

            // Only status 200 counts as success; any other code leaves result false and the
            // builder unchanged, so another attempt follows if retries remain.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                // Clears error text from earlier failed attempts so the builder holds only this
                // body.
                sb.delete(0, sb.length());

                BufferedReader reader = new BufferedReader(new InputStreamReader(httpConn.getInputStream()));


                String line;
                while ((line = reader.readLine()) != null) {
                    // readLine drops line terminators, so a multi-line body is joined without
                    // newlines.
                    sb.append(line);
                }

                result = true;
            }
            this.code = responseCode;
            LogUtil.d(TAG, "onResponse : responseCode = " + this.code + " & response = " + sb);
        } catch (Exception e) {
            // Exception text accumulates across attempts, so three failed attempts leave three
            // messages in the builder.
            sb.append(e.toString());
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return result;
    }

    public void deliverResult(String result) {
        super.onPostExecute(result);
        // Runs on the main thread after doInBackground; code is the status from the last attempt.
        onRequestComplete(this.code, result);
    }


    public void onRequestComplete(int code, String response) {
    }


    /**
     * Supplies both the GET query string and the POST body in doRequest; returns null here.
     */
    public String getRequestData() {
        return null;
    }


    public byte[] getRequestBytes() {
        return null;
    }
}
