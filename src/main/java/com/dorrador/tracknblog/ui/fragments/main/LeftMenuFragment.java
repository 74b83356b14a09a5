/*
 * Drives the side menu: a header with the signed-in user's photo and name, an app version line,
 * and a list of menu entries. A tap either opens another activity, swaps the main content through
 * MainActivity.switchContent, or shows a dialog. The profile screen is started for a result, so on
 * return the header is reloaded from the user repository.
 */
package com.dorrador.tracknblog.ui.fragments.main;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.ListFragment;

import com.dorrador.tracknblog.R;
import com.dorrador.tracknblog.adapters.MenuAdapter;
import com.dorrador.tracknblog.api.http.UrlResolver;
import com.dorrador.tracknblog.db.UserRepo;
import com.dorrador.tracknblog.db.models.User;
import com.dorrador.tracknblog.ui.activities.BugTrackingActivity;
import com.dorrador.tracknblog.ui.activities.CoordinatesActivity;
import com.dorrador.tracknblog.ui.activities.MainActivity;
import com.dorrador.tracknblog.ui.activities.UserActivity;
import com.dorrador.tracknblog.ui.fragments.social.SocialAccountFragment;
import com.dorrador.tracknblog.ui.fragments.user.UserFragment;
import com.dorrador.tracknblog.utils.ViewUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.apache.log4j.Logger;
import org.joda.time.DateTime;

public class LeftMenuFragment extends ListFragment {
    public static final Logger log = Logger.getLogger(LeftMenuFragment.class.getSimpleName());

    /**
     * Each entry carries the string resource used as its label; the adapter receives only the
     * subset listed in onActivityCreated.
     */
    public enum MenuItem {
        Profile(R.string.menu_profile),
        Live_Tracking(R.string.menu_tracking),
        Devices(R.string.menu_devices),
        Social_Account(R.string.menu_accounts),
        BugReport(R.string.menu_report),
        People_Search(R.string.menu_search),
        Send_Coordinates(R.string.menu_send_coordinates),
        Pro_Version(R.string.menu_pro_version),
        Shutdown(R.string.menu_shutdown),
        Logout(R.string.menu_log_out);

        public final int title;

        MenuItem(int title) {
            this.title = title;
        }
    }

    private TextView txtUserName;
    private ImageView imgUserImage;

    /**
     * Loaded in updateUser and passed to the profile screen; null when the repository has no user
     * for the stored id.
     */
    private User user;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so no container layout parameters are applied to the root
        // view.
        View view = inflater.inflate(R.layout.fragment_menu, null, false);

        imgUserImage = (ImageView) view.findViewById(R.id.user_image);
        txtUserName = (TextView) view.findViewById(R.id.user_name);

        // Tapping anywhere in the header block opens the profile activity for the user loaded at
        // that moment.
        view.findViewById(R.id.user_block).setOnClickListener(v -> {
            startActivity(UserActivity.getStartIntent(getActivity(), UserFragment.getBundle(user)));
        });

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Activity activity = getActivity();

        try {
            // The version line is looked up in the activity's layout, not this fragment's view,
            // and filled with the current year and the package version name; if the package lookup
            // fails only the stack trace is printed.
            PackageInfo pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            TextView txtVer = (TextView) activity.findViewById(R.id.txt_version);
            txtVer.setText(String.format(activity.getString(R.string.app_version), DateTime.now().getYear(), pInfo.versionName));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        updateUser();
        // Seven entries are offered, in this order, after the header has been filled.
        setListAdapter(new MenuAdapter(getActivity(), new MenuItem[]{MenuItem.Profile, MenuItem.Devices, MenuItem.Social_Account, MenuItem.BugReport,
                MenuItem.Send_Coordinates, MenuItem.Shutdown, MenuItem.Logout}));
    }

    public void updateUser () {
        // The id comes from User.loadUserID; when no user is found the header keeps what it showed
        // before.
        user = UserRepo.getInstance().getUser(User.loadUserID());

        if (user != null) {
            // The photo is requested only when a path is set, through the URL built by
            // UrlResolver.
            if (!TextUtils.isEmpty(user.getPhoto())) {
                String imageUrl = UrlResolver.getImageUrl(user.getPhoto());
                ImageLoader.getInstance().displayImage(imageUrl, imgUserImage);
            }

            txtUserName.setText(user.getFirstName() + " " + user.getLastName());
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        MainActivity activity = (MainActivity) getActivity();

        // The adapter's items are the MenuItem constants themselves.
        MenuItem item = (MenuItem) l.getAdapter().getItem(position);
        // Only Devices and Social_Account produce a fragment; the other cases start activities or
        // dialogs and leave this null, as does any entry without a case.
        Fragment fragment = null;
        switch (item) {
            case Profile:
                // Request code 1 routes the return through onActivityResult, which refreshes the
                // header after the profile screen closes.
                startActivityForResult(UserActivity.getStartIntent(getActivity(), UserFragment.getBundle(user)), 1);
                break;
            case Devices:
                fragment = new DevicesListFragment();
                break;
            case Social_Account:
                fragment = new SocialAccountFragment();
                break;
            case BugReport:
                startActivity(new Intent(getActivity(), BugTrackingActivity.class));
                break;
            case Shutdown:
                activity.showShutDownDialog();
                break;
            case Logout:
                showLogoutDialog();
                break;
            case Send_Coordinates:
                startActivity(CoordinatesActivity.getStartIntent(getActivity()));
                break;
        }

        if (fragment != null) {
            activity.switchContent(fragment, true, true);
        }

    }

    @Override
    public void  onActivityResult (int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Reloads the header for every request code and result.
        updateUser();
    }

    /**
     * Yes calls MainActivity.logOut; Cancel only cancels the dialog.
     */
    private void showLogoutDialog() {
        Activity activity = getActivity();
        ViewUtils.showAlert(activity, -1, activity.getString(R.string.log_out_message),
                new ViewUtils.DialogButton((dialog, which) -> {
                    log.debug("Logout click");
                    ((MainActivity)getActivity()).logOut();
                }, R.string.yes, 1),
                new ViewUtils.DialogButton((dialog, which) -> {
                    dialog.cancel();
                }, R.string.cancel, 2)
        );

    }
}
