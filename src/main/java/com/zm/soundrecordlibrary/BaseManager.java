/*
 * Uploads a local file as a multipart form and reports a result code with the returned address to
 * an UploadResultListener. init() must run before upload(), because the HTTP client is created
 * only there. Subclasses such as SpeechManager call it from their own init.
 */
package com.zm.soundrecordlibrary;

import com.zm.soundrecordlibrary.bean.UploadResultListener;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 音频上传
 */
public class BaseManager {
    private static final String UPLOADURL = "http://upload.example/upload";
    public static final int UPLOAD_SUCCESS = 0;
    public static final int UPLOAD_FAIL = 1;

    /**
     * Null until init() runs; upload() on an uninitialised instance fails with a
     * NullPointerException.
     */
    private OkHttpClient mClient;

    protected void init() {
        mClient = new OkHttpClient();
    }

    /**
     * 上传文件：成功回调 0 和文件地址，失败回调非 0 且地址为 null
     */
    public void upload(String path, final UploadResultListener listener) {
        File file = path == null ? null : new File(path);
        // A null path, a missing file or a directory fails at once on the caller's thread with
        // code 1. Every other outcome is reported later from OkHttp's callback thread.
        if (file == null || !file.isFile()) {
            listener.uploadResult(UPLOAD_FAIL, null);
            return;
        }
        // The file goes in a single form part named "file", with its own name as the filename and
        // a generic binary type.
        RequestBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(),
                        RequestBody.create(MediaType.parse("application/octet-stream"), file))
                .build();
        Request request = new Request.Builder().url(UPLOADURL).post(body).build();
        mClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.uploadResult(UPLOAD_FAIL, null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The whole body is read as text and taken as the address. string() also closes
                // the body.
                String url = response.body().string();
                // Success needs both a 2xx status and a non-empty body.
                if (response.isSuccessful() && !url.isEmpty()) {
                    listener.uploadResult(UPLOAD_SUCCESS, url);
                } else {
                    // Example: a 404 reports (404, null), and a 200 with an empty body reports
                    // (200, null). HTTP codes never equal UPLOAD_SUCCESS, so 0 still means success
                    // only.
                    listener.uploadResult(response.code(), null);
                }
            }
        });
    }
}
