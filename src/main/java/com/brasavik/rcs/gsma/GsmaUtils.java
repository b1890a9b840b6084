package com.brasavik.rcs.gsma;
// SKELETON
public class GsmaUtils {}
