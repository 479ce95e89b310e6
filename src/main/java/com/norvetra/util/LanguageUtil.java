/*
 * Stores the chosen app language code in SharedPreferences and applies it by setting the JVM
 * default Locale and the Resources configuration. An empty stored value means the system language
 * is followed. Text that is already on screen is not reloaded by this class.
 */
package com.norvetra.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;

import java.util.Locale;

/**
 * 应用语言: 保存所选语言("zh"/"en"), 启动时按保存的语言设置Locale; 未选择时跟随系统
 */
public class LanguageUtil {

    private static final String LANGUAGE_SETTING = "language_setting";
    private static final String LANGUAGE = "language";

    public void initAppLanguage(Context context) {
        String language = getAppLanguage(context);
        if (TextUtils.isEmpty(language))
            return;
        // The code is used as a bare language with no country, so "zh" selects the plain zh
        // resources.
        Locale locale = new Locale(language);
        // The JVM default also drives locale-sensitive formatting elsewhere, such as
        // Helper.getCurrentTime.
        Locale.setDefault(locale);
        updateLocale(context.getResources(), locale);
        // The application context can hold a different Resources object from the one in an
        // Activity, so both are updated to keep strings consistent.
        updateLocale(context.getApplicationContext().getResources(), locale);
    }

    /**
     * 保存并立即应用所选语言; 空字符串表示跟随系统(下次启动生效)
     */
    public void setAppLanguage(Context context, String language) {
        SharedPreferences spf = context.getSharedPreferences(LANGUAGE_SETTING, Context.MODE_PRIVATE);
        spf.edit().putString(LANGUAGE, language).apply();
        // initAppLanguage can read the value straight back because apply has already updated it in
        // memory. For an empty code it returns early, so the current locale stays until the next
        // start.
        initAppLanguage(context);
    }

    public String getAppLanguage(Context context) {
        SharedPreferences spf = context.getSharedPreferences(LANGUAGE_SETTING, Context.MODE_PRIVATE);
        return spf.getString(LANGUAGE, "");
    }

    private void updateLocale(Resources resources, Locale locale) {
        Configuration config = resources.getConfiguration();
        config.setLocale(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }
}
