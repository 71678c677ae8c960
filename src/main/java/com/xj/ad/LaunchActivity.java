/*
 * Gates app start on a one-time privacy consent. onCreate reads a boolean flag from private
 * SharedPreferences and either goes straight to AdActivity or builds a consent dialog entirely in
 * code. The dialog shows an HTML notice in a scrolling, link-clickable text view between a title
 * and two buttons. Declining finishes the activity with no flag written; agreeing writes the flag
 * and then launches. Both launch paths end in launchAdActivity, and dp2px, getRoundedBackground,
 * getButtonBackground and adjustBrightness size and paint the views.
 */
package com.xj.ad;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

public class LaunchActivity extends Activity {
    /**
     * Preference file and key shared by the read in onCreate and the write in the agree handler;
     * renaming either makes earlier consent unreadable, so every user would see the dialog again.
     */
    private static final String PREF_NAME = "privacy_pref";
    private static final String KEY_AGREED = "privacy_agreed";

    /** The consent dialog, dismissed by either button before this activity finishes. */
    private Dialog dialog;

    /**
     * requestWindowFeature runs before super.onCreate because a window feature must be requested
     * before any content is set; the window setup precedes the consent check so both the dialog
     * path and the direct launch get the same window.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 去标题栏、全屏、竖屏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // A missing key reads as false, so a first launch or cleared app data both show the
        // dialog; only the agree button ever stores true, and nothing here resets it.
        SharedPreferences prefs = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        if (prefs.getBoolean(KEY_AGREED, false)) {
            // 已同意，直接启动广告展示Activity
            launchAdActivity();
        } else {
            // No setContentView is called on this activity, so the dialog is the only visible UI
            // until a button is pressed.
            showPrivacyDialog();
        }
    }

    /**
     * Builds the consent UI in code; the order of the addView calls fixes the on-screen order:
     * title, divider, scrolling text, divider, button bar. Html.FROM_HTML_MODE_LEGACY used for
     * parsing needs API level 24 or later.
     */
    private void showPrivacyDialog() {
        // 隐私政策内容
        Spanned htmlContent = Html.fromHtml(
                "<html><body>" +
                        "<p>亲爱的用户，感谢您体验本游戏。为了给您提供更优质的游戏体验，我们将会使用您的个人信息，并按法律法规要求，采取严格的安全保护措施，保护您的个人隐私。在此，我们郑重提醒您：</p>" +

                        "<p>1. 请您在使用游戏前，务必仔细阅读、充分理解 " +
                        "<a href='http://game-site.example/yhxy.html'><font color='#4A6EFF'><u>《用户协议》</u></font></a> " +
                        "和 <a href='http://game-site.example/yszc.html'><font color='#4A6EFF'><u>《隐私政策》</u></font></a>，当您点击同意并进入时，即表示您已理解并同意该条款内容，该条款将对您产生法律约束力。如您不同意，将无法进入游戏。</p>" +

                        "<p>2. 游戏内排行榜功能收集个人信息类型：存档名称、升级时间、存档创建时间、活跃时间、存档等级，并将与其他玩家分享。</p>" +

                        "<p>3. 本游戏内嵌了第三方SDK，用于提供和优化我们的服务。这些第三方SDK在配合我们向您提供更全面的服务时，可能会收集您的个人信息。具体见第三方SDK信息清单或《隐私政策》附件。</p>" +

                        "<p>4. 我们尊重您的选择权，您可随时访问、更正、删除您的个人信息或获取您的个人信息副本，我们也在隐私政策中为您提供注销账户和更正信息渠道。</p>" +

                        "<hr color='#dddddd'/>" +
                        "<h3><font color='#333333'><b>第三方SDK信息清单</b></font></h3>" +
                        "<hr color='#eeeeee'/>" +

                        "<p><font color='#1a73e8'><b>穿山甲SDK（gromoreSDK）</b></font><br/>" +
                        "北京巨量引擎网络技术有限公司<br/>" +
                        "<b>收集信息：</b><br/>" +
                        "&nbsp;&nbsp;• 设备品牌、型号、操作系统版本<br/>" +
                        "&nbsp;&nbsp;• 设备标识符（IMEI、AndroidID、OAID、IMSI、ICCID、GAID、MEID、IDFV、IDFA）<br/>" +
                        "&nbsp;&nbsp;• 应用名、包名、版本号；运营商信息、时区、地理位置<br/>" +
                        "&nbsp;&nbsp;• MAC地址、IP地址、WLAN接入点（SSID、BSSID）、蓝牙、基站<br/>" +
                        "&nbsp;&nbsp;• 软件版本号、网络接入方式/类型/状态/质量数据<br/>" +
                        "&nbsp;&nbsp;• 操作/使用/服务日志<br/>" +
                        "<b>用途：</b>分配广告流量，统计内置广告曝光、点击及转化行为。<br/>" +
                        "<b>政策：</b><a href='https://www.csjplatform.com/terms/gromoresdk-privacy'>查看详情</a></p>" +

                        "<hr color='#eeeeee'/>" +

                        "<p><font color='#1a73e8'><b>优量汇SDK（腾讯广点通）</b></font><br/>" +
                        "深圳市腾讯计算机系统有限公司<br/>" +
                        "<b>收集信息：</b><br/>" +
                        "&nbsp;&nbsp;• IMEI、IMSI、MEID、OAID、Android ID、IDFA、IDFV、MAC地址<br/>" +
                        "&nbsp;&nbsp;• 网络状态信息；粗略位置（基站信息、WIFI SSID）<br/>" +
                        "&nbsp;&nbsp;• 应用列表；广告数据（曝光、点击）；IP地址；传感器信息<br/>" +
                        "<b>用途：</b>广告投放、归因、监测、反作弊；减少App崩溃，确保服务器正常运行，提升可扩展性和性能。<br/>" +
                        "<b>政策：</b><a href='https://e.qq.com/dev/help_detail.html?cid=2005&pid=5983'>查看详情</a></p>" +

                        "<hr color='#eeeeee'/>" +

                        "<p><font color='#1a73e8'><b>百度联盟广告SDK</b></font><br/>" +
                        "北京百度网讯科技有限公司<br/>" +
                        "<b>收集信息：</b><br/>" +
                        "&nbsp;&nbsp;• 设备品牌、型号、软件系统版本、分辨率、网络信号强度<br/>" +
                        "&nbsp;&nbsp;• 磁盘总空间、系统内存空间、屏幕宽高、像素密度<br/>" +
                        "&nbsp;&nbsp;• 设备厂商、型号、手机运营商、SIM卡信息<br/>" +
                        "&nbsp;&nbsp;• 手机重启/更新时间/创建时间<br/>" +
                        "&nbsp;&nbsp;• IDFA（iOS）、OAID、IMEI（Android）<br/>" +
                        "&nbsp;&nbsp;• 传感器信息（摇一摇交互）；网络状态<br/>" +
                        "&nbsp;&nbsp;• 应用包名、签名、前后台状态、运行进程信息<br/>" +
                        "&nbsp;&nbsp;• 位置；操作/点击/展示/转化交互数据<br/>" +
                        "&nbsp;&nbsp;• 崩溃数据；性能数据<br/>" +
                        "<b>用途：</b>广告投放与效果分析。<br/>" +
                        "<b>政策：</b><a href='https://union.baidu.com/bqt/#/legal/policies'>查看详情</a></p>" +

                        "<hr color='#eeeeee'/>" +

                        "<p><font color='#1a73e8'><b>快手联盟SDK</b></font><br/>" +
                        "北京快手广告有限公司<br/>" +
                        "<b>收集信息：</b><br/>" +
                        "&nbsp;&nbsp;• 设备品牌、型号、软件系统版本、分辨率、网络信号强度<br/>" +
                        "&nbsp;&nbsp;• 磁盘总空间、系统内存空间、屏幕宽高、像素密度<br/>" +
                        "&nbsp;&nbsp;• 设备厂商、型号、手机运营商、SIM卡信息<br/>" +
                        "&nbsp;&nbsp;• 手机重启/更新时间/创建时间<br/>" +
                        "&nbsp;&nbsp;• IP、MAC地址、应用安装列表、Android ID、IDFA（iOS）、OAID、IMEI（Android）<br/>" +
                        "&nbsp;&nbsp;• 传感器信息；网络状态<br/>" +
                        "&nbsp;&nbsp;• 应用包名、签名、前后台状态、运行进程信息<br/>" +
                        "&nbsp;&nbsp;• 位置；操作/点击/展示/转化交互数据<br/>" +
                        "&nbsp;&nbsp;• 崩溃数据；性能数据<br/>" +
                        "<b>用途：</b>广告投放与效果分析。<br/>" +
                        "<b>政策：</b><a href='https://u.kuaishou.com/home/help/detail/1337/1400/1406'>查看详情</a></p>" +

                        "<hr color='#eeeeee'/>" +

                        "<p><font color='#1a73e8'><b>TalkingData SDK</b></font><br/>" +
                        "北京腾云天下科技有限公司<br/>" +
                        "<b>收集信息：</b><br/>" +
                        "&nbsp;&nbsp;• Android ID、BSSID、MEID、OAID、MAC地址<br/>" +
                        "&nbsp;&nbsp;• 设备品牌/型号/软件版本、应用列表<br/>" +
                        "&nbsp;&nbsp;• 网络连接（wifi和基站）；地理位置<br/>" +
                        "&nbsp;&nbsp;• 宿主应用包名、版本号<br/>" +
                        "<b>用途：</b>应用统计分析、作弊防护、推送营销、游戏运营分析、移动广告监测。<br/>" +
                        "<b>政策：</b><a href='https://www.talkingdata.com/safety.jsp'>查看详情</a></p>" +

                        "<hr color='#eeeeee'/>" +

                        "<p><font color='#1a73e8'><b>TapTap SDK</b></font><br/>" +
                        "易玩（上海）网络科技有限公司<br/>" +
                        "<b>收集信息：</b><br/>" +
                        "&nbsp;&nbsp;• Android ID、IMSI、网络设备制造商、系统版本<br/>" +
                        "&nbsp;&nbsp;• 设备型号、设备CPU信息、设备内存信息<br/>" +
                        "&nbsp;&nbsp;• 网络类型、网络权限、网络状态权限<br/>" +
                        "&nbsp;&nbsp;• 读写存储权限<br/>" +
                        "<b>用途：</b>快速实名认证；功能问题定位；云存档数据访问与网络连接检查；确保设备系统兼容性。<br/>" +
                        "<b>政策：</b><a href='https://developer.taptap.com/docs/sdk/start/agreement'>查看详情</a></p>" +

                        "<hr color='#eeeeee'/>" +

                        "<p><font color='#1a73e8'><b>Unity3D框架</b></font><br/>" +
                        "Unity Technologies<br/>" +
                        "<b>收集信息：</b>Android ID、设备传感器信息。<br/>" +
                        "<b>用途：</b>游戏框架支持（引擎内置，无单独隐私政策）。</p>" +

                        "</body></html>", Html.FROM_HTML_MODE_LEGACY);

        // 根布局：浅灰圆角背景、内边距
        LinearLayout rootLayout = new LinearLayout(this);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        // Padding goes through dp2px so spacing scales with screen density; at density 3.0, 28 dp
        // becomes 84 px and 24 dp becomes 72 px.
        rootLayout.setPadding(dp2px(28), dp2px(24), dp2px(28), dp2px(20));
        // This rounded, stroked drawable is the dialog's only visible frame, since the dialog
        // window itself is made transparent further down.
        rootLayout.setBackground(getRoundedBackground());

        // 标题：深蓝、粗体、居中
        TextView titleView = new TextView(this);
        titleView.setText("隐私政策");
        // Plain-number text sizes are in scaled pixels, so they follow the user's font-size
        // setting.
        titleView.setTextSize(22);
        titleView.setTextColor(Color.parseColor("#1A237E"));
        titleView.setTypeface(null, Typeface.BOLD);
        titleView.setGravity(Gravity.CENTER);
        titleView.setPadding(0, 0, 0, dp2px(8));
        rootLayout.addView(titleView);

        // 顶部分割线
        View topDivider = new View(this);
        LinearLayout.LayoutParams topDividerParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, dp2px(1));
        topDividerParams.topMargin = dp2px(8);
        topDividerParams.bottomMargin = dp2px(16);
        topDivider.setLayoutParams(topDividerParams);
        topDivider.setBackgroundColor(Color.parseColor("#78909C"));
        rootLayout.addView(topDivider);

        // 滚动区域 - 包含协议内容
        ScrollView scrollView = new ScrollView(this);
        LinearLayout.LayoutParams scrollParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0);
        // Zero height with weight 1 gives the scroll view whatever vertical space remains after
        // the title, dividers and buttons, so the buttons stay on screen however long the notice
        // is.
        scrollParams.weight = 1;
        scrollView.setLayoutParams(scrollParams);
        scrollView.setPadding(0, 0, 0, 0);

        // 内容TextView
        TextView contentView = new TextView(this);
        contentView.setText(htmlContent);
        contentView.setTextSize(14);
        contentView.setTextColor(Color.parseColor("#444444"));
        contentView.setLinkTextColor(Color.parseColor("#4A6EFF"));
        // LinkMovementMethod makes the anchor spans from the parsed HTML respond to taps; without
        // it the links would be colored but would not open.
        contentView.setMovementMethod(LinkMovementMethod.getInstance());
        // Adds dp2px(4) pixels of extra space per line while keeping the 1.0 spacing multiplier.
        contentView.setLineSpacing(dp2px(4), 1.0f);
        scrollView.addView(contentView);
        rootLayout.addView(scrollView);

        // 底部分割线
        View bottomDivider = new View(this);
        LinearLayout.LayoutParams bottomDividerParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, dp2px(1));
        bottomDividerParams.topMargin = dp2px(16);
        bottomDividerParams.bottomMargin = dp2px(16);
        bottomDivider.setLayoutParams(bottomDividerParams);
        bottomDivider.setBackgroundColor(Color.parseColor("#78909C"));
        rootLayout.addView(bottomDivider);

        // 底部按钮栏：居中
        LinearLayout buttonLayout = new LinearLayout(this);
        buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
        buttonLayout.setGravity(Gravity.CENTER);

        // 左侧按钮（拒绝）：描边样式
        Button disagreeButton = new Button(this);
        disagreeButton.setText("拒绝");
        disagreeButton.setTextColor(Color.parseColor("#666666"));
        disagreeButton.setTextSize(16);
        disagreeButton.setTypeface(null, Typeface.BOLD);
        disagreeButton.setBackground(getButtonBackground(Color.parseColor("#EEEEEE"), false));
        // Both buttons get width 0 and weight 1, so they split the bar's width equally after their
        // 12 dp inner margins.
        LinearLayout.LayoutParams disagreeParams = new LinearLayout.LayoutParams(
                0, dp2px(48), 1);
        disagreeParams.rightMargin = dp2px(12);
        disagreeButton.setLayoutParams(disagreeParams);
        // Declining closes the dialog and finishes the activity; the flag stays unset, so the
        // dialog returns on the next launch.
        disagreeButton.setOnClickListener(v -> {
            dialog.dismiss();
            finish();
        });

        // 右侧按钮（同意）：渐变背景
        Button agreeButton = new Button(this);
        agreeButton.setText("同意");
        agreeButton.setTextColor(Color.WHITE);
        agreeButton.setTextSize(16);
        agreeButton.setTypeface(null, Typeface.BOLD);
        agreeButton.setBackground(getButtonBackground(Color.parseColor("#4A6EFF"), true));
        LinearLayout.LayoutParams agreeParams = new LinearLayout.LayoutParams(
                0, dp2px(48), 1);
        agreeParams.leftMargin = dp2px(12);
        agreeButton.setLayoutParams(agreeParams);
        agreeButton.setOnClickListener(v -> {
            // 保存同意状态，后续启动直接进入AdActivity
            SharedPreferences prefs = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
            // apply() writes to disk asynchronously but updates the in-memory value at once, so a
            // read made right after already sees true.
            prefs.edit().putBoolean(KEY_AGREED, true).apply();
            dialog.dismiss();
            launchAdActivity();
        });

        buttonLayout.addView(disagreeButton);
        buttonLayout.addView(agreeButton);
        rootLayout.addView(buttonLayout);

        // 弹窗容器：透明背景
        dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
        // A fully transparent window fill lets the rounded corners of rootLayout's background show
        // instead of a rectangle.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));  // 透明背景 - 让圆角显示出来
        dialog.setContentView(rootLayout);
        // With cancelling disabled, back presses and outside touches do nothing, so one of the two
        // buttons is the only way out of the dialog.
        dialog.setCancelable(false); // 禁止取消弹窗

        // 弹窗尺寸（90%宽、80%高）、居中
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // Sizes come from the display in pixels and the cast truncates fractions; a 1080 x 2340
        // screen gives a 972 x 1872 dialog.
        params.width = (int) (getResources().getDisplayMetrics().widthPixels * 0.9);
        params.height = (int) (getResources().getDisplayMetrics().heightPixels * 0.8);
        params.gravity = Gravity.CENTER;
        // setAttributes pushes the edited params back to the window so the size and centering take
        // effect.
        dialog.getWindow().setAttributes(params);

        dialog.show();
    }

    /**
     * 启动广告展示Activity并关闭当前页面
     */
    private void launchAdActivity() {
        // 如果AdActivity还没初始化，则启动它
        if (AdActivity.mActivity == null) {
            // Reached only while the static AdActivity.mActivity is null; when it is set, no
            // second launch is made and the method just finishes this activity.
            Intent intent = new Intent(this, AdActivity.class);
            startActivity(intent);
        }
        // 关闭当前的LaunchActivity
        finish();
    }

    /**
     * Adds 0.5 before the int cast so positive values round to nearest instead of truncating; 1 dp
     * at density 2.75 gives 2.75 + 0.5 = 3.25, hence 3 px.
     */
    private int dp2px(int dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    private android.graphics.drawable.Drawable getRoundedBackground() {
        // Builds a fresh drawable on every call: light fill, 20 dp corners and a 1 dp border in
        // the same grey used for the dividers.
        android.graphics.drawable.GradientDrawable drawable = new android.graphics.drawable.GradientDrawable();
        drawable.setColor(Color.parseColor("#F8F9FA"));
        drawable.setCornerRadius(dp2px(20));
        drawable.setStroke(dp2px(1), Color.parseColor("#78909C"));
        return drawable;
    }

    /**
     * 按钮背景（圆角）
     */
    private android.graphics.drawable.Drawable getButtonBackground(int color, boolean isAgree) {
        android.graphics.drawable.GradientDrawable drawable = new android.graphics.drawable.GradientDrawable();
        drawable.setCornerRadius(dp2px(24));

        // The agree variant gets a top-to-bottom gradient from the given color to a 20% darker
        // shade, with a zero-width stroke so no border is drawn; the other variant is a flat fill
        // with the grey border.
        if (isAgree) {
            // 同意按钮：渐变背景
            drawable.setColors(new int[]{color, adjustBrightness(color, -0.2f)});
            drawable.setOrientation(android.graphics.drawable.GradientDrawable.Orientation.TOP_BOTTOM);
            drawable.setStroke(0, Color.TRANSPARENT);
        } else {
            // 拒绝按钮：描边样式
            drawable.setColor(color);
            drawable.setStroke(dp2px(1), Color.parseColor("#78909C"));
        }
        return drawable;
    }

    /**
     * 亮度调整（用于渐变背景）
     */
    private int adjustBrightness(int color, float factor) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // Shifts only the HSV value and clamps it to 0..1, leaving hue and saturation alone; for
        // #4A6EFF, value 1.0 becomes 0.8, so its largest channel falls from 255 to 204. A factor
        // that would leave the range pins the result at black or full brightness, and the returned
        // color is always fully opaque.
        hsv[2] = Math.min(1.0f, Math.max(0.0f, hsv[2] + factor));
        return Color.HSVToColor(hsv);
    }
}
