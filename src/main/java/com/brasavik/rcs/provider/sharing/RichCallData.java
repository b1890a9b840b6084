package com.brasavik.rcs.provider.sharing;
// SKELETON
public class RichCallData {}
