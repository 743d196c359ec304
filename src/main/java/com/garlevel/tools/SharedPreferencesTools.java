/*
 * Static helpers over private SharedPreferences files chosen by file name. Each call fetches the
 * preferences again instead of caching them.
 */
package com.garlevel.tools;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * SharedPreferences 读写，所有值按字符串保存
 */
public class SharedPreferencesTools {

	/** 读取 file 中 key 的值，没有时返回 null */
	public static String getValue(Context context, String key, String file) {
		return context.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, null);
	}

	/** 读取 file 中的全部值 */
	public static Map<String, ?> getValue(Context context, String file) {
		// Returns every stored key and its value for that file.
		return context.getSharedPreferences(file, Context.MODE_PRIVATE).getAll();
	}

	public static void setValue(Context context, String key, String value, String file) {
		// commit writes synchronously, so a call on the main thread waits for the disk write to
		// finish.
		context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	/** 写入 map 中的各项，其余已保存的值保留 */
	public static void setValue(Context context, Map<String, String> map, String file) {
		// All entries share one editor and one commit, so they are saved together or not at all.
		SharedPreferences.Editor editor = context.getSharedPreferences(file, Context.MODE_PRIVATE).edit();
		for (Map.Entry<String, String> e : map.entrySet()) {
			editor.putString(e.getKey(), e.getValue());
		}
		editor.commit();
	}
}
