package com.brasavik.rcs.core.content;
// SKELETON
public class LiveAudioContent extends MmContent {}
