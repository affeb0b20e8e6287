/*
 * Lets Unity feed Crashlytics. One method sets a custom key from {key, value}. The other rebuilds
 * an exception from a name, a reason and a JSON array of stack frames, then records it as
 * non-fatal. Any parse or SDK error is printed and the method returns null.
 */
package com.ixriza.sdk.unity.bridge;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import org.json.JSONArray;
import org.json.JSONObject;

public class OMTFirebaseCrashBridge {

    Object u3d_setFirebaseCustomValue(JSONObject data){
        try{
            String key = data.getString("key");
            String value = data.getString("value");
            FirebaseCrashlytics.getInstance().setCustomKey(key,value);
        }catch (Throwable t){
            t.printStackTrace();
        }
        return null;
    }
    Object u3d_recordFirebaseException(JSONObject data){
        try{
            String name = data.getString("name");
            String reason = data.getString("reason");

            JSONArray stackTraceArray = data.getJSONArray("stackTrace");
            int length = stackTraceArray.length();
            // The array is sized to the JSON length, so every frame gets filled; one bad frame
            // aborts the whole record.
            StackTraceElement[] elements = new StackTraceElement[length];
            for(int i = 0; i < length; i++){
                JSONObject jsonObj = stackTraceArray.getJSONObject(i);
                String className = jsonObj.getString("className");
                String methodName = jsonObj.getString("methodName");
                String fileName = jsonObj.getString("fileName");
                int lineNumber = jsonObj.getInt("lineNumber");
                elements[i] = new StackTraceElement(className,methodName,fileName,lineNumber);
            }

            // For example, name "NullReferenceException" and reason "x was null" give the message
            // "NullReferenceException:" followed by a newline and "x was null".
            Exception exception = new Exception(name + ":\n" + reason);
            exception.setStackTrace(elements);

            FirebaseCrashlytics.getInstance().recordException(exception);
        }catch (Throwable t){
            t.printStackTrace();
        }
        return null;
    }
}
