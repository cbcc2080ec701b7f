package com.brivolia.lottery_result.Model;

/**
 * One saved draw result: its "<date> <event>" name, the stored image's address and the time it
 * was read, in Unix seconds.
 */
public class UploadOldResult {
    private String mName;
    private String mImageUrl;
    private Long time;

    public UploadOldResult(String name, String imageUrl, Long time) {
        mName = name;
        mImageUrl = imageUrl;
        this.time = time;
    }

    public String getName() {
        return mName;
    }

    public String getmImageUrl() {
        return mImageUrl;
    }

    public Long getTime() {
        return time;
    }
}
