/*
 * Main screen with three switches (light, notice, play), each mirroring a boolean in the private
 * "config" preferences. onCreate opens the preferences and one editor, seeds defaults once through
 * marker files, and restores each switch from stored values before attaching listeners. It then
 * starts MyService. onCheckedChanged writes each toggle back at once with commit. Turning notice
 * off also clears diy_switch, and turning play off also clears whichPlayer, which keeps
 * SettingsActivity's dependent controls consistent. The options menu opens SettingsActivity, which
 * edits the same preference file.
 */
package com.rallara.app.HeadphoneToolbox;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.CompoundButton;
import android.widget.Switch;

import java.io.File;
import java.io.IOException;

public class MainActivity extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener {
    /**
     * Both are assigned in onCreate, and initPreferenceFiles and onCheckedChanged use them without
     * checks, so onCreate must run before either.
     */
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    private Switch lightSwitch;
    private Switch noticeSwitch;
    private Switch playSwitch;
    /**
     * Three empty marker files in the app's internal files directory gate three independent groups
     * of defaults. A group is written and committed only while its marker is missing, and then the
     * marker is created. If createNewFile throws, the exception is only printed and no marker
     * exists, so that group is written again on the next launch.
     */
    public void initPreferenceFiles() {
        File lightFile = new File(this.getFilesDir() + "/a.txt");
        File bootFile = new File(this.getFilesDir() + "/b.txt");
        File playerFile = new File(this.getFilesDir() + "/c.txt");
        if(!lightFile.exists()) {
//            初始状态开关都不打开，自定义开关也关闭，自定义消息为空字符串,需要进行一次提交
            prefsEditor.putBoolean("light",false);
            prefsEditor.putBoolean("notice",false);
            prefsEditor.putBoolean("diy_switch",false);
            prefsEditor.putString("notice_diy","");
            prefsEditor.commit();
            try {
//                创建标记文件，下次启动不再初始化
                lightFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        // The default of true agrees with the fallback used by BootCompletedReciever and
        // SettingsActivity, so the boot flag reads the same before and after seeding.
        if(!bootFile.exists()) {
//           初始状态是开机自启动，需要提交
            prefsEditor.putBoolean("boot",true);
            prefsEditor.commit();
            try {
                bootFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if(!playerFile.exists()) {
//            初始状态是未指定播放器，播放器开关关闭，播放器名为空字符串,需要提交
            prefsEditor.putBoolean("play",false);
            prefsEditor.putString("whichPlayer","");
//            保存程序支持的播放器名称及其包名
            prefsEditor.putString("网易云音乐","com.netease.cloudmusic");
            prefsEditor.putString("QQ音乐","com.tencent.qqmusic");
            prefsEditor.putString("酷狗音乐","com.kugou.android");
            prefsEditor.putString("酷我音乐","cn.kuwo.player");
            prefsEditor.putString("百度音乐","com.ting.mp3.android");
            prefsEditor.putString("小米音乐","com.miui.player");
            prefsEditor.putString("华为音乐","com.android.mediacenter");
            prefsEditor.putString("虾米音乐","fm.xiami.main");
            prefsEditor.putString("Google音乐","com.google.android.music");
            prefsEditor.putString("5sing音乐","com.sing.client");
            prefsEditor.putString("多米音乐","com.duomi.android");

            prefsEditor.commit();
            try {
                playerFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The three id checks are independent; a button matching none of them writes nothing. Each
        // branch reads the switch's own isChecked, which equals the isChecked argument for that
        // switch.
        if(buttonView.getId() == R.id.light_switch) {
            if(lightSwitch.isChecked()) {
                prefsEditor.putBoolean("light",true);
                prefsEditor.commit();
            }
            else{
                prefsEditor.putBoolean("light",false);
                prefsEditor.commit();
            }
        }
        if(buttonView.getId() == R.id.notice_switch) {
            if(noticeSwitch.isChecked()) {
                prefsEditor.putBoolean("notice",true);
                prefsEditor.commit();
            }
            else{
                // Clearing diy_switch here makes SettingsActivity show the DIY switch unchecked
                // and disabled the next time it opens.
                prefsEditor.putBoolean("notice",false);
                prefsEditor.putBoolean("diy_switch",false);
                prefsEditor.commit();
            }
        }
        if(buttonView.getId() == R.id.play_switch) {
            if(playSwitch.isChecked()) {
                prefsEditor.putBoolean("play",true);
                prefsEditor.commit();
            }
            else{
                //关闭时去掉播放器的选定。
                prefsEditor.putString("whichPlayer","");
                prefsEditor.putBoolean("play",false);
                prefsEditor.commit();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
//        得到一个SharedPreferences实例，存放程序的配置信息
        prefs = getSharedPreferences("config",MODE_PRIVATE);
        prefsEditor = prefs.edit();
        lightSwitch = (Switch)findViewById(R.id.light_switch);
        noticeSwitch = (Switch)findViewById(R.id.notice_switch);
        playSwitch = (Switch)findViewById(R.id.play_switch);
        // Seeding runs before the reads below, so a first launch restores the freshly written
        // defaults.
        initPreferenceFiles();
        // The switches are restored before the listeners are attached, so setting their state here
        // does not trigger a write back to preferences.
        if(prefs.getBoolean("light", false)) {
            lightSwitch.setChecked(true);
        }
        if(prefs.getBoolean("notice", false)) {
            noticeSwitch.setChecked(true);
        }
        if(prefs.getBoolean("play", false)) {
            playSwitch.setChecked(true);
        }
        lightSwitch.setOnCheckedChangeListener(this);
        noticeSwitch.setOnCheckedChangeListener(this);
        playSwitch.setOnCheckedChangeListener(this);
//        开启服务，在后台运行
        Intent serviceIntent = new Intent(this, MyService.class);
        // This runs on every creation of the activity, not only on first launch, so the service is
        // started again each time.
        startService(serviceIntent);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        switch (item.getItemId()) {
            case R.id.settings_item:
//                在mainactivity中打开SettingsActivity
                Intent intent = new Intent(this, SettingsActivity.class);
                // After starting the activity, control falls through to the superclass result, as
                // it does for any other item.
                startActivity(intent);
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
