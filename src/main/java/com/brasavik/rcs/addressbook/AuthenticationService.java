package com.brasavik.rcs.addressbook;
// SKELETON
public class AuthenticationService {}
