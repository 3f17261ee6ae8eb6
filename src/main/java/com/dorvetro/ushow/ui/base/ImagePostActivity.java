/*
 * Uploads a list of images one at a time and reports the resulting URLs. upload first moves any
 * path starting with "http" straight into the results, then queues the rest. The shared response
 * listener adds each returned URL and starts the next upload, and after the last one it hands a
 * copy of the results to onComplete. The running request sits in mRequest, so LoadPageActivity
 * cancels it on destroy.
 */
package com.dorvetro.ushow.ui.base;

import com.dorvetro.ushow.server.ServerApi;
import com.library.framework.server.OnResponseListener;
import com.library.framework.server.ServerError;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 发送带图片的activity
 *
 */
public class ImagePostActivity  extends LoadPageActivity{
    private OnUploadListener mUploadListener;
    private List<String> mUploadImages;
    private List<String> mUploadedImageUrl;

    private OnResponseListener<String> mUploadResponseListener = new OnResponseListener<String>() {

        @Override
        public void onSucceed(String imageUrl) {
            // Results come out as the already-uploaded URLs first, then the new uploads in queue
            // order.
            mUploadedImageUrl.add(imageUrl);

            if (mUploadImages.size() > 0) {
                String nextImg = mUploadImages.remove(0);
                mRequest = ServerApi.uploadImage(nextImg, this);
            } else {
                uploadComolete();
            }
        }

        @Override
        public void onError(ServerError error) {
            // An error ends the chain: the remaining paths stay queued and the URLs collected so
            // far are not reported.
            if (mUploadListener != null) mUploadListener.onError();
        }
    };

    /**
     * The caller's list is emptied in place by the removals below. An empty list completes at
     * once, calling listener directly without a null check.
     */
    protected void upload(List<String> images, OnUploadListener listener) {
        mUploadListener = listener;
        if (images.size() == 0) {
            listener.onComplete(new ArrayList<String>());
            return;
        }

        mUploadImages = images;
        mUploadedImageUrl = new ArrayList<>();
        
        // A cancelled Volley request delivers no response, so an earlier chain cannot append to
        // the new results.
        if (mRequest != null) mRequest.cancel();
        Iterator<String> iterator = mUploadImages.iterator();
        while (iterator.hasNext()) {
            String imagePath = iterator.next();
            if (imagePath.startsWith("http")) { //已经上传过了图片
                mUploadedImageUrl.add(imagePath);
                iterator.remove();
            }
        }
        
        if (mUploadImages.size() > 0) {
            String nextImg = mUploadImages.remove(0);
            mRequest = ServerApi.uploadImage(nextImg, mUploadResponseListener);
        } else {
            uploadComolete();
        }
    }

    private void uploadComolete() {
        if (mUploadListener != null) mUploadListener.onComplete(new ArrayList<>(mUploadedImageUrl));
    }

    /**
     * Joins with commas and cuts the trailing one, for example ["a","b"] becomes "a,b,", then
     * "a,b". A null or empty list gives "".
     */
    protected String formatImagesPath(List<String> images) {
        String images_str = "";
        if (images != null && images.size() > 0) {
            StringBuilder imagesBuilder = new StringBuilder();
            for (String image : images) {
                imagesBuilder.append(image).append(",");
            }

            images_str = imagesBuilder.substring(0, imagesBuilder.length() - 1);
        }
        return images_str;
    }

    public interface OnUploadListener {
        void onComplete(List<String> images);

        void onError();
    }
}
