package com.brasavik.rcs.core;
// SKELETON
public class CoreException extends Exception {}
