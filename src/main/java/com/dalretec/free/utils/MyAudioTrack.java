package com.dalretec.free.utils;

/**
 * 连麦声音播放（VideoPlayerView 中保留的字段类型）
 */
public class MyAudioTrack {
}
