package com.ixriza.sdk.share.more;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.ixriza.sdk.callback.share.bean.ShareInfo;
import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.component.permission.OnPermissionResultListener;
import com.ixriza.sdk.component.util.LogUtil;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.IxriZaPermission;
import com.ixriza.sdk.share.base.BaseShareInterface;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class MoreShareInterface extends BaseShareInterface {

    /**
     * Returns a directory path ending in a separator, so saveBitmap can append a file name
     * directly. Falls back to the app's own files directory when external storage is not mounted.
     */
    private String genImageNamePath(String packageName) {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // The external case nests under the package name, as in <storage>/<package>/share/;
            // the internal fallback has no package segment.
            return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + packageName + File.separator + "share" + File.separator;
        } else {
            return IxriZaCore.getApplicationContext().getFilesDir().getAbsolutePath() + File.separator + "share" + File.separator;
        }
    }

    /**
     * Returns null only when the bitmap is null or recycled. On a write error the file is deleted
     * and the File still returned, so callers must check exists().
     */
    private File saveBitmap(Bitmap bitmap, String path) {
        File file = null;
        if (null != bitmap && !bitmap.isRecycled()) {
            try {
                // The name is the current time in milliseconds, so the path "/x/share/" yields
                // "/x/share/<millis>.png".
                file = new File(path + System.currentTimeMillis() + ".png");
                if (!file.exists()) {
                    // Creates the share directory on first use; the return value is not checked,
                    // so a failure shows up when the file is created or opened.
                    file.getParentFile().mkdirs();
                    boolean hasCreateFile = file.createNewFile();
                    if (!hasCreateFile) {
                        LogUtil.e("create file failed:" + file.getAbsolutePath());
                    }
                }
                try (FileOutputStream fos = new FileOutputStream(file)) {
                    // compress reports failure by returning false, so that case becomes an
                    // IOException and reaches the delete in the catch blocks.
                    if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)) {
                        throw new IOException("compress failed:" + file.getAbsolutePath());
                    }
                    fos.flush();
                }
            } catch (FileNotFoundException e) {
                LogUtil.e(Log.getStackTraceString(e));
                file.delete();
            } catch (IOException e) {
                LogUtil.e(Log.getStackTraceString(e));
                file.delete();
            } catch (Exception e) {
                LogUtil.e(Log.getStackTraceString(e));
                file.delete();
            }
        }
        return file;
    }

    @Override
    public void onShare(Activity context) {
        try {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            // The text is "【title】 content url": title "Hi", content "Join" and url "u" give "【Hi】
            // Join u".
            shareIntent.putExtra(Intent.EXTRA_TEXT, "【" +
                    mShareInfo.getTitle() + "】" + " " +
                    mShareInfo.getContent() + " " + mShareInfo.getUrl());
            context.startActivity(shareIntent);
            // Finish and the report fire as soon as the chooser starts, not when the user
            // completes the share.
            triggerOnShareFinish();
            reportShareOtherToKafka();
        } catch (Exception e) {
            IxriZaLogger.logError(e);
            // Reached when startActivity throws, for example when no app handles the intent.
            triggerOnShareFailure(4, "not support share");
        }
    }

    @Override
    public void onSharePhoto(final Activity context, final ShareInfo shareInfo) {
        try {
            // The listener runs later, so anything thrown inside onGranted is caught by its own
            // handler and not by the outer catch.
            IxriZaPermission.requestSharePhotoPermission(IxriZaCore.getApplicationContext(), new OnPermissionResultListener() {
                @Override
                public void onDenied(List<String> permissions) {
                    // Denial only releases; no failure callback is triggered.
                    release();
                }

                @Override
                public void onGranted() {
                    try {
                        String srcImagePath = mShareInfo.getImageAbsolutePath();
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("image/*");
                        File imageFile;
                        // A non-empty path takes precedence over the bitmap, and the file at that
                        // path is shared as it is.
                        if (!TextUtils.isEmpty(srcImagePath)) {
                            imageFile = new File(srcImagePath);
                        } else {
                            Bitmap bitmap = mShareInfo.getImageBitmap();
                            if (null != bitmap && !bitmap.isRecycled()) {
                                imageFile = saveBitmap(bitmap, genImageNamePath(context.getPackageName()));
                            } else {
                                imageFile = null;
                            }
                        }

                        // Covers a missing file at the path, a null or recycled bitmap, and a
                        // saved file that saveBitmap deleted after a write error.
                        if (imageFile == null || !imageFile.exists()) {
                            triggerOnShareFailure(6, "There are no shared photos");
                            IxriZaLogger.log("There are no shared photos");
                            return;
                        }
                        Uri uri;
                        // From Android N a plain file URI cannot be handed to other apps, so a
                        // FileProvider declared with the "<package>.provider" authority supplies a
                        // content URI.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", imageFile);
                        } else {
                            uri = Uri.fromFile(imageFile);
                        }
                        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                        context.startActivity(shareIntent);
                        triggerOnShareFinish();
                        reportShareOtherToKafka();
                    } catch (Throwable e) {
                        LogUtil.e(Log.getStackTraceString(e));
                        triggerOnShareFailure(4, "not support share");
                        IxriZaLogger.logError(e);
                    }
                }
            });
        } catch (Exception e) {
            LogUtil.e(Log.getStackTraceString(e));
            triggerOnShareFailure(4, "not support share");
            IxriZaLogger.logError(e);
        }
    }

    @Override
    public String getPlatform() {
        return "more";
    }
}
