package com.brasavik.rcs.core.content;
// SKELETON
public class PhotoContent extends MmContent {}
