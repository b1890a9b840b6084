package com.brasavik.rcs.core;
// SKELETON
public class TerminalInfo {}
