package com.ixriza.sdk.core.http;

import android.net.Uri;
import android.text.TextUtils;

import com.ixriza.sdk.component.util.LogUtil;

import java.util.List;

/**
 * Decides whether a request URL belongs to a monitored module.
 */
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
     * Plain substring match against the encoded path. A null or empty list excludes nothing.
     */
    private boolean isExcludePath(List<String> excludeList,String api){
        if(excludeList != null && !excludeList.isEmpty()){
            for (String k : excludeList){
                if(api.contains(k)){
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
        // Without an include list nothing is reported.
        if(TextUtils.isEmpty(moduleName) || TextUtils.isEmpty(api) || includeList == null)return false;
        Uri uri = null;
        Uri uri3 = null;
        try {
            uri3 = Uri.parse(api);
        }catch (Exception e){
            return false;
        }
        if(uri3 == null)return false;
        String host3 = uri3.getHost();
        String encodedPath3 = uri3.getEncodedPath();
        if(TextUtils.isEmpty(host3) || TextUtils.isEmpty(encodedPath3))
            return false;
        LogUtil.d("NetworkAnalysisManager", "host:" + host3);
        LogUtil.d("NetworkAnalysisManager", "encodedPath:" + encodedPath3);

        String baseUrl = SdkHttpUrlManager.getMonitorUrl(moduleName);
        try {
            uri = Uri.parse(baseUrl);
            if(uri != null)
            LogUtil.d("NetworkAnalysisInterceptor", "uri.getHost():" + uri.getHost());
        }catch (Exception e){
            // do nothing
        }
        // A request matches only if its host equals the module's monitor host. An unknown module
        // gives "" with no host, so the result is false.
        if(uri != null && uri.getHost() != null && uri.getHost().equals(host3)){
            // Items are checked in order. A path item listed before "all" matches even if the path
            // is excluded, because the exclude list is only consulted at "all". An empty include
            // list returns false.
            for (String apiItem : includeList){
                if("all".equals(apiItem)){
                    if(excludeList != null && isExcludePath(excludeList,encodedPath3)){
                        return false;
                    }else{
                        return true;
                    }
                }
                if( !encodedPath3.contains(apiItem)){
                    continue;
                }
                return true;
            }
        }

        return false;
    }
}
