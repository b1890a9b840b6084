/*
 * Compares phone numbers written once with an international prefix and once with a national trunk
 * prefix, for each known country.
 */
package com.meldalio.joyn.common;

public enum  CountryPrefix {

    DE("+49","0"),
    ;
    private String prefix;
    private String trunkPrefix;

    CountryPrefix(String prefix, String trunkPrefix) {

        this.prefix = prefix;
        this.trunkPrefix = trunkPrefix;
    }

    public static boolean isSameNumber(String number1, String number2) {

        for(CountryPrefix prefix : CountryPrefix.values()) {
            boolean same = false;
            // For DE, "+491701234" against "01701234" rewrites the first to "01701234", which
            // contains the second, so the result is true; two numbers in the same format match
            // neither branch and stay false.
            if(number1.startsWith(prefix.prefix) && number2.startsWith(prefix.trunkPrefix)) {
                String numberWithPrefix = prefix.trunkPrefix + number1.substring(prefix.prefix.length(), number1.length());
                same =  numberWithPrefix.contains(number2);
            }else if(number1.startsWith(prefix.trunkPrefix) && number2.startsWith(prefix.prefix)){
                String numberWithPrefix = prefix.prefix + number1.substring(prefix.trunkPrefix.length(), number1.length());
                same = numberWithPrefix.contains(number2);
            }

            if(same) return true;
        }
        return false;
    }
}
