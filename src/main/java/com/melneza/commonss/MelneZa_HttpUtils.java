/*
 * Sends asynchronous GET requests and JSON POST requests over one OkHttp client and reports each
 * outcome through HttpCallback. A request normally ends in one callback: OnFailure for a transport
 * error, OnSuccess with the body for a 2xx status, or OnError with the HTTP status and reason
 * otherwise. Callbacks run on OkHttp's background threads, not on the caller's thread. The two
 * private handlers only print diagnostics to standard output.
 */
package com.melneza.commonss;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.ConnectionPool;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class MelneZa_HttpUtils
{
    private OkHttpClient MELNEZA_client;

    /**
     * Each instance gets one client. The pool keeps up to 10 idle connections alive for 5 minutes,
     * and a connect or read that stalls past 5 seconds fails through OnFailure.
     */
    public MelneZa_HttpUtils() {
        ConnectionPool connectionPool = new ConnectionPool(10, 5, TimeUnit.MINUTES);
        MELNEZA_client = new OkHttpClient.Builder()
                .connectionPool(connectionPool)
                .connectTimeout(5, TimeUnit.SECONDS)
                .readTimeout(5, TimeUnit.SECONDS)
                .build();
    }

    public interface HttpCallback
    {
        void OnSuccess(String responseBody);
        void OnError(int code, String message);
        void OnFailure(IOException e);
    }

    /**
     * cb must be non-null; it is called without a check from the response thread.
     */
    public void MelneZa_sendGetRequest(String url, HttpCallback cb)
    {
        Request request = new Request.Builder().url(url).build();
        MELNEZA_client.newCall(request).enqueue(new Callback()
        {
            @Override
            public void onFailure(Call call, IOException e)
            {
                cb.OnFailure(e);
            }

            @Override
            public void onResponse(Call call, Response response)
            {
                try
                {
                    // isSuccessful covers statuses 200 through 299; a 404, for example, goes to
                    // OnError with code 404 and the status line's reason text, which may be empty.
                    if (response.isSuccessful())
                    {
                        String responseBody = response.body().string();
                        cb.OnSuccess(responseBody);
                    } else {
                        int code = response.code();
                        String message = response.message();
                        cb.OnError(code, message);
                    }
                }
                catch (Exception e)
                {
                    // The code passed here is the exception's hash code, not an HTTP status. An
                    // exception thrown inside OnSuccess also lands here, so OnError can follow
                    // OnSuccess for the same request.
                    cb.OnError(e.hashCode(), e.getMessage());
                }
                finally
                {
                    // Closing in finally releases the connection back to the pool even when
                    // reading the body fails.
                    response.close();
                }
            }
        });
    }

    public void MelneZa_sendPostRequest(String url, String json, HttpCallback cb)
    {
        // The json string is sent as given, so callers must pass already-serialised JSON text,
        // which is encoded as UTF-8.
        RequestBody requestBody = RequestBody.create(json, MediaType.get("application/json; charset=utf-8"));
        Request request = new Request.Builder().url(url).post(requestBody).build();
        MELNEZA_client.newCall(request).enqueue(new Callback()
        {
            @Override
            public void onFailure(Call call, IOException e)
            {
                cb.OnFailure(e);
            }

            @Override
            public void onResponse(Call call, Response response)
            {
                try
                {
                    if (response.isSuccessful())
                    {
                        String responseBody = response.body().string();
                        cb.OnSuccess(responseBody);
                    } else {
                        int code = response.code();
                        String message = response.message();
                        cb.OnError(code, message);
                    }
                }
                catch (Exception e)
                {
                    cb.OnError(e.hashCode(), e.getMessage());
                }
                finally
                {
                    response.close();
                }
            }
        });
    }

    /**
     * Sorts an IOException into unknown host, timeout or other, and prints one line for it; no
     * callback is told anything.
     */
    private void MelneZa_handleFailure(IOException e) {
        if (e instanceof UnknownHostException) {
            System.out.println("Network unavailable: " + e.getMessage());
        } else if (e instanceof SocketTimeoutException) {
            System.out.println("Request timeout: " + e.getMessage());
        } else {
            System.out.println("Unknown network error: " + e.getMessage());
        }
    }

    private void MelneZa_handleError(Response response) {
        int code = response.code();
        String message = response.message();
        // Prints this generic line first, then a second line named for 400, 401, 404 or 500, or a
        // generic HTTP Error line for any other code.
        System.out.println("Error: HTTP " + code + " " + message);

        // 根据错误码处理
        switch (code) {
            case 400:
                System.out.println("Bad Request: " + message);
                break;
            case 401:
                System.out.println("Unauthorized: " + message);
                break;
            case 404:
                System.out.println("Not Found: " + message);
                break;
            case 500:
                System.out.println("Internal Server Error: " + message);
                break;
            default:
                System.out.println("HTTP Error: " + message);
        }
    }
}
