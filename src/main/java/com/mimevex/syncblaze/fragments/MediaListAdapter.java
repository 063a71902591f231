/*
 * Shows media items for MediaUploadActivity with thumbnails, a video-duration badge and a
 * tap-to-select toggle. The constructor builds an LruCache sized from the device memory class and
 * starts a background task that fills it with thumbnails. getView reads a thumbnail from the cache
 * and loads it directly on a miss. Selection lives in the activity: each tap adds or removes the
 * item there and updates the checkbox and the highlight overlay. Name, size, time and URI are
 * filled from the file path the first time an item without a URI is displayed.
 */
package com.mimevex.syncblaze.fragments;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.support.v4.util.LruCache;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.mimevex.syncblaze.R;
import com.mimevex.syncblaze.activities.MediaUploadActivity;
import com.mimevex.syncblaze.entities.UploadFileDEM;
import com.mimevex.syncblaze.utils.APIHandler;
import com.mimevex.syncblaze.utils.FileSystemManager;
import com.mimevex.syncblaze.utils.Utilities;

import java.io.File;
import java.util.ArrayList;

public class MediaListAdapter extends ArrayAdapter<UploadFileDEM> {

	public static final String TAG = MediaListAdapter.class.getName();

	private MediaUploadActivity activity = null;
	private ArrayList<UploadFileDEM> files = null;
	
	private FileSystemManager manager = null;
	
	/**
	 * Keyed by upload ID; the limit is in bytes because sizeOf returns the bitmap's byte count.
	 */
	private LruCache<Long, Bitmap> cache = null;

	public MediaListAdapter(MediaUploadActivity activity, int resourceId, ArrayList<UploadFileDEM> files) {
		super(activity, resourceId, files);
		
		this.activity = activity;
		this.files = files;

		manager = new FileSystemManager();
		
		initMemoryCache();
	}
	
	private void initMemoryCache() {
		ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
		int memoryClass = am.getMemoryClass();
		// The cache holds at most an eighth of the memory class, counted in bytes. A memory class of
		// 64 gives 8,388,608.
		final int cacheSize = 1024 * 1024 * memoryClass / 8;
		
		cache = new LruCache<Long, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(Long id, Bitmap thumbnail) {
				// Example: a 100x100 ARGB_8888 bitmap has 400 row bytes, so it counts as 40,000
				// bytes.
				return thumbnail.getRowBytes() * thumbnail.getHeight();
			}
		};
		// Starts after the cache is assigned, so the background task can put entries into it.
		loadThumbnailsIntoCache();
	}
	
	private void loadThumbnailsIntoCache() {

		AsyncTask<String, String, String> task = new AsyncTask<String, String, String>() {

			@Override
			protected String doInBackground(String... params) {
				for(UploadFileDEM fileDem : files) {
					long id = fileDem.getUploadID();
					Bitmap thumbnail = manager.getThumbnail(activity, fileDem.getMediaType(), id);
					// Null thumbnails are not cached, so getView tries to load those again.
					if(thumbnail != null) {
						cache.put(id, thumbnail);
					}
				}

				return null;
			}
		};
		
		// If Utilities.isLatest() is false, execute("") is used; otherwise the task runs on
		// APIHandler's THREAD_POOL_EXECUTOR.
		if (!Utilities.isLatest()) {
			task.execute("");
		} else {
			task.executeOnExecutor(APIHandler.THREAD_POOL_EXECUTOR);
		}
	}
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View galleryListView = activity.getLayoutInflater().inflate(R.layout.gallery_list_item, null);

		try {
			final UploadFileDEM fileDem = files.get(position);
			
			if(galleryListView != null && fileDem != null) {
				
				ImageView imgFileType = (ImageView)galleryListView.findViewById(R.id.gallery_item_thumbnail);
				if(imgFileType != null) {
					long id = fileDem.getUploadID();
					Bitmap thumbnail = cache.get(id);
					// On a cache miss the thumbnail is loaded on the calling thread, and the
					// result is not added to the cache.
					if(thumbnail == null) {
						thumbnail = manager.getThumbnail(activity, fileDem.getMediaType(), id);
					}
					if(thumbnail != null) {
						imgFileType.setImageBitmap(thumbnail);
					}
				}
				
				View videoItem = galleryListView.findViewById(R.id.gallery_video_item);
				if(fileDem.getMediaType().equals(FileSystemManager.MEDIA_TYPE_VIDEO)) {
					TextView txtDuration = (TextView)galleryListView.findViewById(R.id.video_length);
					// formatElapsedTime treats its argument as seconds, so 125 becomes "02:05".
					String duration = DateUtils.formatElapsedTime(fileDem.getDuration());
					txtDuration.setText(duration);
					videoItem.setVisibility(View.VISIBLE);
				}
				else {
					videoItem.setVisibility(View.GONE);
				}
				
				final FrameLayout frameThumbnail = (FrameLayout)galleryListView.findViewById(R.id.thumbnail_container);
				
				final ImageView imgSelect = (ImageView)galleryListView.findViewById(R.id.gallery_item_checkbox);
				
				// Selection is read from the activity on each bind, so the row reflects the
				// current selection.
				ArrayList<UploadFileDEM> selectedFiles = activity.getSelectedFiles();
				if(selectedFiles != null && selectedFiles.contains(fileDem)) {
					imgSelect.setImageResource(R.drawable.gallery_item_checked);
					
		            frameThumbnail.setForeground(activity.getResources().getDrawable(R.drawable.select_thumbnail));
				}
				else {
					imgSelect.setImageResource(R.drawable.gallery_item_unchecked);
					
					frameThumbnail.setForeground(null);
				}

				View.OnClickListener eventListener = new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Selection is read again at tap time, because it may have changed since
						// the row was built.
						ArrayList<UploadFileDEM> selectedFiles = activity.getSelectedFiles();
						if(selectedFiles != null && selectedFiles.contains(fileDem)) {
							activity.removeFromSelectedFiles(fileDem);
							
							imgSelect.setImageResource(R.drawable.gallery_item_unchecked);
							
							frameThumbnail.setForeground(null);
						}
						else {
							activity.addToSelectedFiles(fileDem);

							imgSelect.setImageResource(R.drawable.gallery_item_checked);
							
							frameThumbnail.setForeground(activity.getResources().getDrawable(R.drawable.select_thumbnail));
						}
					}
				};
				galleryListView.setOnClickListener(eventListener);
				
				// A null URI marks an item whose file details have not been filled; once
				// initFileDem sets it, later binds skip this step.
				if(fileDem.getFileURI() == null) {
					initFileDem(fileDem);
				}
			}
		}
		catch (Exception e) {
		}

		return galleryListView;
	}
	
	private void initFileDem(UploadFileDEM fileDem) {
		
		File file = new File(fileDem.getFilePath());
		
		fileDem.setFileName(file.getName());
		// File.length and lastModified return 0 for a path that does not exist, so such items get
		// a size and time of 0.
		fileDem.setFileSize(file.length());
		fileDem.setModifiedTime(file.lastModified());
		fileDem.setFileURI(file.toURI());
	}
	
	/**
	 * Adds items one at a time through ArrayAdapter.add.
	 */
	public void addAll(ArrayList<UploadFileDEM> fileList) {
		for(UploadFileDEM fileDem : fileList) {
			add(fileDem);
		}
	}
}
