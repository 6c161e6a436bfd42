/*
 * Reads settings from the LKConfig.xml asset into a flat map whose keys are an element name, "_"
 * and an attribute name. The map is loaded lazily on the first getValue call. The typed getters
 * are thin wrappers over getValue. The SDK version and the ak value are taken first from runtime
 * sources and fall back to the XML. A private helper also scans the installed APK's META-INF
 * entries for a name suffix.
 */
package com.lk.sdk.manager;

import android.content.Context;
import android.util.Xml;

import com.lk.sdk.LinkingSDK;
import com.lk.sdk.ut.LinkingPreferencesUtil;
import com.lk.sdk.ut.LogUtil;
import com.lk.sdk.ut.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.xmlpull.v1.XmlPullParser;

public class ConfigManager {
    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed
     * instance to other threads.
     */
    private static volatile ConfigManager mInstance;
    private static final String CONFIG_NAME = "LKConfig.xml";
    private static final String TAG = ConfigManager.class.getName();
    /**
     * Starts empty and is replaced whole by readXML2Map on the first lookup.
     */
    private Map<String, String> configMap = new HashMap<>();

    public static ConfigManager getInstance() {
        if (mInstance == null) {
            synchronized (ConfigManager.class) {
                if (mInstance == null) {
                    mInstance = new ConfigManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * google登录配置
     */
    public String getGoogleClientId() {
        return getValue("google", "clientId");
    }

    /**
     * 获取浮窗配置
     */
    public String getFloatAdConfig() {
        return getValue("floatAd", "config");
    }
    /**
     * 获取谷歌支付商品配置
     */
    public String getGooglePayItemsConfig() {
        return getValue("googlePay", "config");
    }

    /**
     * 获取游戏更多配置
     */
    public String getGameConfig() {
        return getValue("game", "config");
    }

    /**
     *  获取渠道
     */
    public String getGameChannel() {
        return getValue("game", "channel");
    }

    /**
     *  获取adAuto配置，未配置为"0"时返回true
     */
    public boolean getADAuto() {
        return !StringUtils.isEquals(getValue("game", "adAuto"), "0");
    }

    //h5 支付URL
    public String h5PayUrl() {
        return getValue("h5Pay", "url");
    }
    /**
     *  获取SDK版本
     */
    public String getSDKVersion() {
        // A non-empty version name from LinkingSDK wins; the XML sdk version attribute is only a
        // fallback.
        if (StringUtils.isNoEmpty(LinkingSDK.getInstance().getSdkVersionName())) {
            return LinkingSDK.getInstance().getSdkVersionName();
        }
        return getValue("sdk", "version");
    }

    /**
     *  隐藏换账号功能
     */
    public boolean hideChangeAccount() {
        // True only when the changeAccount attribute of the sdk element equals "0".
        return StringUtils.isEquals(getValue("sdk", "changeAccount"), "0");
    }

    public String getBuglyAppId() {
        return getValue("bugly", "appId");
    }

    public String getAK() {
        // Each level is checked before it is dereferenced, so a missing point config or lk section
        // falls back to the ak element's value attribute.
        if (LinkingPreferencesUtil.single().getPoint_config() != null
                && LinkingPreferencesUtil.single().getPoint_config().getLk() != null
                && StringUtils.isNoEmpty(LinkingPreferencesUtil.single().getPoint_config().getLk().getAk())) {
            return LinkingPreferencesUtil.single().getPoint_config().getLk().getAk();
        } else {
            return getValue("ak", "value");
        }
    }

    public boolean isTest() {
        // Test mode is on only when the sdk element's test attribute is exactly "1".
        return StringUtils.isEquals(getValue("sdk", "test"), "1");
    }

    /**
     * Builds the lookup key from element and attribute, e.g. ("game", "channel") becomes
     * "game_channel"; HashMap.get returns null when the key is absent.
     */
    public String getValue(String name, String key) {
        // While the map is empty, each call re-reads the asset, so a missing or attribute-free
        // file is parsed again on every lookup.
        if (configMap == null || configMap.size() <= 0) {
            configMap = readXML2Map();
        }
        // This check comes after loading, so even a null argument triggers the first load.
        if (name == null || key == null) {
            return "";
        }
        // Trimming lets padded arguments such as " game " match the stored key.
        name = name.trim();
        key = key.trim();

        name += "_" + key;
        return configMap.get(name);
    }

    public Map<String, String> readXML2Map() {
        Map<String, String> configMap = new HashMap<>();
        // try-with-resources closes the asset stream; LinkingSDK's mApplication must already be
        // set, or the failure is logged and an empty map returned.
        try (InputStream inputStream = LinkingSDK.getInstance().mApplication.getAssets().open(CONFIG_NAME)) {
            XmlPullParser xmlParser = Xml.newPullParser();
            xmlParser.setInput(inputStream, "UTF-8");
            int evtType = xmlParser.getEventType();
            while (evtType != XmlPullParser.END_DOCUMENT) {
                switch (evtType) {
                    // Only start tags are read, and text content is ignored. A nested element is
                    // keyed by its own name alone, so a repeated name and attribute overwrite
                    // earlier ones: <game channel="a"/> then <game channel="b"/> leaves "b".
                    case XmlPullParser.START_TAG:
                        String tag = xmlParser.getName();
                        int num = xmlParser.getAttributeCount();
                        for (int i = 0; i < num; i++) {
                            configMap.put(tag + "_" + xmlParser.getAttributeName(i), xmlParser.getAttributeValue(i));
                        }
                        break;

                }
                evtType = xmlParser.next();
            }
        } catch (Exception e) {
            // Any failure is logged and the entries parsed so far are returned.
            LogUtil.e(TAG, "解析xml失败" + e.toString());
        }
        return configMap;
    }

    /**
     * 在APK中查找以 META-INF/info 开头的条目，返回其名称中最后一个"_"之后的部分，未找到时返回"-0"
     *
     * @param context
     * @param info
     * @return
     */
    private static String getBindInfoFromApk(Context context, String info) {
        // Stays empty when no entry matches or the APK cannot be read, which leads to "-0" below.
        String flag = "";
        String apkPath = context.getApplicationInfo().sourceDir;
        ZipFile zipfile = null;
        try {
            zipfile = new ZipFile(apkPath);
            Enumeration<?> entries = zipfile.entries();
            while (entries.hasMoreElements()) {
                final ZipEntry entry = (ZipEntry) entries.nextElement();
                String entryName = entry.getName();
                // Prefix match against entry names; the first match in the zip's entry order is
                // used.
                if (entryName.startsWith("META-INF/" + info)) {
                    flag = entryName;
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (zipfile != null) {
                try {
                    zipfile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        if (!"".equals(flag)) {
            // With info "channel", entry "META-INF/channel_x_42" gives "42". A name with no
            // underscore has lastIndexOf -1, so substring(0) returns the whole entry name.
            flag = flag.substring(flag.lastIndexOf("_") + 1);
        } else {
            flag = "-0";
        }
        return flag;
    }


}
