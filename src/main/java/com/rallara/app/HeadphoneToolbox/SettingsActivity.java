/*
 * Settings screen that edits the same "config" preferences: the custom notice switch and text, the
 * boot flag and the chosen player. onCreate builds the spinner list from installed non-system apps
 * whose labels contain a music word. It then restores widget states from the preferences and
 * attaches listeners that commit immediately through one shared editor. Enable states depend on
 * flags set in MainActivity: with notice off the DIY switch is disabled, and with play off the
 * spinner and its label are disabled. The player is stored by its displayed label.
 */
package com.rallara.app.HeadphoneToolbox;

import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class SettingsActivity extends AppCompatActivity {
    private Switch diySwitch;
    private EditText diyEdit;
    private Button submitButton;
    private Switch bootSwitch;
    private Spinner playerSpinner;
    private TextView playerText;
//    所有播放器名字(包括默认的点这选择播放器)
    private List<String> playerNames;
    private ArrayAdapter<String> playerAdapter;
    /**
     * playerNames must already exist and be empty, because the placeholder is appended first so
     * that it always sits at index 0. A second call would append duplicates. Apps are filtered on
     * their flags in one pass and on their labels in a second. Label matching is a case-sensitive
     * substring test, so "My Music" and "music box" match but "MUSIC" does not.
     */
    public void loadMusicPlayers() {
//        获取所有已安装程序列表
        PackageManager pm = this.getPackageManager();
        List<PackageInfo> allPackageList = pm.getInstalledPackages(0);
        playerNames.add("点这选择播放器");
        List<PackageInfo> packages = new ArrayList<PackageInfo>();
//        过滤出用户应用程序,不对系统应用程序进行操作
        for(PackageInfo pi : allPackageList) {
            // Both flags must be clear, so preinstalled system apps are excluded even after they
            // have been updated.
            if((pi.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0 && (pi.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0){
                packages.add(pi);
            }
        }
        for(PackageInfo pi : packages) {
//            名称中含有音乐或music的程序视为播放器
            String name = pi.applicationInfo.loadLabel(pm).toString();
            if(name.contains("音乐") || name.contains("music") || name.contains("Music"))
                playerNames.add(name);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        diySwitch = (Switch)findViewById(R.id.diy_switch);
        diyEdit = (EditText)findViewById(R.id.diy_edit);
        submitButton = (Button)findViewById(R.id.submit_button);
        bootSwitch = (Switch)findViewById(R.id.boot_switch);
        playerSpinner = (Spinner)findViewById(R.id.select_spinner);
        playerText = (TextView)findViewById(R.id.playerText);
//        读取已安装的音乐播放器，显示播放器列表
        playerNames = new ArrayList<>();
        loadMusicPlayers();
//        新建数组适配器，显示播放器列表
//        simple_spinner_item是系统的布局，用来显示被选中的项
        playerAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, playerNames);
//        下拉框展开时的样式，也是系统的布局
        playerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        playerSpinner.setAdapter(playerAdapter);
        SharedPreferences sharedPreferences = getSharedPreferences("config", MODE_PRIVATE);
        // The editor is final so the anonymous listeners below can capture it, and all of them
        // share it.
        final SharedPreferences.Editor editor = sharedPreferences.edit();
        diyEdit.setHint("在这里输入自定义消息");
//        初始状态，如果通知开关未设置，则DIY开关禁用
        if(!sharedPreferences.getBoolean("notice",false)) {
            diySwitch.setEnabled(false);
        }
//        如果DIY开关已打开，则勾选开关
        if(sharedPreferences.getBoolean("diy_switch",false)) {
            diySwitch.setChecked(true);
        }
//        如果DIY开关未打开，不能编辑提交，disable这两个东西
        else{
            diyEdit.setEnabled(false);
            submitButton.setEnabled(false);
        }
//            如果开机启动打开，则勾选开关
        if(sharedPreferences.getBoolean("boot",true)) {
            bootSwitch.setChecked(true);
        }
//       如果播放器开关未打开，则spinner禁用
        if(!sharedPreferences.getBoolean("play",false)) {
            playerSpinner.setEnabled(false);
            playerText.setEnabled(false);
        }
//        读取配置文件，显示当前播放器
        playerSpinner.setSelection(Math.max(0, playerNames.indexOf(sharedPreferences.getString("whichPlayer",""))));
        diySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Turning the switch on clears the edit field but keeps any stored notice_diy
                // until the next submit. Turning it off erases the stored message and puts the
                // prompt into the field as real text while the field is disabled.
                if(diySwitch.isChecked()) {
                    editor.putBoolean("diy_switch",true);
                    editor.commit();
                    diyEdit.setEnabled(true);
                    diyEdit.setText("");
                    diyEdit.setHint("在这里输入自定义消息");
                    submitButton.setEnabled(true);
                }
                else{
                    editor.putBoolean("diy_switch",false);
//                    清空自定义消息
                    editor.putString("notice_diy","");
                    editor.commit();
                    diyEdit.setText("在这里输入自定义消息");
                    diyEdit.setEnabled(false);
                    submitButton.setEnabled(false);
                }
            }
        });
//        点击提交保存自定义消息
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves whatever is typed, including an empty string. The button is enabled only
                // while the DIY switch is on.
                editor.putString("notice_diy", diyEdit.getText().toString());
                editor.commit();
            }
        });
        bootSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(bootSwitch.isChecked()) {
                    // The stored value always follows the switch, because both branches commit the
                    // current checked state.
                    editor.putBoolean("boot",true);
                    editor.commit();
                }
                else{
                    editor.putBoolean("boot",false);
                    editor.commit();
                }
            }
        });
        playerSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String playerName = playerAdapter.getItem(position);
//                记录当前播放器，同时向TextView中写入当前播放器
                editor.putString("whichPlayer",playerName);
                editor.commit();
                // The label is compared with the placeholder text, so if an installed app's label
                // equals that text it would be reported as no player selected.
                if(playerName.equals("点这选择播放器")) {
                    playerText.setText("您当前没有选择播放器");
                }
                else{
                    playerText.setText("您当前选择的播放器是："+playerName);
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_settings, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        if (item.getItemId() == R.id.menu_back) {
            // finish closes this screen and returns to the activity that started it, after which
            // the superclass result is returned.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
