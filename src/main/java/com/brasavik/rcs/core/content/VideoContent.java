package com.brasavik.rcs.core.content;
// SKELETON
public class VideoContent extends MmContent {}
