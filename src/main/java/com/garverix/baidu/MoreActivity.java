/*
 * Builds the "more" tab with rows for settings, about, log export and offline maps, each wired to
 * its own click listener that receives this activity. The log row is shown only when isDebugMode
 * finds a settings file at the root of external storage whose text reads DEBUG=ON; otherwise the
 * row is removed from the layout.
 */
package com.garverix.baidu;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.RelativeLayout;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * 更多 Tab
 */
public class MoreActivity extends Activity
{

    /**
     * Set in the constructor; nothing in this class clears it.
     */
    private static MoreActivity instance = null;
    private RelativeLayout settingLayout;
    private RelativeLayout aboutLayout;
    private RelativeLayout logLayout;
    private RelativeLayout offlineLayout;

    /**
     * 构造函数
     */
    public MoreActivity()
    {
        instance = this;
    }

    /**
     * 获取类实例
     * @return MoreActivity
     */
    public static MoreActivity getInstance()
    {
        return instance;
    }

    /**
     * 判断是否有配置文件
     * @return true的话 是跟踪日志开启  false的话是日志没开
     */
    private static boolean isDebugMode()
    {
        File settingFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
                + "CoomixSetting");

        if (settingFile.exists())
        {
            String keyvalue = null;

            try
            {
                Reader reader = new InputStreamReader(new FileInputStream(settingFile));
                char[] b = new char[1024];
                // A single read of at most 1024 chars; only what that one call returns is parsed.
                // A missing file or a read error leaves keyvalue null, which counts as off.
                int n = reader.read(b);
                if (n > 0)
                {
                    keyvalue = new String(b, 0, n);
                }
                reader.close();
            }
            catch (FileNotFoundException e)
            {
                e.printStackTrace();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }

            // The text must be at least 8 chars long with '=' at index 5: "DEBUG=ON" passes with
            // key "DEBUG" and value "ON" and returns true, while "DEBUG = ON" has '=' at index 6
            // and is rejected.
            if (keyvalue == null || keyvalue.length() < 8 || keyvalue.indexOf('=') != 5)
            {
                return false;
            }

            String key = keyvalue.substring(0, 5);
            // The value is everything after '=', trimmed before comparing, so a trailing newline
            // after ON still matches.
            String value = keyvalue.substring(keyvalue.indexOf('=') + 1, keyvalue.length());
            if (key.trim().equals("DEBUG") && value.trim().equals("ON"))
            {
                return true;
            }
            else
            {
                return false;
            }
        }
        else
        {
            return false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.more);

        settingLayout = (RelativeLayout) findViewById(R.id.more_setting);
        aboutLayout = (RelativeLayout) findViewById(R.id.more_about);
        logLayout = (RelativeLayout) findViewById(R.id.more_log);
        offlineLayout = (RelativeLayout) findViewById(R.id.more_offline);

        // 是否显示运行日志导出 功能，导出日志文件
        if (isDebugMode())
        {
            logLayout.setVisibility(View.VISIBLE);
        }
        else
        {
            // GONE removes the row from the layout rather than leaving an empty gap.
            logLayout.setVisibility(View.GONE);
        }

        settingLayout.setOnClickListener(new SettingClickListener(this));
        aboutLayout.setOnClickListener(new AboutClickListener(this));
        logLayout.setOnClickListener(new LogClickListener(this));
        offlineLayout.setOnClickListener(new OfflineClickListener(this));
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

}
