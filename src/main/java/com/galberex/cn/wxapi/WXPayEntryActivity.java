/*
 * Receives WeChat Pay results from the WeChat SDK, passed in through handleIntent in onCreate or
 * onNewIntent. A successful payment posts WxPayEvent(true) on EventBus; a cancel or any other
 * error shows a toast instead. Each of these three outcomes finishes the activity, while responses
 * of other command types are only logged.
 */
package com.galberex.cn.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.galberex.cn.event.WxPayEvent;
import com.galberex.cn.utils.LogUtils;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;
    /**
     * Starts at -1 and is only read in the log lines here.
     */
    static int payType = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        LogUtils.setTag("WXPayEntryActivity", "微信支付，进入支付回调页onReq " + payType);
    }

    @Override
    public void onResp(BaseResp baseResp) {
        LogUtils.setTag("WXPayEntryActivity", "微信支付，进入支付回调页onResp " + payType + " 支付完成code " + baseResp.errCode);
        // Filters to payment responses; any other command type leaves the activity open.
        if (baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            switch (baseResp.errCode) {
                case BaseResp.ErrCode.ERR_OK:  //支付成功
                    EventBus.getDefault().post(new WxPayEvent(true));
                    finish();
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL://支付已取消
                    Toast.makeText(this, "支付已取消", Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                // Every other errCode counts as failure and posts no event, so EventBus
                // subscribers only hear of success.
                default:
                    Toast.makeText(this, "支付失败", Toast.LENGTH_SHORT).show();
                    finish();
            }

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
