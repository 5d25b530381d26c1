/*
 * Groups app package names into four categories, navigation, video, music and radio, as the
 * Javadoc labels them. Each category has an array for testing whether a package belongs to it,
 * followed by the same strings as separate named constants for a single app. Nothing in the class
 * links an array to its constants, so adding, renaming or removing a package means editing both
 * places or the two will drift apart.
 */
package com.soltatec.samwellcar.ui;

/**
 * app类型
 *
 */
public class AppTypeFilter {
	/** 导航类应用 */
	public static final String[] mapfilter = {
		"com.baidu.navi",
		"com.baidu.BaiduMap",
		"com.baidu.BaiduMap.pad",
		"com.autonavi.minimap",
		"com.sogou.map.android.maps",
		"com.tencent.map",
		"com.tigerknows",
	};
	/**
	 * Each string here repeats an entry of mapfilter; keep the pair in step when editing either.
	 */
	public static final String map_baidunavi = "com.baidu.navi";
	public static final String map_baidumap = "com.baidu.BaiduMap";
	public static final String map_baidumaphd = "com.baidu.BaiduMap.pad";
	public static final String map_gaode = "com.autonavi.minimap";
	public static final String map_sougou = "com.sogou.map.android.maps";
	public static final String map_tengxun = "com.tencent.map";
	public static final String map_laohu = "com.tigerknows";

	/** 视屏类应用 */
	public static final String[] videofilter = {
		"com.baidu.video",
		"com.storm.smart",
		"com.letv.android.client",
		"com.tencent.qqlive",
		"com.sohu.sohuvideo",
		"com.pplive.androidphone",
		"com.youku.phone",
		"com.hunantv.imgo.activity",
		"com.qiyi.video",
		"com.tudou.android",
	};
	/**
	 * Same strings as videofilter, one constant per entry in the same order.
	 */
	public static final String video_baidu = "com.baidu.video";
	public static final String video_baofeng = "com.storm.smart";
	public static final String video_leshi = "com.letv.android.client";
	public static final String video_tengxun = "com.tencent.qqlive";
	public static final String video_souhu = "com.sohu.sohuvideo";
	public static final String video_pptv = "com.pplive.androidphone";
	public static final String video_youku = "com.youku.phone";
	public static final String video_mangguo = "com.hunantv.imgo.activity";
	public static final String video_aiqiyi = "com.qiyi.video";
	public static final String video_tudou = "com.tudou.android";

	/** 音乐类应用 */
	public static final String[] musicfilter = {
		"com.ting.mp3.android",
		"cn.kuwo.player",
		"com.sds.android.ttpod",
		"com.tencent.qqmusic",
		"com.kugou.android",
	};
	/**
	 * Same strings as musicfilter, one per entry.
	 */
	public static final String music_baidu = "com.ting.mp3.android";
	public static final String music_kuwo = "cn.kuwo.player";
	public static final String music_tiantian = "com.sds.android.ttpod";
	public static final String music_tengxun = "com.tencent.qqmusic";
	public static final String music_kugou = "com.kugou.android";

	/** 电台类应用 */
	public static final String[] radiofilter = {
		"com.baidu.music.lebo",
		"com.ximalaya.ting.android",
		"com.tencent.radio",
		"fm.qingting.qtradio",
		"com.itings.myradio",
		"com.douban.radio",
		
	};
	/**
	 * Same strings as radiofilter; the array ends with a trailing comma, which adds no extra
	 * element.
	 */
	public static final String radio_baidu = "com.baidu.music.lebo";
	public static final String radio_ximalaya = "com.ximalaya.ting.android";
	public static final String radio_tengxun = "com.tencent.radio";
	public static final String radio_qingting = "fm.qingting.qtradio";
	public static final String radio_kaola = "com.itings.myradio";
	public static final String radio_douban = "com.douban.radio";
}
