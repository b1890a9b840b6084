package com.brasavik.rcs.utils;
// SKELETON
public class LoggerUtils {}
