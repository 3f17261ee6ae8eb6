/*
 * Stand-in for ShareSDK's Wechat platform: only its name is used. This is not the real SDK.
 */
package cn.sharesdk.wechat.friends;

public class Wechat {

    public static final String NAME = "Wechat";
}
