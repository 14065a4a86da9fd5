/*
 * Downloads an APK from a URL into the cache directory on a background task, then hands it to the
 * system installer. isDownVersion shows a blocking horizontal progress dialog and passes
 * downVersion a callback. That callback updates the dialog after each chunk, shows a toast on
 * failure, and on success launches an ACTION_VIEW intent for the saved file. Both methods use the
 * same fixed file name, so each download overwrites the last.
 */
package cn.garretix.doudou.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import cn.garretix.doudou.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class CheckVersion {

    private static final String TAG = "CheckVersion";
    private Context context;

    OkHttpClient client = new OkHttpClient();

    public CheckVersion(Activity context) {
        this.context = context;
    }

    //下载结果回调
    private interface DownVersionCallBack {
        void downSuccess(String data);

        void downFailed(String message);

        void downProgress(Long totalBytes, int soFarBytes);
    }

    /**
     * 下载版本
     */
    public void downVersion(String url, final DownVersionCallBack callBack) {
        Request request = new Request.Builder()
                .url(url)
                .build();


        // doInBackground does the download off the main thread; onPostExecute runs on the main
        // thread and chooses the success or failure callback from the returned value.
        new AsyncTask() {

            @Override
            protected Object doInBackground(Object[] params) {
                // Try-with-resources closes the response and the output file whether the copy
                // finishes or throws.
                try (Response resp = client.newCall(request).execute();
                     FileOutputStream fos = new FileOutputStream(FileUtils.getCachePath() + "doudou.apk")) {
                    ResponseBody body = resp.body();
                    Long max = body.contentLength();
                    InputStream is = body.byteStream();

                    byte[] buffer = new byte[1024];
                    int len = 0;
                    int currProgress = 0;
                    while ((len = is.read(buffer)) > 0) {
                        fos.write(buffer, 0, len);
                        // Reports the running total after each read: reads of 1024, 1024 and 952
                        // bytes give 1024, 2048 and 3000 against a total of 3000.
                        callBack.downProgress(max, currProgress += len);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // 失败回调交给主线程处理
                    return e;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Object o) {
                if (o instanceof IOException) {
                    callBack.downFailed(((IOException) o).getMessage());
                    return;
                }
                // A null result means the copy completed; the string passed here is not read by
                // the callback in isDownVersion.
                callBack.downSuccess(context.getString(R.string.newVersion));

            }
        }.execute();


    }


    public void isDownVersion(String url) {
        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setTitle("下载中..请等待..");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // The user cannot dismiss the dialog; only the success and failure callbacks close it.
        progressDialog.setCancelable(false);
        progressDialog.show();
        downVersion(url, new DownVersionCallBack() {
            @Override
            public void downSuccess(String data) {
                progressDialog.dismiss();
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                File file = new File(FileUtils.getCachePath() + "doudou.apk");
                // Points the installer at the saved file with the Android package archive MIME
                // type.
                intent.setDataAndType(
                        Uri.fromFile(file),
                        "application/vnd.android.package-archive");
                context.startActivity(intent);

            }

            @Override
            public void downFailed(String message) {
                Log.e(TAG, message);
                Toast.makeText(context, "下载失败，请重新下载", Toast.LENGTH_SHORT).show();
                progressDialog.dismiss();


            }

            @Override
            public void downProgress(Long totalBytes, int soFarBytes) {
                // The maximum is set again on every progress call, from the response's content
                // length.
                progressDialog.setMax(totalBytes.intValue());
                progressDialog.setProgress(soFarBytes);
            }
        });
    }

}
