package com.dorrador.tracknblog.ui.fragments.login;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dorrador.tracknblog.App;
import com.dorrador.tracknblog.R;
import com.dorrador.tracknblog.adapters.CountriesAdapter;
import com.dorrador.tracknblog.adapters.GenderAdapter;
import com.dorrador.tracknblog.api.models.UserRegister;
import com.dorrador.tracknblog.db.models.Country;
import com.dorrador.tracknblog.ui.activities.LoginActivity;
import com.dorrador.tracknblog.utils.ScreenNames;
import com.dorrador.tracknblog.utils.Utils;
import com.dorrador.tracknblog.utils.ViewUtils;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.textfield.TextInputEditText;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.joda.time.LocalDate;

/**
 * Email sign-up form. The fields become a UserRegister, which LoginActivity registers once the
 * privacy policy is accepted. Links lead to the email login and the social login screens.
 */
public class SignUpEmailFragment extends Fragment {

    /**
     * Gender codes in the order of the gender spinner's entries.
     */
    static final String[] GENDERS = {"M", "F"};

    LoginActivity activity;
    TextInputEditText etFirstName, etLastName, etEmail, etPassword;
    View inputPassword;
    View blockLinks;
    TextView txtBirthdate;
    Spinner spinnerGender, spinnerCountry;
    Button btnSignUp;
    TextView btnLoginEmail, btnSocialLogin;

    /**
     * ISO date picked in the date dialog, or null while none is picked.
     */
    String birthdate;
    /**
     * Country names, then the hint as the last entry, which CountriesAdapter does not list.
     */
    List<String> countries;
    CountriesAdapter countriesAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fr_sign_up, container, false);

        etFirstName = v.findViewById(R.id.etFirstName);
        etLastName = v.findViewById(R.id.etLastName);
        etEmail = v.findViewById(R.id.etEmail);
        etPassword = v.findViewById(R.id.etPassword);
        inputPassword = v.findViewById(R.id.input_password);
        txtBirthdate = (TextView) v.findViewById(R.id.txtBirthdate);
        spinnerGender = (Spinner) v.findViewById(R.id.spinnerGender);
        spinnerCountry = (Spinner) v.findViewById(R.id.spinnerCountry);
        btnSignUp = (Button) v.findViewById(R.id.btnSignUp);
        blockLinks = v.findViewById(R.id.block_links);
        btnLoginEmail = (TextView) v.findViewById(R.id.btnLoginEmail);
        btnSocialLogin = (TextView) v.findViewById(R.id.btnSocialLogin);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = (LoginActivity) getActivity();

        // A copy, because Utils hands out one shared list. Selecting the position past the listed
        // entries shows the hint until a country is chosen.
        countries = new ArrayList<>(Utils.getCountries());
        countries.add(getString(R.string.country_hint));
        countriesAdapter = new CountriesAdapter(activity, android.R.layout.simple_spinner_dropdown_item, countries);
        spinnerCountry.setAdapter(countriesAdapter);
        spinnerCountry.setSelection(countriesAdapter.getCount());

        List<String> genders = Arrays.asList(getString(R.string.male), getString(R.string.female));
        spinnerGender.setAdapter(new GenderAdapter(activity, android.R.layout.simple_spinner_dropdown_item, genders));

        txtBirthdate.setOnClickListener(view -> showDatePicker());
        btnSignUp.setOnClickListener(view -> onSignUpClick());
        btnLoginEmail.setOnClickListener(view -> activity.openFragment(LoginActivity.EMAIL_LOGIN));
        btnSocialLogin.setOnClickListener(view -> activity.openFragment(LoginActivity.FACEBOOK_LOGIN));
    }

    @Override
    public void onStart() {
        super.onStart();

        Tracker tracker = ((App) getActivity().getApplication()).getTracker(App.TrackerName.APP_TRACKER);
        if (tracker != null) {
            tracker.setScreenName(ScreenNames.getName(getClass()));
            tracker.send(new HitBuilders.AppViewBuilder().build());
        }
    }

    /**
     * Registers after the privacy policy is accepted; declining leaves the form as it is.
     */
    void onSignUpClick() {
        if (!checkFields(true)) {
            return;
        }
        final UserRegister userRegister = new UserRegister();
        userRegister.setFirstName(getText(etFirstName));
        userRegister.setLastName(getText(etLastName));
        userRegister.setEmail(getText(etEmail));
        userRegister.setPassword(etPassword.getText().toString());
        userRegister.setBirthdate(birthdate);
        userRegister.setGender(getGender());
        userRegister.setCountry(getCountry());

        activity.showPolicyDialog((dialog, which) -> {
            dialog.dismiss();
            activity.register(userRegister);
        }, (dialog, which) -> dialog.dismiss());
    }

    /**
     * Marks every empty or malformed text field, then checks the birthdate and the country.
     * Returns true when everything a sign-up needs is there.
     */
    boolean checkFields(boolean withPassword) {
        boolean correct = true;
        if (getText(etFirstName).isEmpty()) {
            etFirstName.setError(getString(R.string.first_name_required));
            correct = false;
        }
        if (getText(etLastName).isEmpty()) {
            etLastName.setError(getString(R.string.last_name_required));
            correct = false;
        }
        String email = getText(etEmail);
        if (email.isEmpty()) {
            etEmail.setError(getString(R.string.email_required));
            correct = false;
        } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            etEmail.setError(getString(R.string.email_incorrect));
            correct = false;
        }
        if (withPassword && etPassword.getText().toString().isEmpty()) {
            etPassword.setError(getString(R.string.password_required));
            correct = false;
        }
        if (!correct) {
            return false;
        }
        if (birthdate == null) {
            ViewUtils.showAlert(activity, -1, getString(R.string.birthdate_required));
            return false;
        }
        if (getCountry() == null) {
            ViewUtils.showAlert(activity, -1, getString(R.string.country_required));
            return false;
        }
        return true;
    }

    void setBirthdate(String date) {
        birthdate = date;
        txtBirthdate.setText(date);
    }

    String getGender() {
        return GENDERS[spinnerGender.getSelectedItemPosition()];
    }

    /**
     * Selects the gender by its code; an unknown or null code leaves the selection as it is.
     */
    void setGender(String gender) {
        int position = Arrays.asList(GENDERS).indexOf(gender);
        if (position >= 0) {
            spinnerGender.setSelection(position);
        }
    }

    /**
     * The chosen country, or null while the hint is shown.
     */
    Country getCountry() {
        int position = spinnerCountry.getSelectedItemPosition();
        if (position < 0 || position >= countriesAdapter.getCount()) {
            return null;
        }
        Country country = new Country();
        country.setCode(Utils.getLocaleCode(countries.get(position)));
        return country;
    }

    /**
     * Selects the country with this code; a code not in the list leaves the hint.
     */
    void setCountry(Country country) {
        if (country == null || country.getCode() == null) {
            return;
        }
        int position = countries.indexOf(Utils.getCountryName(country.getCode()));
        if (position >= 0 && position < countriesAdapter.getCount()) {
            spinnerCountry.setSelection(position);
        }
    }

    private void showDatePicker() {
        LocalDate date = birthdate != null ? LocalDate.parse(birthdate) : LocalDate.now().minusYears(30);
        DatePickerDialog dialog = new DatePickerDialog(activity,
                (view, year, month, day) -> setBirthdate(new LocalDate(year, month + 1, day).toString()),
                date.getYear(), date.getMonthOfYear() - 1, date.getDayOfMonth());
        dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        dialog.show();
    }

    static String getText(EditText editText) {
        return editText.getText().toString().trim();
    }
}
