// Stand-in for the Sina Weibo SDK (not served by any registry): a text to share.
package com.sina.weibo.sdk.api;

public class TextObject {

    public String text;
}
