package com.brasavik.rcs.platform.network;
// SKELETON
public class HttpTrace {}
