package com.ixriza.sdk.component.http;

import android.app.Activity;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.ixriza.sdk.core.http.NetworkAnalysisInterceptor;
import com.ixriza.sdk.core.http.SdkUrlInterceptor;
import com.ixriza.sdk.core.util.ThreadPool;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Runs the SDK's API calls: every call goes through one OkHttp client, where SdkUrlInterceptor
 * picks the module's host and NetworkAnalysisInterceptor samples the call.
 */
public class IxriZaHttp {
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .addInterceptor(new SdkUrlInterceptor())
            .addInterceptor(new NetworkAnalysisInterceptor())
            .build();
    private static final Set<Disposable> running = ConcurrentHashMap.newKeySet();

    public static <T> T getApiService(String baseUrl, Class<T> service) {
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(service);
    }

    public static <T> void execute(IAsyncObservableGenerator<T> generator, Observer<T> observer) {
        execute(null, generator, observer);
    }

    /**
     * Builds the request on an IO thread and answers the observer on the main thread. With an
     * activity that has a lifecycle, the call is dropped when the activity is destroyed.
     */
    public static <T> void execute(Activity activity, IAsyncObservableGenerator<T> generator, final Observer<T> observer) {
        DisposableObserver<T> call = new DisposableObserver<T>() {
            @Override
            protected void onStart() {
                observer.onSubscribe(this);
            }

            @Override
            public void onNext(T t) {
                observer.onNext(t);
            }

            @Override
            public void onError(Throwable e) {
                observer.onError(e);
            }

            @Override
            public void onComplete() {
                observer.onComplete();
            }
        };
        running.add(call);
        if (activity instanceof LifecycleOwner) {
            ((LifecycleOwner) activity).getLifecycle().addObserver((LifecycleEventObserver) (owner, event) -> {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    call.dispose();
                }
            });
        }
        Observable.defer(generator::generateObservable)
                .subscribeOn(Schedulers.from(ThreadPool.ioScheduler()))
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> running.remove(call))
                .subscribe(call);
    }

    /**
     * Drops every call still running, so no answer of the old game session reaches it.
     */
    public static void cancelAll() {
        for (Disposable call : running) {
            call.dispose();
        }
    }
}
