/*
 * Shared constants: the Handler message codes FrameDeal sends, and the broadcast action and extra
 * key used for version reports.
 */
package com.soltatec.samwellcar.frame;

public interface CommMessage {
	int MS_ORIENTATION_CHANGE = 1;
	int MS_SWITCH_TO_CAR_MAINACTIVITY = 2;
	int MS_AME_VERSION_CHANGE = 3;
	int MS_BINARY_VERSION_CHANGE = 4;
	String ACTION_AME_VERSION = "action_ame_version";
	String ACTION_BINARY_VERSION = "action_binary_version";
	String KEY_VERSIOIN = "version";
}
