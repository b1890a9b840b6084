/*
 * Contract for settings values that expose a string form as their parameter value.
 */
package com.brasavik.rcs.provider.settings;

public interface RcsParameter {

    String getParameterValue();

}
