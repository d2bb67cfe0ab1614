/*
 * Receives callbacks from the WeChat SDK for the app. Each launching intent is passed to an
 * IWXAPI, which calls back onReq or onResp. Incoming app-extend messages are forwarded as JSON to
 * the UzWx.miniToApp callback. Responses are rebroadcast to this app under a package-specific
 * action, and the activity then closes itself.
 */
package cn.galrovio.mealcomesupplier.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.uzmap.pkg.uzmodules.uzWx.UzWx;
import com.uzmap.pkg.uzmodules.uzWx.utils.Util;

import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	private static final String TAG = "WXEntryActivity";
	private IWXAPI api;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The final false turns off the SDK's signature check; the api must exist before
		// handleIntent runs, because handleIntent is what dispatches to onReq or onResp.
		api = WXAPIFactory.createWXAPI(this, Util.getAppId(getApplicationContext()), false);
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Storing the new intent keeps getIntent consistent with the one just handed to the SDK
		// when this activity instance is reused.
		setIntent(intent);
        api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		if(req != null) {
			// A request that is not a ShowMessageFromWX.Req, or whose media object is not a
			// WXAppExtendObject, throws inside this try and is dropped without any reply.
			try {
				// 接收来自微信的信息启动
				ShowMessageFromWX.Req showReq = (ShowMessageFromWX.Req)req;
				if(showReq != null) {
					WXMediaMessage msg = showReq.message;
					String appParams = ((WXAppExtendObject)msg.mediaObject).extInfo;
					JSONObject ret = new JSONObject();
                    ret.put("app_params", appParams);
                    if(UzWx.miniToApp != null) {
                    	UzWx.miniToApp.success(ret, false);
                    }
				}
			} catch (Exception e) {
			}
		}
	}

	@Override
	public void onResp(BaseResp resp) {
		Intent intent = new Intent();
		intent.putExtra("errCode", resp.errCode);
		intent.putExtra("type", resp.getType());
		intent.putExtra("msg", resp.errStr);
		
		if(resp.getType() == ConstantsAPI.COMMAND_SENDAUTH)
		{
			SendAuth.Resp sendResp = (SendAuth.Resp) resp;
			intent.putExtra("code", sendResp.code);
		}
		else if (resp.getType() == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM) {
			WXLaunchMiniProgram.Resp launchMiniProgramResp = (WXLaunchMiniProgram.Resp) resp;
			intent.putExtra("extMsg", launchMiniProgramResp.extMsg);
		}
		// Only this app's receivers registered for the package name plus .weixinshare get the
		// extras above; for package cn.galrovio.mealcomesupplier the action is
		// cn.galrovio.mealcomesupplier.weixinshare.
		intent.setAction(getPackageName() + ".weixinshare");
		intent.setPackage(getPackageName());
		sendBroadcast(intent);

		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			Log.v(TAG, "发送成功");
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			Log.v(TAG, "发送取消");
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			Log.v(TAG, "发送被拒绝");
			break;
		default:
			Log.v(TAG, "发送返回");
			break;
		}
		// Finishing after every response returns control to the app, since this activity shows
		// nothing of its own.
		finish();
	}
}
