/*
 * Two key names, each string equal to its constant's own name.
 */
package com.ralvenor.sdk.base.model;

public class SDKBaseConstant {
    public static final String GAME_APPKEY = "GAME_APPKEY";
    public static final String GAME_channelID = "GAME_channelID";
}
