/*
 * React Native module, registered as "ActionModule", that downloads an image address into a new
 * file in the app cache folder and returns that file's absolute path.
 */
package fileModule;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * @info 文件模块：把网络图片保存到本地
 */
public class ActionModule extends ReactContextBaseJavaModule {

    public ActionModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "ActionModule";
    }

    // 下载图片到缓存目录，返回本地路径；下载失败时抛出异常
    public String getImageLocalPath(String url) throws IOException {
        Request request = new Request.Builder().url(url).build();
        // try-with-resources closes the response on every exit, including the thrown error.
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            if (!response.isSuccessful()) {
                // A non-2xx status throws with the status code and address; nothing is written to
                // disk.
                throw new IOException("下载失败: " + response.code() + " " + url);
            }
            // createTempFile picks a unique name for each call, so earlier downloads are never
            // overwritten.
            File file = File.createTempFile("image", ".img", getReactApplicationContext().getCacheDir());
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(response.body().bytes());
            }
            return file.getAbsolutePath();
        }
    }
}
