/*
 * Holds one process-wide, mutable list of selected image paths.
 */
package com.garlevel.tools;

import java.util.ArrayList;
import java.util.List;

/**
 * 已选图片路径（投票选项数量计算中使用）
 */
public class Bimp {

	public static List<String> drr = new ArrayList<String>();
}
