package com.brasavik.rcs.provider.messaging;
// SKELETON
public class RichMessagingData {}
