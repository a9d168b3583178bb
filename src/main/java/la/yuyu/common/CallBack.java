package la.yuyu.common;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

/**
 * Subclasses override update() to receive the parsed JSON.
 */
public class CallBack extends RequestCallBack<String> {

	@Override
	public void onSuccess(ResponseInfo<String> responseInfo) {
		// Debug builds parse the body as plain JSON. Otherwise the body is decrypted first.
		if (ProtocolUtil.isDebug) {
			JSONObject result = JSON.parseObject(responseInfo.result);
			update(result);
		} else {
			String result = null;
			L.d(" Callback result::::" + responseInfo.result);//在CallBack中解密返回字符串
			// A body containing "meta" is not decrypted and update() is never called. If
			// decryption throws, onFailure() is called instead of update().
			if (!responseInfo.result.contains("meta")) {
				try {
					result = AESCoder.decryptHttpRes(responseInfo.result);
				} catch (Exception e) {
					e.printStackTrace();
					onFailure(new HttpException(e), e.getMessage());
					return;
				}
				JSONObject json = JSON.parseObject(result);
				update(json);
			}
		}

	}

	public void update(JSONObject result) {

	}

	@Override
	public void onFailure(HttpException error, String msg) {

	}

}
