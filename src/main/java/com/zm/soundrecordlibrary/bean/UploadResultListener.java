package com.zm.soundrecordlibrary.bean;

/**
 * 上传结果：code 为 0 时成功，url 为服务器返回的地址
 */
public interface UploadResultListener {
    /**
     * On failure, code is UPLOAD_FAIL (1) or the HTTP status, and url is null.
     */
    void uploadResult(int code, String url);
}
