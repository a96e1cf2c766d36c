/*
 * Holds the playback page's enter and exit animation IDs as shared static values; clearAnim sets
 * both back to zero.
 */
package cn.com.lanranex.tools;

/**********************
 * 动画辅助工具类
 * 
 */

public class MRMAnimComm {
	public static int inID = 0; // 播放页面进入的ID标识
	public static int outID = 0; // 播放页面消失的ID标识

	public static void clearAnim() {
		inID = 0;
		outID = 0;
	}
}
