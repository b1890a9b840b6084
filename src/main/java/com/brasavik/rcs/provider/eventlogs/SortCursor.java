package com.brasavik.rcs.provider.eventlogs;
// SKELETON
public class SortCursor {}
