/*
 * Decides whether one URL should be logged for one module. The URL's host must equal the host of
 * that module's monitor URL from SdkHttpUrlManager. Then the include list is walked: a plain entry
 * matches a path that contains it, and "all" matches any path that holds none of the exclude
 * fragments.
 */
package com.ixriza.sdk.core.http;

import android.net.Uri;
import android.text.TextUtils;

import com.ixriza.sdk.component.util.LogUtil;

import java.util.List;

public class NetworkAnalysisManager {
    private NetworkAnalysisManager() {
    }

    private static final class InstanceHolder {
        private static final NetworkAnalysisManager instance = new NetworkAnalysisManager();
    }

    public static NetworkAnalysisManager getInstance() {
        return InstanceHolder.instance;
    }



    /**
     * Substring test, not prefix: the fragment "ping" excludes both "/v1/ping" and "/v1/shipping".
     * A null or empty list excludes nothing.
     */
    private boolean isExcludePath(List<String> excludeList,String path){
        if(excludeList != null && !excludeList.isEmpty()){
            for (String excludeItem : excludeList){
                if(path.contains(excludeItem)){
                    return true;
                }
            }
        }

        return false;

    }


    /**
     * 判断一个链接是不是需要日志监控请求。
     * @param moduleName 监控模块名称：common,uc,push,event,co,cs,avatar,voice,pay
     * @param api api全链接
     * @param includeList 需要监控的接口列表
     * @param excludeList 排除的接口列表
     * @return 是否需要上报
     */
    public boolean isTraceReportApiLog(String moduleName,String api,List<String> includeList,List<String> excludeList){
        if(TextUtils.isEmpty(moduleName) || TextUtils.isEmpty(api) || includeList == null)return false;
        Uri monitorUri = null;
        Uri apiUri = null;
        try {
            apiUri = Uri.parse(api);
        }catch (Exception e){
            return false;
        }
        if(apiUri == null)return false;
        String apiHost = apiUri.getHost();
        String encodedPath = apiUri.getEncodedPath();
        if(TextUtils.isEmpty(apiHost) || TextUtils.isEmpty(encodedPath))
            return false;
        LogUtil.d("NetworkAnalysisManager", "host:" + apiHost);
        LogUtil.d("NetworkAnalysisManager", "encodedPath:" + encodedPath);

        String baseUrl = SdkHttpUrlManager.getMonitorUrl(moduleName);
        try {
            monitorUri = Uri.parse(baseUrl);
            if(monitorUri != null)
            LogUtil.d("NetworkAnalysisInterceptor", "uri.getHost():" + monitorUri.getHost());
        }catch (Exception e){
            // do nothing
        }
        if(monitorUri != null && monitorUri.getHost() != null && monitorUri.getHost().equals(apiHost)){
            // The first entry that matches or is "all" decides. For ["login","all"] with exclude
            // ["ping"], "/v1/login" returns true at "login", and "/v1/ping" reaches "all" and
            // returns false. Exclusions only apply to "all".
            for (String apiItem : includeList){
                if("all".equals(apiItem)){
                    if(excludeList != null && isExcludePath(excludeList,encodedPath)){
                        return false;
                    }else{
                        return true;
                    }
                }
                if( !encodedPath.contains(apiItem)){
                    continue;
                }
                return true;
            }
        }

        return false;
    }
}
