package com.brasavik.rcs.provider.fthttp;
// SKELETON
public enum FtHttpDirection { ; }
