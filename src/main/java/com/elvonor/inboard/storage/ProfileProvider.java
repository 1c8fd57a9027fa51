package com.elvonor.inboard.storage;

import android.support.annotation.NonNull;
import android.util.Pair;

import com.auth0.android.result.UserProfile;
import com.elvonor.inboard.utils.LogUtil;
import com.elvonor.inboard.utils.StringUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Profile metadata keys and value types:
 *
 * Metadata key	        Metadata Value Data Type	    Details
 * firstName	        Text string	                    The user’s first name
 * lastName	            Text string	                    The user’s last name
 * country	            Text string	                    The user’s home country
 * birthDate	        Number          	   	        Date of birth
 * gender	            Text string                     male | female | other
 * preferredUnits	    Text string	                    metric | imperial
 * weight	            Number
 * height       	    Number                          Height in centimeters
 * updateTime	        Text string                     Current time in milliseconds when the map is built
 */
public final class ProfileProvider {

    /**
     * ATTRIBUTES
     */
    public static final String VALUE_GENDER_MALE = "male";
    public static final String VALUE_GENDER_FEMALE = "female";
    public static final String VALUE_GENDER_OTHER = "other";
    private static final String TAG_FIRST_NAME = "firstName";
    private static final String TAG_LAST_NAME = "lastName";
    private static final String TAG_COUNTRY = "country";
    private static final String TAG_DOB = "birthDate";
    private static final String TAG_GENDER = "gender";
    private final String TAG = getClass().getSimpleName();
    private static final String TAG_UNITS = "preferredUnits";
    public static final String VALUE_METRIC_UNIT = "metric";
    public static final String VALUE_IMPERIAL_UNIT = "imperial";
    private static final double INCH_TO_CENTIMETER = 2.54;
    /**
     * Used as the number of inches in a foot in the height conversions.
     */
    private static final int INCHES_PER_FOOT = 12;
    public final double KG_TO_POUND = 2.2046;
    private static final String TAG_WEIGHT = "weight";
    private static final String TAG_HEIGHT = "height";
    public static final String TAG_UPDATE_TIME = "updateTime";
    /**
     * The "" defaults hold only when metadata is null or empty. Otherwise the constructor assigns
     * the map values, which are null for absent keys.
     */
    public String firstName = "";
    public String lastName = "";
    public String country = "";
    public String gender = "";
    public String units = "";
    public String fullName = "";
    /**
     * Numbers stay 0 unless the metadata holds a Double under their key.
     */
    public double dateOfBirth;
    public double weight;
    public double height;
    private String profileId;

    /**
     * CONSTRUCTION
     *
     * @param profile The Auth0 {@link UserProfile} to create a new ProfileProvider by data it supplied.
     */
    public ProfileProvider(@NonNull UserProfile profile) {
        // Null or empty metadata leaves every field at its default; only profileId is set.
        profileId = profile.getId();

        Map<String, Object> metaData = profile.getUserMetadata();

        if (null != metaData && !metaData.isEmpty()) {
            // A missing key gives null; a non-String value under a text key throws
            // ClassCastException.
            firstName = (String) metaData.get(TAG_FIRST_NAME);
            lastName = (String) metaData.get(TAG_LAST_NAME);
            // "Ann" and "Lee" give "Ann Lee". With only lastName set the result is "Lee".
            if (StringUtil.isNotEmpty(firstName)) {
                fullName = firstName;
            }
            if (StringUtil.isNotEmpty(lastName)) {
                fullName += (fullName.isEmpty() ? "" : " ") + lastName;
            }

            country = (String) metaData.get(TAG_COUNTRY);
            // Only a Double is accepted; an Integer or Long value is ignored and leaves 0.
            if (metaData.get(TAG_DOB) instanceof Double) {
                dateOfBirth = (double) metaData.get(TAG_DOB);
                LogUtil.d2(TAG, "dateofbirth>>" + dateOfBirth);
            }
            gender = (String) metaData.get(TAG_GENDER);
            units = (String) metaData.get(TAG_UNITS);
            if (metaData.get(TAG_WEIGHT) instanceof Double) {
                weight = (double) metaData.get(TAG_WEIGHT);
            }
            if (metaData.get(TAG_HEIGHT) instanceof Double) {
                height = (double) metaData.get(TAG_HEIGHT);
            }
        }
    }

    /**
     * GETTERS
     */

    /**
     * Getter for the profile ID.
     *
     * @return the profile id.
     */
    public String getProfileId() {
        return profileId;
    }

    /**
     * HANDLING
     */

    /**
     * Transform this ProfileProvider into a map of profile metadata.
     *
     * @return the object map of this ProfileProvider's metadata.
     */
    @NonNull
    public Map<String, Object> toEditProfileMap() {
        // Names are always written, even when null. Country, gender and units are omitted when
        // empty. Numbers are always written, as 0 when unset.
        Map<String, Object> hashMap = new HashMap<>();
        hashMap.put(TAG_FIRST_NAME, firstName);
        hashMap.put(TAG_LAST_NAME, lastName);
        if (StringUtil.isNotEmpty(country)) {
            hashMap.put(TAG_COUNTRY, country);
        }
        hashMap.put(TAG_DOB, dateOfBirth);
        if (StringUtil.isNotEmpty(gender)) {
            hashMap.put(TAG_GENDER, gender);
        }
        if (StringUtil.isNotEmpty(units)) {
            hashMap.put(TAG_UNITS, units);
        }
        hashMap.put(TAG_WEIGHT, weight);
        hashMap.put(TAG_HEIGHT, height);
        // Stored as a string of epoch milliseconds, not a number.
        hashMap.put(TAG_UPDATE_TIME, "" + System.currentTimeMillis());

        return hashMap;
    }

    /**
     * Returns defaultValue on empty or unparsable text; a parse error is only printed.
     */
    private static int convertIntegerFrom(String string, int defaultValue) {
        if (!StringUtil.isEmpty(string)) {
            try {
                defaultValue = Integer.parseInt(string);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        return defaultValue;
    }

    private static float convertFloatFrom(String string, float defaultValue) {
        if (!StringUtil.isEmpty(string)) {
            try {
                defaultValue = Float.parseFloat(string);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        return defaultValue;
    }

    public long convertLongFrom(String string, long defaultValue) {
        if (!StringUtil.isEmpty(string)) {
            try {
                defaultValue = Long.parseLong(string);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        return defaultValue;
    }

    @NonNull
    public static Pair<Integer, Integer> convertMetricHeightUnitToImperial(String metricHeightCentimeters) {
        if (StringUtil.isNotEmpty(metricHeightCentimeters)) {
            try {
                float metricHeight = Float.valueOf(metricHeightCentimeters);
                return ProfileProvider.convertMetricHeightUnitToImperial(metricHeight);

            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        return new Pair<>(-1, -1);
    }

    /**
     * Convert metric height in centimeter to imperial height in feet and inch
     *
     * @param cm height in centimeter number
     * @return pair of feet and inch corresponding
     */
    public static Pair<Integer, Integer> convertMetricHeightUnitToImperial(double cm) {
        // The height is rounded to whole inches, then split. 170 cm is 66.93 in, giving (5, 7);
        // 182 cm is 71.65 in, giving (6, 0).
        int inches = (int) Math.round(cm / INCH_TO_CENTIMETER);
        int foot = inches / INCHES_PER_FOOT;
        int inch = inches % INCHES_PER_FOOT;

        return new Pair<>(foot, inch);
    }

    /**
     * @param imperialHeight has format [0-9]\d*+'[0-9]\d*+"
     * @return pair of feet and inch corresponding
     */
    public static Pair<Integer, Integer> convertTextImperialHeightUnitToPair(String imperialHeight) {
        // 5'11" gives (5, 11); a missing part stays -1. With no ' present, the inch text starts at
        // index 0, so 11" gives (-1, 11). Non-numeric parts throw NumberFormatException, which is
        // not caught here.
        int feet = -1;
        int inches = -1;

        if (StringUtil.isNotEmpty(imperialHeight)) {
            if (imperialHeight.contains("'")) {
                String strFoot = imperialHeight.substring(0, imperialHeight.indexOf("'")).trim();
                if (StringUtil.isNotEmpty(strFoot)) {
                    feet = Integer.valueOf(strFoot);
                }
            }

            if (imperialHeight.contains("\"")) {
                String strInch = imperialHeight.substring(imperialHeight.indexOf("'") + 1, imperialHeight.indexOf("\"")).trim();
                if (StringUtil.isNotEmpty(strInch)) {
                    inches = Integer.valueOf(strInch);
                }
            }
        }

        return new Pair<>(feet, inches);
    }

    /**
     * Convert textual height in feet and inch to centimeter
     *
     * @param pairFeetInch a pair value which has first element is foot and the second is inch.
     *                     Both have integer type
     * @return corresponding metric height value in centimeter number type
     */
    public static double convertImperialHeightUnitToMetric(@NonNull Pair<Integer, Integer> pairFeetInch) {
        double metricHeight = 0;

        // Any negative part, such as the -1 markers, yields 0. (5, 11) is 71 in × 2.54 = 180.34
        // cm.
        if (pairFeetInch.first >= 0 && pairFeetInch.second >= 0) {
            metricHeight = (pairFeetInch.second + pairFeetInch.first * INCHES_PER_FOOT) * INCH_TO_CENTIMETER;
        }

        return metricHeight;
    }

    public static float convertTextMetricHeightToMetric(String strHeightInCentimeter) {
        // -1 signals empty or unparsable text.
        float height = -1;

        if(!StringUtil.isEmpty(strHeightInCentimeter)) {
            try {
                height = Float.valueOf(strHeightInCentimeter);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        return height;
    }

    public static int convertTextWeightToInt(String strWeight) {
        int weight = -1;

        if(!StringUtil.isEmpty(strWeight)) {
            try {
                Double dWeight  = Double.valueOf(strWeight);
                // Fractions are dropped, so "72.9" gives 72. The result is -1 for empty or
                // unparsable text.
                weight = (int) Math.floor(dWeight);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        return weight;
    }
}
