/*
 * Builds and sends the app's HTTP API calls. Endpoint URLs are derived from one base address. Each
 * fetch_ or send_ method puts its arguments into a string map, has fetch_wraper (or
 * fetch_wraper_upLoadImage for the head image) turn that map into xUtils RequestParams, and posts
 * them through a fresh HttpUtils whose outcome reaches the caller's RequestCallBack. fetch_wraper
 * merges the map with the phone info loaded once in the static block and sets the Authorization
 * header from MainApplication.auth. Depending on isDebug, it then sends the JSON as-is, or
 * encrypts it and adds a time and a sign. isDebug, const_appid and const_encsub are shared mutable
 * statics read at call time, while toastFail, genSign and rebuildTimeStr are standalone helpers.
 */
package la.yuyu.common;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import la.yuyu.MainApplication;
import la.yuyu.model.PhoneInfo;

/**
 * 协议相关
 */
public class ProtocolUtil{
	
    /**
     * When true, fetch_wraper sends the JSON payload unencrypted with mode=plain and without time
     * or sign; when false it takes the encrypted, signed path. It is read on every call, so
     * changing it affects every request built afterwards.
     */
    public static boolean isDebug = false;
    /**
     * Sent as the appid body parameter by both wrappers and in both branches of fetch_wraper;
     * whatever it holds when a request is built is what goes out.
     */
    public static String const_appid = "";
    /**
     * Appended after the sorted values inside genSign before hashing, so any change to it changes
     * every sign genSign produces.
     */
    public static String const_encsub = "";
    /**
     * Assigned once in the static block below and put under key "p" in each JSON payload
     * fetch_wraper builds; being final, the same object is reused for the life of the class, while
     * fetch_wraper_upLoadImage does not include it.
     */
    static final PhoneInfo InfoMap;
 // ------------------------------------------服务器地址----------------------------------
	public static final String SERVER = System.getProperty("paintapp.server", "https://testappapi.paintapp.example/"); // 主地址，可由系统属性 paintapp.server 指向
	/**
	 * Every endpoint below is this prefix plus a relative path, e.g. URL_USER_COUNTRYCODE is
	 * SERVER followed by "paintapp/appapi/1/user/countrycode".
	 */
	public static final String SERVERBASE = SERVER + "paintapp/appapi/1/"; // 接口开始路径
	/**
	 * A fixed address built independently of SERVER, so pointing the paintapp.server property
	 * elsewhere does not move it.
	 */
	public static final String versionXmlPath = "http://www.xxx.com/upgrade/version-demo.xml";// app升级的地址
	
	public static final String URL_USER_COUNTRYCODE = SERVERBASE + "user/countrycode"; // 获取国家码
	public static final String URL_USER_PHONEAUTH = SERVERBASE + "user/phoneauth"; // 获取验证码
	public static final String URL_USER_CHECKPHONE = SERVERBASE + "user/checkcode"; // 检查验证码
	public static final String URL_USER_REGISTER = SERVERBASE + "user/register"; // 用户注册
	public static final String URL_USER_LOGIN = SERVERBASE + "user/login"; // 用户登录
	public static final String URL_USER_FORGETPASSWORD = SERVERBASE + "user/forgetpassword"; // 忘记密码
	public static final String URL_USER_PROTOCOL = SERVERBASE + "main/userprotocol"; // 注册协议
	public static final String URL_USER_SUGGESTION = SERVERBASE + "main/suggestion"; // 用户反馈
	

	/**
	 * Paged list endpoints such as this one receive the startPage and num keys from their fetch_
	 * method, both as strings.
	 */
	public static final String URL_FIND = SERVERBASE + "main/discovery"; // 发现
	public static final String URL_COLLECTION = SERVERBASE + "main/paintingcollection"; // 画单
	public static final String URL_COLLECTION_DETAIL = SERVERBASE + "main/paintingcollectiondetail"; // 画单详情
	public static final String URL_FOLLOW = SERVERBASE + "main/followpainting"; // 关注
	public static final String URL_HATCH = SERVERBASE + "main/followhatch"; // 孵化
	public static final String URL_PERSONAL = SERVERBASE +"personal/mydata"; // 个人信息
	public static final String URL_PERSONAL_COLLECTION = SERVERBASE + "personal/mypaintingcollection"; // 个人画单
	public static final String URL_PERSONAL_PAINTING = SERVERBASE + "personal/mypainting"; // 个人画作
	public static final String URL_PERSONAL_HATCH = SERVERBASE + "personal/myhatch"; // 个人孵化
	public static final String URL_PERSONAL_FOLLOW_USR_ADD = SERVERBASE + "follow/followuser"; // 关注用户
	public static final String URL_PERSONAL_FOLLOW_USRLIST = SERVERBASE + "follow/followuserlist"; // 关注用户列表 
	public static final String URL_PERSONAL_CANCEL_FOLLOW_USRLIST = SERVERBASE + "follow/cancelfollowuser"; // 取消关注用户
	public static final String URL_PERSONAL_MESSAGE = SERVERBASE + "message/simplemessage";//消息简介
	public static final String URL_PERSONAL_SEARCH_PROMPT = SERVERBASE + "search/prompt";//搜索
	public static final String URL_PERSONAL_SEARCH_RESULT = SERVERBASE + "search/result";//搜索结果
	public static final String URL_PERSONAL_SEARCH_USR = SERVERBASE + "search/searchuserlist";//搜索好友
	public static final String URL_PERSONAL_SEARCH_HATCH = SERVERBASE + "search/searchatchlist";//搜索孵化
	public static final String URL_PERSONAL_MODIFYDATA = SERVERBASE + "personal/modifydata";//修改个人信息
	public static final String URL_PERSONAL_PASSWORD = SERVERBASE +"personal/modifypassword";// 修改密码
	public static final String URL_PERSONAL_HEADIMAGE = SERVERBASE + "personal/uploadheadimage";//上传用户头像
	public static final String URL_MESSAGE_COMMENT = SERVERBASE + "message/comment";//评论消息
	public static final String Url_PERSONAL_LOGOUT = SERVERBASE +"user/logout";// 退出登录
	public static final String URL_PAINT_MATCH = SERVERBASE + "main/paintingmatch";// 相关的画
	public static final String URL_HATCH_REPLY = SERVERBASE + "comment/replyhatch";// 发表孵化的评论
	public static final String URL_HATCH_COMMENT = SERVERBASE + "comment/hatchcomment";// 孵化的评论列表
	public static final String URL_PAINT_REPLY = SERVERBASE + "comment/replypainting";// 发表画的评论
	public static final String URL_PAINT_COMMENT = SERVERBASE + "comment/paintingcomment";// 画的评论列表
	public static final String URL_PAINT_COMMENT_DELETE = SERVERBASE + "comment/deletepaintingcomment";//删除画的评论
	public static final String URL_HATCH_COMMENT_DELETE = SERVERBASE + "comment/deletehatchcomment";// 删除孵化的评论
	public static final String URL_COLLECTION_CREATE = SERVERBASE + "favorite/createcollection";// 创建画单
	public static final String URL_COLLECTION_MINEFAVORITE = SERVERBASE + "favorite/paintingcollection";// 我喜欢的画单列表
	public static final String URL_COLLECTION_COLLECT = SERVERBASE + "favorite/collectingpainting";// 收录画
	public static final String URL_MY_COLLECTION = SERVERBASE +"personal/favoritePaintingcollection";// 个人喜欢的画单
	public static final String URL_PAINT_LOVE = SERVERBASE + "favorite/collectingpaintingcollection";// 画单被喜欢
	public static final String URL_PAINT_LOVE_CANCEL = SERVERBASE + "favorite/cancelcollectingpaintingcollection";// 画单取消被喜欢
	public static final String URL_HATCH_LOVE = SERVERBASE + "favorite/collectinghatch";// 孵化被喜欢
	public static final String URL_HATCH_LOVE_CANCEL = SERVERBASE + "favorite/cancelcollectinghatch";// 孵化取消被喜欢
	public static final String URL_GOVER_MESSAGE = SERVERBASE + "message/notice";//公告的消息
	public static final String URL_RECOMMEND_MESSAGE = SERVERBASE + "message/paintapphelper";//小助手的推荐
	public static final String URL_FAVORITE_MESSAGE = SERVERBASE + "message/favorite";//收藏的消息的列表
	public static final String URL_RECOMMEND_PAINT = SERVERBASE + "recommend/recommendpainting";//推荐画作
	public static final String URL_RECOMMEND_HATCH = SERVERBASE + "recommend/recommendhatch";//推荐孵化
	public static final String URL_COMMENT_DETAIL = SERVERBASE + "comment/commentdetail";//评论详情
	public static final String URL_COMMENT_LIKE = SERVERBASE + "comment/commentlike";//评论点赞
	public static final String URL_COMMENT_LIKE_CANCEL = SERVERBASE + "comment/cancelcommentlike";//取消评论点赞
	public static final String URL_SINGLE_PAINT = SERVERBASE + "main/paintingbypid";//单个画作
	public static final String URL_SINGLE_HATCH = SERVERBASE + "main/hatchbyhid";//单个孵化
	public static final String URL_PAINT_SHARE = SERVERBASE + "main/share";//分享获取数据
	public static final String URL_PAINT_HOBBY = SERVERBASE + "main/hobbyimage";//获取列表数组
	public static final String URL_PAINT_HOBBY_UPLOAD = SERVERBASE + "main/uploadhobby";//上传列表数组
	public static final String URL_MINE_FANS_LIST = SERVERBASE + "follow/fansuserlist";//我的粉丝列表
	public static final String URL_VERSION_UPDATE = SERVERBASE + "main/versionupdate";//app升级
	public static final String URL_POP_REPORT = SERVERBASE + "main/report";//举报
	
	
	/* 手机相关信息 */
    static {
        // 获取手机相关信息
        InfoMap = CommonUtil.GetPhoneInfo();
    }
    
	/**
	 * Picks the toast text by exception type: an xUtils HttpException gets the "connect and try
	 * again" message, and anything else, including a null ex (instanceof is false for null), gets
	 * the generic "try later or contact us" message.
	 */
	public static void toastFail(Context context, Exception ex) {
		if (ex instanceof HttpException) {
			T.show(context, "出错了，请联网后再试");
		} else {
			T.show(context, "出错了，请稍后再试或联系我们");
		}
	}

	/**
	 * Same choice as the two-argument overload, but first logs msg with the throwable through L.e
	 * so the cause is recorded before the toast appears; a null t still falls through to the
	 * generic message.
	 */
	public static void toastFail(Context context,Throwable t, String msg) {

		L.e(msg, t);

		if (t instanceof HttpException) {
			T.show(context, "出错了，请联网后再试");
		} else {
			T.show(context, "出错了，请稍后再试或联系我们");
		}
	}
	
 
    /**
     * Asks TimeUtil.afterNMinute for the current time shifted by -480 minutes (eight hours) and
     * formats it as yyyyMMddHHmmss, a fourteen-digit string without separators. If the helper adds
     * the minutes it is given, a clock reading of 05:00 becomes 21:00 on the previous day, and the
     * day part of the string changes with it.
     */
    public static String rebuildTimeStr(){
    	return TimeUtil.dateToString(TimeUtil.afterNMinute(new Date(),-480),"yyyyMMddHHmmss");
    }
    
    /**
     * Sorts the entries by key, concatenates only their values in that order, appends const_encsub
     * and returns Util.MD5 of the result. Keys are not hashed, so {"a":"1","b":"2"} and
     * {"x":"1","y":"2"} give the same sign. For {"b":"2","a":"1","c":"3"} the order is a, b, c and
     * the hashed text is "123" followed by const_encsub. A null value is concatenated as "null",
     * and a null key makes compareTo throw.
     */
    public static String genSign(Map<String, String> Pmap ) {
        String result = "";
        // Works on a copied list because a HashMap's iteration order is unspecified; sorting the
        // copy makes equal maps sign the same however they were filled.
        List<Map.Entry<String, String>> infoIds = new ArrayList<>(Pmap.entrySet());
        Collections.sort(infoIds, new Comparator<Map.Entry<String, String>>() {
            @Override
            public int compare(Map.Entry<String, String> o1, Map.Entry<String, String> o2) {
                // String.compareTo is case-sensitive and compares UTF-16 code units, so an
                // upper-case key such as "Zip" sorts before "age"; anything checking the sign must
                // order keys the same way.
                return (o1.getKey()).compareTo(o2.getKey());
                }
            });
         for (Map.Entry<String, String> mapping : infoIds) {
   	         String newval = mapping.getValue(); 
   	         result = result + newval;
         }    	

         // const_encsub goes after all values, never between them, so an empty map signs
         // const_encsub alone.
         result = result +  const_encsub;
         return Util.MD5(result);
    }
    
    /**
     * 封包
     */
    public static RequestParams fetch_wraper(Map<String, String> PMap) {
        // Both branches below build the same JSON from PMap plus "p"; they differ only in how it
        // lands in the body, either as-is with mode=plain or encrypted, URL-encoded and signed.
        // Either way a new RequestParams is returned, never null.
        RequestParams param = null;
        if (isDebug) {
            String JsonRawString = null;
            L.d("--------------------");
            JSONObject jsonObject = new JSONObject();
            param = new RequestParams();
            // Each map entry becomes a string field of the JSON object; L.d receives only the key,
            // never the value.
            for (String key : PMap.keySet()) {
                String newval = PMap.get(key);
                jsonObject.put(key, newval);
                L.d(key);
            }
            // Put after the loop, so a caller key named "p" is replaced by the phone info rather
            // than the other way round.
            jsonObject.put("p", InfoMap);
            JsonRawString = jsonObject.toJSONString();
            
            // MainApplication.auth is read on each call, so a token stored after login is carried
            // by every request built afterwards; the encrypted branch sets the same header.
            param.setHeader("Authorization", MainApplication.auth);
            param.addBodyParameter("data", JsonRawString);
            // The mode field appears only in this branch; the encrypted branch sends no mode and
            // adds time and sign instead.
            param.addBodyParameter("mode", "plain");
            param.addBodyParameter("appid", const_appid);
           
    		L.d("--------------------");
        } else {
            String JsonRawString = null;
            L.d("--------------------");
            JSONObject jsonObject = new JSONObject();
            param = new RequestParams();
            // Same JSON construction as the debug branch; a field added to one loop must be added
            // to the other to keep the two payloads alike.
            for (String key : PMap.keySet()) {
                String newval = PMap.get(key);
                jsonObject.put(key, newval);
                L.d(key);
            }
            jsonObject.put("p", InfoMap);
            JsonRawString = jsonObject.toJSONString();
            param.setHeader("Authorization", MainApplication.auth);
            String EncryptRawStr = null;
            String DataStr = null;
            try {
            	// The whole JSON string, phone info included, is encrypted; this encrypted text,
            	// not the URL-encoded form and not the plain JSON, is what the sign below covers.
            	EncryptRawStr =  AESCoder.encryptData(JsonRawString);
				DataStr = URLEncoder.encode(EncryptRawStr, "utf-8");// 加密后用URLEncoder把特殊符号编码
			} catch (Exception e) {
		        e.printStackTrace();
			}
            param.addBodyParameter("appid", const_appid);
            // A local literal placed last in the signed string; it is never itself added to the
            // body.
            String SALT = "SALT_PLACEHOLDER";
            // Milliseconds since the epoch, turned into text so the identical string is used both
            // in the sign and as the time parameter.
            Long time = System.currentTimeMillis();
            // Hashes ciphertext, then time, then salt, and keeps the substring from index 5 up to
            // but not including 10, five characters in all. Because EncryptRawStr is signed before
            // URL encoding, the signed text can differ from the data field wherever encoding
            // rewrote characters.
            String sign = MD5.getMD5(EncryptRawStr + time.toString()+ SALT).substring(5, 10);
            param.addBodyParameter("time", time.toString());
            param.addBodyParameter("sign", sign);
            // data carries the URL-encoded ciphertext; the body here holds appid, time, sign and
            // data.
            param.addBodyParameter("data", DataStr);
            
    		L.d("--------------------");
        }
        return param;
    }
    
    /*
     * 对上传的图片
     */
    
    public static RequestParams fetch_wraper_upLoadImage(Map<String, String> PMap,String path) {
        // Builds a plain request for uploads whatever isDebug says: the JSON holds only the
        // caller's map, with no "p" phone info, no encryption and no time or sign.
        RequestParams param = null;
        String JsonRawString = null;
        L.d("--------------------");
        JSONObject jsonObject = new JSONObject();
        param = new RequestParams();
        for (String key : PMap.keySet()) {
            String newval = PMap.get(key);
            jsonObject.put(key, newval);
            L.d(key);
        }
        // The File is only constructed from the path here; path must name a readable file by the
        // time xUtils sends the body, since the contents are read then.
        File file = new File(path);
        JsonRawString = jsonObject.toJSONString();
        
        param.setHeader("Authorization", MainApplication.auth);
        param.addBodyParameter("data", JsonRawString);
        param.addBodyParameter("mode", "plain");
        param.addBodyParameter("appid", const_appid);
        // Adding a File body parameter makes xUtils send a multipart body, with the image under
        // the myfiles field next to data, mode and appid.
        param.addBodyParameter("myfiles", file);
        L.d("--------------------");
        return param;
    }
    
    
    /**
     * 获取国家码
     */
    public static void fetch_user_countrycode(RequestCallBack callBack) {
        // Template for most fetch_ methods: a new HttpUtils per call, a fresh HashMap of
        // arguments, fetch_wraper to package it, 6000L as the cache expiry, then an asynchronous
        // POST whose response or failure arrives in callBack. The method returns before the server
        // answers, and an empty map still yields a body with phone info and appid, plus time and
        // sign outside debug mode.
        HttpUtils httpUtils = new HttpUtils();
        Map<String, String> Pmap = new HashMap<String, String>();
     // 封包
        RequestParams param = fetch_wraper(Pmap);
        // Configures this HttpUtils instance, so it has to run before send starts the request.
        httpUtils.configCurrentHttpCacheExpiry(6000L);
        httpUtils.send(HttpRequest.HttpMethod.POST, URL_USER_COUNTRYCODE, param, callBack);
        // Logged after send has been issued, so the line appears whether or not the request later
        // succeeds.
        L.d(URL_USER_COUNTRYCODE);
    }

    /**
     * 获取验证码
     */
    public static void fetch_user_phoneauth(String countryCode, String phone, RequestCallBack callBack) {
        // countryCode and phone go in under those exact keys; fastjson leaves null-valued fields
        // out of the serialized text by default, so a null argument means the field is simply
        // absent.
        HttpUtils httpUtils = new HttpUtils();
        Map<String, String> Pmap = new HashMap<String, String>();
        Pmap.put("countryCode", countryCode); // 国家码
        Pmap.put("phone", phone); // 手机号码

        // 封包
        RequestParams param = fetch_wraper(Pmap);
        httpUtils.configCurrentHttpCacheExpiry(6000L);
        httpUtils.send(HttpRequest.HttpMethod.POST, URL_USER_PHONEAUTH, param, callBack);
        L.d(URL_USER_PHONEAUTH);
    }

    /**
     * 验证码验证
     */
    public static void fetch_user_checkphone(String countryCode, String phone, String code,
            RequestCallBack callBack) {
        // Uses the same countryCode and phone keys as fetch_user_phoneauth, plus code, all passed
        // through unchanged.
        HttpUtils httpUtils = new HttpUtils();
        Map<String, String> Pmap = new HashMap<String, String>();
        Pmap.put("countryCode", countryCode); // 国家码
        Pmap.put("phone", phone); // 手机
        Pmap.put("code", code); // 验证码
     // 封包
        RequestParams param = fetch_wraper(Pmap);
        httpUtils.configCurrentHttpCacheExpiry(6000L);
        httpUtils.send(HttpRequest.HttpMethod.POST, URL_USER_CHECKPHONE, param, callBack);
        L.d(URL_USER_CHECKPHONE);
    }

    /**
     * 用户注册
     */
    public static void fetch_user_register(String countryCode, String phone, String code, String nick,
            String password, RequestCallBack callBack) {
        // Five fields under fixed keys; password is placed in the JSON as given, so outside debug
        // mode it leaves the device only inside the encrypted data field, while in debug mode it
        // travels in the plain JSON.
        HttpUtils httpUtils = new HttpUtils();
        Map<String, String> Pmap = new HashMap<String, String>();
        Pmap.put("countryCode", countryCode); // 国家码
        Pmap.put("phone", phone); // 手机
        Pmap.put("code", code); // 验证码
        Pmap.put("nick", nick); // 昵称
        Pmap.put("password", password); // 密码
        // 封包
        RequestParams param = fetch_wraper(Pmap);
        httpUtils.configCurrentHttpCacheExpiry(6000L);
        httpUtils.send(HttpRequest.HttpMethod.POST, URL_USER_REGISTER, param, callBack);
        L.d(URL_USER_REGISTER);
    }

    /**
     * 用户登录
     */
    public static void fetch_user_login(String countryCode, String type, String loginNumber, String password,
            RequestCallBack callBack) {
        // type and loginNumber are passed through as given; nothing here checks either value or
        // the password before posting.
        HttpUtils httpUtils = new HttpUtils();
        Map<String, String> Pmap = new HashMap<String, String>();
        Pmap.put("countryCode", countryCode); // 国家码
        Pmap.put("type", type); // 登陆类型
        Pmap.put("loginNumber", loginNumber); // 登陆的值
        Pmap.put("password", password); // 密码
        // 封包
        RequestParams param = fetch_wraper(Pmap);
        httpUtils.configCurrentHttpCacheExpiry(6000L);
        httpUtils.send(HttpRequest.HttpMethod.POST, URL_USER_LOGIN, param, callBack);
        L.d(URL_USER_LOGIN);
    }

    /**
     * 忘记密码
     */
    public static void fetch_user_forgetpassword(String countryCode, String phone, String code,
            String password, RequestCallBack callBack) {
        // Shares the phone and code keys with registration; the password key here carries the new
        // password.
        HttpUtils httpUtils = new HttpUtils();
        Map<String, String> Pmap = new HashMap<String, String>();
        Pmap.put("countryCode", countryCode); // 国家码
        Pmap.put("phone", phone); // 手机
        Pmap.put("code", code); // 验证码
        Pmap.put("password", password); // 新密码
        // 封包
        RequestParams param = fetch_wraper(Pmap);
        httpUtils.configCurrentHttpCacheExpiry(6000L);
        httpUtils.send(HttpRequest.HttpMethod.POST, URL_USER_FORGETPASSWORD, param, callBack);
        L.d(URL_USER_FORGETPASSWORD);
    }

    /**
     * 发现
     */
    public static void fetch_find(String pageId, String num, RequestCallBack callBack) {
        // pageId is sent under startPage and num as-is; both stay strings and are never parsed
        // here, so the caller advances pageId itself between pages.
        HttpUtils httpUtils = new HttpUtils();
        Map<String, String> Pmap = new HashMap<String, String>();
        Pmap.put("startPage", pageId); // 开始的页数
        Pmap.put("num", num); // 每页的数量
        // 封包
        RequestParams param = fetch_wraper(Pmap);
        httpUtils.configCurrentHttpCacheExpiry(6000L);
        httpUtils.send(HttpRequest.HttpMethod.POST, URL_FIND, param, callBack);
        L.d(URL_FIND);
    }

    /**
     * 画单
     */
    public static void fetch_collection(String pageId, String num, RequestCallBack callBack) {
        // Same two paging keys as fetch_find, posted to the collection endpoint instead.
        HttpUtils httpUtils = new HttpUtils();
        Map<String, String> Pmap = new HashMap<String, String>();
        Pmap.put("startPage", pageId); // 开始的页数
        Pmap.put("num", num); // 每页的数量
        // 封包
        RequestParams param = fetch_wraper(Pmap);
        httpUtils.configCurrentHttpCacheExpiry(6000L);
        httpUtils.send(HttpRequest.HttpMethod.POST, URL_COLLECTION, param, callBack);
        L.d(URL_FIND);
    }

    /**
     * 画单详情
     */
    public static void fetch_collection_detail(String pageId, String num,String cid,RequestCallBack callBack) {
        // cid names the collection whose entries are paged by startPage and num.
        HttpUtils httpUtils = new HttpUtils();
        Map<String, String> Pmap = new HashMap<String, String>();
        Pmap.put("startPage", pageId); // 开始的页数
        Pmap.put("num", num); // 每页的数量
        Pmap.put("cid", cid);
        // 封包
        RequestParams param = fetch_wraper(Pmap);
        httpUtils.configCurrentHttpCacheExpiry(6000L);
        httpUtils.send(HttpRequest.HttpMethod.POST, URL_COLLECTION_DETAIL, param, callBack);
        L.d(URL_FIND);
    }
    
    /**
     * 关注
     */
    public static void fetch_follow(String pageId, String num,  RequestCallBack callBack) {
        // Paging keys only; no user id is sent, so the identity behind the request is carried by
        // the Authorization header.
        HttpUtils httpUtils = new HttpUtils();
        Map<String, String> Pmap = new HashMap<String, String>();
        Pmap.put("startPage", pageId); // 开始的页数
        Pmap.put("num", num); // 每页的数量
        // 封包
        RequestParams param = fetch_wraper(Pmap);
        httpUtils.configCurrentHttpCacheExpiry(6000L);
        httpUtils.send(HttpRequest.HttpMethod.POST, URL_FOLLOW, param, callBack);
        L.d(URL_FIND);
    }
    
    /**
     * 孵化
     */
    public static void fetch_hatch(String pageId, String num, RequestCallBack callBack) {
        // Paging keys only, posted to the hatch endpoint.
        HttpUtils httpUtils = new HttpUtils();
        Map<String, String> Pmap = new HashMap<String, String>();
        Pmap.put("startPage", pageId); // 开始的页数
        Pmap.put("num", num); // 每页的数量
        // 封包
        RequestParams param = fetch_wraper(Pmap);
        httpUtils.configCurrentHttpCacheExpiry(6000L);
        httpUtils.send(HttpRequest.HttpMethod.POST, URL_HATCH, param, callBack);
        L.d(URL_FIND);
    }
    
    /**
     * 个人基础信息
     */
    public static void fetch_person(String uid, RequestCallBack callBack) {
        // uid is the only argument, so which user's data comes back is decided entirely by the
        // value passed.
        HttpUtils httpUtils = new HttpUtils();
        Map<String, String> Pmap = new HashMap<String, String>();
        Pmap.put("uid", uid);
        // 封包
        RequestParams param = fetch_wraper(Pmap);
        httpUtils.configCurrentHttpCacheExpiry(6000L);
        httpUtils.send(HttpRequest.HttpMethod.POST, URL_PERSONAL, param, callBack);
        L.d(URL_FIND);
    }

    /**
     * 个人的画单
     */
    public static void fetch_person_collection(String pageId, String num, String uid ,RequestCallBack callBack) {
        // Paging plus uid; the three personal list methods that follow build identical maps and
        // differ only in their endpoint.
        HttpUtils httpUtils = new HttpUtils();
        Map<String, String> Pmap = new HashMap<String, String>();
        Pmap.put("startPage", pageId); // 开始的页数
        Pmap.put("num", num); // 每页的数量
        Pmap.put("uid", uid);
        // 封包
        RequestParams param = fetch_wraper(Pmap);
        httpUtils.configCurrentHttpCacheExpiry(6000L);
        httpUtils.send(HttpRequest.HttpMethod.POST, URL_PERSONAL_COLLECTION, param, callBack);
        L.d(URL_FIND);
    }

    
    /**
     * 个人的画作
     */
    public static void fetch_person_painting(String pageId, String num, String uid ,RequestCallBack callBack) {
        // Same startPage, num and uid map as fetch_person_collection, posted to the painting
        // endpoint.
        HttpUtils httpUtils = new HttpUtils();
        Map<String, String> Pmap = new HashMap<String, String>();
        Pmap.put("startPage", pageId); // 开始的页数
        Pmap.put("num", num); // 每页的数量
        Pmap.put("uid", uid);
        // 封包
        RequestParams param = fetch_wraper(Pmap);
        httpUtils.configCurrentHttpCacheExpiry(6000L);
        httpUtils.send(HttpRequest.HttpMethod.POST, URL_PERSONAL_PAINTING, param, callBack);
        L.d(URL_FIND);
    }

    /**
     * 个人的孵化
     */
    public static void fetch_person_hatch(String pageId, String num, String uid ,RequestCallBack callBack) {
        // Same startPage, num and uid map again, posted to the hatch endpoint.
        HttpUtils httpUtils = new HttpUtils();
        Map<String, String> Pmap = new HashMap<String, String>();
        Pmap.put("startPage", pageId); // 开始的页数
        Pmap.put("num", num); // 每页的数量
        Pmap.put("uid", uid);
        // 封包
        RequestParams param = fetch_wraper(Pmap);
        httpUtils.configCurrentHttpCacheExpiry(6000L);
        httpUtils.send(HttpRequest.HttpMethod.POST, URL_PERSONAL_HATCH, param, callBack);
        L.d(URL_FIND);
    }

    
    /**
     * 关注用户
     */
    public static void fetch_usr_add(String uid, RequestCallBack callBack) {
        // uid names the user to follow; fetch_attent_cancel_usrlist sends the same key to undo it.
        HttpUtils httpUtils = new HttpUtils();
        Map<String, String> Pmap = new HashMap<String, String>();
        Pmap.put("uid", uid);
        // 封包
        RequestParams param = fetch_wraper(Pmap);
        httpUtils.configCurrentHttpCacheExpiry(6000L);
        httpUtils.send(HttpRequest.HttpMethod.POST, URL_PERSONAL_FOLLOW_USR_ADD, param, callBack);
        L.d(URL_FIND);
    }

    /**
     * 关注用户列表
     */
    public static void fetch_attent_usrlist(String pageId, String num,   RequestCallBack callBack) {
        // Carries no uid, so the only identity sent is the Authorization header along with the
        // phone info.
        HttpUtils httpUtils = new HttpUtils();
        Map<String, String> Pmap = new HashMap<String, String>();
        Pmap.put("startPage", pageId); // 开始的页数
        Pmap.put("num", num); // 每页的数量
        // 封包
        RequestParams param = fetch_wraper(Pmap);
        httpUtils.configCurrentHttpCacheExpiry(6000L);
        httpUtils.send(HttpRequest.HttpMethod.POST, URL_PERSONAL_FOLLOW_USRLIST, param, callBack);
        L.d(URL_FIND);
    }

    
    
    /**
     * 取消关注用户
     */
    public static void fetch_attent_cancel_usrlist(String uid,  RequestCallBack callBack) {
        // Mirror of fetch_usr_add: the same single uid key, posted to the cancel-follow endpoint.
        HttpUtils httpUtils = new HttpUtils();
        Map<String, String> Pmap = new HashMap<String, String>();
        Pmap.put("uid", uid);
        // 封包
        RequestParams param = fetch_wraper(Pmap);
        httpUtils.configCurrentHttpCacheExpiry(6000L);
        httpUtils.send(HttpRequest.HttpMethod.POST, URL_PERSONAL_CANCEL_FOLLOW_USRLIST, param, callBack);
        L.d(URL_FIND);
    }

    /**
     * 消息简介
     */
    public static void fetch_message( RequestCallBack callBack) {
        // Empty argument map; the body still carries phone info and appid from fetch_wraper.
        HttpUtils httpUtils = new HttpUtils();
        Map<String, String> Pmap = new HashMap<String, String>();
        // 封包
        RequestParams param = fetch_wraper(Pmap);
        httpUtils.configCurrentHttpCacheExpiry(6000L);
        httpUtils.send(HttpRequest.HttpMethod.POST, URL_PERSONAL_MESSAGE, param, callBack);
        L.d(URL_FIND);
    }
    
    /**
     * 搜索提示
     */
    public static void fetch_search_prompt(String content, RequestCallBack callBack) {
        // content is sent as typed, with no trimming or length check here.
        HttpUtils httpUtils = new HttpUtils();
        Map<String, String> Pmap = new HashMap<String, String>();
        Pmap.put("content", content); 
        // 封包
        RequestParams param = fetch_wraper(Pmap);
        httpUtils.configCurrentHttpCacheExpiry(6000L);
        httpUtils.send(HttpRequest.HttpMethod.POST, URL_PERSONAL_SEARCH_PROMPT, param, callBack);
        L.d(URL_FIND);
    }
    
    /**
     * 搜索提示的结果
     */
    public static void fetch_search_result(String content, RequestCallBack callBack) {
        // Same content key as fetch_search_prompt; only the endpoint differs.
        HttpUtils httpUtils = new HttpUtils();
        Map<String, String> Pmap = new HashMap<String, String>();
        Pmap.put("content", content); 
        // 封包
        RequestParams param = fetch_wraper(Pmap);
        httpUtils.configCurrentHttpCacheExpiry(6000L);
        httpUtils.send(HttpRequest.HttpMethod.POST, URL_PERSONAL_SEARCH_RESULT, param, callBack);
        L.d(URL_FIND);
    }
    
    /**
     * 搜索用户
     */
    public static void fetch_search_usr(String content, String pageId, String num,  RequestCallBack callBack) {
        // content plus the two paging keys, so each page of results must repeat the same search
        // text.
        HttpUtils httpUtils = new HttpUtils();
        Map<String, String> Pmap = new HashMap<String, String>();
        Pmap.put("content", content); 
        Pmap.put("startPage", pageId); // 开始的页数
        Pmap.put("num", num); // 每页的数量
        // 封包
        RequestParams param = fetch_wraper(Pmap);
        httpUtils.configCurrentHttpCacheExpiry(6000L);
        httpUtils.send(HttpRequest.HttpMethod.POST, URL_PERSONAL_SEARCH_USR, param, callBack);
        L.d(URL_FIND);
    }
    
    
    /**
     * 搜索孵化
     */
    public static void fetch_search_hatch(String content, String pageId, String num, RequestCallBack callBack) {
        // Same three keys as fetch_search_usr, posted to the hatch search endpoint.
        HttpUtils httpUtils = new HttpUtils();
        Map<String, String> Pmap = new HashMap<String, String>();
        Pmap.put("content", content); 
        Pmap.put("startPage", pageId); // 开始的页数
        Pmap.put("num", num); // 每页的数量
        // 封包
        RequestParams param = fetch_wraper(Pmap);
        httpUtils.configCurrentHttpCacheExpiry(6000L);
        httpUtils.send(HttpRequest.HttpMethod.POST, URL_PERSONAL_SEARCH_HATCH, param, callBack);
        L.d(URL_FIND);
    }
    
    /**
     * 修改个人信息
     */
    public static void fetch_person_modifydata(String Type, String data, RequestCallBack callBack) {
        // The map key is the caller's Type string rather than a fixed name, so Type "nick" with
        // data "X" gives {"nick":"X","p":...}; a Type of "p" would be replaced by the phone info.
        HttpUtils httpUtils = new HttpUtils();
        Map<String, String> Pmap = new HashMap<String, String>();
        Pmap.put(Type, data);
        // 封包
        RequestParams param = fetch_wraper(Pmap);
        httpUtils.configCurrentHttpCacheExpiry(6000L);
        httpUtils.send(HttpRequest.HttpMethod.POST, URL_PERSONAL_MODIFYDATA, param, callBack);
    }
    
    /**
     * 修改密码
     */
    public static void fetch_person_modidfypasswd(String newpasswd, String oldpasswd, RequestCallBack callBack) {
        // newPassword and oldPassword come in that argument order, new first, so callers must not
        // swap them.
        HttpUtils httpUtils = new HttpUtils();
        Map<String, String> Pmap = new HashMap<String, String>();
        Pmap.put("newPassword", newpasswd);
        Pmap.put("oldPassword", oldpasswd);
        // 封包
        RequestParams params = fetch_wraper(Pmap);
        httpUtils.configCurrentHttpCacheExpiry(6000L);
        httpUtils.send(HttpRequest.HttpMethod.POST, URL_PERSONAL_PASSWORD, params, callBack);
    }
    
    /**
     * 退出登陆
     */
	public static void fetch_user_logout(RequestCallBack callBack) {
        // Unlike most methods here, no cache expiry is configured, so HttpUtils keeps its default;
        // the map is empty.
        HttpUtils httpUtils = new HttpUtils();
        Map<String, String> Pmap = new HashMap<String, String>();
        // 封包
        RequestParams params = fetch_wraper(Pmap);
        httpUtils.send(HttpRequest.HttpMethod.POST, Url_PERSONAL_LOGOUT, params, callBack);
    }
    
    
    /**
     * 上传用户的图片
     */
	public static void send_user_headimage(String filePath,RequestCallBack callback) {
		// The map carries a fixed app entry and goes through fetch_wraper_upLoadImage, so this
		// request is plain whatever isDebug says.
		Map<String, String> Pmap = new HashMap<String, String>();
		Pmap.put("app", "paintapp");
        RequestParams params = fetch_wraper_upLoadImage(Pmap,  filePath);
        // The HttpUtils is created after packaging; the order does not matter because the params
        // do not depend on it.
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.configCurrentHttpCacheExpiry(6000L);
        httpUtils.send(HttpRequest.HttpMethod.POST, URL_PERSONAL_HEADIMAGE, params, callback);
    }
	
	
	/**
     * 相关推荐
     */
	public static void fetch_paint_match(String pid,String num, String startpage,RequestCallBack callback) {
		// Parameters arrive as pid, num, startpage, but each is put under an explicit key, so map
		// order is irrelevant.
		Map<String, String> Pmap = new HashMap<String, String>();
		Pmap.put("pid", pid);
		Pmap.put("num", num);
		Pmap.put("startPage",startpage);
	    // 封包
	   RequestParams params = fetch_wraper(Pmap);
	   HttpUtils httpUtils = new HttpUtils();
	   httpUtils.configCurrentHttpCacheExpiry(6000L);
	   httpUtils.send(HttpRequest.HttpMethod.POST, URL_PAINT_MATCH, params, callback);
	}
	
	
	
	/**
     * 添加孵化的评论
     */
	public static void fetch_hatch_reply(String content, String hpid, String fid, RequestCallBack callback ) {
		// content, hpid and fid are passed through unchanged; this method does not check that any
		// of them is set.
		Map<String, String> Pmap = new HashMap<String, String>();
		Pmap.put("content", content);
		Pmap.put("hpid", hpid);
		Pmap.put("fid", fid);
	    // 封包
	   RequestParams params = fetch_wraper(Pmap);
	   HttpUtils httpUtils = new HttpUtils();
	   httpUtils.configCurrentHttpCacheExpiry(6000L);
	   httpUtils.send(HttpRequest.HttpMethod.POST, URL_HATCH_REPLY, params, callback);
	}
	
	
	/**
     * 孵化的评论列表
     */
	public static void fetch_hatch_comment(String hpid, String startPage, String num, RequestCallBack callback ) {
		// Argument order is hpid, startPage, num, which differs from the paging-first order of the
		// earlier list methods.
		Map<String, String> Pmap = new HashMap<String, String>();
		Pmap.put("hpid", hpid);
		Pmap.put("num", num);
		Pmap.put("startPage", startPage);
	    // 封包
	   RequestParams params = fetch_wraper(Pmap);
	   HttpUtils httpUtils = new HttpUtils();
	   httpUtils.configCurrentHttpCacheExpiry(6000L);
	   httpUtils.send(HttpRequest.HttpMethod.POST, URL_HATCH_COMMENT, params, callback);
	}
	
	

	/**
     * 添加画的评论
     */
	public static void fetch_paint_reply(String content, String x, String y, String hpid, String fid, RequestCallBack callback ) {
		// The argument named hpid is sent under the key pid, the same key fetch_paint_comment
		// uses; x and y stay strings.
		Map<String, String> Pmap = new HashMap<String, String>();
		Pmap.put("content", content);
		Pmap.put("pid", hpid);
		Pmap.put("fid", fid);
		Pmap.put("x", x);
		Pmap.put("y", y);
	    // 封包
	   RequestParams params = fetch_wraper(Pmap);
	   HttpUtils httpUtils = new HttpUtils();
	   httpUtils.configCurrentHttpCacheExpiry(6000L);
	   httpUtils.send(HttpRequest.HttpMethod.POST, URL_PAINT_REPLY, params, callback);
	}
	
	
	/**
     * 画的评论列表
     */
	public static void fetch_paint_comment(String hpid, String startPage, String num, RequestCallBack callback ) {
		// Again the hpid argument goes out under pid, paired with the two paging keys.
		Map<String, String> Pmap = new HashMap<String, String>();
		Pmap.put("pid", hpid);
		Pmap.put("num", num);
		Pmap.put("startPage", startPage);
	    // 封包
	   RequestParams params = fetch_wraper(Pmap);
	   HttpUtils httpUtils = new HttpUtils();
	   httpUtils.configCurrentHttpCacheExpiry(6000L);
	   httpUtils.send(HttpRequest.HttpMethod.POST, URL_PAINT_COMMENT, params, callback);
	}
	
	/**
     * 删除画的评论
     */
	public static void fetch_paint_comment_delete(String cid, RequestCallBack callback ) {
		// A single cid key; fetch_hatch_comment_delete builds the same map for a different
		// endpoint.
		Map<String, String> Pmap = new HashMap<String, String>();
		Pmap.put("cid", cid);
	    // 封包
	   RequestParams params = fetch_wraper(Pmap);
	   HttpUtils httpUtils = new HttpUtils();
	   httpUtils.configCurrentHttpCacheExpiry(6000L);
	   httpUtils.send(HttpRequest.HttpMethod.POST, URL_PAINT_COMMENT_DELETE, params, callback);
	}
	
	/**
     * 删除孵化的评论
     */
	public static void fetch_hatch_comment_delete(String cid, RequestCallBack callback ) {
		// Same cid-only map as the painting version, posted to the hatch comment delete URL.
		Map<String, String> Pmap = new HashMap<String, String>();
		Pmap.put("cid", cid);
	    // 封包
	   RequestParams params = fetch_wraper(Pmap);
	   HttpUtils httpUtils = new HttpUtils();
	   httpUtils.configCurrentHttpCacheExpiry(6000L);
	   httpUtils.send(HttpRequest.HttpMethod.POST, URL_HATCH_COMMENT_DELETE, params, callback);
	}
	
	/**
     * 创建画单
     */
	public static void fetch_collection_create(String name, String permit, RequestCallBack callBack) {
		// name and permit are sent as given; any allowed permit values are decided outside this
		// method.
		Map<String, String> Pmap = new HashMap<String, String>();
		Pmap.put("name", name);
		Pmap.put("permit", permit);
	    // 封包
	   RequestParams params = fetch_wraper(Pmap);
	   HttpUtils httpUtils = new HttpUtils();
	   httpUtils.configCurrentHttpCacheExpiry(6000L);
	   httpUtils.send(HttpRequest.HttpMethod.POST, URL_COLLECTION_CREATE, params, callBack);
	}

	
	/**
     * 我喜欢的画单列表
     */
	public static void fetch_collection_minefavorite(RequestCallBack callBack) {
		// Empty map; which collections come back is tied to the Authorization header.
		Map<String, String> Pmap = new HashMap<String, String>();
	    // 封包
	   RequestParams params = fetch_wraper(Pmap);
	   HttpUtils httpUtils = new HttpUtils();
	   httpUtils.configCurrentHttpCacheExpiry(6000L);
	   httpUtils.send(HttpRequest.HttpMethod.POST, URL_COLLECTION_MINEFAVORITE, params, callBack);
	}
	
	/**
     * 收录到画单中
     */
	public static void fetch_collect_paint(String pid, String cid, RequestCallBack callBack) {
		// Parameter order is pid then cid, but each is put under its own key.
		Map<String, String> Pmap = new HashMap<String, String>();
		Pmap.put("cid", cid);
		Pmap.put("pid", pid);
	    // 封包
	   RequestParams params = fetch_wraper(Pmap);
	   HttpUtils httpUtils = new HttpUtils();
	   httpUtils.configCurrentHttpCacheExpiry(6000L);
	   httpUtils.send(HttpRequest.HttpMethod.POST, URL_COLLECTION_COLLECT, params, callBack);
	}
	
	/**
     * 喜欢画单
     */
	public static void fetch_paint_love(String cid, RequestCallBack callBack) {
		// cid alone; fetch_paint_love_cancel sends the identical map to the cancel endpoint.
		Map<String, String> Pmap = new HashMap<String, String>();
		Pmap.put("cid", cid);
	    // 封包
	   RequestParams params = fetch_wraper(Pmap);
	   HttpUtils httpUtils = new HttpUtils();
	   httpUtils.configCurrentHttpCacheExpiry(6000L);
	   httpUtils.send(HttpRequest.HttpMethod.POST, URL_PAINT_LOVE, params, callBack);
	}
	
	/**
     * 取消喜欢画单
     */
	public static void fetch_paint_love_cancel(String cid, RequestCallBack callBack) {
		// Mirror of fetch_paint_love with the same cid key.
		Map<String, String> Pmap = new HashMap<String, String>();
		Pmap.put("cid", cid);
	    // 封包
	   RequestParams params = fetch_wraper(Pmap);
	   HttpUtils httpUtils = new HttpUtils();
	   httpUtils.configCurrentHttpCacheExpiry(6000L);
	   httpUtils.send(HttpRequest.HttpMethod.POST, URL_PAINT_LOVE_CANCEL, params, callBack);
	}
	
	/**
     * 喜欢孵化
     */
	public static void fetch_hatch_love(String hid, RequestCallBack callBack) {
		// hid alone; fetch_hatch_love_cancel sends the same key to undo it.
		Map<String, String> Pmap = new HashMap<String, String>();
		Pmap.put("hid", hid);
	    // 封包
	   RequestParams params = fetch_wraper(Pmap);
	   HttpUtils httpUtils = new HttpUtils();
	   httpUtils.configCurrentHttpCacheExpiry(6000L);
	   httpUtils.send(HttpRequest.HttpMethod.POST, URL_HATCH_LOVE, params, callBack);
	}
	
	
	/**
     * 取消喜欢孵化
     */
	public static void fetch_hatch_love_cancel(String hid, RequestCallBack callBack) {
		// Mirror of fetch_hatch_love with the same hid key.
		Map<String, String> Pmap = new HashMap<String, String>();
		Pmap.put("hid", hid);
	    // 封包
	   RequestParams params = fetch_wraper(Pmap);
	   HttpUtils httpUtils = new HttpUtils();
	   httpUtils.configCurrentHttpCacheExpiry(6000L);
	   httpUtils.send(HttpRequest.HttpMethod.POST, URL_HATCH_LOVE_CANCEL, params, callBack);
	}
	
	
	
	
	/**
     * 收录到我喜欢的画单中
     */
	public static void fetch_collect_paint1(String pid, String cid, RequestCallBack callBack) {
		// Builds the same cid and pid map as fetch_collect_paint; only the target URL differs.
		Map<String, String> Pmap = new HashMap<String, String>();
		Pmap.put("cid", cid);
		Pmap.put("pid", pid);
	    // 封包
	   RequestParams params = fetch_wraper(Pmap);
	   HttpUtils httpUtils = new HttpUtils();
	   httpUtils.configCurrentHttpCacheExpiry(6000L);
	   httpUtils.send(HttpRequest.HttpMethod.POST, URL_COLLECTION_MINEFAVORITE, params, callBack);
	}
	
	/**
     * 个人喜欢的画单
     */
	public static void fetch_collect_my(String uid,String startPage,String num, RequestCallBack callBack) {
		// uid plus paging keys, so another user's liked collections can be paged by passing their
		// uid.
		Map<String, String> Pmap = new HashMap<String, String>();
		Pmap.put("uid", uid);
		Pmap.put("startPage", startPage);
		Pmap.put("num", num);
	    // 封包
	   RequestParams params = fetch_wraper(Pmap);
	   HttpUtils httpUtils = new HttpUtils();
	   httpUtils.configCurrentHttpCacheExpiry(6000L);
	   httpUtils.send(HttpRequest.HttpMethod.POST, URL_MY_COLLECTION, params, callBack);
	}
	
	
	
	/**
     * 注册协议
     */
	public static void fetch_user_protocol(RequestCallBack callBack) {
		// Empty map; the request depends only on the common fields fetch_wraper adds.
		Map<String, String> Pmap = new HashMap<String, String>();
	    // 封包
	   RequestParams params = fetch_wraper(Pmap);
	   HttpUtils httpUtils = new HttpUtils();
	   httpUtils.configCurrentHttpCacheExpiry(6000L);
	   httpUtils.send(HttpRequest.HttpMethod.POST, URL_USER_PROTOCOL, params, callBack);
	}
	
	/**
     * 意见反馈
     */
	public static void fetch_user_suggestion(String content, RequestCallBack callBack) {
		// The feedback text goes under content as typed.
		Map<String, String> Pmap = new HashMap<String, String>();
		Pmap.put("content", content);
	    // 封包
	   RequestParams params = fetch_wraper(Pmap);
	   HttpUtils httpUtils = new HttpUtils();
	   httpUtils.configCurrentHttpCacheExpiry(6000L);
	   httpUtils.send(HttpRequest.HttpMethod.POST, URL_USER_SUGGESTION, params, callBack);
	}
	
	
	/**
     * 获取公告消息的列表
     */
	public static void fetch_gover_message(String startPage, String num, RequestCallBack callBack) {
		// Paging keys only; the same shape is reused by the recommend, favorite and comment
		// message lists below.
		Map<String, String> Pmap = new HashMap<String, String>();
		Pmap.put("startPage", startPage);
		Pmap.put("num", num);
	    // 封包
	   RequestParams params = fetch_wraper(Pmap);
	   HttpUtils httpUtils = new HttpUtils();
	   httpUtils.configCurrentHttpCacheExpiry(6000L);
	   httpUtils.send(HttpRequest.HttpMethod.POST, URL_GOVER_MESSAGE, params, callBack);
	}
	
	/**
     * 获取推荐消息的列表
     */
	public static void fetch_recommend_message(String startPage, String num, RequestCallBack callBack) {
		// Same startPage and num map as fetch_gover_message, posted to the helper recommendation
		// endpoint.
		Map<String, String> Pmap = new HashMap<String, String>();
		Pmap.put("startPage", startPage);
		Pmap.put("num", num);
	    // 封包
	   RequestParams params = fetch_wraper(Pmap);
	   HttpUtils httpUtils = new HttpUtils();
	   httpUtils.configCurrentHttpCacheExpiry(6000L);
	   httpUtils.send(HttpRequest.HttpMethod.POST, URL_RECOMMEND_MESSAGE, params, callBack);
	}
	
	
	
	
	/**
     * 获取收藏消息的列表
     */
	public static void fetch_favorite_message(String startPage, String num, RequestCallBack callBack) {
		// Same paging map, posted to the favorite message endpoint.
		Map<String, String> Pmap = new HashMap<String, String>();
		Pmap.put("startPage", startPage);
		Pmap.put("num", num);
	    // 封包
	   RequestParams params = fetch_wraper(Pmap);
	   HttpUtils httpUtils = new HttpUtils();
	   httpUtils.configCurrentHttpCacheExpiry(6000L);
	   httpUtils.send(HttpRequest.HttpMethod.POST, URL_FAVORITE_MESSAGE, params, callBack);
	}
	
	
	
	/**
     * 获取推荐的画作
     */
	public static void fetch_recommend_paint(String pid, RequestCallBack callBack) {
		// pid names the painting the recommendations relate to.
		Map<String, String> Pmap = new HashMap<String, String>();
		Pmap.put("pid", pid);
	    // 封包
	   RequestParams params = fetch_wraper(Pmap);
	   HttpUtils httpUtils = new HttpUtils();
	   httpUtils.configCurrentHttpCacheExpiry(6000L);
	   httpUtils.send(HttpRequest.HttpMethod.POST, URL_RECOMMEND_PAINT, params, callBack);
	}
	
	
	/**
     * 获取推荐的孵化
     */
	public static void fetch_recommend_hatch(String hid, RequestCallBack callBack) {
		// hid names the hatch the recommendations relate to.
		Map<String, String> Pmap = new HashMap<String, String>();
		Pmap.put("hid", hid);
	    // 封包
	   RequestParams params = fetch_wraper(Pmap);
	   HttpUtils httpUtils = new HttpUtils();
	   httpUtils.configCurrentHttpCacheExpiry(6000L);
	   httpUtils.send(HttpRequest.HttpMethod.POST, URL_RECOMMEND_HATCH, params, callBack);
	}
	
	
	/**
     * 获取评论消息的列表
     */
	public static void fetch_message_comment(String startPage, String num, RequestCallBack callBack) {
		// Same paging map as the other message lists, posted to the comment message endpoint.
		Map<String, String> Pmap = new HashMap<String, String>();
		Pmap.put("startPage", startPage);
		Pmap.put("num", num);
	    // 封包
	   RequestParams params = fetch_wraper(Pmap);
	   HttpUtils httpUtils = new HttpUtils();
	   httpUtils.configCurrentHttpCacheExpiry(6000L);
	   httpUtils.send(HttpRequest.HttpMethod.POST, URL_MESSAGE_COMMENT, params, callBack);
	}
	
	
	/**
     * 获取单个画作的详情
     */
	public static void fetch_single_paint(String pid, RequestCallBack callBack) {
		// pid alone selects the painting.
		Map<String, String> Pmap = new HashMap<String, String>();
		Pmap.put("pid", pid);
	    // 封包
	   RequestParams params = fetch_wraper(Pmap);
	   HttpUtils httpUtils = new HttpUtils();
	   httpUtils.configCurrentHttpCacheExpiry(6000L);
	   httpUtils.send(HttpRequest.HttpMethod.POST, URL_SINGLE_PAINT, params, callBack);
	}
	
	
	/**
     * 获取单个孵化的详情
     */
	public static void fetch_single_hatch(String hid, String hpid, RequestCallBack callBack) {
		// Both hid and hpid are sent; this method does not check whether either is null.
		Map<String, String> Pmap = new HashMap<String, String>();
		Pmap.put("hid", hid);
		Pmap.put("hpid", hpid);
	    // 封包
	   RequestParams params = fetch_wraper(Pmap);
	   HttpUtils httpUtils = new HttpUtils();
	   httpUtils.configCurrentHttpCacheExpiry(6000L);
	   httpUtils.send(HttpRequest.HttpMethod.POST, URL_SINGLE_HATCH, params, callBack);
	}
	
	/**
     * 分享
     */
	public static void fetch_paint_share(String type, String id, RequestCallBack callBack) {
		// type and id pass through unchecked; together they tell the share endpoint which item is
		// meant.
		Map<String, String> Pmap = new HashMap<String, String>();
		Pmap.put("type", type);
	    Pmap.put("id", id);
	    // 封包
	    RequestParams params = fetch_wraper(Pmap);
	    HttpUtils httpUtils = new HttpUtils();
	    httpUtils.configCurrentHttpCacheExpiry(6000L);
	    httpUtils.send(HttpRequest.HttpMethod.POST, URL_PAINT_SHARE, params, callBack);
	}
	
	/**
     * 获取列表值
     */
	public static void fetch_paint_hobby( RequestCallBack callBack) {
		// Empty map; fetch_paint_hobby_upload sends the chosen value back.
		Map<String, String> Pmap = new HashMap<String, String>();
	    // 封包
	    RequestParams params = fetch_wraper(Pmap);
	    HttpUtils httpUtils = new HttpUtils();
	    httpUtils.configCurrentHttpCacheExpiry(6000L);
	    httpUtils.send(HttpRequest.HttpMethod.POST, URL_PAINT_HOBBY, params, callBack);
	}
	
	/**
     * 上传列表值
     */
	public static void fetch_paint_hobby_upload(String id, RequestCallBack callBack) {
		// Exactly one string is sent under id; combining several choices into that string is up to
		// the caller.
		Map<String, String> Pmap = new HashMap<String, String>();
		Pmap.put("id", id);
	    // 封包
	    RequestParams params = fetch_wraper(Pmap);
	    HttpUtils httpUtils = new HttpUtils();
	    httpUtils.configCurrentHttpCacheExpiry(6000L);
	    httpUtils.send(HttpRequest.HttpMethod.POST, URL_PAINT_HOBBY_UPLOAD, params, callBack);
	}
	
	/**
     * 粉丝列表
     */
	public static void fetch_mine_fans_list(String startPage, String num, RequestCallBack callBack) {
		// Paging keys only; the list is tied to the Authorization header.
		Map<String, String> Pmap = new HashMap<String, String>();
		Pmap.put("startPage", startPage);
		Pmap.put("num", num);
	    // 封包
	    RequestParams params = fetch_wraper(Pmap);
	    HttpUtils httpUtils = new HttpUtils();
	    httpUtils.configCurrentHttpCacheExpiry(6000L);
	    httpUtils.send(HttpRequest.HttpMethod.POST, URL_MINE_FANS_LIST, params, callBack);
	}
	
	/**
     * 评论点赞
     */
	public static void fetch_comment_like(String id, RequestCallBack callBack) {
		// The parameter named id is sent under the key cid, as in the cancel and detail methods
		// that follow.
		Map<String, String> Pmap = new HashMap<String, String>();
		Pmap.put("cid", id);
	    // 封包
	    RequestParams params = fetch_wraper(Pmap);
	    HttpUtils httpUtils = new HttpUtils();
	    httpUtils.configCurrentHttpCacheExpiry(6000L);
	    httpUtils.send(HttpRequest.HttpMethod.POST, URL_COMMENT_LIKE, params, callBack);
	}
	
	/**
     * 取消评论点赞
     */
	public static void fetch_comment_like_cancel(String id, RequestCallBack callBack) {
		// Same cid key as fetch_comment_like, posted to the cancel endpoint.
		Map<String, String> Pmap = new HashMap<String, String>();
		Pmap.put("cid", id);
	    // 封包
	    RequestParams params = fetch_wraper(Pmap);
	    HttpUtils httpUtils = new HttpUtils();
	    httpUtils.configCurrentHttpCacheExpiry(6000L);
	    httpUtils.send(HttpRequest.HttpMethod.POST, URL_COMMENT_LIKE_CANCEL, params, callBack);
	}
	
	/**
     * 评论的详情
     */
	public static void fetch_comment_detail(String id, RequestCallBack callBack) {
		// The id argument again goes out as cid.
		Map<String, String> Pmap = new HashMap<String, String>();
		Pmap.put("cid", id);
	    // 封包
	    RequestParams params = fetch_wraper(Pmap);
	    HttpUtils httpUtils = new HttpUtils();
	    httpUtils.configCurrentHttpCacheExpiry(6000L);
	    httpUtils.send(HttpRequest.HttpMethod.POST, URL_COMMENT_DETAIL, params, callBack);
	}

	/**
     * 举报
     */
	public static void fetch_report(String type, String id, RequestCallBack callBack) {
		// The id argument is sent under the key rid alongside type.
		Map<String, String> Pmap = new HashMap<String, String>();
		Pmap.put("type", type);
		Pmap.put("rid", id);
	    // 封包
	    RequestParams params = fetch_wraper(Pmap);
	    HttpUtils httpUtils = new HttpUtils();
	    httpUtils.configCurrentHttpCacheExpiry(6000L);
	    httpUtils.send(HttpRequest.HttpMethod.POST, URL_POP_REPORT, params, callBack);
	}
	
	/**
     * 升级
     */
	public static void fetch_version_update(RequestCallBack callBack) {
		// Posts an empty map to the API's version endpoint; versionXmlPath is not used by this
		// method.
		Map<String, String> Pmap = new HashMap<String, String>();
	    // 封包
	    RequestParams params = fetch_wraper(Pmap);
	    HttpUtils httpUtils = new HttpUtils();
	    httpUtils.configCurrentHttpCacheExpiry(6000L);
	    httpUtils.send(HttpRequest.HttpMethod.POST, URL_VERSION_UPDATE, params, callBack);
	}
	
}
