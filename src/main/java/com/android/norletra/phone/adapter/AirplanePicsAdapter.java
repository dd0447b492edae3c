/*
 * Shows a grid of pictures from AirPlaneImages entries. Each cell gets a fixed width and height
 * from dimension resources and is stretched to fill it. getView records the entry's image path in
 * the cell's holder and then calls loadImage. loadImage asks the AsyncImageLoader for the bitmap:
 * a bitmap returned at once is shown directly, and otherwise a placeholder is shown until the
 * callback delivers the bitmap. The callback sets the bitmap only if the holder still records the
 * same path.
 */
package com.android.norletra.phone.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.android.norletra.phone.entity.AirPlaneGetEntity;
import com.android.norletra.phone.hk.R;
import com.android.norletra.phone.util.AsyncImageLoader;

import norletra.core.widget.RoundedImageView;

import java.util.List;

/**
 * 图片网格adapter
 */
public class AirplanePicsAdapter extends ArrayAdapter<AirPlaneGetEntity.AirPlaneImages> {

	private LayoutInflater mInflater;
	private int width; // 图片的宽
	private int height; // 图片的高
	private AsyncImageLoader asyncImageLoader = null; // 图片异步加载器

	public AirplanePicsAdapter(Context context, List<AirPlaneGetEntity.AirPlaneImages> list) {
		super(context, 0, list);

		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// getDimension returns pixels as a float; the cast drops the fraction.
		width = (int) context.getResources().getDimension(R.dimen.airplane_gridview_item_width);
		height = (int) context.getResources().getDimension(R.dimen.airplane_gridview_item_height);

		asyncImageLoader = new AsyncImageLoader(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AirPlaneGetEntity.AirPlaneImages entity = getItem(position);

		GridHolder holder = null;
		if (convertView == null) {
			holder = new GridHolder();
			convertView = mInflater.inflate(R.layout.airplane_pics_item, null);
			holder.picImg = (RoundedImageView) convertView.findViewById(R.id.pic_item);

			convertView.setTag(holder);
		} else {
			holder = (GridHolder) convertView.getTag();
		}

		// 设置宽高
		holder.picImg.setLayoutParams(new AbsListView.LayoutParams(width, height));
		// FIT_XY stretches the bitmap to the exact cell size without keeping its aspect ratio.
		holder.picImg.setScaleType(ImageView.ScaleType.FIT_XY);

		String path = entity.getImage();
		// Recorded before loading, so a callback that arrives later is compared against the newest
		// path for this cell.
		holder.path = path;
		loadImage(path, holder.picImg);

		return convertView;
	}

	// 加载图片
	private void loadImage(String imageUrl, final ImageView imageView) {
		Bitmap bmp = asyncImageLoader.loadBitmap(imageUrl, new AsyncImageLoader.ImageCallback() {
			@Override
			public void imageLoaded(Bitmap imageBitmap) {
				// A cell used since for another picture keeps that one; the cell is its holder's tag.
				if (imageUrl.equals(((GridHolder) imageView.getTag()).path)) {
					imageView.setImageBitmap(imageBitmap);
				}
			}
		});

		// A null return means the bitmap was not available yet, so the placeholder fills the cell
		// until imageLoaded runs.
		if (null != bmp) {
			imageView.setImageBitmap(bmp);
		} else {
			imageView.setImageResource(R.drawable.airplane_default_pic);
		}
	}

	private class GridHolder {
		RoundedImageView picImg;
		// the picture the cell is bound to now
		String path;
	}
}
