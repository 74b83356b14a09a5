/*
 * Loads the signed-in user's stored record into an edit form, lets the user change fields and pick
 * a new picture, then validates the form and sends it in an async request. onCreateView binds the
 * views and click handlers. onActivityCreated builds the spinner adapters, then fills the form
 * from UserRepo, so it must run before changeProfile, which reads user, countries and
 * countriesAdapter. A picked picture goes through onActivityResult into setAvatar, which keeps its
 * URI and decoded bitmap; only the URI survives recreation through onSaveInstanceState.
 * changeProfile starts an AsyncRequestExecutor with this fragment as listener, and its outcome
 * arrives in onRequestComplete.
 */
package com.dorrador.tracknblog.ui.fragments.user;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.dorrador.tracknblog.App;
import com.dorrador.tracknblog.R;
import com.dorrador.tracknblog.adapters.CountriesAdapter;
import com.dorrador.tracknblog.adapters.GenderAdapter;
import com.dorrador.tracknblog.api.async.AsyncRequestExecutor;
import com.dorrador.tracknblog.api.async.ChangeProfileRequest;
import com.dorrador.tracknblog.api.async.ServerRequest;
import com.dorrador.tracknblog.api.http.UrlResolver;
import com.dorrador.tracknblog.api.models.UserRegister;
import com.dorrador.tracknblog.db.UserRepo;
import com.dorrador.tracknblog.db.models.Country;
import com.dorrador.tracknblog.db.models.User;
import com.dorrador.tracknblog.ui.activities.PasswordEditActivity;
import com.dorrador.tracknblog.utils.BitmapUtils;
import com.dorrador.tracknblog.utils.ScreenNames;
import com.dorrador.tracknblog.utils.Utils;
import com.dorrador.tracknblog.utils.ViewUtils;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.textfield.TextInputEditText;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.joda.time.LocalDate;

/**
 * Edits the signed-in user's profile: name, birthdate, gender, country, weight and, when a new one
 * is picked, the picture. changeProfile sends them; on success the hosting activity closes with
 * RESULT_OK.
 */
public class ProfileEditFragment extends Fragment implements AsyncRequestExecutor.RequestListener {
    /**
     * Request code for the picture chooser, so onActivityResult can tell that result apart from
     * others and hand the rest to super.
     */
    private static final int PICK_AVATAR = 15;
    /**
     * Longest side, in pixels, of the picture that is uploaded.
     */
    private static final int AVATAR_SIZE = 640;
    /**
     * Gender codes in the order of the gender spinner's entries.
     */
    private static final String[] GENDERS = {"M", "F"};

    /**
     * Form views, bound once in onCreateView and read by onActivityCreated and changeProfile.
     */
    private ImageView imgAvatar;
    private TextInputEditText etFirstName, etLastName, etWeight;
    private TextView txtBirthdate;
    private Spinner spinnerGender, spinnerCountry;

    /**
     * Stored record loaded in onActivityCreated; its id goes with the change request.
     */
    private User user;
    /**
     * Kept as text that LocalDate.parse must accept in showDatePicker, as LocalDate.toString
     * writes it; null when no birthdate is set.
     */
    private String birthdate;
    /**
     * Country names, then the hint as the last entry, which CountriesAdapter does not list.
     */
    private List<String> countries;
    /**
     * Its getCount leaves out the trailing hint, so position getCount is the hint and any lower
     * position is a real country.
     */
    private CountriesAdapter countriesAdapter;
    /**
     * The picked picture, kept across recreation, and its decoded bitmap; null keeps the old one.
     */
    private Uri avatarUri;
    private Bitmap avatar;

    /**
     * Shown while the request runs and dismissed in onRequestComplete.
     */
    private ProgressDialog prDialog;
    /**
     * Kept so onRequestComplete can read its message on a validation error.
     */
    private AsyncRequestExecutor executor;

    /**
     * Takes no parameters; the arguments bundle stays empty.
     */
    public static ProfileEditFragment newInstance() {
        Bundle args = new Bundle();

        ProfileEditFragment fr = new ProfileEditFragment();
        fr.setArguments(args);

        return fr;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View v = inflater.inflate(R.layout.fr_profile_edit, container, false);

        imgAvatar = (ImageView) v.findViewById(R.id.img_avatar);
        etFirstName = v.findViewById(R.id.etFirstName);
        etLastName = v.findViewById(R.id.etLastName);
        etWeight = v.findViewById(R.id.etWeight);
        txtBirthdate = (TextView) v.findViewById(R.id.txtBirthdate);
        spinnerGender = (Spinner) v.findViewById(R.id.spinnerGender);
        spinnerCountry = (Spinner) v.findViewById(R.id.spinnerCountry);

        v.findViewById(R.id.btn_change_avatar).setOnClickListener(view -> pickAvatar());
        txtBirthdate.setOnClickListener(view -> showDatePicker());
        // The password is changed in its own activity, and no result from it is awaited.
        v.findViewById(R.id.btn_change_password).setOnClickListener(
                view -> startActivity(PasswordEditActivity.getStartIntent(getActivity())));

        return v;
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        getActivity().setTitle(R.string.profile_edit);

        // Copied into a new ArrayList so the hint can be appended. With 200 countries, the hint
        // sits at index 200 and getCount is 200.
        countries = new ArrayList<>(Utils.getCountries());
        countries.add(getString(R.string.country_hint));
        countriesAdapter = new CountriesAdapter(getActivity(), android.R.layout.simple_spinner_dropdown_item, countries);
        spinnerCountry.setAdapter(countriesAdapter);
        // Starts on the hint, which stays shown when the stored user has no matching country.
        spinnerCountry.setSelection(countriesAdapter.getCount());

        // Order must match GENDERS: position 0 sends "M" and position 1 sends "F".
        List<String> genders = Arrays.asList(getString(R.string.male), getString(R.string.female));
        spinnerGender.setAdapter(new GenderAdapter(getActivity(), android.R.layout.simple_spinner_dropdown_item, genders));

        // The stored profile fills the form; the views then restore their own edits after a
        // recreation.
        user = UserRepo.getInstance().getUser(User.loadUserID());
        etFirstName.setText(user.getFirstName());
        etLastName.setText(user.getLastName());
        if (user.getWeight() != null) {
            etWeight.setText(String.valueOf(user.getWeight()));
        }
        setBirthdate(user.getBirthdate());
        // An unknown or null gender code gives -1, so the spinner keeps its first entry.
        int gender = Arrays.asList(GENDERS).indexOf(user.getGender());
        if (gender >= 0) {
            spinnerGender.setSelection(gender);
        }
        if (user.getCountry() != null && user.getCountry().getCode() != null) {
            // The stored code is turned into a display name and looked up. The bound check rejects
            // -1 (not found) and the hint's index.
            int country = countries.indexOf(Utils.getCountryName(user.getCountry().getCode()));
            if (country >= 0 && country < countriesAdapter.getCount()) {
                spinnerCountry.setSelection(country);
            }
        }

        // The bitmap is not saved, so a picture picked before recreation is decoded again from its
        // URI. Otherwise the current photo is only displayed by URL, avatar stays null, and no
        // picture is uploaded.
        if (bundle != null && bundle.getString("avatarUri") != null) {
            setAvatar(Uri.parse(bundle.getString("avatarUri")));
        } else {
            ImageLoader.getInstance().displayImage(UrlResolver.getImageUrl(user.getPhoto()), imgAvatar);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Reports a screen view each time the fragment starts; it is skipped when the app gives no
        // tracker.
        Tracker tracker = ((App) getActivity().getApplication()).getTracker(App.TrackerName.APP_TRACKER);
        if (tracker != null) {
            tracker.setScreenName(ScreenNames.getName(ProfileEditFragment.class));
            tracker.send(new HitBuilders.AppViewBuilder().build());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the URI is stored; onActivityCreated rebuilds the bitmap from it.
        if (avatarUri != null) {
            outState.putString("avatarUri", avatarUri.toString());
        }
    }

    private void pickAvatar() {
        // Any app that serves image content may answer, offered through a chooser.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(Intent.createChooser(intent, getString(R.string.choose_picture)), PICK_AVATAR);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == PICK_AVATAR) {
            // A cancelled pick or a result without a URI leaves the current picture.
            if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
                setAvatar(data.getData());
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * A picture that cannot be decoded is not taken, and the old one stays.
     */
    private void setAvatar(Uri uri) {
        // Decoding is capped by AVATAR_SIZE; a null bitmap is the failure case.
        Bitmap bitmap = BitmapUtils.decode(uri, AVATAR_SIZE);
        if (bitmap == null) {
            Toast.makeText(getActivity(), R.string.wrong_picture, Toast.LENGTH_SHORT).show();
            return;
        }
        avatarUri = uri;
        avatar = bitmap;
        imgAvatar.setImageBitmap(bitmap);
    }

    private void setBirthdate(String date) {
        birthdate = date;
        txtBirthdate.setText(date);
    }

    private void showDatePicker() {
        // The picker opens on the current birthdate, or on today's date thirty years back when
        // none is set.
        LocalDate date = birthdate != null ? LocalDate.parse(birthdate) : LocalDate.now().minusYears(30);
        // DatePicker months count from 0 and Joda months from 1, hence -1 going in and +1 coming
        // out. For 1990-05-17 the picker gets month 4, and picking that date stores "1990-05-17"
        // again.
        DatePickerDialog dialog = new DatePickerDialog(getActivity(),
                (view, year, month, day) -> setBirthdate(new LocalDate(year, month + 1, day).toString()),
                date.getYear(), date.getMonthOfYear() - 1, date.getDayOfMonth());
        // Caps the picker at today, so a future birthdate cannot be chosen.
        dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        dialog.show();
    }

    /**
     * Names are required and a weight, when given, must be a positive number. Only what the form
     * holds is sent: an empty weight, birthdate or country leaves the stored one unchanged.
     */
    public void changeProfile() {
        // Trimmed so a name of only spaces counts as empty.
        String firstName = etFirstName.getText().toString().trim();
        String lastName = etLastName.getText().toString().trim();
        String weightText = etWeight.getText().toString().trim();

        // Every check runs before returning, so all bad fields show their errors at once.
        boolean hasError = false;
        if (firstName.isEmpty()) {
            etFirstName.setError(getString(R.string.first_name_required));
            hasError = true;
        }
        if (lastName.isEmpty()) {
            etLastName.setError(getString(R.string.last_name_required));
            hasError = true;
        }
        Double weight = null;
        if (!weightText.isEmpty()) {
            try {
                // Unparseable text leaves weight null and gets the same error as zero or a
                // negative number. "abc" and "-3" fail, while "72.5" passes as 72.5.
                weight = Double.valueOf(weightText);
            } catch (NumberFormatException ignored) {
            }
            if (weight == null || weight <= 0) {
                etWeight.setError(getString(R.string.weight_incorrect));
                hasError = true;
            }
        }
        if (hasError) {
            return;
        }

        UserRegister userRegister = new UserRegister();
        userRegister.setFirstName(firstName);
        userRegister.setLastName(lastName);
        // May be null when no birthdate was ever set.
        userRegister.setBirthdate(birthdate);
        // The spinner position indexes GENDERS directly, so the gender adapter's order must stay
        // in step with it.
        userRegister.setGender(GENDERS[spinnerGender.getSelectedItemPosition()]);
        int countryPosition = spinnerCountry.getSelectedItemPosition();
        // The hint's position equals getCount and fails this check, so no country is sent.
        if (countryPosition >= 0 && countryPosition < countriesAdapter.getCount()) {
            Country country = new Country();
            // The display name is turned back into its locale code.
            country.setCode(Utils.getLocaleCode(countries.get(countryPosition)));
            userRegister.setCountry(country);
        }
        userRegister.setWeight(weight);

        // Shown before the request starts; onRequestComplete dismisses it.
        prDialog = ViewUtils.showProgressDialog(getActivity(), R.string.please_wait);
        // avatar is null unless a new picture was decoded in setAvatar.
        executor = new AsyncRequestExecutor<>(this,
                new ChangeProfileRequest(userRegister, String.valueOf(user.getUserId()), avatar));
        executor.start();
    }

    @Override
    public void onRequestComplete(ServerRequest request, ServerRequest.RequestResult result) {
        // The fragment may already be detached when the request ends; then there is nothing to
        // update.
        if (getActivity() == null)
            return;

        if (prDialog != null) {
            prDialog.dismiss();
            prDialog = null;
        }
        if (result.getResultCode() == ServerRequest.SUCCESS) {
            Toast.makeText(getActivity(), R.string.profile_saved, Toast.LENGTH_SHORT).show();
            // The host activity gets RESULT_OK and closes.
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        } else if (result.getResultCode() == ServerRequest.VALIDATION_ERROR) {
            // For a validation error, the executor's message is shown in an alert.
            ViewUtils.showAlert(getActivity(), -1, executor.getMessage());
        } else {
            // Any other failure is reported by the result's own toast.
            result.resolveToast(getActivity());
        }
    }
}
