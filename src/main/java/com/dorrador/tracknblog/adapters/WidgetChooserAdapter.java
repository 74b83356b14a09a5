/*
 * Lists widget selectors, each with an icon, a title and a switch, and saves each toggle on a
 * background thread through WidgetRepo. Widget ID 8 needs a stored user weight, so switching it on
 * without one opens a weight dialog. That dialog sends a ChangeProfileRequest, and this adapter is
 * its listener. onRequestComplete either marks and saves the selector or flips the switch back.
 * The switch and selector involved are kept in fields between the dialog and the callback, and the
 * manualChecked flag tells the switch listener to ignore flips made by code.
 */
package com.dorrador.tracknblog.adapters;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.FragmentActivity;

import com.dorrador.tracknblog.R;
import com.dorrador.tracknblog.api.async.AsyncRequestExecutor;
import com.dorrador.tracknblog.api.async.ChangeProfileRequest;
import com.dorrador.tracknblog.api.async.ServerRequest;
import com.dorrador.tracknblog.api.models.UserRegister;
import com.dorrador.tracknblog.db.UserRepo;
import com.dorrador.tracknblog.db.WidgetRepo;
import com.dorrador.tracknblog.db.models.User;
import com.dorrador.tracknblog.db.models.WidgetSelector;
import com.dorrador.tracknblog.utils.RetinaIconsFont;
import com.dorrador.tracknblog.utils.ViewUtils;
import com.dorrador.tracknblog.widget.Widget;

import java.util.ArrayList;
import java.util.List;

public class WidgetChooserAdapter extends BaseAdapter implements AsyncRequestExecutor.RequestListener {

  /**
   * Backing list in display order; getView, moveItem and getCount all index into it directly.
   */
  List<WidgetSelector> widgetList;
  FragmentActivity activity;

  /**
   * Kept position for position with widgetList, so it is rebuilt whenever the list changes.
   */
  List<Widget> widgets = new ArrayList<>();
  LayoutInflater inflater;
  ProgressDialog prDialog;

  Handler handler = null;
  /**
   * Read in getView and the switch listener for the weight check; onRequestComplete reloads it so
   * a newly saved weight takes effect.
   */
  User user;
  SwitchCompat caloriesSwitch;
  WidgetSelector caloriesSelector;
  /**
   * Set just before a switch is flipped by code, so the listener's next call returns early and
   * clears the flag.
   */
  boolean manualChecked;

  public WidgetChooserAdapter(List<WidgetSelector> widgetList, FragmentActivity activity) {
    this.widgetList = widgetList;
    this.activity = activity;
    inflater = LayoutInflater.from(activity);
    user = UserRepo.getInstance().getUser(User.loadUserID());
    widgets = Widget.getWidgets(widgetList, 0);
    handler = new Handler();
  }

  @Override
  public int getCount() {
    return widgetList.size();
  }

  @Override
  public void notifyDataSetChanged() {
    // Rebuilds widgets from the reordered list so that widgets.get(position) in getView still
    // matches widgetList.get(position).
    widgets = Widget.getWidgets(widgetList, 0);
    super.notifyDataSetChanged();
  }

  @Override
  public Object getItem(int position) {
    return widgetList.get(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    if (getItem(position) instanceof WidgetSelector) {

      // A new row is inflated on each call and convertView is not used, so each row gets its own
      // listener and views.
      View view = inflater.inflate(R.layout.widget_choose_item, parent, false);
      TextView img_icon = (TextView) view.findViewById(R.id.icon);
      TextView txt_name = (TextView) view.findViewById(R.id.txt_name);
      final SwitchCompat checkBox = (SwitchCompat) view.findViewById(R.id.checkbox);

      img_icon.setTypeface(RetinaIconsFont.getInstance());

      final WidgetSelector widget = (WidgetSelector) getItem(position);
      final Widget widgetItem = widgets.get(position);
      Widget.setWidgetIcon(activity, widgetItem, img_icon);
      txt_name.setText(widget.getTitle());

      // With no weight, or a weight of 0, widget 8 is shown off whatever selection is stored.
      if (widget.getWidgetID() == 8 && (user.getWeight() == null || user.getWeight() == 0)) {
        checkBox.setChecked(false);
      } else {
        checkBox.setChecked(widget.isSelected());
      }
      checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

          if (manualChecked) {
            manualChecked = false;
            return;
          }

          // Turning on widget 8 without a weight does not save anything yet. The switch stays on
          // until the dialog flow either saves the selection or calls returnChecker.
          if (isChecked && widget.getWidgetID() == 8 && (user.getWeight() == null || user.getWeight() == 0)) {
            showWeightAlert(widget, checkBox);
          } else {
            widget.setSelected(isChecked);
            new Thread(new Runnable() {

              @Override
              public void run() {
                WidgetRepo.getInstance().saveWidgetSelector(widget);
              }
            }).start();
          }
        }
      });

      return view;
    }
    return null;
  }

  /**
   * Example: for [A, B, C], moveItem(0, 2) removes A to give [B, C], then inserts it at index 2 to
   * give [B, C, A].
   */
  public void moveItem(int oldPosition, int newPosition) {
    WidgetSelector widget = widgetList.get(oldPosition);
    widgetList.remove(oldPosition);
    widgetList.add(newPosition, widget);
    // The background save gets a copy, so later edits to widgetList on the UI thread do not reach
    // the thread saving the order.
    final List<WidgetSelector> orderedList = new ArrayList<>(widgetList);
    new Thread(new Runnable() {

      @Override
      public void run() {
        WidgetRepo.getInstance().saveWidgetSelector(orderedList);
      }
    }).start();
    notifyDataSetChanged();
  }

  private void showWeightAlert(WidgetSelector caloriesSelector, SwitchCompat caloriesSwitch) {

    AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);

    // Kept in fields because the cancel button, the OK handler and onRequestComplete all act on
    // them after this method has returned.
    this.caloriesSwitch = caloriesSwitch;
    this.caloriesSelector = caloriesSelector;

    LayoutInflater inflater = LayoutInflater.from(activity);
    final View dialogLayout = inflater.inflate(R.layout.weight_dialog, null);
    final EditText etWeight = (EditText) dialogLayout.findViewById(R.id.etWeight);

    alertDialog.setTitle(R.string.enter_your_weight);
    alertDialog.setView(dialogLayout);

    // The button is registered here so the dialog creates it. Its real handler is attached after
    // show(), because the default click always dismisses the dialog.
    alertDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

      @Override
      public void onClick(DialogInterface dialog, int which) {

        // Setting OK Button is done later for manual button check, to avoid
        // close dialog
      }
    });

    alertDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

      @Override
      public void onClick(DialogInterface dialog, int which) {
        returnChecker();
        dialog.dismiss();
      }
    });

    // Showing Alert Message
    alertDialog.setCancelable(false);
    final AlertDialog weightAlert = alertDialog.create();
    weightAlert.show();
    // getButton returns the button only after show(). Replacing its click listener lets invalid
    // input open an error alert while the weight dialog stays open.
    weightAlert.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {

        Double newWeight = null;
        String strWeight = etWeight.getText().toString().trim();
        // Empty input, non-numeric input, a value of zero or below, or a value above 500 keeps the
        // dialog open with an error.
        // Exactly 500 is accepted.
        if (!strWeight.isEmpty()) {
          try {
            newWeight = Double.valueOf(strWeight);
            if (newWeight == null || newWeight <= 0 || newWeight > 500) {
              showAlertDialog(activity.getString(R.string.weight_incorrect), dismissListener);
              return;
            }
          } catch (NumberFormatException e) {
            showAlertDialog(activity.getString(R.string.weight_incorrect), dismissListener);
            return;
          }
        } else {
          showAlertDialog(activity.getString(R.string.weight_incorrect), dismissListener);
          return;
        }

        // Reached only with a parsed weight in (0, 500]; for example, "72.5" is sent and the
        // progress dialog appears.
        weightAlert.dismiss();
        sendProfileUpdateRequest(newWeight);
      }
    });
  }

  private void sendProfileUpdateRequest(Double weight) {

    UserRegister registerParams = new UserRegister();
    if (weight != null) {
      registerParams.setWeight(weight);
    }

    // The user is loaded again here, not taken from the cached user field, to obtain the user ID
    // for the request path.
    Long userId = UserRepo.getInstance().getUser(User.loadUserID()).getUserId();
    ChangeProfileRequest request = new ChangeProfileRequest(registerParams, String.valueOf(userId), null);
    // Passing this as the listener routes the result to onRequestComplete, which also closes the
    // progress dialog shown below.
    final AsyncRequestExecutor<?> executor = new AsyncRequestExecutor<>(this, request);
    executor.start();
    prDialog = ViewUtils.showProgressDialog(activity, R.string.please_wait);
  }

  public void dismissProgressDialog() {
    if (prDialog != null) {
      prDialog.dismiss();
      // Cleared so that repeated calls do nothing.
      prDialog = null;
    }
  }

  DialogInterface.OnClickListener dismissListener = new DialogInterface.OnClickListener() {

    @Override
    public void onClick(DialogInterface dialog, int which) {
      dialog.dismiss();
    }
  };

  private void showAlertDialog(String message, DialogInterface.OnClickListener listener) {
    ViewUtils.showAlert(activity, -1, message, new ViewUtils.DialogButton(listener, R.string.dialog_ok, 1));
  }

  /**
   * Inverts the remembered switch's current state, turning it back off after a failed or cancelled
   * weight entry, with the listener told to skip this change.
   */
  private void returnChecker() {
    manualChecked = true;
    caloriesSwitch.setChecked(!caloriesSwitch.isChecked());
  }

  @Override
  public void onRequestComplete(ServerRequest request, ServerRequest.RequestResult result) {
    dismissProgressDialog();
    // Only a result code of 2 selects and saves the widget. For this to work, showWeightAlert must
    // already have set caloriesSelector.
    if (result.getResultCode() == 2) {
      user = UserRepo.getInstance().getUser(User.loadUserID());
      caloriesSelector.setSelected(true);
      new Thread(new Runnable() {

        @Override
        public void run() {
          WidgetRepo.getInstance().saveWidgetSelector(caloriesSelector);
        }
      }).start();
    } else if (result.getResultCode() == 3) {
      // Result code 3 shows the same weight error as local validation, then switches the widget
      // back off.
      showAlertDialog(activity.getString(R.string.weight_incorrect), dismissListener);
      returnChecker();
    } else {
      // Any other code shows the string resource whose ID the result reports.
      int error = result.getErrorText();
      showAlertDialog(activity.getString(error), dismissListener);
      returnChecker();
    }
  }

}
