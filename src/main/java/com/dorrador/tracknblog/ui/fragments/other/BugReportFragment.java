/*
 * Collects a bug report made of a required description, screenshots picked from the device and
 * dates chosen from log files on external storage, then sends it with BugReportSender. The unsent
 * draft is kept as JSON (through TempSaver) in the "BugReport" shared preferences. It is loaded in
 * onActivityCreated, saved in onDestroyView unless sent is set, and cleared after a successful
 * send. images backs the screenshot grid and dates backs the list of chosen dates. availableDates
 * is filled from the log folder and offered in a multi-choice dialog whose confirmed choice
 * replaces dates. sendReport starts the request with a progress dialog. onRequestComplete
 * dismisses it and, on result code 2, marks the report sent and finishes the activity once the
 * user confirms.
 */
package com.dorrador.tracknblog.ui.fragments.other;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dorrador.tracknblog.App;
import com.dorrador.tracknblog.R;
import com.dorrador.tracknblog.api.async.AsyncRequestExecutor;
import com.dorrador.tracknblog.api.async.BugReportSender;
import com.dorrador.tracknblog.api.async.ServerRequest;
import com.dorrador.tracknblog.api.http.ApiRequest;
import com.dorrador.tracknblog.ui.activities.BugTrackingActivity;
import com.dorrador.tracknblog.utils.BitmapUtils;
import com.dorrador.tracknblog.utils.DateFormat;
import com.dorrador.tracknblog.utils.ScreenNames;
import com.dorrador.tracknblog.utils.TempSaver;
import com.dorrador.tracknblog.utils.ViewUtils;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class BugReportFragment extends Fragment implements AsyncRequestExecutor.RequestListener {
    private static final int PICK_FROM_FILE = 13;
    BugTrackingActivity activity;
    EditText edDesc;
    List<Uri> images = new ArrayList<>();
    GridView grid;
    ImageAdapter imageAdapter;
    Button btnAddScreenshot;
    Button btnAddDate;
    Uri mImageCaptureUri;
    ProgressDialog prDialog;
    boolean sent;
    static DateTimeFormatter fmtBugReport = DateTimeFormat.forPattern("dd MMM, yyyy");
    List<DateTime> dates = new ArrayList<>();
    /**
     * Candidate log dates filled by scanLogs. dates holds the user's selection, matched against
     * these by equals in showDatesDialog.
     */
    List<DateTime> availableDates = new ArrayList<>();
    LinearLayout listDates;
    Handler handler;


    /**
     * Draft holder written to preferences. Images are kept as Uri strings so the draft round-trips
     * as JSON text, and getImages parses them back into Uri objects. The dates list is stored by
     * reference, not copied.
     */
    public class BugReport {
        String text;
        List<String> images;
        List<DateTime> dates;

        public BugReport(String text, List<Uri> images, List<DateTime> dates) {
            this.text = text;
            this.images = new ArrayList<>();
            for (Uri img : images) {
                this.images.add(img.toString());
            }
            this.dates = dates;
        }

        public List<Uri> getImages() {
            List<Uri> res = new ArrayList<>();
            for (String img : images) {
                res.add(Uri.parse(img));
            }
            return res;
        }

        public void setImages(List<String> images) {
            this.images = images;
        }

        public BugReport() {
        }
    }

    public static BugReportFragment getInstance() {
        BugReportFragment fr = new BugReportFragment();
        Bundle args = new Bundle();
        fr.setArguments(args);
        return fr;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fr_bug_tracking, container, false);

        edDesc = (EditText) view.findViewById(R.id.txt_desc);
        // Any touch on the root view hides the keyboard. Returning false leaves the touch
        // unconsumed, so children still get their events.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboard();
                return false;
            }
        });
        grid = (GridView) view.findViewById(R.id.grid);
        btnAddScreenshot = (Button) view.findViewById(R.id.btn_add_screenshot);
        btnAddDate = (Button) view.findViewById(R.id.btn_choose_date);
        listDates = (LinearLayout) view.findViewById(R.id.list_dates);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ImageLoader.getInstance().clearMemoryCache();

        getActivity().setTitle(R.string.bug_report);

        // Must run after onCreateView, since it writes into edDesc, and before the ImageAdapter is
        // built. It may replace images and dates with new lists, and the adapter binds to
        // whichever images list exists when it is constructed.
        loadFromPref();

        // Restores the last picked image Uri, which onSaveInstanceState stored under "imageUri".
        if (savedInstanceState != null) {
            String imgUri = savedInstanceState.getString("imageUri");
            if (imgUri != null)
                mImageCaptureUri = Uri.parse(imgUri);
        }

        activity = (BugTrackingActivity) getActivity();

        handler = new Handler();

        btnAddScreenshot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                captureImageInitialization();
            }
        });

        btnAddDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatesDialog();
            }
        });

        imageAdapter = new ImageAdapter();
        grid.setAdapter(imageAdapter);

        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping a thumbnail asks whether to remove that screenshot.
                final Uri uri = images.get(position);
                showAlertRemoveImg(uri);
            }
        });

        // scanLogs appends to availableDates on each call, and refreshDates draws any dates
        // restored from the draft.
        scanLogs();
        refreshDates();
    }

    @Override
    public void onStart() {
        super.onStart();
        Tracker tracker = ((App) getActivity().getApplication()).getTracker(App.TrackerName.APP_TRACKER);
        if (tracker != null) {
            tracker.setScreenName(ScreenNames.getName(BugReportFragment.class));
            tracker.send(new HitBuilders.AppViewBuilder().build());
        }
    }

    /**
     * Removes the first element equal to the Uri, then refreshes the adapter and recomputes the
     * grid height. "No" only dismisses the dialog.
     */
    private void showAlertRemoveImg(final Uri uri) {
        ViewUtils.showAlert(getActivity(), -1, App.getContext().getString(R.string.delete_screenshot),
                new ViewUtils.DialogButton(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        images.remove(uri);
                        imageAdapter.notifyDataSetChanged();
                        updateGridHeight();
                    }
                }, R.string.yes, 1),

                new ViewUtils.DialogButton(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }, R.string.no, 2));
    }

    /**
     * Sets the grid's height explicitly to fit every row, using the first item's measured height
     * as the row height. Example: 7 images give 7 / 6 = 1 row plus 1 for the remainder, so 2 rows,
     * and height = 2 × item height + 1 × divider. With no images the height is set to 0.
     */
    public void updateGridHeight() {
        int calculatedHeight = 0;

        int desiredWidth = grid.getMeasuredWidth();


        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(desiredWidth, View.MeasureSpec.UNSPECIFIED);

        if (!images.isEmpty()) {
            View listViewItem = imageAdapter.getView(0, null, grid);
            listViewItem.measure(widthMeasureSpec, View.MeasureSpec.UNSPECIFIED);
            // six images per row
            int rows = imageAdapter.getCount() / 6;
            if (imageAdapter.getCount() % 6 > 0)
                rows++;
            double dividerSize = activity.getResources().getDimension(R.dimen.images_divider);
            calculatedHeight = (int) ((listViewItem.getMeasuredHeight() * rows) + (dividerSize * (rows - 1)));

        }

        ViewGroup.LayoutParams layoutParam = grid.getLayoutParams();
        layoutParam.height = calculatedHeight;
        grid.setLayoutParams(layoutParam);
        grid.requestLayout();
    }

    private void scanLogs() {
        // Each ".txt" file in the Dorrador folder on external storage stands for one log date,
        // parsed from its name. A missing folder gives null and adds nothing.
        File dir = new File(Environment.getExternalStorageDirectory() + File.separator + "Dorrador");
        String[] children = dir.list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                if (filename.endsWith(".txt"))
                    return true;
                else
                    return false;
            }
        });

        if (children != null)
            for (String str : children) {
                String fileName = str.replace(".txt", "");
                DateTime date = DateFormat.getDateFromFileName(fileName);
                // Inserting at index 0 lists the files in the reverse of the order File.list
                // returned them, and that order is not defined by the platform.
                availableDates.add(0, date);
            }

    }


    /**
     * Rebuilds the whole date list from dates. Each row's delete button removes its date and
     * rebuilds the list again.
     */
    private void refreshDates() {
        listDates.removeAllViews();
        for (final DateTime date : dates) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_date, listDates, false);
            TextView txtDate = (TextView) view.findViewById(R.id.txt_date);
            TextView btnDele = (TextView) view.findViewById(R.id.txt_delete);
            btnDele.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dates.remove(date);
                    refreshDates();
                }
            });

            txtDate.setText(fmtBugReport.print(date));
            listDates.addView(view);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ImageLoader.getInstance().clearMemoryCache();
        BitmapUtils.initImageLoader(App.getContext());
    }

    public void showAlert(String message) {
        ViewUtils.showAlert(activity, -1, message);
    }

    /**
     * Opens a system chooser for any image content; the picked Uri comes back in onActivityResult
     * under PICK_FROM_FILE.
     */
    public void captureImageInitialization() {


        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Complete action using"), PICK_FROM_FILE);
    }

    private void loadFromPref() {
        SharedPreferences prefs = App.getContext().getSharedPreferences("BugReport", 0);
        String rep = prefs.getString("report", null);
        BugReport report = TempSaver.getObject(rep, BugReport.class);
        // The description, images and dates are replaced only when TempSaver returns an object;
        // otherwise the field defaults stay.
        if (report != null) {
            edDesc.setText(report.text);
            images = report.getImages();
            dates = report.dates;
        }
    }

    private void clearInPref() {
        SharedPreferences prefs = App.getContext().getSharedPreferences("BugReport", 0);
        // Overwrites the stored draft, and commit writes synchronously before the success alert is
        // shown.
        prefs.edit().putString("report", "").commit();
    }

    private void saveToPref() {
        String desc = edDesc.getText().toString();

        SharedPreferences prefs = App.getContext().getSharedPreferences("BugReport", 0);
        String json = TempSaver.getJson(new BugReport(desc, images, dates));
        prefs.edit().putString("report", json).commit();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Saves the draft on every view teardown, including configuration changes, unless the
        // report has already been sent.
        if (!sent) {
            saveToPref();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case PICK_FROM_FILE:
                if (resultCode == Activity.RESULT_OK) {
                    // Kept in mImageCaptureUri as well so that onSaveInstanceState can store it.
                    mImageCaptureUri = data.getData();
                    addPhoto(mImageCaptureUri);
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;

        }
    }

    public void addPhoto(final Uri uri) {
        images.add(uri);
        // The grid height and adapter refresh are posted to the main loop so they run after
        // onActivityResult returns, once the grid has a measured width to use.
        handler.post(new Runnable() {
            @Override
            public void run() {
                updateGridHeight();
                imageAdapter.notifyDataSetChanged();
            }
        });
    }

    public class ImageAdapter extends ArrayAdapter<Uri> {
        public ImageAdapter() {
            // Binds to the images list present at construction; the resource id is unused because
            // getView inflates its own layout.
            super(BugReportFragment.this.getActivity(), -1, images);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater vi = LayoutInflater.from(getContext());
                convertView = vi.inflate(R.layout.simple_image_item, null);
            }

            ImageView img = (ImageView) convertView.findViewById(R.id.img_pic);
            // Loads the image asynchronously from the Uri string into the recycled view.
            ImageLoader.getInstance().displayImage((getItem(position)).toString(), img);

            return convertView;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mImageCaptureUri != null) {
            outState.putString("imageUri", mImageCaptureUri.toString());
        }
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(edDesc.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    public void onRequestComplete(ServerRequest request, ServerRequest.RequestResult result) {
        if (prDialog != null)
            prDialog.dismiss();

        // Only result code 2 counts as success. It sets sent so onDestroyView won't save the draft
        // again and clears the stored draft. Any other code shows the message resolved from the
        // error.
        if (result.getResultCode() == 2) {
            sent = true;
            clearInPref();
            ViewUtils.showAlert(getActivity(), -1, App.getContext().getString(R.string.bug_sent),
                    new ViewUtils.DialogButton(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            activity.finish();
                        }
                    }, R.string.ok, 1));

        } else {
            ViewUtils.showAlert(activity, -1, App.getContext().getString(ApiRequest.resolveError(result.getError())));
        }
    }

    ProgressDialog prDilog;
    boolean manualStop;

    /**
     * An empty description only shows an alert. Otherwise a progress dialog is kept in prDialog
     * for onRequestComplete to dismiss, and the sender gets the current dates and images lists.
     */
    public void sendReport() {
        hideKeyboard();
        String desc = edDesc.getText().toString();
        if (TextUtils.isEmpty(desc)) {
            ViewUtils.showAlert(getActivity(), -1, getString(R.string.fill_comment));
        } else {
            prDialog = ViewUtils.showProgressDialog(getActivity(), R.string.please_wait);
            BugReportSender sender = new BugReportSender(desc, dates, images);
            new AsyncRequestExecutor<>(this, sender).start();
        }
    }

    private void showDatesDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The local array shadows the field, so the field is reached as this.dates. Example:
        // available [A, B, C] with selection [B] pre-checks [false, true, false].
        final String[] dates = new String[availableDates.size()];
        final boolean[] selected = new boolean[availableDates.size()];
        for (int i = 0; i < availableDates.size(); i++) {
            if (this.dates.contains(availableDates.get(i)))
                selected[i] = true;
            dates[i] = fmtBugReport.print(availableDates.get(i));
        }

        builder.setMultiChoiceItems(dates, selected,
                new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int indexSelected, boolean isChecked) {
                        // Changes only the local array; the field changes only when OK is pressed,
                        // so Cancel or back leaves the selection as it was.
                        selected[indexSelected] = isChecked;
                    }
                }
        ).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Rebuilds the selection in availableDates order and then redraws the list.
                BugReportFragment.this.dates.clear();
                for (int i = 0; i < selected.length; i++) {
                    if (selected[i])
                        BugReportFragment.this.dates.add(availableDates.get(i));
                }
                refreshDates();
            }
        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Cancel action
            }
        }).setCancelable(true).setTitle(com.dorrador.tracknblog.R.string.choose_dates).create().show();
    }
}
