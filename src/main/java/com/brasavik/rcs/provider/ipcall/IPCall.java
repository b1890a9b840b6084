package com.brasavik.rcs.provider.ipcall;
// SKELETON
public class IPCall {public static IPCall getInstance(){return null;}
public static class LogEntry{}
}
