/*
 * Lets the user add, delete and reorder the photos of one track in a draggable grid. The track and
 * its photo list arrive in the fragment arguments; the `images` list and the grid adapter are
 * updated side by side on every add and delete, so the same index names the same photo in both.
 * New photos come from the camera or the gallery through activity results. They are copied into a
 * per-track cache folder and saved on a background thread, then appended on the main thread
 * through `handler`. Each add, delete or reorder logs an analytics event, builds an offline copy
 * of the track and posts a SyncEvent on the event bus.
 */
package com.dorrador.tracknblog.ui.fragments.track;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.dorrador.tracknblog.App;
import com.dorrador.tracknblog.R;
import com.dorrador.tracknblog.adapters.ImagesEditAdapter;
import com.dorrador.tracknblog.api.synchronize.OfflineSyncExecutor;
import com.dorrador.tracknblog.db.TrainingRepo;
import com.dorrador.tracknblog.db.UserRepo;
import com.dorrador.tracknblog.db.models.OfflineImage;
import com.dorrador.tracknblog.db.models.OfflineTrack;
import com.dorrador.tracknblog.db.models.OnlineTrackImage;
import com.dorrador.tracknblog.db.models.Track;
import com.dorrador.tracknblog.db.models.TrackImage;
import com.dorrador.tracknblog.db.models.User;
import com.dorrador.tracknblog.events.EventBus;
import com.dorrador.tracknblog.events.SyncEvent;
import com.dorrador.tracknblog.ui.activities.BaseActivity;
import com.dorrador.tracknblog.utils.BitmapUtils;
import com.dorrador.tracknblog.utils.CapturePhotoUtils;
import com.dorrador.tracknblog.utils.ScreenNames;
import com.dorrador.tracknblog.utils.ViewUtils;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.askerov.dynamicgid.DynamicGridView;

/**
 * Adding or editing images to training
 *
 */
public class TrackImagesFragment extends Fragment implements
		ImagesEditAdapter.ItemsRemover {

	/**
	 * Request codes that onActivityResult uses to tell a camera result from a gallery result.
	 */
	private static final int PICK_FROM_FILE = 3;
	private static final int PICK_FROM_CAMERA = 1;
	private static final int MAX_SIZE = 1200;
    /**
     * Starts empty so that updateView and the adapter still work when the arguments carry no
     * "images" key.
     */
    private List<TrackImage> images = new ArrayList<>();
    private BaseActivity activity;
	private DynamicGridView imagesGrid;
	private ProgressDialog prDialog;
	private User user;
	private Handler handler;
	private TextView txtWarining;
	private Track track;
	private ImagesEditAdapter adapter;
	/**
	 * File the camera is told to write into; it is kept in saved state so that a result arriving
	 * after recreation still finds the photo.
	 */
	private Uri mImageCaptureUri;
	TextView btnAddPhoto;

	/**
	 * The list is copied into an ArrayList so the Bundle can store it as Serializable; a null list
	 * leaves the key out, and the fragment then starts with an empty list.
	 */
	public static TrackImagesFragment getInstance(List<TrackImage> images,
			Track track) {
		TrackImagesFragment instance = new TrackImagesFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("training", track);
		if (images != null) {
			bundle.putSerializable("images", new ArrayList<>(images));
		}
		instance.setArguments(bundle);
		return instance;
	}

	/**
	 * Stamps every image with the track's ID, so it relies on the "training" key being present
	 * whenever "images" is.
	 */
	private void initArgs() {
		Bundle args = getArguments();
		if (args.containsKey("training")) {
			track = (Track) args.getSerializable("training");
		}
		if (args.containsKey("images")) {
			images = (List<TrackImage>) args.getSerializable("images");
			for(TrackImage trackImage: images){
				trackImage.setTrackID(track.getTrackID());
			}
		}
	}

	private void saveToBundle(Bundle outState) {
		outState.putSerializable("training", track);
		if (images != null) {
			outState.putSerializable("images", new ArrayList<>(images));
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fr_images_grid, container, false);
		txtWarining = (TextView) rootView.findViewById(R.id.txt_warining);
		imagesGrid = (DynamicGridView) rootView.findViewById(R.id.grid_images);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Must run before the adapter is built, because the adapter wraps the `images` list that
		// this call replaces.
		initArgs();

		activity = (BaseActivity) getActivity();

		if (savedInstanceState != null) {
			String uriStr = savedInstanceState.getString("imageUri");
			if (uriStr != null) {
				mImageCaptureUri = Uri.parse(uriStr);
			}
		}

		activity.setTitle(R.string.images);

		handler = new Handler();

		user = UserRepo.getInstance().getUser(User.loadUserID());

		updateView();
		adapter = new ImagesEditAdapter(images, this);
		imagesGrid.setAdapter(adapter);
		// When a drag ends, edit mode is closed, and each moved item is reported with its new
		// position so the order can be persisted and synced.
		imagesGrid.setOnDropListener(new DynamicGridView.OnDropListener() {
			@Override
			public void onActionDrop() {
				imagesGrid.stopEditMode();
			}

			@Override
			public void onReorderItems(Object item, int pos) {
				reorderItems((TrackImage) item, pos);
			}
		});
		// A long press starts drag mode; returning false leaves the event unconsumed, so other
		// long-press handling such as the registered context menu can still run.
		imagesGrid.setOnItemLongClickListener((parent, view, position, id) -> {
			imagesGrid.startEditMode();
			return false;
		});
		imagesGrid.setOnItemClickListener((parent, view, position, id) ->{
		});
		registerForContextMenu(imagesGrid);
		setActionBar();
	}

	/**
	 * Swaps the grid for the warning text when there are no photos, and back again once there is
	 * at least one.
	 */
	public void updateView() {
		if (images.isEmpty()) {
			imagesGrid.setVisibility(View.GONE);
			txtWarining.setVisibility(View.VISIBLE);
		} else {
			imagesGrid.setVisibility(View.VISIBLE);
			txtWarining.setVisibility(View.GONE);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Writes the current track and list into the fragment's own arguments, which survive
		// recreation, so initArgs later restores added and removed photos; outState itself only
		// carries the capture URI.
		saveToBundle(getArguments());

		if (mImageCaptureUri != null) {
			outState.putString("imageUri", mImageCaptureUri.toString());
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		activity.getMenuInflater().inflate(R.menu.menu_images, menu);
	}

	@Override
	public void onStart() {
		super.onStart();
		App application = (App) getActivity().getApplication();
		Tracker t = application.getTracker(App.TrackerName.APP_TRACKER);
		if (t != null) {
			t.setScreenName(ScreenNames.getName(TrackImagesFragment.class));
			t.send(new HitBuilders.AppViewBuilder().build());
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.delete_item:
			break;
		default:
			return super.onContextItemSelected(item);
		}
		return true;
	}

	/**
	 * Logs a photo-edit analytics event; nothing is sent when the app has no tracker.
	 */
	private void sendImageEdit() {
		App application = (App) activity.getApplication();
		Tracker t = application.getTracker(App.TrackerName.APP_TRACKER);
		if(t != null) {
			t.send(new HitBuilders.EventBuilder()
							.setCategory(App.getContext().getString(R.string.ga_cat_track))
							.setAction(App.getContext()
									.getString(R.string.ga_action_edit_photo))
							.build());
		}
	}

	/**
	 * Called by the adapter through ItemsRemover; the position is bound into the confirm button's
	 * listener when the dialog opens.
	 */
	@Override
	public void askForDelete(int pos){
		ViewUtils.showAlert(activity,
                -1, activity.getString(R.string.delete_photo), new ViewUtils.DialogButton(new DeleteListener(pos), R.string.dialog_ok, 1),
                new ViewUtils.DialogButton(dismissListener, R.string.cancel, 2));
	}

	/**
	 * The image is read before anything is removed. The deletion is recorded and synced, then the
	 * same index is removed from the adapter and the list to keep them aligned, and finally the
	 * local file is deleted.
	 */
	private void deletePhoto(int pos){
		sendImageEdit();
		TrackImage image = images.get(pos);
		TrainingRepo.getInstance().createImageDelete(image);
		OfflineTrack oTrain = TrainingRepo.getInstance().createOffline(track);
		sync(oTrain);
		adapter.remove(pos);
		images.remove(pos);
		image.deleteLocal();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.add_content, menu);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		activity.setMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
		case R.id.action_new:
			captureImageInitialization();
			return true;
		}
		return false;
	}

	public void setActionBar() {
		activity.setTitle(R.string.training_photos);
	}

	/**
	 * Refuses once the count reaches OfflineImage.MAX_IMAGES_COUNT; otherwise it offers a two-item
	 * chooser where item 0 is the camera and item 1 is the gallery.
	 */
	private void captureImageInitialization() {
		if (images.size() >= OfflineImage.MAX_IMAGES_COUNT) {
			ViewUtils.showAlert(activity, -1,
					activity.getString(R.string.too_many_photos));
		} else {
			final String[] items = new String[] { "Take from camera",
					"Select from gallery" };
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(
					activity,
					android.R.layout.select_dialog_item,items);
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setTitle("Select Image");
			builder.setAdapter(adapter,	(dialog, item) -> {
				// A fresh, timestamped temp file is chosen for either item; for the gallery it is
				// overwritten later by the URI the picker returns.
				mImageCaptureUri = Uri.fromFile(new File(activity
						.getExternalCacheDir(), "tmp_avatar_"
						+ System.currentTimeMillis() + ".jpg"));
				if (item == 0) {
					Intent intent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					if (Build.VERSION.SDK_INT < 24) {
						intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
					} else {
						File newFile = new File(mImageCaptureUri.getPath());
						Uri contentUri = FileProvider.getUriForFile(
								getActivity().getApplicationContext(),
								getActivity().getApplicationContext().getPackageName() + ".provider",
								newFile);
						intent.putExtra(MediaStore.EXTRA_OUTPUT, contentUri);
					}
					try {
						intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						// When no app can handle the capture intent, nothing is launched and no
						// message is shown.
						if (intent.resolveActivity(getActivity().getApplicationContext().getPackageManager()) != null) {
							startActivityForResult(intent, PICK_FROM_CAMERA);
						}
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
				} else {
					Intent intent = new Intent();

					intent.setType("image/*");
					intent.setAction(Intent.ACTION_GET_CONTENT);
					startActivityForResult(Intent.createChooser(intent,
							"Complete action using"), PICK_FROM_FILE);
				}
			});
			final AlertDialog dialog = builder.create();
			dialog.show();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored, and the capture URI is left as it was.
		if (resultCode != Activity.RESULT_OK)
			return;
		switch (requestCode) {
		case PICK_FROM_CAMERA:
			CapturePhotoUtils.addImageToGallery(mImageCaptureUri);
			sendPhoto(mImageCaptureUri);
			break;
		case PICK_FROM_FILE:
			mImageCaptureUri = data.getData();
			sendPhoto(mImageCaptureUri);
			break;
		}
	}	
	
	/**
	 * Shows a progress dialog, then copies and fixes the image off the main thread and saves it as
	 * an OfflineImage. Its position is the current list size, so with 2 photos the new one gets
	 * pos 2, the end of the list. List, adapter and sync updates are posted back to the main
	 * thread.
	 */
	public void sendPhoto(final Uri path) {
		showProgressDialog(R.string.please_wait);
		sendImageEdit();
		Thread tr = new Thread(new Runnable() {

			@Override
			public void run() {
				final Uri dest = randomPhotoLink();
				BitmapUtils.copy(path, dest);
				BitmapUtils.fixImageSync(dest);
				final OfflineImage image = new OfflineImage();
				image.setTrackID(track.getTrackID());
				image.setPos(images.size());
				image.setLocalPath(dest.toString());
				TrainingRepo.getInstance().saveImage(image);
				handler.post(new Runnable() {

					@Override
					public void run() {
						dismissProgressDialog();
						images.add(image);
						updateView();
						adapter.add(image);
						OfflineTrack oTrain = TrainingRepo.getInstance()
								.createOffline(track);
						sync(oTrain);
					}
				});
			}
		});
		tr.start();
	}	
	
	
	/**
	 * Builds a path such as <external cache>/<track ID>/tmp_<millis>.jpg, creating the per-track
	 * folder if it does not exist yet.
	 */
	private Uri randomPhotoLink() {
		File folder = new File(activity.getExternalCacheDir() + "/" + track.getTrackID());
		File dest = new File(folder, "tmp_"
				+ String.valueOf(System.currentTimeMillis()) + ".jpg");
		if(!folder.exists()) folder.mkdirs();
		return Uri.fromFile(dest);
	}

	
	/**
	 * Dialog listener that dismisses the dialog and passes newpos and the image's stored position
	 * to the adapter's reorderItems.
	 */
	class DilogListener implements android.content.DialogInterface.OnClickListener {

		OnlineTrackImage image;
		int newpos;

		public DilogListener(int newpos, OnlineTrackImage image) {
			super();
			this.newpos = newpos;
			this.image = image;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			adapter.reorderItems(newpos, image.getPos());
		}
	}
	
	/**
	 * Null items are ignored; otherwise the new order is stored through the repository before the
	 * offline track is built and synced.
	 */
	public void	reorderItems(final TrackImage image, final int newpos) {
		if(image==null)return;
		sendImageEdit();
		TrainingRepo.getInstance().updateOrder(image, newpos);
		OfflineTrack offline = TrainingRepo.getInstance().createOffline(track);
		sync(offline);
	}	

	/**
	 * Calls OfflineSyncExecutor.getInstance() and then posts a SyncEvent for the offline track
	 * with both flags set to true.
	 */
	private void sync(OfflineTrack oTrain) {
		OfflineSyncExecutor.getInstance();
		EventBus.getBus().post(new SyncEvent(oTrain, true, true));
	}

	/**
	 * Dismisses any open progress dialog first, so at most one is referenced at a time.
	 */
	public void showProgressDialog(int msgId) {
		dismissProgressDialog();
		prDialog = ViewUtils.showProgressDialog(
				activity, msgId);
	}		
	
	public void dismissProgressDialog() {
		if (prDialog != null) {
			prDialog.dismiss();
			prDialog = null;
		}
	}	
	
	/**
	 * Shared listener for cancel buttons; it only closes the dialog.
	 */
	DialogInterface.OnClickListener dismissListener = (dialog, which) -> dialog.dismiss();

	/**
	 * Holds the grid position captured when the delete confirmation was opened.
	 */
	class DeleteListener implements android.content.DialogInterface.OnClickListener {

		int pos;

		public DeleteListener(int pos) {
			super();
			this.pos = pos;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			deletePhoto(pos);
		}
	}

	/**
	 * Clears the menu this fragment set on the activity and re-initialises the image loader.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		activity.clearMenu();
        BitmapUtils.initImageLoader(activity);
	}

}
