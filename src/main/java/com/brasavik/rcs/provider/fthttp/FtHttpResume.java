package com.brasavik.rcs.provider.fthttp;
// SKELETON
public abstract class FtHttpResume {}
