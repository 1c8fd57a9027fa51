/*
 * Lets the user edit a stored profile. onActivityCreated loads it from SharedPref into a
 * ProfileProvider, and bindProfileData fills the form and picks the unit mode. The Next button
 * copies the form back into that provider and passes its map to the host BaseActivity. The unit
 * toggles switch height entry between a feet/inch picker dialog (imperial) and typed text
 * (metric), and they reset both cached heights. Imperial mode shows pounds and feet/inches, but on
 * submit weight is divided by 2.2046 and height is converted through ProfileProvider, so the
 * provider's values are treated as metric. onCreateView must run first, because the colours and
 * picker builder it sets up are used during binding.
 */
package com.elvonor.inboard.fragment;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.InputType;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.auth0.android.result.UserProfile;
import com.elvonor.inboard.AccountHomeActivity;
import com.elvonor.inboard.BaseActivity;
import com.elvonor.inboard.MainActivity;
import com.elvonor.inboard.R;
import com.elvonor.inboard.storage.ProfileProvider;
import com.elvonor.inboard.storage.SharedPref;
import com.elvonor.inboard.utils.DateUtil;
import com.elvonor.inboard.utils.LogUtil;
import com.elvonor.inboard.utils.StringUtil;
import com.shawnlin.numberpicker.NumberPicker;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;

public class EditProfileFragment extends BaseFragment {

    private DateUtil dateUtil = new DateUtil();

    /**
     * Formats dates picked in dateSetListener, e.g. "March 05, 1990"; fixed to Locale.US so month
     * names stay English whatever the device locale.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("MMMM dd, yyyy",
            Locale.US);

    /**
     * Feet and inches; (-1, -1) means no height, which getFormatHeightImperial renders as empty
     * text.
     */
    @NonNull
    private Pair<Integer, Integer> heightImperial;
    /**
     * Height in the provider's metric units; any value at or below zero shows as empty in
     * getFormatHeightMetric.
     */
    private double heightMetric;
    /**
     * Unit name written back as profileProvider.units; the toggles set it to "imperial" or
     * "metric", and bindProfileData may keep any other stored text.
     */
    private String unit;
    /**
     * Starts true, so when the stored unit is imperial, bindUnit's call to onImperialUnitClicked
     * returns at once and the views keep their layout state.
     */
    private boolean isImperialUnit;
    /**
     * These colours and drawables are set in initColor from onCreateView: the selected gender or
     * unit gets the red-tinted drawable or colorBgRightFocus, and the others get the plain
     * drawable or white.
     */
    @ColorInt
    private int colorBgRightFocus;
    @ColorInt
    private int colorDefaultHint;
    @ColorInt
    private int colorBgRightUnFocus;
    private Drawable drawableBgRightUnFocus;
    private Drawable drawableBgRightFocus;
    /**
     * Start date for the picker, filled in bindProfileData before initCalendar reads it; the month
     * is zero-based as in Calendar.
     */
    private int currentMonth;
    private int currentDayOfMonth;
    private int currentYear;

    /**
     * Kept in milliseconds: set by dateSetListener, loaded from the stored seconds in
     * bindProfileData, and divided by 1000 on submit.
     */
    private double dateOfBirth;
    /**
     * Set by setColorForGender to the name of the last case it handled, so after resetGenderState
     * and the selecting call it names the chosen option; stays null while none is stored or
     * picked.
     */
    private String gender;
    /**
     * Rebuilt in onCreateView and on every switch to imperial; shown only by onHeightClicked.
     */
    private MaterialDialog.Builder builderNumberPicker;

    private DatePickerDialog datePickerDialog;

    @BindView(R.id.edtDateOfBirth) EditText edtDateOfBirth;
    @BindView(R.id.txvMale) TextView txvMale;
    @BindView(R.id.txvFemale) TextView txvFemale;
    @BindView(R.id.txvOther) TextView txvOther;
    @BindView(R.id.edtCountry) EditText edtCountry;
    @BindView(R.id.edtFirstName) EditText edtFirstName;
    @BindView(R.id.edtLastName) EditText edtLastName;
    @BindView(R.id.txvHeightUnit) TextView txvHeightUnit;
    @BindView(R.id.txvMetricUnit) TextView txvMetricUnit;
    @BindView(R.id.txvImperialUnit) TextView txvImperialUnit;
    @BindView(R.id.edtHeight) EditText edtHeight;
    @BindView(R.id.edtWeight) EditText edtWeight;
    @BindView(R.id.txvWeightUnit) TextView txvWeightUnit;

    /**
     * Assigned only in onActivityCreated when a stored UserProfile exists; submit writes straight
     * into its fields.
     */
    @NonNull
    private ProfileProvider profileProvider;

    /**
     * Defaults to imperial with no height known, -1 marking both height forms as unset.
     */
    public EditProfileFragment() {
        this.isImperialUnit = true;
        this.heightMetric = -1;
        this.heightImperial = new Pair<>(-1, -1);
    }

    /**
     * Starts from the current time and replaces year, month and day, so the stored millisecond
     * value keeps today's time of day; picking 1990, month 2, day 5 shows "March 05, 1990".
     */
    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.MONTH, monthOfYear);
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            calendar.set(Calendar.YEAR, year);
            edtDateOfBirth.setText(dateFormat.format(calendar.getTime()));
            dateOfBirth = calendar.getTimeInMillis();
        }
    };

    /**
     * Parses weight, then height, and stops with a toast at the first unparsable number; empty
     * fields count as 0. In imperial mode weight is divided by 2.2046, so 154 lb becomes about
     * 69.85. Every form value is then copied into profileProvider, dateOfBirth is turned from
     * milliseconds into seconds, and the host BaseActivity is asked to update the profile.
     */
    @OnClick(R.id.txvNext)
    void validateDataAndSubmitProfileInfo() {
        double weight = 0;
        double height = 0;
        //Validate weight first
        String strWeight = edtWeight.getText().toString().trim();
        if (StringUtil.isNotEmpty(strWeight)) {
            try {
                weight = Double.valueOf(strWeight);
            } catch (Exception e) {
                LogUtil.e(TAG, "Invalid weight: " + strWeight);
                Toast.makeText(getActivity(), "Please input a valid weight!", Toast.LENGTH_LONG).show();
                return;
            }
        }

        //Then validate height
        if (isImperialUnit) {
            // Reads the feet/inch pair back from the field text written by the picker or by
            // binding, not from heightImperial.
            Pair<Integer, Integer> heightImperial = ProfileProvider.convertTextImperialHeightUnitToPair(
                    edtHeight.getText().toString().trim());
            height = ProfileProvider.convertImperialHeightUnitToMetric(heightImperial);
            weight = weight / 2.2046;
        } else {
            // Metric text goes through getHeightTextValue and then Double.valueOf, so any
            // non-numeric text hits the toast.
            String strHeight = getHeightTextValue();
            if (StringUtil.isNotEmpty(strHeight)) {
                try {
                    height = Double.valueOf(strHeight);
                } catch (Exception e) {
                    LogUtil.e(TAG, "Invalid height: " + strHeight);
                    Toast.makeText(getActivity(), "Please input a valid height!", Toast.LENGTH_LONG).show();
                    return;
                }
            }
        }

        profileProvider.firstName = edtFirstName.getText().toString();
        profileProvider.lastName = edtLastName.getText().toString();
        profileProvider.country = edtCountry.getText().toString();
        profileProvider.dateOfBirth = dateOfBirth/1000;
        profileProvider.weight = weight;
        profileProvider.height = height;
        profileProvider.gender = gender;
        profileProvider.units = unit;

        closeActivitySoftKeyboard();

        Map<String, Object> userMetadata = profileProvider.toEditProfileMap();

        ((BaseActivity) getActivity()).requestToUpdateProfileInfo(profileProvider.getProfileId(),
                userMetadata);
    }
    /**
     * The handler receives the clicked field itself, and the chosen entry from
     * R.array.array_country replaces its text.
     */
    @OnClick(R.id.edtCountry)
    void onCountryClicked(final EditText editText) {
        new MaterialDialog.Builder(getContext())
                .title(R.string.str_country)
                .items(R.array.array_country)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        editText.setText(text);
                    }
                })
                .show();
    }
    /**
     * Each gender view's tag holds 1, 2 or 3, matching setColorForGender's cases; parseInt throws
     * if a tag is missing or not a number.
     */
    @OnClick({R.id.txvMale, R.id.txvFemale, R.id.txvOther})
    void onGenderClicked(@NonNull TextView textView) {
        int gender = Integer.parseInt(textView.getTag().toString());
        LogUtil.d(TAG, "onGenderClicked>>" + gender);
        resetGenderState();
        setColorForGender(gender, true);
    }

    /**
     * Unhighlights all three options; it also leaves gender as "other" until the selecting call
     * overwrites it.
     */
    private void resetGenderState() {
        setColorForGender(1, false);
        setColorForGender(2, false);
        setColorForGender(3, false);
    }

    /**
     * Every call first greys all three labels' text, then gives only the named option the chosen
     * background and white text. Male and female take drawables, while other takes a plain colour.
     * Any number outside 1 to 3 only greys the text.
     */
    private void setColorForGender(int gender, boolean isSelected) {
        Drawable drawableBg = drawableBgRightUnFocus;
        int colorBg = colorBgRightUnFocus;

        txvMale.setTextColor(colorDefaultHint);
        txvFemale.setTextColor(colorDefaultHint);
        txvOther.setTextColor(colorDefaultHint);

        if (isSelected) {
            drawableBg = drawableBgRightFocus;
            colorBg = colorBgRightFocus;
        }

        switch (gender) {
            case 1:
                this.gender = "male";
                txvMale.setBackground(drawableBg);
                txvMale.setTextColor(colorBgRightUnFocus);
                break;
            case 2:
                this.gender = "female";
                txvFemale.setBackground(drawableBg);
                txvFemale.setTextColor(colorBgRightUnFocus);
                break;
            case 3:
                this.gender = "other";
                txvOther.setBackgroundColor(colorBg);
                txvOther.setTextColor(colorBgRightUnFocus);
                break;
            default:
                break;
        }
    }

    /**
     * datePickerDialog exists only after initCalendar has run in onActivityCreated with a stored
     * profile.
     */
    @OnClick(R.id.edtDateOfBirth)
    void onDateOfBirthClicked() {
        datePickerDialog.show(getActivity().getFragmentManager(), "Datepickerdialog");
    }

    /**
     * Switches to imperial by clearing the cached heights and rebuilding the picker dialog. The
     * height field stops accepting typing, so a click opens the picker, and the metric height
     * label is hidden. Weight is labelled in pounds and emptied. With heightImperial just reset to
     * (-1, -1), the height field gets empty text.
     */
    @OnClick(R.id.txvImperialUnit)
    void onImperialUnitClicked() {
        if (isImperialUnit) {
            LogUtil.d(TAG, "Already in Imperial Unit. Do nothing");
            return;
        }
        isImperialUnit = true;
        unit = "imperial";
        heightMetric = -1;
        heightImperial = new Pair<>(-1, -1);
        txvMetricUnit.setBackgroundColor(colorBgRightUnFocus);
        txvMetricUnit.setTextColor(colorDefaultHint);
        txvImperialUnit.setTextColor(colorBgRightUnFocus);
        txvImperialUnit.setBackground(drawableBgRightFocus);
        createImperialUnitDialog();

        edtHeight.setInputType(InputType.TYPE_NULL);
        txvHeightUnit.setVisibility(View.GONE);
        txvWeightUnit.setText(getString(R.string.str_lb));

        edtHeight.setFocusable(false);
        edtHeight.setText(getFormatHeightImperial());
        edtHeight.setFocusableInTouchMode(false);

        edtWeight.setText("");
        closeActivitySoftKeyboard();
    }

    /**
     * Mirror of onImperialUnitClicked: the height field becomes a focusable number field with its
     * unit label shown, and with heightMetric reset to -1 it is emptied. Weight is labelled kg and
     * cleared.
     */
    @OnClick(R.id.txvMetricUnit)
    void onMetricsUnitClicked() {
        if (!isImperialUnit) {
            LogUtil.d(TAG, "Already in Metric Unit. Do nothing");
            return;
        }
        unit = "metric";
        isImperialUnit = false;
        heightMetric = -1;
        heightImperial = new Pair<>(-1, -1);
        txvMetricUnit.setBackgroundColor(colorBgRightFocus);
        txvMetricUnit.setTextColor(colorBgRightUnFocus);
        txvImperialUnit.setTextColor(colorDefaultHint);
        txvImperialUnit.setBackground(drawableBgRightUnFocus);
        edtHeight.setText(getFormatHeightMetric());

        edtHeight.setInputType(InputType.TYPE_CLASS_NUMBER);
        edtHeight.setFocusable(true);
        edtHeight.setFocusableInTouchMode(true);
        txvHeightUnit.setVisibility(View.VISIBLE);
        txvWeightUnit.setText(getString(R.string.str_kg));
        edtWeight.setText("");
    }

    /**
     * Only imperial mode opens the feet/inch picker; in metric mode the click does nothing, so the
     * field simply takes typing.
     */
    @OnClick(R.id.edtHeight)
    void onHeightClicked() {
        if (!isImperialUnit) {
            return;
        }

        builderNumberPicker.show();
    }

    /**
     * In metric mode, tapping the height unit label focuses the height field and opens the
     * keyboard.
     */
    @OnClick(R.id.txvHeightUnit)
    void onHeightUnitClicked() {
        if (isImperialUnit) {
            return;
        }
        edtHeight.requestFocus();
        ((BaseActivity) getActivity()).showSoftKeyboard();
    }

    /**
     * Works in both modes, since weight is always typed.
     */
    @OnClick(R.id.txvWeightUnit)
    void onWeightUnitClicked() {
        edtWeight.requestFocus();
        ((BaseActivity) getActivity()).showSoftKeyboard();
    }

    /**
     * Needs a Context and resources, so it is called from onCreateView rather than the
     * constructor.
     */
    private void initColor() {
        drawableBgRightUnFocus = getResources().getDrawable(R.drawable.divider_edit_profile_right,
                getContext().getTheme());
        colorBgRightUnFocus = Color.WHITE;

        drawableBgRightFocus = getResources().getDrawable(R.drawable.divider_edit_profile_right_red,
                getContext().getTheme());
        colorBgRightFocus = ContextCompat.getColor(getContext(), R.color.colorForgotPassword);

        colorDefaultHint = ContextCompat.getColor(getContext(), R.color.colorDefaultHintText);
    }

    /**
     * Opens at the date bindProfileData chose and limits the selectable years to between 75 and 12
     * years before the current year.
     */
    private void initCalendar() {
        Calendar now = Calendar.getInstance();
        datePickerDialog = DatePickerDialog.newInstance(dateSetListener, currentYear,
                currentMonth, currentDayOfMonth);
        datePickerDialog.setYearRange(now.get(Calendar.YEAR) - 75, now.get(Calendar.YEAR) - 12);
        datePickerDialog.setVersion(DatePickerDialog.Version.VERSION_2);
    }

    /**
     * On OK it reads the feet and inch pickers from the custom layout and writes, e.g., 5 and 9 as
     * 5' 9" into the height field. heightImperial is not updated, so submit reparses that text.
     */
    private void createImperialUnitDialog() {
        builderNumberPicker = new MaterialDialog.Builder(getContext())
                .title("")
                .customView(R.layout.layout_imperial_unit_number_picker_dialog, true)
                .positiveText(R.string.btn_ok)
                .negativeText(R.string.btn_cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        View view = dialog.getCustomView();
                        NumberPicker numberPickerInch = (NumberPicker) view.findViewById(R.id.numberPickerInch);
                        NumberPicker numberPickerFeet = (NumberPicker) view.findViewById(R.id.numberPickerFeet);
                        String height = getFormatHeightImperial("" + numberPickerFeet.getValue(),
                                "" + numberPickerInch.getValue());
                        edtHeight.setText(height);
                    }
                });
    }

    /**
     * Sets up colours and the picker builder after the base view is built, then labels the header
     * for account creation inside AccountHomeActivity or for editing in any other host.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        initColor();
        createImperialUnitDialog();
        if (getActivity() instanceof AccountHomeActivity) {
            txvTitle.setText(getString(R.string.str_account));
            layoutBack.setVisibility(View.INVISIBLE);
            txvNext.setText(getString(R.string.btn_create));
        } else {
            txvTitle.setText(getString(R.string.str_edit_profile));
            txvTitle.setAllCaps(true);
            btnBack.setVisibility(View.INVISIBLE);
            txvBack.setText(getString(R.string.btn_cancel));
            txvNext.setText(getString(R.string.btn_save));
        }

        return view;
    }

    @Override
    protected int getContainerViewId() {
        return R.layout.edit_profile_fragment;
    }

    /**
     * Without a stored UserProfile it shows a toast and leaves the screen in a way that depends on
     * the host type. Otherwise it wraps and binds the profile, and only then builds the date
     * picker, because initCalendar reads the currentYear, currentMonth and currentDayOfMonth set
     * during binding.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        UserProfile userProfile = SharedPref.getUserProfile(getContext());
        if (userProfile == null) {
            LogUtil.e(TAG, "Open EditProfile fragment but there is no UserProfile data");
            Toast.makeText(getActivity(), "Invalid Profile data", Toast.LENGTH_LONG).show();
            if (getActivity() instanceof AccountHomeActivity) {
                accountHomeActivity.goToAccountHome();
            } else if (getActivity() instanceof MainActivity) {
                onBackClicked();
            }
        } else {
            profileProvider = new ProfileProvider(userProfile);
            bindProfileData(profileProvider);
            initCalendar();
        }

    }

    /**
     * An empty unit or the literal text "null" falls back to imperial. A stored weight of 70 in
     * imperial mode shows as the raw double text of about 154.32.
     */
    private void bindProfileData(@NonNull ProfileProvider profileProvider) {
        // The stored birth date is in seconds; the field holds milliseconds.
        dateOfBirth = profileProvider.dateOfBirth * 1000;
        unit = profileProvider.units;

        if (StringUtil.isEmpty(unit) || unit.equals("null")) {
            unit = "imperial";
        }

        // A local separate from the field; it only chooses which strings to build, and the field
        // changes only through bindUnit.
        boolean isImperialUnit = "imperial".equals(unit);

        heightMetric = profileProvider.height;
        String strHeight = getFormatHeightMetric();
        String strWeight = profileProvider.weight + "";
        if (isImperialUnit) {
            heightImperial = ProfileProvider.convertMetricHeightUnitToImperial(heightMetric);
            strHeight = getFormatHeightImperial();
            strWeight = (profileProvider.weight * 2.2046) + "";
        }

        // Runs after the strings are built because the toggle handlers reset heightMetric and
        // heightImperial to -1 and clear the weight field; the texts are set again at the end.
        bindUnit(unit);

        edtFirstName.setText(profileProvider.firstName);
        edtLastName.setText(profileProvider.lastName);
        edtCountry.setText(profileProvider.country);

        Calendar calendar;
        // A positive value means a birth date is stored; otherwise the picker opens on today's day
        // and month, 25 years back.
        if (dateOfBirth > 0) {
            // DateUtil takes seconds, so it gets the stored value.
            edtDateOfBirth.setText(dateUtil.convertToDateFormat(profileProvider.dateOfBirth));
            calendar = dateUtil.convertToCalendar(profileProvider.dateOfBirth);
            currentYear = calendar.get(Calendar.YEAR);
        } else {
            calendar = Calendar.getInstance();
            currentYear = calendar.get(Calendar.YEAR) - 25;
        }
        currentDayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        currentMonth = calendar.get(Calendar.MONTH);

        edtWeight.setText(strWeight);
        edtHeight.setText(strHeight);
        bindGender(profileProvider.gender);
    }

    /**
     * A null or unknown gender leaves every option unhighlighted and the gender field unchanged.
     */
    private void bindGender(@Nullable String gender) {
        if ("male".equals(gender)) {
            setColorForGender(1, true);
        } else if ("female".equals(gender)) {
            setColorForGender(2, true);
        } else if ("other".equals(gender)) {
            setColorForGender(3, true);
        }
    }

    /**
     * Any other unit text leaves the mode and views as they are.
     */
    private void bindUnit(String unit) {
        if ("imperial".equals(unit)) {
            onImperialUnitClicked();
        } else if ("metric".equals(unit)) {
            onMetricsUnitClicked();
        }
    }

    /**
     * Empty unless both parts are zero or more; (5, 9) gives 5' 9".
     */
    private String getFormatHeightImperial() {
        return heightImperial.first >= 0 && heightImperial.second >= 0 ? getFormatHeightImperial("" + heightImperial.first,
                "" + heightImperial.second) : "";
    }

    private String getFormatHeightImperial(String feet, String inch) {
        return feet + "' " + inch + "\"";
    }

    /**
     * Zero or negative shows as empty; otherwise it is the double's text, e.g. 175.0.
     */
    private String getFormatHeightMetric() {
        return heightMetric <= 0 ? "" : heightMetric + "";
    }

    /**
     * If the text ends with two single quotes, every such pair becomes a double quote, so 5' 9''
     * reads as 5' 9".
     */
    private String getHeightTextValue() {
        String heightText = edtHeight.getText().toString().trim();
        if (heightText.endsWith("''")) {
            heightText = heightText.replace("''", "\"");
        }
        return heightText;
    }
}
