package com.brasavik.rcs.provider.messaging;
// SKELETON
public class RichMessaging {public static RichMessaging getInstance(){return null;}
}
