/*
 * Stand-in for ShareSDK's OnekeyShare (the one-tap share screen): instead of its own platform grid
 * it hands the title, text and url to Android's share sheet. This is not the real SDK.
 */
package cn.sharesdk.onekeyshare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class OnekeyShare {

    private String mTitle;
    private String mText;
    private String mUrl;

    /**
     * The stand-in never signs in to share, so this changes nothing.
     */
    public void disableSSOWhenAuthorize() {
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setText(String text) {
        mText = text;
    }

    /**
     * The share sheet carries text only, so the image is not sent.
     */
    public void setImageUrl(String imageUrl) {
    }

    /**
     * The share sheet has no place for the site name, so it is not sent.
     */
    public void setSite(String site) {
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    /**
     * Opens the share sheet with the text followed by the url; the title is the subject.
     */
    public void show(Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, mTitle);
        intent.putExtra(Intent.EXTRA_TEXT, mText + " " + mUrl);
        Intent chooser = Intent.createChooser(intent, "分享");
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }
}
