/*
 * Gets a video for a post fragment either from a camera app or from a picker, checking storage
 * permissions first. It then checks size and duration, sends the file through VideoTrimmerActivity
 * and gives the trimmed result to the view's onVideoReady. Request codes link the steps: 230 for
 * the storage permission and 231 for the camera-path permission; 232 for camera capture, 233 for
 * the picker and 234 for the trimmer, all handled in onActivityResult or
 * onRequestPermissionsResult. pendingUri keeps a picked URI alive across a permission request so a
 * grant can resume it. Flags in the "perms" preferences track whether each permission set was
 * requested before and are reset once it is granted.
 */
package net.norderio.androidapps.ui.presenters;

import android.Manifest;
import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.MenuItem;
import android.view.ViewGroup;

import com.kennyc.bottomsheet.BottomSheet;
import com.kennyc.bottomsheet.BottomSheetListener;

import java.io.File;
import java.util.List;

import net.norderio.androidapps.AppApplication;
import net.norderio.androidapps.R;
import net.norderio.androidapps.ui.activities.BaseActivity;
import net.norderio.androidapps.ui.activities.VideoTrimmerActivity;
import net.norderio.androidapps.ui.fragments.newpost.BasePostFragment;
import net.norderio.androidapps.util.CrashReporter;
import net.norderio.androidapps.util.MediaFiles;

public class VideoPresenter extends BasePermissionPresenter {

	/**
	 * Always a BasePostFragment, as the constructor checks.
	 */
	private VideoViewInterface view;
	private Uri pendingUri;

	public VideoPresenter(VideoViewInterface view, BaseActivity activity, ViewGroup rootLayout) {
		super(activity, rootLayout, -1);
		if (view instanceof BasePostFragment) {
			this.view = view;
		} else {
			// Any other view type is rejected when the presenter is built, not when a video
			// arrives.
			throw new IllegalStateException("VideoViewInterface must be a compatible fragment");
		}
	}

	public void recordVideo() {
		if (hasCameraPermission()) {
			launchCamera();
		}
	}

	public void pickVideo() {
		if (hasStoragePermission()) {
			Intent intent = new Intent();
			intent.setType("video/mp4");
			intent.setAction(Intent.ACTION_GET_CONTENT);
			// The pick comes back to onActivityResult with request 233.
			activity.startActivityForResult(Intent.createChooser(intent, "Select Video"), 233);
		}
	}

	public void handlePickedVideo(Uri uri) {
		// Stored before the permission check, so if permission is missing the grant for request
		// 230 can call this again with the same URI; it is cleared only once the check passes.
		pendingUri = uri;
		if (hasStoragePermission()) {
			long fileSize = getValidFileLength(uri);
			// getValidFileLength returns -1 and has already shown a message for a missing or
			// oversized file; a zero-byte file also fails this test, but with no message.
			if (fileSize > 0) {
				view.onVideoReady(uri, false, fileSize);
			}
			pendingUri = null;
		}
	}

	/**
	 * The picker path needs both write and read storage permission, under request 230 and the
	 * "hasRequestCameraPermission" flag.
	 */
	private boolean hasStoragePermission() {
		String[] permissions = new String[]{
				Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_EXTERNAL_STORAGE
		};
		return ensurePermissions(permissions, "hasRequestCameraPermission", 230);
	}

	/**
	 * The camera path checks only write storage permission, under request 231 and its own flag.
	 */
	private boolean hasCameraPermission() {
		String[] permissions = new String[]{
				Manifest.permission.WRITE_EXTERNAL_STORAGE
		};
		return ensurePermissions(permissions, "hasRequestRealCameraPermission", 231);
	}

	/**
	 * Returns true only if every listed permission is granted. Otherwise it picks a prompt and
	 * returns false, and the caller resumes from onRequestPermissionsResult. The rationale check
	 * uses only the first permission in the array.
	 */
	private boolean ensurePermissions(String[] permissions, String preference, int requestCode) {
		boolean hasStoragePermission = true;
		for (String permission : permissions) {
			int hasStoragePermissionInt = ContextCompat.checkSelfPermission(AppApplication.getContext(), permission);
			hasStoragePermission = hasStoragePermission && hasStoragePermissionInt == PackageManager.PERMISSION_GRANTED;
		}

		if (!hasStoragePermission) {
			// True when the system says no rationale is needed, which covers both a first request
			// and a request that can no longer be shown; the stored flag tells these apart.
			boolean needsToRequestPermission = !ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[0]);

			if (needsToRequestPermission) {
				SharedPreferences permissionStatus = AppApplication.getInstance().getSharedPreferences("perms", Context.MODE_PRIVATE);
				boolean hasRequestedBefore = permissionStatus.getBoolean(preference, false);

				// Never asked before, so the request is made directly; if already asked, only a
				// snackbar is shown, since a new request would not appear.
				if (!hasRequestedBefore) {
					// request directly
					requestPermissions(permissions, preference, requestCode);
				} else if (requestCode == 231) {
					showPermissionSnackbar(R.string.permissions_camera_text);
				} else {
					showPermissionSnackbar(R.string.permissions_videos_text);
				}
			} else if (requestCode == 231) {
				// explain why the permission is needed
				showErrorDialog(R.string.permissions_explanation_camera_video);
			} else {
				showPermissionDialog(R.string.permissions_explanation_storage_video);
			}
			return false;
		}
		return true;
	}

	/**
	 * Re-requests the storage set with the same code and flag that hasStoragePermission uses, so
	 * the grant resumes the pick.
	 */
	@Override
	public void onPositiveClick() {
		String[] permissions = new String[]{
				Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_EXTERNAL_STORAGE
		};
		requestPermissions(permissions, "hasRequestCameraPermission", 230);
	}

	/**
	 * Re-requests the camera-path set with code 231, so the grant goes to launchCamera.
	 */
	@Override
	public void onNegativeClick() {
		String[] permissions = new String[]{
				Manifest.permission.WRITE_EXTERNAL_STORAGE
		};
		requestPermissions(permissions, "hasRequestRealCameraPermission", 231);
	}

	private void launchCamera() {
		Intent realCameraIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
		// The 180-second limit matches the 180000 ms upper bound checked in isDurationValid.
		realCameraIntent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 180);
		// With no camera app to handle the intent, this returns without any message.
		if (realCameraIntent.resolveActivity(activity.getPackageManager()) == null) {
			return;
		}
		// The camera app writes to this temp file through a FileProvider URI, and every app that
		// matches the intent gets read and write access to it.
		File photoFile = MediaFiles.getTempPickedFile();
		// Get the content URI for the video file
		Uri photoUri = FileProvider.getUriForFile(AppApplication.getContext(),
				AppApplication.getInstance().getString(R.string.app_file_provider_authority),
				photoFile);
		realCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
		// Grant permissions to all apps that can capture video
		List<ResolveInfo> resInfoList = AppApplication.getContext().getPackageManager().queryIntentActivities(realCameraIntent,
				PackageManager.MATCH_DEFAULT_ONLY);
		for (ResolveInfo resolveInfo : resInfoList) {
			String packageName = resolveInfo.activityInfo.packageName;
			AppApplication.getContext().grantUriPermission(packageName, photoUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		}
		// onActivityResult reads the video back from the same temp file for request 232.
		activity.startActivityForResult(realCameraIntent, 232);
	}

	@Override
	public void showImageChooser() {

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		CrashReporter.logMessage(Log.INFO, "VideoPresenter onActivityResult: request: " + requestCode + " result: " + resultCode);
		if (requestCode == 232 && resultCode == Activity.RESULT_OK) {
			// The camera result is read from the temp file set as EXTRA_OUTPUT, not from the
			// intent data, and is marked as a temp video.
			Uri videoUri = Uri.fromFile(MediaFiles.getTempPickedFile());
			saveVideo(videoUri, true);
		}
		if (requestCode == 233 && resultCode == Activity.RESULT_OK && data.getData() != null) {
			CrashReporter.logMessage(Log.INFO, "VideoPresenter onActivityResult: fromGallery: " + data.getData().toString());
			String[] filePathColumn = {MediaStore.Images.Media.DATA};
			Cursor cursor;
			String uri = data.getData().getLastPathSegment();
			if ("com.android.providers.downloads.documents".equals(data.getData().getAuthority()) && uri.matches("\\d+")) {
				Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(uri));
				cursor = activity.getContentResolver().query(contentUri, filePathColumn, null, null, null);
			} else if ("com.android.providers.media.documents".equals(data.getData().getAuthority())) {
				Uri selectedUri;
				String state = Environment.getExternalStorageState();
				if (state.equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
					selectedUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
				} else {
					selectedUri = MediaStore.Video.Media.INTERNAL_CONTENT_URI;
				}
				String selection = "_id=?";
				String[] selectionArgs = {uri.split(":")[1]};
				cursor = activity.getContentResolver().query(selectedUri, filePathColumn, selection, selectionArgs, null);
			} else {
				// URI is ok
				cursor = activity.getContentResolver().query(data.getData(), filePathColumn, null, null, null);
			}
			// A null cursor or a missing row or column throws here and is caught below. Error
			// codes 1 to 4 in the messages tell the failure points apart: null path, exception,
			// missing file and no duration.
			try {
				// Move to first row
				cursor.moveToFirst();
				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				String path = cursor.getString(columnIndex);
				if (path != null) {
					saveVideo(Uri.fromFile(new File(path)), false);
				} else {
					CrashReporter.logMessage(Log.ERROR, "Error opening video");
					activity.showMessage(activity.getString(R.string.error_opening_video, 1));
					AppApplication.trackEvent("Publish", "Error", "Opening video");
				}
			} catch (Exception e) {
				CrashReporter.logException(e);
				activity.showMessage(activity.getString(R.string.error_opening_video, 2));
				AppApplication.trackEvent("Publish", "Error", "Opening video");
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		// The trimmer returns its output URI as the "destinationUri" extra, and that file is
		// size-checked again before being reported.
		if (requestCode == 234 && resultCode == Activity.RESULT_OK) {
			Uri destinationUri = data.getParcelableExtra("destinationUri");
			// check the size and send the callback event
			long fileSize = getValidFileLength(destinationUri);
			if (fileSize > 0) {
				// camera videos are local temp videos
				if (destinationUri.getLastPathSegment().startsWith("cam")) {
					view.onVideoReady(destinationUri, true, fileSize);
				} else {
					view.onVideoReady(destinationUri, false, fileSize);
				}
			}
		}
	}

	private void saveVideo(Uri videoUri, boolean isTempVideo) {
		// Size is checked before duration, so no metadata is read from a missing or oversized
		// file. The trimmer writes to a new media file, which comes back with request 234.
		long length = getValidFileLength(videoUri);
		if (length > 0) {
			if (isDurationValid(videoUri)) {
				Intent intent = new Intent(activity, VideoTrimmerActivity.class);
				intent.putExtra("sourceUri", videoUri);
				intent.putExtra("destinationUri", MediaFiles.createMediaUri(2, isTempVideo));
				activity.startActivityForResult(intent, 234);
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, int[] grantResults) {
		// An empty grantResults array leaves allGranted true, because the loop never runs.
		boolean allGranted;
		switch (requestCode) {
			case 230:
				allGranted = true;
				for (int g : grantResults) {
					allGranted = allGranted && g == PackageManager.PERMISSION_GRANTED;
				}
				if (allGranted) {
					// Resumes the URI that was waiting on permission if there is one; otherwise it
					// reopens the picker.
					if (pendingUri != null) {
						handlePickedVideo(pendingUri);
					} else {
						pickVideo();
					}
					// Clearing the flag means a later denial is treated as a first request again
					// and asked directly.
					AppApplication.getInstance().getSharedPreferences("perms", Context.MODE_PRIVATE)
							.edit().putBoolean("hasRequestCameraPermission", false).apply();
				}
				break;
			case 231:
				allGranted = true;
				for (int g : grantResults) {
					allGranted = allGranted && g == PackageManager.PERMISSION_GRANTED;
				}
				if (allGranted) {
					launchCamera();
					AppApplication.getInstance().getSharedPreferences("perms", Context.MODE_PRIVATE)
							.edit().putBoolean("hasRequestRealCameraPermission", false).apply();
				}
				break;
		}
	}

	/**
	 * Reads uri.getPath() as a local file path, so it expects file-style URIs such as those from
	 * Uri.fromFile.
	 */
	private long getValidFileLength(Uri uri) {
		File file = new File(uri.getPath());
		if (!file.exists()) {
			CrashReporter.logMessage(Log.ERROR, "Error opening video");
			activity.showMessage(activity.getString(R.string.error_opening_video, 3));
			return -1;
		}
		long fileSize = file.length();
		// Files over 308224000 bytes are rejected; a file of exactly that size is accepted.
		if (fileSize > 308224000) {
			AppApplication.trackEvent("Publish", "Error", "Video too large");
			activity.showMessageRes(R.string.error_video_too_large);
			return -1;
		} else {
			return fileSize;
		}
	}

	/**
	 * Accepts durations from 3000 to 180000 ms inclusive, e.g. 2999 is too short, 180000 passes
	 * and 180001 is too long.
	 */
	private boolean isDurationValid(Uri uri) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		String time;
		// A source that can't be read ends with time set to null, which shows error code 4.
		try {
			retriever.setDataSource(AppApplication.getContext(), uri);
			time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
		} catch (RuntimeException e) {
			CrashReporter.logException(e);
			time = null;
		}
		// Release runs in its own try so a failure there can't discard the duration already read.
		try {
			retriever.release();
		} catch (java.io.IOException e) {
			// Declared since API 29; the duration has already been read.
		}
		if (time == null) {
			activity.showMessage(activity.getString(R.string.error_opening_video, 4));
			return false;
		}
		long timeInmillisec = Long.parseLong(time);
		if (timeInmillisec > 180000) {
			activity.showMessageRes(R.string.error_video_too_long);
			AppApplication.trackEvent("Publish", "Error", "Video too long");
			return false;
		}
		if (timeInmillisec < 3000) {
			activity.showMessageRes(R.string.error_video_too_short);
			AppApplication.trackEvent("Publish", "Error", "Video too short");
			return false;
		}
		return true;
	}

	/**
	 * Shows a camera or gallery sheet; the title depends on whether a video is being added or
	 * replaced, and each choice starts its flow including the permission checks.
	 */
	public void showVideoOptions(boolean isChange) {
		new BottomSheet.Builder(activity)
				.setSheet(R.menu.camera_gallery_video)
				.setTitle(isChange ? R.string.publish_change_video : R.string.publish_add_video)
				.setListener(new BottomSheetListener() {
					@Override
					public void onSheetDismissed(BottomSheet bottomSheet, int which) {
					}

					@Override
					public void onSheetItemSelected(BottomSheet bottomSheet, MenuItem menuItem) {
						if (menuItem.getItemId() == R.id.camera) {
							recordVideo();
						} else if (menuItem.getItemId() == R.id.gallery) {
							pickVideo();
						}
					}

					@Override
					public void onSheetShown(BottomSheet bottomSheet) {}
				}).show();
	}

	/**
	 * Gets the ready file, whether it is a temp camera file, and a size above zero.
	 */
	public interface VideoViewInterface {

		void onVideoReady(Uri videoUri, boolean isTempVideo, long size);

	}

}
