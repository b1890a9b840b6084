package com.brasavik.rcs.core.content;
// SKELETON
public abstract class MmContent {}
