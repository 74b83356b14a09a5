/*
 * Drives a drag-reorderable two-column image grid built on the dynamic-grid library. The caller's
 * list is kept in images, and reorderItems lets the base class apply the move, then repeats it on
 * images. Delete taps are not handled here: the tapped image's index is passed to the owning
 * fragment when it implements ItemsRemover. The constructor re-initialises the shared image loader
 * with EXACTLY scaling and 300x300 memory entries.
 */
package com.dorrador.tracknblog.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.dorrador.tracknblog.R;
import com.dorrador.tracknblog.db.models.TrackImage;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

import org.askerov.dynamicgid.BaseDynamicGridAdapter;

public class ImagesEditAdapter extends BaseDynamicGridAdapter {

	public static interface ItemsRemover {
		public void askForDelete(int index);
	}

	Fragment fr;
	LayoutInflater inflater;
	List<TrackImage> images;
	ImageLoader loader;

	public ImagesEditAdapter(List<TrackImage> items, Fragment fragment) {
		super(fragment.getActivity(), items, 2);
		FragmentActivity activity = fragment.getActivity();
		this.fr = fragment;
		this.images = items;
		inflater = LayoutInflater.from(activity);
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
		.cacheInMemory(true).cacheOnDisc(true)
		.imageScaleType(ImageScaleType.EXACTLY).build();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				activity).memoryCacheExtraOptions(300, 300)
				.defaultDisplayImageOptions(defaultOptions).build();
		// Destroying before init is needed because init has no effect on a loader that is already
		// initialised.
		this.loader = ImageLoader.getInstance(); 
		loader.destroy();
		loader.init(config);
	}

	@Override
	public void reorderItems(int originalPosition, int newPosition) {
		super.reorderItems(originalPosition, newPosition);
		TrackImage mMovedItem = images.get(originalPosition);
		images.remove(originalPosition);
		images.add(newPosition, mMovedItem);
	}

	@Override
	public void removeItem(int position) {

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CheeseViewHolder holder;
		// Rows are recycled through the holder kept in the tag, so build() must reset every view
		// it touches.
		if (convertView == null) {
			convertView  = inflater.inflate(R.layout.image_item, null);
			holder = new CheeseViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (CheeseViewHolder) convertView.getTag();
		}
		TrackImage image = (TrackImage) getItem(position);
		holder.build(image.getLoadingUri(), image);
		return convertView;
	}

	private class CheeseViewHolder {
		private ImageView image;
		private View btnDelete;

		private CheeseViewHolder(View v) {
			image = (ImageView) v.findViewById(R.id.img_pic);
			btnDelete = v.findViewById(R.id.btn_delete);
		}

		void build(String url, TrackImage image) {
			// Clears the previous bitmap so a recycled cell does not show the old photo while the
			// new one loads.
			this.image.setImageBitmap(null);
			loader.displayImage(url, this.image);
			btnDelete.setTag(image);
			btnDelete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					TrackImage image = (TrackImage) v.getTag();
					// The index is looked up in mItems at tap time, so it reflects any reordering
					// since the cell was bound; it is -1 if the image is no longer there.
					int index = mItems.indexOf(image);
					if (fr instanceof ItemsRemover) {
						((ItemsRemover) fr).askForDelete(index);
					}
				}
			});
		}
	}
}
