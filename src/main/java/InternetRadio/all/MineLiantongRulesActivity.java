/*
 * Shows the rules page for the monthly plan: it loads its own layout and sets up the title bar
 * with the rules title, and has no other behaviour.
 */
package InternetRadio.all;

import InternetRadio.all.lib.BaseSecondFragmentActivity;

import android.os.Bundle;

import cn.soltetro.utils.LogUtils;

/**
 * 联通和包月
 * 
 */
public class MineLiantongRulesActivity extends BaseSecondFragmentActivity
{

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        LogUtils.DebugLog("onCreate " + this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_liantongrules);

        initUI();
    }

    private void initUI()
    {
        initTitleBar();        // 初始化返回按钮(titlebar)
        setTitle(R.string.liantong_title_3); // 设置标题
    }

}
