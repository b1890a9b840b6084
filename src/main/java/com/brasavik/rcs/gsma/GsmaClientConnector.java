package com.brasavik.rcs.gsma;
// SKELETON
public class GsmaClientConnector {}
