/*
 * Shows the device's GPS position as text and sends it to saved contacts by SMS, or to another app
 * that accepts plain text. An optional map link and message can be added. onActivityCreated loads
 * the contacts, lists the share targets, wires each floating button to a dialog and starts
 * listening for a first location fix. Each dialog that changes a setting calls onInfoUpdate, which
 * rebuilds the shown text and decides which buttons are visible. send builds its message from
 * those same views through getGeneratedText. The sent and delivered receivers are registered in
 * onResume and removed in onPause.
 */
package com.dorrador.tracknblog.ui.fragments.main;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.text.InputType;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Setter;
import butterknife.ViewCollections;

import com.dorrador.tracknblog.App;
import com.dorrador.tracknblog.R;
import com.dorrador.tracknblog.db.ContactsRepo;
import com.dorrador.tracknblog.db.models.Contact;
import com.dorrador.tracknblog.utils.Utils;
import com.dorrador.tracknblog.utils.ViewUtils;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SendCoordinatesFragment extends Fragment {
  /**
   * Request code given to startActivityForResult for the contact picker; onActivityResult matches
   * on it.
   */
  private static final int CONTACT_PICKER_RESULT = 121;
  /**
   * Package name that isSmsApp treats as an SMS app, alongside the built-in "sms" entry.
   */
  private static final String APP_SMS_DEFAULT = "com.android.mms";
  /**
   * Pseudo package name of the first entry of getAppsList. When that entry is chosen, send goes
   * through SmsManager instead of launching another app.
   */
  private static final String APP_SMS_API = "sms";

  /**
   * Working copy of the repo's contacts. Adds and removes here are paired with the same change in
   * ContactsRepo, and the adapter reads its positions from this list.
   */
  private List<Contact> contactList = new ArrayList<>();
  /**
   * Share targets from getAppsList; index 0 holds the built-in SMS entry.
   */
  private List<AppInfo> apps;
  private AppInfo currentAppInfo = null;
  /**
   * Null means no message line is shown or sent.
   */
  private String message;
  /**
   * Whether the map link is shown and appended to the sent text; toggled by showLinkCheckbox.
   */
  private boolean addLink;
  /**
   * Null until the first fix arrives; while it is null, onInfoUpdate shows the progress block
   * instead of the buttons.
   */
  private Location location;

  @BindView(R.id.txt_coordinates)
  TextView txtCoordinates;
  @BindView(R.id.txt_location_type)
  TextView txtLocationType;
  @BindView(R.id.txt_link)
  TextView txtLink;
  @BindView(R.id.txt_message)
  TextView txt_message;
  @BindView(R.id.txt_accuracy)
  TextView txtAccuracy;
  @BindView(R.id.list)
  RecyclerView list;
  @BindView(R.id.fab_location)
  FloatingActionButton fabLocation;
  @BindView(R.id.fab_text)
  FloatingActionButton fabText;
  @BindView(R.id.fab_link)
  FloatingActionButton fabLink;
  @BindView(R.id.fab_type)
  FloatingActionButton fabType;
  @BindView(R.id.fab_send)
  FloatingActionButton fabSend;
  @BindView(R.id.fab_add_contact)
  FloatingActionButton fabAddContact;
  @BindView(R.id.fab_add_phone)
  FloatingActionButton fabAddPhone;
  @BindView(R.id.img_link)
  ImageView imgLink;
  @BindView(R.id.line_msg_separator)
  View msgSeparator;
  @BindView(R.id.line_link_separator)
  View linkSeparator;
  @BindView(R.id.block_progress)
  View blockProgress;
  @BindView(R.id.block_info)
  View blockInfo;
  private ContactsAdapter adapter;
  private BroadcastReceiver sent;
  private BroadcastReceiver delivered;
  /**
   * Chosen coordinate format; it sets both the label and the coordinate text in onInfoUpdate.
   */
  private CoordinateType currentType;
  /**
   * Non-null only while a first fix is still awaited; onDestroyView uses it to stop updates.
   */
  private LocationListener locationListener;

  public static SendCoordinatesFragment newInstance() {
    Bundle bundle = new Bundle();
    SendCoordinatesFragment fr = new SendCoordinatesFragment();
    fr.setArguments(bundle);
    return fr;
  }

  @Nullable @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View v = inflater.inflate(R.layout.fr_coordinates, container, false);
    // Binding here fills the @BindView fields before onActivityCreated reads them.
    ButterKnife.bind(this, v);
    return v;
  }

  @Override public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    LinearLayoutManager manager = new LinearLayoutManager(getActivity());
    list.setLayoutManager(manager);
    contactList = ContactsRepo.getInstance().getContacts();
    adapter = new ContactsAdapter();
    list.setAdapter(adapter);
    // Keeps a format already chosen on this instance; the first time through it defaults to UTM.
    if (currentType == null) {
      currentType = utmType;
    }
    fabAddContact.setOnClickListener(v -> {
      showContactChooser();
    });
    // Swipe-to-delete. Drag flags of 0 turn off reordering, so onMove never runs a move, and a
    // swipe left or right removes the contact.
    ItemTouchHelper.SimpleCallback simpleItemTouchCallback =
        new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {

          @Override
          public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
              RecyclerView.ViewHolder target) {
            return false;
          }

          @Override public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
            int position = viewHolder.getAdapterPosition();
            // The snackbar is built before removal, so its undo action captures this contact and
            // position and can put it back at the same index.
            showSnackbar(position, contactList.get(position));
            ContactsRepo.getInstance().removeContact(contactList.get(position));
            contactList.remove(position);

            adapter.notifyDataSetChanged();
          }
        };

    fabLocation.setOnClickListener(v -> {
      showLocationTypeChooser();
    });
    fabText.setOnClickListener(v -> {
      showMessageEditor();
    });
    fabLink.setOnClickListener(v -> {
      showLinkCheckbox();
    });
    fabType.setOnClickListener(v -> {
      showAppChooser();
    });
    fabSend.setOnClickListener(v -> {
      send();
    });
    fabAddPhone.setOnClickListener(v -> {
      showPhoneEditor(null);
    });
    // The app list and current target must be set before onInfoUpdate, which reads currentAppInfo
    // for the type icon and the contact list's visibility.
    apps = getAppsList();
    // isSmsApp accepts APP_SMS_API, so getSMSApp picks the built-in entry at index 0 before any
    // installed app.
    currentAppInfo = getSMSApp();
    if (currentAppInfo == null) {
      currentAppInfo = apps.get(0);
    }
    // Location is still null on this first call, so only the progress block shows until a fix
    // arrives.
    onInfoUpdate();

    ItemTouchHelper itemTouchHelper = new ItemTouchHelper(simpleItemTouchCallback);
    itemTouchHelper.attachToRecyclerView(list);

    // Location updates start before the GPS check. When GPS is off, the user sees the settings
    // prompt while updates stay requested.
    startLocation();
    checkGPS();
  }

  /**
   * Sends coordinates based on
   * {@link com.dorrador.tracknblog.ui.fragments.main.SendCoordinatesFragment#currentAppInfo}
   */
  public void send() {
    // Three routes. The "sms" entry sends through SmsManager after a confirmation. A known SMS app
    // gets ACTION_SENDTO with the recipients. Any other app gets ACTION_SEND with the text as
    // EXTRA_TEXT. Both SMS routes need at least one contact; with none, an alert asks the user to
    // add contacts.
    if (currentAppInfo != null) {
      String toSend = getGeneratedText();
      if (currentAppInfo.getPackagaName().equals(APP_SMS_API)) {
        if (contactList.isEmpty()) {
          ViewUtils.showAlert(getContext(), -1, getString(R.string.add_contacts));
        } else {
          sendSmsAPI(toSend);
        }
      } else {
        Intent sendIntent = getStartIntent(getActivity(), currentAppInfo.getPackagaName());
        if (isSmsApp(currentAppInfo)) {
          if (contactList.isEmpty()) {
            ViewUtils.showAlert(getContext(), -1, getString(R.string.add_contacts));
          } else {
            startSms(sendIntent, toSend);
          }
        } else {
          sendIntent.putExtra(Intent.EXTRA_TEXT, toSend);
          startActivity(sendIntent);
        }
      }
    }
  }

  private void sendSmsAPI(String toSend) {
    // sendMsg runs only when the user presses send in this warning dialog; cancel just closes it.
    ViewUtils.showAlert(getContext(), -1, getString(R.string.sms_warning),
        new ViewUtils.DialogButton((dialog, which) -> sendMsg(getContext(), toSend), R.string.send, 1),
        new ViewUtils.DialogButton((dialog, which) -> dialog.cancel(), R.string.cancel, 2));
  }

  /**
   * Splits the text into SMS-sized parts and sends the same parts to each contact in turn. The
   * sent and delivered lists hold one PendingIntent per part, matching the parts list. Their
   * actions are the ones registerSms listens for, so the results come back as toasts.
   */
  protected void sendMsg(Context context, String toSend) {
    PendingIntent sentPI;
    PendingIntent deliveredPI;
    String SENT = "SMS_SENT";
    String DELIVERED = "SMS_DELIVERED";
    SmsManager smsManager = SmsManager.getDefault();

    ArrayList<String> parts = smsManager.divideMessage(toSend);
    StringBuilder sb = new StringBuilder();
    int size = parts.size();

    ArrayList<PendingIntent> sendList = new ArrayList<>();
    ArrayList<PendingIntent> dlvrList = new ArrayList<>();
    for (int i = 0; i < size; i++) {
      sentPI = PendingIntent.getBroadcast(context, 0, new Intent(SENT), 0);
      deliveredPI = PendingIntent.getBroadcast(context, 0, new Intent(DELIVERED), 0);
      sendList.add(sentPI);
      dlvrList.add(deliveredPI);
    }
    for (Contact c : contactList) {
      sb.append("");
      sb.append(c.getPhone());
      // A null service-centre address lets SmsManager use the default.
      smsManager.sendMultipartTextMessage(sb.toString(), null, parts, sendList, dlvrList);
      // Resetting the builder stops each contact's number from being joined to the previous one.
      sb.setLength(0);
    }
  }

  private void unregisterSms() {
    try {
      // unregisterReceiver throws when a receiver is not registered. The catch keeps onPause from
      // failing in that case.
      getActivity().unregisterReceiver(sent);
      getActivity().unregisterReceiver(delivered);
    } catch (Exception ignored) {
    }
  }

  @Override public void onResume() {
    super.onResume();
    // Registered here and removed in onPause, so toasts appear only while the fragment is resumed.
    registerSms();
  }

  @Override public void onPause() {
    super.onPause();
    unregisterSms();
  }

  /**
   * Creates fresh receivers on each resume. Their filter actions must equal the SENT and DELIVERED
   * strings used in sendMsg.
   */
  private void registerSms() {

    // ---when the SMS has been sent---
    sent = new BroadcastReceiver() {
      @Override public void onReceive(Context arg0, Intent arg1) {
        String s = "";
        int i = getResultCode();
        // Maps SmsManager result codes to toast text. A code not listed here leaves s empty.
        switch (i) {

          case Activity.RESULT_OK:
            s = " Sent successfully";
            break;
          case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
            s = "Sent failed";
            break;
          case SmsManager.RESULT_ERROR_RADIO_OFF:
            s = "Radio off";
            break;
          case SmsManager.RESULT_ERROR_NULL_PDU:
            s = "No PDU defined";
            break;
          case SmsManager.RESULT_ERROR_NO_SERVICE:
            s = "No service";
            break;
        }
        Toast.makeText(getActivity(), s, Toast.LENGTH_LONG).show();
      }
    };
    getActivity().registerReceiver(sent, new IntentFilter("SMS_SENT"));

    // ---when the SMS has been delivered---
    delivered = new BroadcastReceiver() {
      @Override public void onReceive(Context arg0, Intent arg1) {
        String s = "Delivered";
        Toast.makeText(getContext(), s, Toast.LENGTH_LONG).show();
      }
    };
    getActivity().registerReceiver(delivered, new IntentFilter("SMS_DELIVERED"));
  }

  /**
   * The address extra carries the numbers from getContacts. The body goes in both "sms_body" and
   * EXTRA_TEXT, so an app reading either one receives it.
   */
  private void startSms(Intent sendIntent, String toSend) {
    sendIntent.setAction(Intent.ACTION_SENDTO);
    sendIntent.setType("text/plain");
    sendIntent.putExtra("address", getContacts());
    sendIntent.putExtra("sms_body", toSend);
    sendIntent.putExtra(Intent.EXTRA_TEXT, toSend);
    startActivity(sendIntent);
  }

  /**
   * Joins phone numbers with ";" and no leading separator. For example, 111 and 222 give
   * "111;222", and an empty list gives "".
   */
  private String getContacts() {
    StringBuilder sb = new StringBuilder();
    for (Contact c : contactList) {
      if (sb.length() > 0) {
        sb.append(";");
      }
      sb.append(c.getPhone());
    }
    return sb.toString();
  }

  private void showSnackbarNoPhone() {
    Snackbar.make(getView(), R.string.no_phone, Snackbar.LENGTH_LONG).show();
  }

  /**
   * Undo puts the contact back in the repo and at its old index i in contactList, then redraws the
   * list.
   */
  private void showSnackbar(int i, Contact contact) {
    Snackbar.make(getView(), R.string.contact_removed, Snackbar.LENGTH_LONG)
        .setAction(R.string.cancel, v -> {
          ContactsRepo.getInstance().addContact(contact);
          contactList.add(i, contact);
          adapter.notifyDataSetChanged();
        })
        .show();
  }

  /**
   * Reads the views rather than the fields, so the result matches the last onInfoUpdate. Lines are
   * the coordinates, the accuracy, then the link if addLink is set, then the message if it is
   * non-null, joined by "\n". For example, with no link and message "Hi" the result is
   * coordinates, accuracy and "Hi" on three lines.
   */
  public String getGeneratedText() {
    StringBuilder sb = new StringBuilder();
    sb.append(txtCoordinates.getText().toString());
    sb.append("\n");
    sb.append(txtAccuracy.getText().toString());
    if (addLink) {
      sb.append("\n");
      sb.append(txtLink.getText());
    }
    if (message != null) {
      sb.append("\n");
      sb.append(message);
    }
    return sb.toString();
  }

  /**
   * Requests GPS updates with no minimum time or distance. The listener removes itself on the
   * first fix, so one call records one location.
   */
  public void startLocation() {

    final LocationManager lm =
        (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);

    locationListener = new LocationListener() {
      @Override public void onLocationChanged(Location location) {
        // Unregistering first and nulling the field stop further fixes and tell onDestroyView
        // there is nothing left to remove.
        lm.removeUpdates(locationListener);
        locationListener = null;
        SendCoordinatesFragment.this.location = location;

        // The UI is refreshed only while the fragment is attached, since onInfoUpdate needs
        // getString and the views.
        if (getActivity() != null) {
          onInfoUpdate();
        }
      }

      @Override public void onStatusChanged(String s, int i, Bundle bundle) {

      }

      @Override public void onProviderEnabled(String s) {

      }

      @Override public void onProviderDisabled(String s) {

      }
    };

    lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
  }

  @Override public void onDestroyView() {
    super.onDestroyView();
    // A non-null listener means no fix has arrived yet, so updates are still registered and must
    // be removed.
    if (locationListener != null) {
      final LocationManager lm =
          (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
      lm.removeUpdates(locationListener);
    }
  }

  /**
   * Applies the VISIBILITY setter to each given view in turn.
   */
  private void setVisibility(int visibility, View... v) {
    ViewCollections.set(Arrays.asList(v), VISIBILITY, visibility);
  }

  /**
   * Logs each change with the view id, old value, new value and index, then sets the visibility.
   */
  private static final Setter<View, Integer> VISIBILITY = (view, value, index) -> {
    Log.d("SendCoordinates",
        "setVisibility " + view.getId() + "vis: " + view.getVisibility() + "to: " + value + "idx: "
            + index);
    view.setVisibility(value);
  };

  /**
   * Two states. Without a location, the progress block is shown and the action buttons and info
   * block are hidden. With a location, the buttons are shown and each text line is rebuilt from
   * the current settings.
   */
  private void onInfoUpdate() {
    Log.d("SendCoordinates", "OnInfoUpdate");
    if (location != null) {
      blockProgress.setVisibility(View.GONE);
      setVisibility(View.VISIBLE, fabAddContact, fabLink, fabLocation, fabSend, fabText, fabType,
          fabAddPhone, blockInfo);

      // Accuracy is cast to int, so 12.8 m shows as 12.
      txtAccuracy.setText(
          getString(R.string.accuracy_format, (int) location.getAccuracy()));
      txtLocationType.setText(currentType.toString());
      txtCoordinates.setText(currentType.getString(location));
      if (message != null) {
        txt_message.setText(message);
        setVisibility(View.VISIBLE, txt_message, msgSeparator);
      } else {
        setVisibility(View.GONE, txt_message, msgSeparator);
      }
      if (addLink) {
        // The link is filled from a string resource with latitude and then longitude.
        txtLink.setText(getString(R.string.gmaps_link, location.getLatitude(), location.getLongitude()));
        setVisibility(View.VISIBLE, linkSeparator, txtLink, imgLink);
      } else {
        setVisibility(View.GONE, linkSeparator, txtLink, imgLink);
      }
      if (currentAppInfo != null) {
        fabType.setImageDrawable(currentAppInfo.getIcon());
        // The contact list and add-contact button show only for SMS targets, because other apps
        // receive the text with no recipients.
        if (isSmsApp(currentAppInfo)) {
          setVisibility(View.VISIBLE, fabAddContact, list);
        } else {
          setVisibility(View.GONE, fabAddContact, list);
        }
      }
    } else {
      blockProgress.setVisibility(View.VISIBLE);
      setVisibility(View.GONE, fabAddContact, fabLink, fabLocation, fabAddPhone, fabSend, fabText, fabType,
          blockInfo);
    }
  }

  /**
   * Handles the contact picker result. A contact with a usable phone number is stored in the repo
   * and the list; otherwise a snackbar says no phone was found.
   */
  @Override public void onActivityResult(int reqCode, int resultCode, Intent data) {
    switch (reqCode) {
      case (CONTACT_PICKER_RESULT):
        if (resultCode == Activity.RESULT_OK) {
          Contact contact = getContactInfo(data.getData());
          if (contact != null) {
            ContactsRepo.getInstance().addContact(contact);
            contactList.add(contact);
          } else {
            showSnackbarNoPhone();
          }
          // The adapter stays null until onActivityCreated has run.
          if (adapter != null) {
            adapter.notifyDataSetChanged();
          }
        }
        break;
    }
  }

  /**
   * Starts with the built-in SMS entry, then adds every activity that handles ACTION_SEND for
   * text/plain. Each label comes from the activity's own label resource if it has one, else from
   * the application label. An entry that throws while loading is skipped.
   */
  public List<AppInfo> getAppsList() {
    List<AppInfo> apps = new ArrayList<>();
    Intent mainIntent = new Intent(Intent.ACTION_SEND);
    mainIntent.setType("text/plain");
    final List<ResolveInfo> ril =
        getActivity().getPackageManager().queryIntentActivities(mainIntent, 0);
    apps.add(new AppInfo(getResources().getDrawable(R.drawable.ic_sms), "Sms", APP_SMS_API));
    for (ResolveInfo ri : ril) {
      if (ri.activityInfo != null) {
        try {
          Resources res = getActivity().getPackageManager()
              .getResourcesForApplication(ri.activityInfo.applicationInfo);
          String label = ri.activityInfo.labelRes != 0 ? res.getString(
              ri.activityInfo.labelRes) : ri.activityInfo.applicationInfo.loadLabel(
              getActivity().getPackageManager()).toString();

          final Drawable icon = ri.loadIcon(getActivity().getPackageManager());
          final String packageName = ri.activityInfo.packageName;
          apps.add(new AppInfo(icon, label, packageName));
        } catch (Exception ignore) {
          ignore.printStackTrace();
        }
      }
    }

    return apps;
  }

  /**
   * Returns the first entry that isSmsApp accepts, or null when none matches.
   */
  public AppInfo getSMSApp() {
    for (AppInfo appInfo : apps) {
      if (isSmsApp(appInfo)) {
        return appInfo;
      }
    }
    return null;
  }

  /**
   * True for the system messaging package or the built-in "sms" entry; false when the package name
   * is null.
   */
  public boolean isSmsApp(AppInfo appInfo) {
    return appInfo.getPackagaName() != null && (

        appInfo.getPackagaName().equals(APP_SMS_DEFAULT) || appInfo.getPackagaName()
            .equals(APP_SMS_API));
  }

  /**
   * One share target: icon and title for the chooser row, and the package name used to route send.
   */
  public class AppInfo implements Serializable {
    Drawable icon;
    String title;
    String packagaName;

    AppInfo(Drawable icon, String title, String packageName) {
      this.icon = icon;
      this.title = title;
      this.packagaName = packageName;
    }

    public AppInfo() {
    }

    public Drawable getIcon() {
      return icon;
    }

    public String getTitle() {
      return title;
    }

    String getPackagaName() {
      return packagaName;
    }
  }

  /**
   * The layout resource is 0 because getView inflates item_app itself; a recycled convertView is
   * reused.
   */
  public class AppsAdapter extends ArrayAdapter<AppInfo> {

    AppsAdapter(Context context, List<AppInfo> apps) {
      super(context, 0, apps);
    }

    @Override public View getView(int position, View convertView, ViewGroup parent) {
      AppInfo appInfo = getItem(position);
      if (convertView == null) {
        convertView =
            LayoutInflater.from(getActivity()).inflate(R.layout.item_app, parent, false);
      }
      ImageView icon = (ImageView) convertView.findViewById(R.id.img_icon);
      TextView title = (TextView) convertView.findViewById(R.id.txt_title);
      title.setText(appInfo.getTitle());
      icon.setImageDrawable(appInfo.getIcon());
      return convertView;
    }
  }

  /**
   * Closes the GPS prompt and opens the system location settings.
   */
  private DialogInterface.OnClickListener switchOn = (dialogInterface, i) -> {
    dialogInterface.cancel();
    startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
  };

  /**
   * No item is preselected (-1). Tapping an app closes the dialog, sets it as the target and
   * refreshes at once.
   */
  private void showAppChooser() {
    new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle).setSingleChoiceItems(
        new AppsAdapter(getActivity(), apps), -1, (dialog, which) -> {
          dialog.dismiss();
          currentAppInfo = apps.get(which);
          onInfoUpdate();
        })
        .setNegativeButton(R.string.cancel, null)
        .show();
  }

  /**
   * Preselects the current format by index. The choice is read from the list's checked position
   * only when OK is pressed; cancel leaves currentType unchanged.
   */
  private void showLocationTypeChooser() {
    List<CoordinateType> types = getCoordinateTypes();
    String[] names = new String[types.size()];
    for (int i = 0; i < types.size(); i++) {
      names[i] = types.get(i).toString();
    }
    // indexOf finds the current format because getCoordinateTypes returns these same instances.
    int current = types.indexOf(currentType);
    new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle).setSingleChoiceItems(names,
        current, null).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
      @Override public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        ListView lw = ((AlertDialog) dialog).getListView();
        int pos = lw.getCheckedItemPosition();
        currentType = types.get(pos);
        onInfoUpdate();
      }
    }).setNegativeButton(R.string.cancel, null).show();
  }

  /**
   * Shows a checkbox preset to addLink. OK stores the new state and refreshes; cancel keeps the
   * old one.
   */
  public void showLinkCheckbox() {

    AlertDialog.Builder builder =
        new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);
    View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_checkbox, null, false);
    AppCompatCheckBox checkbox = view.findViewById(R.id.checkbox);
    checkbox.setChecked(addLink);

    builder.setTitle(R.string.google_maps_link);
    builder.setView(view);
    builder.setPositiveButton(R.string.ok, (di, i) -> {
      addLink = checkbox.isChecked();
      onInfoUpdate();
    });

    builder.setNegativeButton(R.string.cancel, ((dialog, which) -> dialog.cancel()));
    AlertDialog dialog = builder.create();
    dialog.show();
  }

  /**
   * With a contact, edits its phone and saves it again through addContact. With null, creates a
   * contact with no name from the typed number and adds it to the repo and the list.
   */
  public void showPhoneEditor(Contact contact) {
    AlertDialog.Builder builder =
        new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);
    EditText editText =
        new EditText(new ContextThemeWrapper(getActivity(), R.style.AppCompatAlertDialogStyle));
    editText.setInputType(InputType.TYPE_CLASS_PHONE);
    editText.setFocusable(true);
    editText.setFocusableInTouchMode(true);
    if (contact != null) {
      editText.setText(contact.getPhone());
    }
    builder.setTitle(R.string.type_phone_number);
    builder.setView(editText);
    builder.setPositiveButton(R.string.ok, (dialog, which) -> {
      String phone = editText.getText().toString();
      if (contact != null) {
        contact.setPhone(phone);
        ContactsRepo.getInstance().addContact(contact);
      } else {
        Contact newContact = new Contact(null, phone);
        ContactsRepo.getInstance().addContact(newContact);
        contactList.add(newContact);
      }
      adapter.notifyDataSetChanged();
    });

    builder.setNegativeButton(R.string.cancel, ((dialog, which) -> dialog.cancel()));
    AlertDialog dialog = builder.create();
    dialog.setOnShowListener(dialogInterface -> {
      if (getActivity() != null) {
        InputMethodManager inputManager =
            (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is requested only when the input method manager reports it is accepting
        // text.
        if (inputManager.isAcceptingText()) {
          inputManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
      }
    });
    dialog.show();
  }

  /**
   * OK stores the typed text even when it is empty. An empty entry stores "" rather than null, so
   * the message line and separator stay visible.
   */
  public void showMessageEditor() {
    AlertDialog.Builder builder =
        new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);
    View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_edit, null, false);
    EditText editText = view.findViewById(R.id.edit);
    if (message != null) {
      editText.setText(message);
    }
    builder.setTitle(R.string.type_your_message);
    builder.setView(view);
    builder.setPositiveButton(R.string.ok, (di, i) -> {
      message = editText.getText().toString();
      onInfoUpdate();
    });

    builder.setNegativeButton(R.string.cancel, ((dialog, which) -> dialog.cancel()));
    AlertDialog dialog = builder.create();
    dialog.setOnShowListener(dialogInterface -> {
      if (getActivity() != null) {
        InputMethodManager inputManager =
            (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
      }
    });
    dialog.show();
  }

  /**
   * Finds the first text/plain ACTION_SEND activity that belongs to packageName and returns an
   * intent aimed at it. Returns null when that package has no such activity.
   */
  public static Intent getStartIntent(Context context, String packageName) {
    Intent mainIntent = new Intent(Intent.ACTION_SEND);
    if (mainIntent.getType() == null) {
      mainIntent.setType("text/plain");
    }

    final List<ResolveInfo> ril =
        context.getPackageManager().queryIntentActivities(mainIntent, 0);
    ResolveInfo resolveInfo = null;
    for (ResolveInfo ri : ril) {
      if (packageName.equals(ri.activityInfo.packageName)) {
        resolveInfo = ri;
        break;
      }
    }
    if (resolveInfo == null) {
      return null;
    }
    ComponentName componentName = new ComponentName(packageName, resolveInfo.activityInfo.name);
    mainIntent.setComponent(componentName);
    return mainIntent;
  }

  /**
   * Reads contactList directly, so any code that changes the list calls notifyDataSetChanged
   * afterwards.
   */
  public class ContactsAdapter extends RecyclerView.Adapter<ContactsAdapter.ContactHolder> {

    @Override public ContactHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
      return new ContactHolder(
          LayoutInflater.from(getActivity()).inflate(R.layout.item_contact, viewGroup, false));
    }

    @Override public void onBindViewHolder(ContactHolder holder, int i) {
      Contact contact = contactList.get(i);
      // A contact with no name, one added by phone number, shows its number as the title and opens
      // the phone editor when tapped. Picked contacts show name and phone and cannot be edited.
      if (contact.getName() == null) {
        holder.txtTitle.setText(contact.getPhone());
        holder.txtPhone.setVisibility(View.GONE);

        holder.itemView.setOnClickListener(v -> {
          showPhoneEditor(contact);
        });
      } else {
        // Holders are recycled, so a listener left from a nameless contact must be cleared here.
        holder.itemView.setOnClickListener(null);
        holder.txtPhone.setVisibility(View.VISIBLE);
        holder.txtTitle.setText(contact.getName());
        holder.txtPhone.setText(contact.getPhone());
      }
    }

    @Override public int getItemCount() {
      return contactList.size();
    }

    public class ContactHolder extends RecyclerView.ViewHolder {
      @BindView(R.id.txt_phone)
      TextView txtPhone;
      @BindView(R.id.txt_title)
      TextView txtTitle;
      View itemView;

      public ContactHolder(View itemView) {
        super(itemView);
        this.itemView = itemView;
        ButterKnife.bind(this, itemView);
      }
    }
  }

  /**
   * Reads the id and display name of the picked contact, then looks up a phone number. Returns
   * null when the cursor is empty or getPhone finds no number.
   */
  private Contact getContactInfo(Uri contactData) {

    Cursor c = getActivity().getContentResolver().query(contactData, null, null, null, null);
    if (c.moveToFirst()) {
      String id = c.getString(c.getColumnIndex(ContactsContract.Contacts._ID));

      String name = c.getString(c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

      String hasPhone =
          c.getString(c.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));

      // Get Phone Number
      String phone = getPhone(id);
      if (phone != null) {
        c.close();
        return new Contact(name, phone);
      }
    }
    c.close();
    return null;
  }

  /**
   * Returns the first number of type mobile, home or work for the contact id. Numbers of other
   * types are skipped. Null means no such number.
   */
  private String getPhone(String id) {
    Cursor cursor = getActivity().getContentResolver()
        .query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
            ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + id, null, null);
    while (cursor.moveToNext()) {
      String phoneNumber =
          cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
      int type = cursor.getInt(
          cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
      if (type == ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE
          || type == ContactsContract.CommonDataKinds.Phone.TYPE_HOME
          || type == ContactsContract.CommonDataKinds.Phone.TYPE_WORK) {
        cursor.close();
        return phoneNumber;
      }
    }
    cursor.close();
    return null;
  }

  private void showContactChooser() {
    Intent contactPickerIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);

    startActivityForResult(contactPickerIntent, CONTACT_PICKER_RESULT);
  }

  /**
   * When GPS is off, asks whether to open settings; answering no finishes the activity.
   */
  private void checkGPS() {
    boolean isGpsOn = isGPSOn();

    if (!isGpsOn) {
      buildAlertDialog(getString(R.string.gps_disabled), switchOn);
    }
  }

  /**
   * Yes runs listenerYes; No finishes the host activity.
   */
  public void buildAlertDialog(String text, DialogInterface.OnClickListener listenerYes) {
    ViewUtils.showAlert(getActivity(), -1, text,
        new ViewUtils.DialogButton(listenerYes, R.string.yes, 1),
        new ViewUtils.DialogButton((dialog, which) -> {
          getActivity().finish();
        }, R.string.no, 2));
  }

  private boolean isGPSOn() {
    final LocationManager manager =
        (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);

    return manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
  }

  /**
   * A coordinate format. Its title is resolved once from the app context when it is built, and
   * toString returns it for the chooser. getString formats a location in this format.
   */
  public abstract class CoordinateType {

    String title;

    CoordinateType(int title) {
      this.title = App.getContext().getString(title);
    }

    public String toString() {
      return title;
    }

    public abstract String getString(Location location);
  }

  /**
   * Field initializers run when the fragment is constructed, so utmType exists before
   * onActivityCreated uses it as the default.
   */
  private CoordinateType utmType = new CoordinateType(R.string.coordinate_utm) {
    @Override public String getString(Location location) {
      return Utils.getUtmCoordinates(location);
    }
  };
  private CoordinateType dmsType = new CoordinateType(R.string.coordinate_dms) {
    @Override public String getString(Location location) {
      return Utils.getFormattedLocationInDegree(location);
    }
  };
  private CoordinateType ddType = new CoordinateType(R.string.coordinate_dd) {
    @Override public String getString(Location location) {
      return Utils.getDDCoordinates(location);
    }
  };

  /**
   * Sets the order shown in the chooser: UTM, decimal degrees, then DMS. Each call builds a new
   * list holding the same three instances.
   */
  public List<CoordinateType> getCoordinateTypes() {
    List<CoordinateType> list = new ArrayList<>();
    list.add(utmType);
    list.add(ddType);
    list.add(dmsType);
    return list;
  }
}
