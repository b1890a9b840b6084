/*
 * Version tags used as values of the RcsConfiguration annotation.
 */
package com.brasavik.rcs.provider.settings;

enum Version {
    RCS_5_1,
    RCS_6_0,
    RCS_UP
}
