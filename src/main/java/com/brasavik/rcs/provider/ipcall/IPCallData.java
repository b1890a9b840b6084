package com.brasavik.rcs.provider.ipcall;
// SKELETON
public class IPCallData {}
