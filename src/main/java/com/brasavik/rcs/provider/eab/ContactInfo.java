package com.brasavik.rcs.provider.eab;
// SKELETON
public class ContactInfo {}
