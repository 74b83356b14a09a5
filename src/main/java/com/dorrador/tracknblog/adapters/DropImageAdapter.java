/*
 * Backs a photo grid for a finished training, with an extra placeholder cell for each null item
 * that lets the user add a photo and also acts as the drop zone for deleting one. Locally stored
 * images are displayed and wired to the parent grid's touch, click and long-click handling, while
 * remote images load from a resolved URL and get no handlers. Reordering and removal change the
 * shared list on the calling thread and refresh the grid, then save a copy of the list through the
 * training repository on a background thread. The constructor re-initialises the process-wide
 * image loader with an EXIF-aware decoder, replacing whatever configuration it had before.
 */
package com.dorrador.tracknblog.adapters;

import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrador.tracknblog.App;
import com.dorrador.tracknblog.R;
import com.dorrador.tracknblog.api.http.UrlResolver;
import com.dorrador.tracknblog.db.TrainingRepo;
import com.dorrador.tracknblog.db.models.OfflineImage;
import com.dorrador.tracknblog.db.models.TrackImage;
import com.dorrador.tracknblog.dragndrop.DeleteZone;
import com.dorrador.tracknblog.dragndrop.DragController;
import com.dorrador.tracknblog.dragndrop.DynGridView;
import com.dorrador.tracknblog.dragndrop.GridViewImageWrapper;
import com.dorrador.tracknblog.ui.fragments.tracker.TrainingDoneFragment;
import com.dorrador.tracknblog.utils.RetinaIconsFont;
import com.drew.imaging.ImageMetadataReader;
import com.drew.metadata.Metadata;
import com.drew.metadata.exif.ExifIFD0Directory;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.decode.ImageDecodingInfo;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class DropImageAdapter extends BaseAdapter implements DynGridView.Changeable {

	List<TrackImage> objs;
	LayoutInflater inflater;
	DynGridView gv;
	DragController controller;
	/**
	 * Held weakly so the adapter does not keep the fragment reachable; remove() and the
	 * placeholder's click handler reach it through get().
	 */
	WeakReference<TrainingDoneFragment> fr;
	public static final int COLUMNS_COUNT = 6;
	DisplayImageOptions defaultOptions;
	ImageLoaderConfiguration config;
	ImageLoader loader;
	
	/**
	 * Read through getEdit() and written through setEdit(), which also redraws the grid.
	 */
	boolean edit = false;

	public DropImageAdapter(TrainingDoneFragment fragment,
			List<TrackImage> objs, DragController controller, DynGridView gv) {
		this.fr = new WeakReference<TrainingDoneFragment>(fragment);
		this.inflater = LayoutInflater.from(App.getContext());
		this.objs = objs;
		this.controller = controller;
		this.gv = gv;
		
		// These plain options become the loader's defaults; defaultOptions below adds 5-pixel
		// rounded corners and is the set getView actually passes.
		DisplayImageOptions preload = new DisplayImageOptions.Builder()
		 .cacheInMemory(true)
		 .cacheOnDisc(true)
		 .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		 .build();

		 defaultOptions = new DisplayImageOptions.Builder()
		.displayer(new RoundedBitmapDisplayer(5))
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		.build();
		
		// LIFO processing loads the most recently requested cells first, which are the ones on
		// screen after scrolling; cached bitmaps are capped at 300x300 and decoding goes through
		// the EXIF-aware decoder below.
		this.config = new ImageLoaderConfiguration.Builder(App.getContext())
		.tasksProcessingOrder(QueueProcessingType.LIFO)
		.memoryCacheExtraOptions(300, 300)
		.imageDecoder(new CustomImageDecoder(true))
		.defaultDisplayImageOptions(preload)
		.build();
		
		// The loader is a singleton and init only takes effect on a loader that is not yet
		// initialised, so it is destroyed first to make this configuration apply.
		loader = ImageLoader.getInstance();
		loader.clearMemoryCache();
		loader.destroy();
		loader.init(config);
	}

	public int getCount() {
		return objs.size();
	}

	public Object getItem(int position) {
		return objs.get(position);
	}

	public long getItemId(int position) {
		return position;
	}
	
	public void setEdit(boolean value) {
		this.edit = value;
		notifyDataSetChanged();
	}
	
	public void set(int i, TrackImage image) {
		objs.set(i, image);
		notifyDataSetChanged();
	}

	/**
	 * The grid height is updated before notifying so the layout uses the new row count. The copy
	 * is taken before the thread starts so the save writes the order as it was at removal, even if
	 * the list changes afterwards.
	 */
	public void remove(int i) {
		final TrackImage obj = objs.get(i);
		objs.remove(i);
		final List<TrackImage> snapshot = new ArrayList<TrackImage>(objs);
		fr.get().updateGridHeight();
		notifyDataSetChanged();
		// Deletion runs first, then the remaining images are saved in their current order, both
		// off the UI thread.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				TrainingRepo.getInstance().deleteImage(obj);
				TrainingRepo.getInstance().saveImages(snapshot);
			}
		}).start();
		
	}
	
	/**
	 * Moves the item rather than exchanging two items: for [A,B,C,D] with fromIndex 0 and toIndex
	 * 2, removing A gives [B,C,D] and inserting at 2 gives [B,C,A,D]. The item at fromIndex must
	 * be an OfflineImage or the cast throws.
	 */
	@Override
	public void swapItems(int fromIndex, int toIndex) {
		final OfflineImage toMove = (OfflineImage) getItem(fromIndex);
		objs.remove(fromIndex);
		objs.add(toIndex, toMove);
		final List<TrackImage> snapshot = new ArrayList<TrackImage>(objs);
		notifyDataSetChanged();
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				TrainingRepo.getInstance().saveImages(snapshot);
			}
		}).start();
	}
	
	public boolean getEdit() {
		return edit;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new view is inflated on every call and convertView is never reused; a null item
		// produces the add/delete placeholder cell.
		View view;
		final TrackImage obj = (TrackImage) getItem(position);

		if (obj != null) {

			view = inflater.inflate(R.layout.simple_image_item, null);

			ImageView img = (ImageView) view.findViewById(R.id.img_pic);
			// The wrapper pairs the item with its view in the tag so drag handling can find both.
			view.setTag(new GridViewImageWrapper(obj, view));

			if (obj.isLocalExist()) {

				// The parent must implement all three listener interfaces or these casts throw.
				// The view id is set to the position so a handler can map the view back to its
				// index.
				view.setOnTouchListener((View.OnTouchListener) parent);
				view.setOnClickListener((View.OnClickListener) parent);
				view.setOnLongClickListener((View.OnLongClickListener) parent);
				loader.displayImage(obj.getLocalUri(), img, defaultOptions);
				view.setId(position);

			} else {
				String url = UrlResolver.getImageUrl(obj.getImage());
				loader.displayImage(url, img, defaultOptions);
				// Remote images get id -1 and none of the grid's listeners, so they cannot be
				// clicked or dragged through the grid.
				view.setId(-1);
			}

		} else {

			view = inflater.inflate(R.layout.simple_font_item, null);

			TextView img = (TextView) view.findViewById(R.id.txt_pic);
			img.setTypeface(RetinaIconsFont.getInstance());
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Tapping the placeholder starts the fragment's photo capture.
					fr.get().captureImageInitialization();
				}
			});
			view.setId(-1);
			// The placeholder's glyph view is registered as the grid's delete target, so the same
			// cell shows the add-photo look normally and the recycle look while an item is being
			// dragged.
			DeleteZone delete = new DeleteZone(img,
					R.drawable.btn_add_photo, R.drawable.btn_del_photo_normal,
					R.drawable.btn_del_photo_pressed, controller);
			delete.setDragOptions(R.string.font_photo,
					R.string.font_recycle, R.color.add_photo,
					R.color.recycle_red);
			gv.setDeleteView(delete);
		}
		return view;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}
	
	/**
	 * Replaces the base decoder's size and rotation step with a bounds-only decode followed by an
	 * EXIF orientation read through metadata-extractor.
	 */
	class CustomImageDecoder extends BaseImageDecoder{

		public CustomImageDecoder(boolean loggingEnabled) {
			super(loggingEnabled);
		}
		
		@Override
		protected ImageFileInfo defineImageSizeAndRotation(InputStream imageStream, ImageDecodingInfo decodingInfo) throws IOException {
		    BitmapFactory.Options opt = new BitmapFactory.Options();
		    // With inJustDecodeBounds set, only outWidth and outHeight are filled and no bitmap
		    // pixels are allocated.
		    opt.inJustDecodeBounds = true;
		    BitmapFactory.decodeStream(imageStream, null, opt);

		    ExifInfo exif = defineExifOrientation(decodingInfo.getImageUri());
		    return new CustomImageFileInfo(new ImageSize(opt.outWidth, opt.outHeight, exif.rotation), exif);
		 
			
		}
		
		@Override
		protected ExifInfo defineExifOrientation(String imageUri) {
			// Zero rotation without flipping is the result whenever any step below fails, for
			// example a URI that is not a local file, or no EXIF IFD0 directory or orientation
			// tag.
			ExifInfo exifInfo = new CustomExifInfo(0, false);
			try {
				String filePath = ImageDownloader.Scheme.FILE.crop(imageUri); 
				Metadata metadata = ImageMetadataReader.readMetadata(new File(filePath));
				Collection<ExifIFD0Directory> directories = metadata.getDirectoriesOfType(ExifIFD0Directory.class);
				// EXIF orientation 6 becomes 90 degrees, 3 becomes 180 and 8 becomes 270. Every
				// other value, including the mirrored ones, becomes 0, and flipping is never set.
				int orientation = directories.iterator().next().getInt(ExifIFD0Directory.TAG_ORIENTATION);
				switch (orientation) {
				case 8:
					orientation = 270;
					break;
				
				case 3:
					orientation = 180;
					break;
				
				case 6:
					orientation = 90;
					break;

				default:
					orientation = 0;
					break;
				}

				exifInfo = new CustomExifInfo(orientation, false);

			} catch (Exception e) {
				e.printStackTrace();
			}
			return exifInfo;
			
		}
		
		/**
		 * Forwards to the base constructor so this decoder can create its own file-info objects.
		 */
		class CustomImageFileInfo extends ImageFileInfo{

			protected CustomImageFileInfo(ImageSize imageSize, ExifInfo exif) {
				super(imageSize, exif);
			}
			
		}
		
		/**
		 * Forwards to the base constructors so orientation results can be built with a chosen
		 * rotation and flip.
		 */
		class CustomExifInfo extends ExifInfo{

			CustomExifInfo() {
			}

			CustomExifInfo(int rotation, boolean flipHorizontal) {
				super(rotation, flipHorizontal);
			}
			
		}
		
	}

}
