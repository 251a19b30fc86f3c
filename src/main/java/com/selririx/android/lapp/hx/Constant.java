/*
 * String constants for the chat code: a removed-account marker, identifiers for the new-friends
 * and group list entries, and message attribute keys that mark a call as voice or video.
 */
package com.selririx.android.lapp.hx;

public class Constant {
    // 表明环信账号已经被移除
    public static final String ACCOUNT_REMOVED = "account_removed";
    
    // 新的朋友
    public static final String NEW_FRIENDS_USERNAME = "item_new_friends";
    // 群聊
    public static final String GROUP_USERNAME = "item_groups";
    
    /*
     * 环信SDK将消息拓展属性设置为Map<String, Object>，
     * 在实时异步音/视频时，为了告诉对方当前呼叫的类型为音频或者视频，在消息属性中加入此属性进行传递
     */
    public static final String MESSAGE_ATTR_IS_VOICE_CALL = "is_voice_call";
    public static final String MESSAGE_ATTR_IS_VIDEO_CALL = "is_video_call";
    
}
