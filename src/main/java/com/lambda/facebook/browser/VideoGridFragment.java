/*
 * Shows the app's downloaded videos in a grid and lets the user play, share, delete or rename each
 * one. onResume registers a media-store observer and calls restartLoader, which runs loadVideos on
 * a background thread; loadVideos queries the media store, drops rows whose files are gone and
 * hands the list to the adapter on the UI thread. Any media-store change, including ones this
 * fragment makes, restarts that loader. The count and newest id last shown are kept so that a
 * reload repaints the grid only when the data differs. A broadcast receiver and a stored
 * preference hide the banner and the remove-ads menu item.
 */
package com.lambda.facebook.browser;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.provider.MediaStore.MediaColumns;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.lambda.AdManager;
import com.lambda.downloader.activities.DownloadsProgressActivity;
import com.lambda.downloader.activities.HelpActivity;
import com.lambda.downloader.activities.MainActivity;
import com.lambda.downloader.activities.VideoPlayerActivity;
import com.lambda.downloader.billing.AdPreferences;
import com.lambda.downloader.billing.BillingManager;
import com.lambda.adapters.MediaAdapter;
import com.lambda.models.MediaItem;
import com.lambdallc.videodownloader.forfacebook.R;

import java.io.File;
import java.util.ArrayList;

public class VideoGridFragment extends Fragment {

	/**
	 * The adapter starts empty in onViewCreated and is filled only by loadVideos through setItems.
	 */
	MediaAdapter videoAdapter;
	GridView videoGrid;
	TextView emptyView;
	/**
	 * Created once by registerObserver and reused, so each onResume registers the same instance
	 * that onPause, onStop and onDestroy unregister.
	 */
	private ContentObserver mediaObserver;
	private Thread loaderThread;
	/**
	 * The last loaded count and newest id use -1 for an empty result, while the shown values use
	 * -2. A real load always yields a count of at least zero and an id of -1 or a row id, so a
	 * shown value of -2 never matches and forces the next load to repaint.
	 */
	private volatile int videoCount = -1;
	private volatile long latestVideoId = -1;
	private volatile int shownVideoCount = -2;
	private volatile long shownLatestVideoId = -2;
	MenuItem removeAdsItem;
	AdRemovalReceiver adRemovalReceiver;
	
	/**
	 * Synchronized, so a loader started by restartLoader waits until the interrupted earlier
	 * loader has left this method. The cursor argument is replaced by a fresh query. The finally
	 * block closes it on every exit, including the early returns. closeCursor ignores cursors that
	 * are already closed, so closing twice is harmless.
	 */
	private synchronized void loadVideos(Cursor cursor) {
		try {
			// Give the media store a moment to settle before querying
			Thread.sleep(350);
			cursor = queryVideos();
			if (cursor == null) {
				Thread.sleep(350);
				cursor = queryVideos();
				if (cursor == null)
					throw new Exception("Cursor is still null");
			}
			// Moving to the first row must come before hasCursorChanged, which reads the id of the
			// current row as the newest video because the query sorts newest first.
			cursor.moveToFirst();
			final ArrayList<MediaItem> items = new ArrayList<MediaItem>();
			MediaItem mediaItem;
			
			// For example, the first load with 3 videos and newest id 42 records 3 and 42. These
			// differ from the shown -2 values, so the grid repaints. A later load with the same 3
			// and 42 returns here without touching the UI.
			if (!hasCursorChanged(cursor))
				return;
			
			// Interruption is checked before, during and after the row loop, so a superseded
			// loader stops without posting a stale list.
			if (Thread.currentThread().isInterrupted()) {
				closeCursor(cursor);
				return;
			}
			
			if (cursor.getCount() > 0) {
				final int columnIndexId = cursor.getColumnIndex(MediaColumns._ID);
				final int columnIndexData = cursor.getColumnIndex(MediaColumns.DATA);
				do {
					if (Thread.currentThread().isInterrupted()) {
						closeCursor(cursor);
						return;
					}
					
					// The display name is the text after the last path separator, so a path ending
					// in "/clip.mp4" gives "clip.mp4".
					String fileName = cursor.getString(columnIndexData)
							.substring(cursor.getString(columnIndexData).lastIndexOf(File.separator) + 1);
					mediaItem = new MediaItem(cursor.getInt(columnIndexId), fileName, cursor.getString(columnIndexData));
					// Rows whose file no longer exists are removed from the media store instead of
					// shown. That delete can itself notify the observer and start another load.
					if (mediaItem.exists()) {
						items.add(mediaItem);
					} else {
						deleteFromMediaStore(mediaItem);
					}
				} while (cursor.moveToNext());
			}
			
			if (Thread.currentThread().isInterrupted()) {
				closeCursor(cursor);
				return;
			}
			
			// The visibility is based on the cursor's row count, not on how many files still
			// exist.
			final int emptyVisibility;
			if (cursor.getCount() > 0)
				emptyVisibility = View.INVISIBLE;
			else
				emptyVisibility = View.VISIBLE;
				
			getActivity().runOnUiThread(new Runnable() {
				public void run() {

					try {
						emptyView.setVisibility(emptyVisibility);
						videoAdapter.setItems(items);
						
						// When videos were found, MainActivity is told directly if it is active.
						// Otherwise a flag records the event for it to handle later.
						if (items.size() > 0) {
							if (MainActivity.isActive) 
								((MainActivity) getActivity()).onVideosLoaded();
							else
								MainActivity.pendingVideosLoaded = true;
						}
						
					} catch (Exception e) {
						// If updating the views fails, the shown values are reset so that the next
						// load repaints instead of seeing no change.
						shownVideoCount = -2;
						shownLatestVideoId = -2;
						Crashlytics.logException(e);
					}
				}
			});

			// These are recorded when the UI update is posted, not when it runs. The reset in the
			// runnable's catch therefore can overwrite them afterwards.
			shownVideoCount = videoCount;
			shownLatestVideoId = latestVideoId;
			closeCursor(cursor);
		} catch (Exception e) {
			closeCursor(cursor);
			if (e instanceof InterruptedException) {
				Thread.currentThread().interrupt();
				return;
			} 
			Crashlytics.logException(e);
		} finally {
			closeCursor(cursor);
		}
	}

	/**
	 * The Handler is bound to the looper of the calling thread, here the main thread from
	 * onResume, so onChange runs there.
	 */
	private void registerObserver() {
		if (mediaObserver == null) {
			mediaObserver = new ContentObserver(new Handler()) {
				@Override
				public boolean deliverSelfNotifications() {
					// Returning true means changes made through this app's own resolver also
					// restart the loader. This covers renames, deletes and the notifyChange calls
					// from scanAppFolder.
					return true;
				}

				@Override
				public void onChange(boolean selfChange) {
					super.onChange(selfChange);
					restartLoader();
				}

				@Override
				public void onChange(boolean selfChange, Uri uri) {
					super.onChange(selfChange, uri);
					restartLoader();
				}
			};
		}
	}

	/**
	 * Interrupts any running loader and starts a new one. The new thread blocks on the lock of
	 * loadVideos until the old one exits at its next interrupt check or sleep.
	 */
	private void restartLoader() {
		try {
			if (loaderThread != null) {
				loaderThread.interrupt();
				loaderThread = null;
			}
		} catch (Exception e) {}
		loaderThread = new Thread(new Runnable() {
			Cursor cursor = null;
			@Override
			protected void finalize() throws Throwable {
				closeCursor(cursor);
				super.finalize();
			}
			public void run() {
				loadVideos(cursor);
			}
		});
		loaderThread.start();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);  
		// Without this, onCreateOptionsMenu and onOptionsItemSelected are not called for this
		// fragment.
		setHasOptionsMenu(true);
		adRemovalReceiver = new AdRemovalReceiver();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.grid_menu, menu);
		
		// Remove Ads Button
        try {
        	removeAdsItem = menu.findItem(R.id.action_remove_ads);
        	// The item is hidden when ads were already removed. Otherwise it stays visible until
        	// hideAds runs.
        	if(AdPreferences.isAdsRemoved(getActivity()))	{
        		removeAdsItem.setVisible(false);
        	}	
        } catch(Exception e) {
        	Crashlytics.logException(e);
        }
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_grid, container, false);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			getContext().getContentResolver().unregisterContentObserver(mediaObserver);
			if (loaderThread != null)
				loaderThread.interrupt();
		} catch (Exception e) {}
		shownVideoCount = -2;
		shownLatestVideoId = -2;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		// Each menu id is tested on its own, and the call always falls through to the superclass.
		if(item.getItemId() == R.id.action_remove_ads) {
			try{
				BillingManager.getInstance().launchPurchaseFlow(getActivity(), "com.lambda.videodownloader.subscription");
			} catch (Exception e) {
				Crashlytics.logException(e);
			}
		}

		// A refresh reloads at once. It also rescans the app folder so that files not yet in the
		// media store are indexed, and each finished scan notifies the observer, which reloads
		// again.
		if (item.getItemId() == R.id.action_refresh) {
			restartLoader();
			scanAppFolder();
		}

		if (item.getItemId() == R.id.action_help) {
			startActivity(new Intent(getActivity(), HelpActivity.class));
		}

		if (item.getItemId() == R.id.action_go_to_download_progress) {
			startActivity(new Intent(getActivity(), DownloadsProgressActivity.class));
		}

		if (item.getItemId() == R.id.action_privacy_policy) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://privacy.example/privacy_policy.html")));
		}
		return super.onOptionsItemSelected(item);
	}

    @Override
	public void onPause() {
		super.onPause();
		// Exceptions here are swallowed, so unregistering an observer that is not registered or
		// interrupting a finished thread does not stop the pause.
		try {
			getContext().getContentResolver().unregisterContentObserver(mediaObserver);
			if (loaderThread != null)
				loaderThread.interrupt();
		} catch (Exception e) {}
        // This pairs with the registerReceiver call in onResume. Unregistering a receiver that is
        // not registered throws, and that case is logged.
        try {
        	getActivity().unregisterReceiver(adRemovalReceiver);	
        } catch (Exception e) {
        	Crashlytics.logException(e);
        }
	}

	@Override
	public void onResume() {
		super.onResume();
		registerObserver();
		// Registered with notifyForDescendants true, so changes to any single video row under the
		// external video table also trigger a reload.
		getContext().getContentResolver().registerContentObserver(
				MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true,
				mediaObserver);
		restartLoader();
        
       	final IntentFilter intentFilter = new IntentFilter("android.action.ACTION_REMOVE_ADS_PURCHASED");
        getActivity().registerReceiver(adRemovalReceiver, intentFilter);
        
        // This handles a purchase made while the fragment was paused, when the receiver was not
        // registered to hear the broadcast.
        if (AdPreferences.isAdsRemoved(getActivity()))
        	hideAds();
	}

	@Override
	public void onStop() {
		super.onStop();
		try {
			getContext().getContentResolver().unregisterContentObserver(mediaObserver);
			if (loaderThread != null)
				loaderThread.interrupt();
		} catch (Exception e) {}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		AdView adView = view.findViewById(R.id.grid_admobBanner);
		try {
			adView.loadAd(new AdRequest.Builder().build());
		} catch (Exception e) {
		}

		emptyView = view.findViewById(R.id.noVideosTextView);
		getActivity().getSharedPreferences("rating", 0);
		
		videoGrid = view.findViewById(R.id.videosGrid);
		// A tap shows an interstitial ad first and then the options for the tapped position.
		videoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				AdManager.showInterstitial(getActivity());
				
				showOptionsDialog(position);
				
			}
		});
		videoAdapter = new MediaAdapter(getActivity().getApplicationContext(),new ArrayList<MediaItem>());
		videoGrid.setAdapter(videoAdapter);
		
	}

	/**
	 * Points the media-store row with this item's id at the new path, so the next query returns
	 * the renamed file.
	 */
	void updateMediaPath(MediaItem item, String path) {
		ContentValues values = new ContentValues(1);
		values.put(MediaColumns.DATA, path);
		getActivity().getContentResolver().update(
				MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values,
				BaseColumns._ID + "=" + item.getId(), null);
	}

	/**
	 * The extension is kept from the last dot in the old path. For example, a path ending in
	 * "/clip.mp4" renamed to "holiday" becomes the same folder plus "holiday.mp4". A path without
	 * a dot makes substring throw.
	 */
	void renameFile(MediaItem item, String newMediaItemName) {
		String originalPath = item.getAbsolutePath();
		String extension = originalPath.substring(originalPath
				.lastIndexOf("."), originalPath.length());
		String tempPath = originalPath
				.substring(0, originalPath.lastIndexOf("/") + 1)
				+ newMediaItemName + extension;
		File newFile = new File(tempPath);
		// The rename never overwrites a file. The user is told, and nothing changes.
		if (newFile.exists()) {
			Toast.makeText(getActivity(), R.string.file_name_exists,
					Toast.LENGTH_LONG).show();
			return;
		}
		if (item.renameTo(newFile)) {
			updateMediaPath(item, tempPath);
			item.setName(newMediaItemName + extension);
			// After a rename the count and newest id can be unchanged. Resetting the shown id
			// makes the restarted loader repaint anyway, so the new name appears.
			shownLatestVideoId = -2;
			restartLoader();
		}
	}

	/**
	 * With an empty or null path, the id is deleted from the images, video and generic files
	 * tables, since the file type cannot be told. Otherwise a ".jpg" path, in any letter case, is
	 * deleted from images, and any other path from video.
	 */
	private void deleteFromMediaStore(MediaItem item) {
		try {
			if (item.getAbsolutePath() == null || item.getAbsolutePath().length() == 0) {
				getContext().getContentResolver()
						.delete(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, item.getId()), null, null);
				getContext().getContentResolver()
						.delete(ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, item.getId()), null, null);
				getContext().getContentResolver()
						.delete(ContentUris.withAppendedId(MediaStore.Files.getContentUri("external"), item.getId()), null, null);
				return;
			}
		} catch (Exception e) {
			Crashlytics.logException(e);
		}
		if(item.getAbsolutePath().toLowerCase().endsWith(".jpg")) {
			getContext().getContentResolver()
					.delete(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, item.getId()), null, null);
		} else {
			getContext().getContentResolver().delete(ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,item.getId()), null, null);
		}
	}
	
	private Cursor queryVideos() {
		// Only the id and path are fetched. Rows are limited to paths containing the package name
		// and sorted newest first.
		String[] projection = { MediaColumns._ID, MediaColumns.DATA };
		Uri contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

		return getContext().getContentResolver().query(contentUri,
				projection, MediaColumns.DATA + " like ? ",
				new String[] { "%" + getActivity().getPackageName() + "%" },
				MediaStore.Video.Media.DATE_ADDED + " DESC");
	}

	public void showOptionsDialog(final int position) {
		// The position of each option in this array is the which value tested below: 0 play, 1
		// share, 2 delete, 3 rename, 4 cancel.
		CharSequence[] options = {
				getResources().getString(R.string.play_option),
				getResources().getString(R.string.share_option),
				getResources().getString(R.string.delete_option),
				getResources().getString(R.string.renameFile),
				getResources().getString(R.string.cancel_option) };

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setItems(options, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
				try {
					// The item is looked up when an option is clicked, using the position captured
					// when the dialog was opened.
					MediaItem mediaItem = videoAdapter.getItem(position);
					// A path ending in ".mp4" (case-sensitive) is treated as video. Every other
					// path is sent with an image type.
					String type = (mediaItem.getAbsolutePath().endsWith(".mp4")) ? "video/*" : "image/*";
					
					if (which == 0) { 
						// MP4 files open in the app's own player with streamed set to false. Other
						// files go to any app that handles ACTION_VIEW for the file URI.
						if (mediaItem.getAbsolutePath().endsWith(".mp4")) {
							Intent intent = new Intent(getActivity(), VideoPlayerActivity.class);
							intent.putExtra("videoUrl", mediaItem.getAbsolutePath());
							intent.putExtra("streamed",false);
							startActivity(intent);
						} else {
							Intent intent = new Intent();
							intent.setAction(	android.content.Intent.ACTION_VIEW);
							intent.setDataAndType(	Uri.fromFile(mediaItem), type);
							startActivity(intent);
						}
					}
					
					if (which == 1) {
						Intent shareIntent = new Intent();
						shareIntent.setAction(Intent.ACTION_SEND);
						shareIntent.putExtra(Intent.EXTRA_STREAM,Uri.fromFile(mediaItem));
						shareIntent.setType(type);
						startActivity(Intent.createChooser(shareIntent, "Send video via:"));
					}
					
					if (which == 2) {
						showDeleteConfirm(mediaItem, position);
					}
					
					if (which == 3) {
						showRenameDialog(mediaItem);
					}
					
					if (which == 4) {					
						dialog.dismiss();					
					}
				} catch (Exception e) {
					Crashlytics.logException(e);
				}
			}
		});
		builder.show();
	}

	/**
	 * Accepts null and already-closed cursors, so callers can close along every path without
	 * checking first.
	 */
	private void closeCursor(Cursor c) {
		if (c != null && !c.isClosed()) {
			c.close();
		}
	}
	
	void showRenameDialog(final MediaItem item) {
		LayoutInflater li = LayoutInflater.from(getActivity());
		View promptsView = li.inflate(R.layout.rename_dialog, null);
 
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
		alertDialogBuilder.setView(promptsView);
 
		final EditText renameEditText = promptsView.findViewById(R.id.rename_edittext);
		// The name is shown up to its last dot, the extension that renameFile keeps.
		renameEditText.setText(item.getDisplayName().substring(
				0,
				item.getDisplayName().lastIndexOf(".")));
		alertDialogBuilder.setCancelable(true);
		alertDialogBuilder
				.setPositiveButton(R.string.rename_dialog_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						String newMediaItemName = renameEditText.getText().toString();
						renameFile(item, newMediaItemName);
						try
						{
							AdManager.showInterstitial(getActivity());
							
						} catch (Exception e) {
							Crashlytics.logException(e);
						}
					}
				});
		alertDialogBuilder.setNegativeButton(R.string.rename_dialog_cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		// The dialog is created before the listener so that the listener can set the soft-input
		// mode on its window. This keeps the keyboard open once the text field gains focus.
		final AlertDialog dialog = alertDialogBuilder.create();
		renameEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
		});
		
		dialog.show();
        try {
        	// Requesting focus after show fires the focus listener above, which brings up the
        	// keyboard.
        	renameEditText.requestFocus();
        } catch (Exception e) {
			Crashlytics.logException(e);
        }
	}
	
	public void showDeleteConfirm(final MediaItem item, final int position) {

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
		alertDialogBuilder.setMessage(getResources().getString(R.string.delete_alert));
		alertDialogBuilder.setPositiveButton(getString(R.string.confirm_yes),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						try {
							// A failure to delete the file is ignored. The media-store row and the
							// grid entry are still removed.
							item.delete();
						} catch (Exception e) {}
						try {
							deleteFromMediaStore(item);
							videoAdapter.removeItem(item);
							// The empty-state text follows the adapter's remaining count, as
							// loadVideos does after a load.
							if (videoAdapter.getCount() > 0) {
								emptyView.setVisibility(View.INVISIBLE);
							} else {
								emptyView.setVisibility(View.VISIBLE);
							}
						} catch (Exception e) {
							Crashlytics.logException(e);
						}
					}
				});
		alertDialogBuilder.setNegativeButton(getString(R.string.confirm_no),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		// The dialog is built in every case but shown only for a non-null item.
		if (item != null) {
			alertDialogBuilder.show();
		}
	}
	
	private void scanAppFolder() {
		// Kept here, since the fragment may have left its activity when the scan completes.
		final Activity activity = getActivity();
		// Runs off the UI thread because listing the folder touches storage.
		new Thread(new Runnable() {

			public void run() {
				try {
					final File extDir = new File(
							Environment.getExternalStorageDirectory(),
							activity.getPackageName());
					// Only the top-level entries of the package-named folder on external storage
					// are passed to the scanner. Subfolders are not walked, and an empty folder
					// ends the scan early.
					if (extDir.isDirectory()) {
						if (extDir.listFiles().length == 0) {
							return;
						}
						final ArrayList<String> paths = new ArrayList<String>();
						File[] files = extDir.listFiles();
						for (File f : files)
							paths.add(f.getAbsolutePath());
						String[] scanFiles = new String[paths.size()];
						scanFiles = paths.toArray(scanFiles);
						MediaScannerConnection.scanFile(activity
								.getApplicationContext(), scanFiles, null,
								new MediaScannerConnection.OnScanCompletedListener() {
									public void onScanCompleted(String path,
											final Uri contentUri) {
										// A scanned file with a content URI triggers notifyChange
										// on the UI thread. If the observer is registered, that
										// restarts the loader.
										if (contentUri != null) {
											activity
													.runOnUiThread(
															new Runnable() {
																public void run() {
																	activity
																			.getContentResolver()
																			.notifyChange(
																					contentUri,
																					null);
																}
															});
										}
									}
								});
					}
				} catch (Exception e) {
					Crashlytics.logException(e);
				}
			}

		}).start();
	}
	
	// Records the current count and newest id; true when they differ from what is shown
	private boolean hasCursorChanged(Cursor cursor) {
		// The cursor must already be on its first row, which is the newest row because of the
		// query's sort order.
		final int newCount = cursor.getCount();
		if (newCount > 0)
			latestVideoId = cursor.getLong(cursor
					.getColumnIndex(BaseColumns._ID));
		else
			latestVideoId = -1;
		videoCount = newCount;
		return videoCount != shownVideoCount || latestVideoId != shownLatestVideoId;
	}
	
	/**
	 * Registered in onResume and unregistered in onPause, so a purchase broadcast hides ads only
	 * while the fragment is resumed.
	 */
	class AdRemovalReceiver extends BroadcastReceiver {

	       @Override
	       public void onReceive(Context context, Intent intent) {
	    	   try {
	    	   hideAds();   
	    	   } catch (Exception e) {
	    		   Crashlytics.logException(e);
	    	   }
	       }
	   }
	
	/**
	 * The menu item may not exist yet if the menu has not been created, and that case is logged.
	 * The banner is removed from layout with GONE rather than just made invisible.
	 */
	private void hideAds() {
        try {
        	removeAdsItem.setVisible(false);
        } catch (Exception e) {
        	Crashlytics.logException(e);
        }
        getView().findViewById(R.id.grid_admobBanner).setVisibility(View.GONE);
	}
}
