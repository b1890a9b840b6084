package com.brasavik.rcs.provider.fthttp;
// SKELETON
public class FtHttpDownloadColumns {}
