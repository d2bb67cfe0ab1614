/*
 * Drives WXEntryActivity under Robolectric the way WeChat would. fromWeChat wraps a response or
 * request bundle in the WeChat SDK's own message, sends it, and builds the activity from the
 * intent that the send started. One test checks that responses come back as a broadcast addressed
 * to the app's own package. The other checks that a message from a mini program reaches the
 * UzWx.miniToApp listener.
 */
package cn.galrovio.mealcomesupplier.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzmodules.uzWx.UzWx;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {
    final Application app = RuntimeEnvironment.getApplication();

    /** Starts the activity with what WeChat sends: its SDK's own message around the bundle. */
    WXEntryActivity fromWeChat(Bundle bundle) {
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.token = ConstantsAPI.Token.WX_TOKEN_VALUE_MSG;
        args.content = "weixin://sendresp?appid=wx0000000000000000";
        args.bundle = bundle;
        bundle.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        // Under Robolectric nothing is launched, so the started intent is queued and the next line
        // picks it up; setup() then takes the activity through create, start and resume.
        MMessageActV2.send(app, args);
        return Robolectric.buildActivity(WXEntryActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    Intent lastBroadcast() {
        // Every broadcast the app sent during the test is recorded here, so the newest is the
        // last; an empty list makes the get throw.
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        Intent intent = broadcasts.get(broadcasts.size() - 1);
        assertEquals("cn.galrovio.mealcomesupplier.weixinshare", intent.getAction());
        assertEquals(app.getPackageName(), intent.getPackage());
        return intent;
    }

    @Test
    public void answersAreBroadcast() {
        SendAuth.Resp auth = new SendAuth.Resp();
        auth.code = "abc";
        Bundle bundle = new Bundle();
        auth.toBundle(bundle);
        // isFinishing shows that the activity closed itself after handing the response on.
        assertTrue(fromWeChat(bundle).isFinishing());
        Intent intent = lastBroadcast();
        assertEquals(0, intent.getIntExtra("errCode", -1));
        // The type expected is the one SendAuth.Resp reports for itself, and code is carried
        // across unchanged.
        assertEquals(1, intent.getIntExtra("type", -1));
        assertEquals("abc", intent.getStringExtra("code"));

        WXLaunchMiniProgram.Resp launch = new WXLaunchMiniProgram.Resp();
        launch.extMsg = "from mini program";
        bundle = new Bundle();
        launch.toBundle(bundle);
        // The first test's broadcast is still recorded, which is why lastBroadcast reads from the
        // end.
        fromWeChat(bundle);
        intent = lastBroadcast();
        assertEquals(19, intent.getIntExtra("type", -1));
        assertEquals("from mini program", intent.getStringExtra("extMsg"));
    }

    @Test
    public void miniProgramMessageGoesToItsListener() throws Exception {
        List<Object> answers = new ArrayList<>();
        // The static listener is set before the activity starts; each ret it receives is
        // collected.
        UzWx.miniToApp = new UZModuleContext("{}", app, (ret, err) -> answers.add(ret));
        WXAppExtendObject extend = new WXAppExtendObject();
        extend.extInfo = "order=42";
        ShowMessageFromWX.Req req = new ShowMessageFromWX.Req();
        req.message = new WXMediaMessage(extend);
        Bundle bundle = new Bundle();
        req.toBundle(bundle);
        fromWeChat(bundle);
        // A single answer is expected, with the message's extInfo passed through under app_params.
        assertEquals("[{\"app_params\":\"order=42\"}]", answers.toString());
    }
}
