package com.weather.channel.weatherwourldapp.helpers;

/**
 * ISO 3166-1 alpha-2 codes, compared with the IP lookup's country_code.
 */
public class CountryCodes {

    /**
     * Where Fahrenheit is the everyday scale: the United States and its territories, the states
     * associated with it, the Bahamas, Belize, the Cayman Islands and Liberia.
     */
    public static String[] primaryCodes = {
            "US", "PR", "GU", "VI", "AS", "MP",
            "FM", "MH", "PW",
            "BS", "BZ", "KY", "LR"
    };

    /**
     * Where Fahrenheit is still used beside Celsius.
     */
    public static String[] secondaryCodes = {
            "GB", "CA"
    };
}
