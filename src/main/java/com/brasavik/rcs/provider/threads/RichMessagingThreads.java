package com.brasavik.rcs.provider.threads;
// SKELETON
public class RichMessagingThreads {public static class Convergent{}
public static class ThreadExtraInfo{}
}
