// Stand-in for the Sina Weibo SDK (not served by any registry): the message holding the shared page.
package com.sina.weibo.sdk.api;

public class WeiboMessage {

    public WebpageObject mediaObject;
}
