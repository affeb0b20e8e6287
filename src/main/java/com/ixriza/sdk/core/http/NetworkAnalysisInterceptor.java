/*
 * Samples HTTP calls passing through an OkHttp chain and logs a timing and outcome record for the
 * calls that the server config selects. intercept reads the rate and the include and exclude lists
 * from ServerConfigManager, times the call and, when the rate is positive, hands an ApiLogTask to
 * a single-thread executor. The call's own response is returned, or its IOException rethrown,
 * unchanged. The task copies the response body on the calling thread. On the executor it then asks
 * NetworkAnalysisManager whether the URL belongs to a monitored module, keeps one match in every
 * mod and sends the attributes to IxriZaLogger as apiLog.
 */
package com.ixriza.sdk.core.http;

import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.component.util.LogUtil;
import com.ixriza.sdk.core.http.model.SdkHttpResult;
import com.ixriza.sdk.core.serverconfig.ServerConfig;
import com.ixriza.sdk.core.serverconfig.ServerConfigManager;
import com.ixriza.sdk.core.util.ThreadPool;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicLong;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import okio.Buffer;
import okio.BufferedSource;

public class NetworkAnalysisInterceptor implements Interceptor {

    private static final Charset UTF8 = Charset.forName("UTF-8");
    private volatile int mod;
    /**
     * Counts matched calls only, and is shared by every call through this interceptor; starting at
     * 0 means the first match is reported.
     */
    private AtomicLong count = new AtomicLong(0L);
    /**
     * -1 marks the config as not read yet; while it or apiLogList is unset, intercept asks
     * ServerConfigManager again on each call. A rate of 0 or less queues no task at all.
     */
    private volatile int apiLogRate = -1;
    private Executor executor;
    private Map<String, List<String>> apiLogList;

    private Map<String, List<String>> excludeApiList;

    public NetworkAnalysisInterceptor() {
        // One thread runs the reports one at a time, in submission order, away from the thread
        // making the call.
        executor = ThreadPool.newSingleThreadExecutor("NetworkAnalysisInterceptor");
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        if(apiLogRate == -1 || apiLogList == null){
            ServerConfig serverConfig = ServerConfigManager.getInstance().getServerConfig();
            if (serverConfig != null){
                // One matching call in every mod is reported. For example, apiLogRate 4 gives mod
                // 5, so counts 0, 5 and 10 are reported. mod is set first, so a call that sees the
                // rate sees its mod too.
                mod = serverConfig.getApiLogRate() + 1;
                apiLogRate = serverConfig.getApiLogRate();
                apiLogList = serverConfig.getApiLogList();
                excludeApiList = serverConfig.getExcludeApiList();
            }
        }
        long beginTime = SystemClock.elapsedRealtime();
        Request request = chain.request();
        Response response;

        try {
            response = chain.proceed(request);
            if(apiLogRate > 0){
                // The task is built here on the calling thread, so its constructor copies the body
                // before the response is handed back.
                executor.execute(new ApiLogTask(beginTime, response, null, request));
            }
        } catch (IOException e) {
            if(apiLogRate > 0){
                // A failed call is still queued for reporting, with no response, and the exception
                // is then rethrown.
                executor.execute(new ApiLogTask(beginTime, null, e, request));
            }
            throw e;
        }

        return response;
    }

    private class ApiLogTask implements Runnable{

        private long startTime;
        private Response response;
        private IOException ioException;
        private Request request;
        private int statusCode = HttpURLConnection.HTTP_BAD_REQUEST;
        private Buffer responseBody;
        private long responseLength;

        ApiLogTask(long startTime, Response response, IOException ioException, Request request) {
            this.startTime = startTime;
            this.ioException = ioException;
            this.request = request;
            this.response = response;
            if(response != null){
                this.statusCode = response.code();
                if(response.body() != null){
                    responseLength = response.body().contentLength();
                    BufferedSource source = response.body().source();
                    try {
                        // Loads the whole body into the source's buffer, and clone copies those
                        // bytes, so the caller can still read the full body. When the server gave
                        // no length (-1), the copied size is used instead; 2048 copied bytes give
                        // resLen 2048.
                        source.request(Long.MAX_VALUE);
                        responseBody = source.buffer().clone();
                        if(responseLength < 0){
                            responseLength = responseBody.size();
                        }
                    }catch (Exception e){
                        // On a read error responseBody stays null; a 2xx response then ends in the
                        // parse catch in report and logs fail with that error's stack trace.
                        LogUtil.e(Log.getStackTraceString(e));
                    }
                }
            }
        }

        @Override
        public void run() {
            report();
        }

        private void report() {
            String host = request.url().host();
            String path = request.url().encodedPath();
            LogUtil.d("NetworkAnalysisInterceptor", "host:" + host);
            LogUtil.d("NetworkAnalysisInterceptor", "encodedPath:" + path);
            boolean traceReportApiLog = false;
            String matchApiModule = "";
            String api = request.url().toString();
            // The first module whose lists match wins, and its name is reported as api_module. A
            // config without a list reports nothing.
            if (apiLogList == null) {
                return;
            }
            for (Map.Entry<String, List<String>> entry : apiLogList.entrySet()) {
                matchApiModule = entry.getKey();
                traceReportApiLog = NetworkAnalysisManager.getInstance().isTraceReportApiLog(matchApiModule,request.url().toString(),entry.getValue(),excludeApiList == null ? null:excludeApiList.get(matchApiModule));
                if (traceReportApiLog) {
                    break;
                }
            }
            if (!traceReportApiLog) {
                return;
            }
            // Only matched calls advance the counter, so URLs outside every list don't shift which
            // matches are sampled.
            long matchCount = count.getAndIncrement();
            if(matchCount % mod != 0){
                LogUtil.d("NetworkAnalysisInterceptor", "未达到上报要求，当前值：" + matchCount);
                return;
            }
            Map<String, Object> attributes = new HashMap<>(12);
            String traceId = UUID.randomUUID().toString();
            // Measured when the task runs, so it spans the call, the body copy and any wait in the
            // executor queue; begin at 1000 ms and run at 1350 ms give cost 350.
            long costTime = SystemClock.elapsedRealtime() - startTime;
            long reqLength = 0;
            try {
                if (request != null && request.body() != null) {
                    // An OkHttp request body of unknown length reports -1, which is sent as is; a
                    // body that throws leaves 0.
                    reqLength = request.body().contentLength();
                }
            }catch (Exception e){
                IxriZaLogger.logError(e);
            }


            attributes.put("url", api);
            attributes.put("method", request.method());
            attributes.put("cost", costTime);
            attributes.put("reqLen", String.valueOf(reqLength));
            attributes.put("resLen", String.valueOf(responseLength));
            attributes.put("api_module", matchApiModule);
            // An exception gives fail, a 2xx response is judged by the success flag in its JSON
            // body, and any other status gives serverError.
            if (ioException != null) {
                attributes.put("rs", "fail");
                if(ioException instanceof SocketTimeoutException){
                    attributes.put("message", "timeout");
                }else {
                    attributes.put("message", Log.getStackTraceString(ioException));
                }

            } else if (response != null && response.isSuccessful()) {
                try {
                    // A body that isn't the expected JSON, or an empty one for which Gson returns
                    // null, ends in the catch and logs fail with the stack trace.
                    SdkHttpResult result = new Gson().fromJson(responseBody.readString(UTF8), SdkHttpResult.class);
                    attributes.put("rs", result.isSuccess() ? "success" : "fail");
                    if(result.isSuccess()){
                        attributes.put("message", TextUtils.isEmpty(result.getRtnCode()) ? "SUCCESS" : result.getRtnCode());
                    }else {
                        attributes.put("message", TextUtils.isEmpty(result.getRtnCode()) ? "Other" : result.getRtnCode());
                    }
                } catch (Exception e) {
                    attributes.put("rs", "fail");
                    attributes.put("message", Log.getStackTraceString(e));
                }
            } else {
                attributes.put("rs", "fail");
                attributes.put("message", "serverError");
            }
            attributes.put("status", statusCode);
            // A sign parameter read from the request's JSON body becomes the traceId when present;
            // otherwise the random UUID made above is used.
            String sign = SdkHttpUtil.getRequestParamByJson(request,"sign");
            attributes.put("traceId", !TextUtils.isEmpty(sign) ? sign : traceId);
            IxriZaLogger.logInfo("apiLog", attributes, null);
        }
    }
}
