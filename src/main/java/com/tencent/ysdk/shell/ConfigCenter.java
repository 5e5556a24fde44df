/*
 * Holds at most one YsdkConfig per config level in a static map and answers switch queries from
 * it. addConfig stores a config under its level and keeps the one with the higher or equal
 * version. isCurrentEnabled reads the switch of one config chosen by level priority, while
 * isEnabled checks the white list of every stored config.
 */
package com.tencent.ysdk.shell;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class ConfigCenter
{
    //按配置级别保存，取用时优先级依次为 openid、appid、all
    private static final Map configMap = new HashMap();
    private static volatile ConfigCenter instance = null;

    private ConfigCenter() {}

    /**
     * Falls back to YsdkConfig.DEFAULT when the map is empty or holds none of the three known
     * levels; e.g. with appid and all stored, appid wins.
     */
    private YsdkConfig getBestConfig()
    {
        if (configMap.isEmpty()) {
            return YsdkConfig.DEFAULT;
        }
        String key = "all";
        if (configMap.containsKey("openid")) {
            key = "openid";
        } else if (configMap.containsKey("appid")) {
            key = "appid";
        } else if (!configMap.containsKey("all")) {
            return YsdkConfig.DEFAULT;
        }
        return (YsdkConfig) configMap.get(key);
    }

    /**
     * An incoming config whose version equals the stored one replaces it; stored 3 with incoming 2
     * keeps the stored config.
     */
    private void putConfig(YsdkConfig config)
    {
        if (!configMap.containsKey(config.getConfigLevel()))
        {
            configMap.put(config.getConfigLevel(), config);
        }
        else if (((YsdkConfig) configMap.get(config.getConfigLevel())).getConfigVersion() <=
                                                                       config.getConfigVersion()) {
            configMap.put(config.getConfigLevel(), config);
        }
    }

    public static ConfigCenter getInstance()
    {
        if (instance == null)
        {
            synchronized (ConfigCenter.class)
            {
                if (instance == null) {
                    instance = new ConfigCenter();
                }
            }
        }
        return instance;
    }

    public boolean isEnabled(String channel)
    {
        if (TextUtils.isEmpty(channel)) {
            return false;
        }
        if (configMap.isEmpty()) {
            return false;
        }
        //遍历,如有白名单命中则开
        for (Map.Entry item : (Set<Map.Entry>) configMap.entrySet()) {
            if ((item != null) && (((YsdkConfig) item.getValue()).isInWhiteList(channel))) {
                return true;
            }
        }
        return false;
    }

    void addConfig(YsdkConfig config)
    {
        synchronized (ConfigCenter.class)
        {
            if (config != null)
            {
                Logger2.debug("YSDK.YSDKConfigManager", "addYSDKConfig config= " + config.toString());
                putConfig(config);
            }
        }
    }

    public boolean isCurrentEnabled()
    {
        return getBestConfig().isCloudChannelSwitchOn();
    }
}
