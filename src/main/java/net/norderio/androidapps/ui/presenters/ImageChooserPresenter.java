/*
 * Lets the user pick an image from the camera, the system gallery picker or a strip of recent
 * device photos, then sends it through UCrop and hands the cropped file URI to an ImageListener.
 * Each entry point first runs the storage or camera check in ensurePermissions. When permission is
 * missing, the answer arrives later in onRequestPermissionsResult, which resumes the flow through
 * pendingUri, the chooser panel or the camera. Results come back through onActivityResult by
 * request code: 200 for the camera, 201 for the gallery picker and 125 for the cropper. cropImage
 * is the single funnel that checks the source and starts UCrop.
 */
package net.norderio.androidapps.ui.presenters;

import android.Manifest;
import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import net.norderio.androidapps.AppApplication;
import net.norderio.androidapps.R;
import net.norderio.androidapps.ui.activities.BaseActivity;
import net.norderio.androidapps.util.CrashReporter;
import net.norderio.androidapps.util.MediaFiles;

public class ImageChooserPresenter extends BasePermissionPresenter {

    /**
     * Receives the final cropped URI, and is called only from the successful crop branch of
     * onActivityResult.
     */
    private ImageListener listener;
    /**
     * When true, cropImage locks the crop to 1:1; otherwise it starts at 4:3 with free-form
     * resizing.
     */
    private boolean squareCrop = false;
    /**
     * A URI passed to useSelectedUri while storage permission was missing; case 75 of
     * onRequestPermissionsResult replays it once the permission is granted.
     */
    private Uri pendingUri;

    public ImageChooserPresenter(ImageListener listener, BaseActivity activity, ViewGroup hostView, int tabLayout) {
        super(activity, hostView, tabLayout);
        this.listener = listener;
    }

    /**
     * Read on each cropImage call, so it must be set before the crop starts.
     */
    public void setSquareCrop(boolean value) { squareCrop = value; }

    /*
     * PUBLIC
     */

    public void openGallery() {
        // Without permission nothing is launched here, and the grant path later opens the chooser
        // panel (or resumes pendingUri) rather than this picker.
        if (hasStoragePermission()) {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            // Request code 201 routes the picked content URI to the gallery branch of
            // onActivityResult.
            activity.startActivityForResult(Intent.createChooser(intent, "Select Picture"), 201);
        }
    }

    /**
     * The URI is stored first so a permission prompt raised by hasStoragePermission can be
     * resumed; it is cleared only after cropImage has run.
     */
    public void useSelectedUri(Uri uri) {
        pendingUri = uri;
        if (hasStoragePermission()) {
            cropImage(uri, false);
            pendingUri = null;
        }
    }

    /*
     * PERMISSIONS
     */

    private boolean hasStoragePermission() {
        // Read and write storage form request 75; the preference key names the flag that
        // ensurePermissions reads to tell a first request from a repeated denial.
        String[] perms = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        String pref = "hasRequestCameraPermission";
        int requestCode = 75;
        return ensurePermissions(perms, pref, requestCode);
    }

    private boolean hasCameraPermission() {
        // The camera path asks only for write access, under request code 76 and its own preference
        // flag.
        String[] perms = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
        String pref = "hasRequestRealCameraPermission";
        int requestCode = 76;
        return ensurePermissions(perms, pref, requestCode);

    }

    /**
     * Returns true only when every permission in perms is granted; otherwise it prompts in one of
     * three ways and returns false so the caller stops. The choice looks only at perms[0]: with no
     * rationale expected and the flag false it requests directly, with the flag true it shows a
     * snackbar, and when a rationale should be shown it opens a dialog.
     */
    private boolean ensurePermissions(String[] perms, String pref, int requestCode) {
        boolean hasPermissions = true;
        for (String perm : perms) {
            int perm2 = ContextCompat.checkSelfPermission(AppApplication.getContext(), perm);
            // Any single denial fails the whole set; for example, write granted but read denied
            // gives false.
            hasPermissions = hasPermissions && perm2 == PackageManager.PERMISSION_GRANTED;
        }

        if (hasPermissions) {
            return true;
        }

        if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, perms[0])) {
            // The flag lives in the private "perms" preferences and defaults to false;
            // onRequestPermissionsResult sets it back to false after a grant.
            boolean neverShowAgain = AppApplication.getInstance().getSharedPreferences("perms", Context.MODE_PRIVATE).getBoolean(pref, false);
            if (!neverShowAgain) {
                // Not asked yet
                requestPermissions(perms, pref, requestCode);
            } else {
                // Already asked and permanently denied
                if (requestCode == 76) showPermissionSnackbar(R.string.permissions_camera_text);
                else showPermissionSnackbar(R.string.permissions_photos_text);
            }

        } else {
            // Explain why the permission is needed
            if (requestCode == 76) showErrorDialog(R.string.permissions_explanation_camera);
            else showPermissionDialog(R.string.permissions_explanation_storage);
        }
        // Callers act only on true; a granted request resumes the work later through
        // onRequestPermissionsResult.
        return false;
    }

    @Override
    public void onPositiveClick() {
        // Reissues the storage request with the same code and flag as hasStoragePermission, so a
        // grant is handled by case 75.
        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, "hasRequestCameraPermission", 75);
    }

    @Override
    public void onNegativeClick() {
        // Issues the write-only request under code 76, so a grant lands in case 76 and launches
        // the camera.
        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, "hasRequestRealCameraPermission", 76);
    }

    private void launchCamera() {
        Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // With no camera app the method returns silently and the user is told nothing.
        if (intentCamera.resolveActivity(activity.getPackageManager()) == null) return;

        // A null temp file also ends silently; otherwise onActivityResult reads the photo back
        // through the same MediaFiles.getTempPickedFile call.
        File f = MediaFiles.getTempPickedFile();
        if (f != null) {

            // The file is shared through the app's FileProvider authority so an external camera
            // app can write into it.
            Uri uri = FileProvider.getUriForFile(AppApplication.getContext(), AppApplication.getInstance().getString(R.string.app_file_provider_authority), f);
            intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, uri);

            List<ResolveInfo> resInfoList = AppApplication.getContext().getPackageManager().queryIntentActivities(intentCamera, PackageManager.MATCH_DEFAULT_ONLY);
            // Each activity that can handle the capture intent gets read and write access to the
            // URI, since the user may pick any of them.
            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                AppApplication.getContext().grantUriPermission(packageName, uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }

            // Request code 200 sends the outcome to the camera branch of onActivityResult.
            activity.startActivityForResult(intentCamera, 200);
        }
    }

    /*
     * OPEN IMAGE CROPPER
     */

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Logs every result, including the ones this presenter ignores.
        CrashReporter.logMessage(Log.INFO, "ImagePresenter onActivityResult: request: " + requestCode + " result: " + resultCode);
        if (requestCode == 200 && resultCode == Activity.RESULT_OK) {
            File f = MediaFiles.getTempPickedFile();
            // The camera wrote into the temp file, so it is cropped as a plain file URI with
            // isFromCamera true.
            Uri uri = Uri.fromFile(f);
            cropImage(uri, true);
        }
        if (requestCode == 201 && resultCode == Activity.RESULT_OK) {

            if (data != null && data.getData() != null) {
                Uri contentUri;
                // The gallery branch turns the picked URI into a file path through the DATA column
                // and crops that file; the query is built in one of three ways depending on the
                // URI authority.
                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                // For document URIs the last segment holds the document id, for example a numeric
                // id for downloads or "image:42" for media.
                String wholeID = data.getData().getLastPathSegment();
                Cursor cursor;

                if ("com.android.providers.downloads.documents".equals(data.getData().getAuthority())) {
                    Uri contentUri2 = Uri.parse("content://downloads/public_downloads");
                    try {
                        // A non-numeric id throws NumberFormatException; the cursor is then null,
                        // and the later moveToFirst fails into the catch, which shows error 3.
                        Uri uri = ContentUris.withAppendedId(contentUri2, Long.valueOf(wholeID));
                        cursor = activity.getContentResolver().query(uri, filePathColumn, null, null, null);
                    } catch (NumberFormatException e) {
                        CrashReporter.logException(e);
                        cursor = null;
                    }
                } else if ("com.android.providers.media.documents".equals(data.getData().getAuthority())) {
                    // Splitting "image:42" on ":" gives the id "42", which is then looked up by
                    // _ID in the images table.
                    String[] splits = wholeID.split(":");;
                    String id = splits[1];

                    String sel = MediaStore.Images.Media._ID + "=?";

                    // External storage is queried only when it is mounted; otherwise the internal
                    // images table is used.
                    if (Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED))
                        contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    else
                        contentUri = MediaStore.Images.Media.INTERNAL_CONTENT_URI;

                    cursor = activity.getContentResolver().query(contentUri, filePathColumn, sel, new String[]{id}, null);
                } else {
                    // Any other authority is queried directly for its DATA column.
                    cursor = activity.getContentResolver().query(data.getData(), filePathColumn, null, null, null);
                }

                // Any failure while reading the cursor, including a null or empty one, lands in
                // the catch and shows error 3.
                try {
                    cursor.moveToFirst();

                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    String filePath = cursor.getString(columnIndex);
                    cursor.close();
                    // A null path, meaning the row has no DATA value, gives error 2.
                    if (filePath != null) {
                        Uri pictureUri = Uri.fromFile(new File(filePath));
                        cropImage(pictureUri, false);
                    } else {
                        CrashReporter.logMessage(Log.ERROR, "Error opening image");
                        AppApplication.trackEvent("Publish", "Add image", "Error opening image");
                        // The number formatted into error_opening_image differs at each failure
                        // point: 1 for no data, 2 for no path, 3 for a query failure, and 4 and 5
                        // inside cropImage.
                        activity.showMessage(activity.getString(R.string.error_opening_image, 2));
                    }
                } catch (Exception e) {
                    CrashReporter.logException(e);
                    activity.showMessage(activity.getString(R.string.error_opening_image, 3));
                } finally {
                    // Closing again in finally covers the exception path, since the success path
                    // has already closed the cursor above.
                    if (cursor != null) cursor.close();
                }

            } else {
                activity.showMessage(activity.getString(R.string.error_opening_image, 1));
            }
        }
        if (requestCode == 125) {
            // Crop activity result
            if (resultCode == Activity.RESULT_OK) {
                // Width and height come from UCrop result extras and default to 0 when absent.
                CrashReporter.logMessage(Log.DEBUG, "Crop result width: " + data.getIntExtra("com.yalantis.ucrop.ImageWidth", 0) + "  height: " + data.getIntExtra("com.yalantis.ucrop.ImageHeight", 0));
                // A crop under 300 pixels on either side is rejected, and a missing extra reads as
                // 0 and is rejected too. Because cropImage caps output at 1080, accepted images
                // measure 300 to 1080 per side.
                if (data.getIntExtra("com.yalantis.ucrop.ImageWidth", 0) < 300 ||
                        data.getIntExtra("com.yalantis.ucrop.ImageHeight", 0) < 300) {

                    activity.showMessageRes(R.string.error_image_min_resolution);
                    CrashReporter.logMessage(Log.DEBUG, "error imatge petita");
                    AppApplication.trackEvent("Publish", "Add image", "Error image too small");

                } else {
                    // UCrop.getOutput returns the destination URI that cropImage chose.
                    Uri u = UCrop.getOutput(data);
                    if (u == null) {
                        activity.showMessageRes(R.string.error_cropping_image);
                        CrashReporter.logException(new Throwable("Error cropping 1, ucrop.getoutput == null"));
                        AppApplication.trackEvent("Publish", "Add image", "Error cropping");
                    } else {
                        // The camera flag is inferred from the file name: it is true when the last
                        // path segment starts with "cam".
                        listener.onImageSelected(u, u.getLastPathSegment().startsWith("cam"));
                    }
                }
            } else if (resultCode == 96) { // UCrop.RESULT_ERROR
                // Reached only for result code 96; a cancelled crop matches neither branch and is
                // ignored. On an error, any partial output file is deleted before the error is
                // reported.
                Uri croppedImageUri = UCrop.getOutput(data);
                if (croppedImageUri != null) {
                    // Remove any file that have been saved in the error
                    File f = null;
                    try {
                        // getPath may be null, which the File constructor rejects with a
                        // NullPointerException; that case is logged and nothing is deleted.
                        f = new File(croppedImageUri.getPath());
                    } catch (NullPointerException e) {
                        CrashReporter.logMessage(Log.ERROR, "f = new File(croppedImageUri.getPath());");
                        CrashReporter.logException(e);
                    }
                    if (f != null && f.exists()) f.delete();
                }

                CrashReporter.logMessage(Log.ERROR, "Error cropping, croppedImageUri = " + (croppedImageUri != null ? croppedImageUri.toString() : "null"));
                // UCrop's own error is logged and tracked by its message when present; otherwise a
                // generic throwable is logged.
                Throwable e = UCrop.getError(data);
                if (e != null) {
                    CrashReporter.logException(e);
                    AppApplication.trackEvent("Publish", "Add image", e.getMessage());
                } else {
                    CrashReporter.logException(new Throwable("Error cropping 2, resultCode == UCrop.RESULT_ERROR"));
                    AppApplication.trackEvent("Publish", "Add image", "Error cropping");
                }
                activity.showMessageRes(R.string.error_cropping_image);
            }
        }
    }

    /**
     * The entry point for every source: camera, gallery, recent thumbnails and useSelectedUri. It
     * checks the source, configures UCrop and starts it for request 125. Each problem is reported
     * to the user and ends the call without starting the cropper.
     */
    public void cropImage(Uri sourceUri, boolean isFromCamera) {
        if (sourceUri == null) {
            activity.showMessage(activity.getString(R.string.error_opening_image, 4));
            CrashReporter.logException(new Throwable("openCropper sourceUri == null"));
            AppApplication.trackEvent("Publish", "Add image", "Error openCropper sourceUri == null");
            return;
        }
        // isSupportedImage accepts only JPEG and PNG, judged by decoding the image header rather
        // than by the URI or file extension.
        if (!isSupportedImage(sourceUri)) {
            activity.showMessageRes(R.string.error_unsupported_format);
            AppApplication.trackEvent("Publish", "Add image", "Error unsupported format");
            return;
        }

        UCrop.Options options = new UCrop.Options();
        options.setToolbarTitle(AppApplication.getInstance().getString(R.string.generic_resize_image));
        options.setStatusBarColor(ContextCompat.getColor(AppApplication.getContext(), R.color.statusBarBackground));
        options.setToolbarColor(ContextCompat.getColor(AppApplication.getContext(), R.color.actionBarBackground));
        options.setToolbarWidgetColor(ContextCompat.getColor(AppApplication.getContext(), R.color.actionBarText));
        options.setActiveWidgetColor(ContextCompat.getColor(AppApplication.getContext(), R.color.icon));
        options.setCropFrameColor(ContextCompat.getColor(AppApplication.getContext(), R.color.icon));
        // JPEG quality 90 and a 1080 by 1080 cap bound the result; a full 4000 by 3000 crop would
        // be scaled to fit, giving 1080 by 810.
        options.setCompressionQuality(90);
        options.withMaxResultSize(1080, 1080);

        // The destination is built by MediaFiles with isFromCamera passed through; a null URI
        // shows error 5 and UCrop is not started.
        Uri destinationUri = MediaFiles.createMediaUri(1, isFromCamera);

        if (destinationUri == null) {
            activity.showMessage(activity.getString(R.string.error_opening_image, 5));
            CrashReporter.logException(new Throwable("openCropper destinationUri == null"));
            AppApplication.trackEvent("Publish", "Add image", "Error openCropper destinationUri == null");
        } else {
            CrashReporter.logMessage(Log.DEBUG, "Crop source URI: " + sourceUri.toString());
            CrashReporter.logMessage(Log.DEBUG, "Crop destination URI: " + destinationUri.toString());
            if (squareCrop) {
                options.withAspectRatio(1.0F, 1.0F);
                options.setFreeStyleCropEnabled(false);
            } else {
                // Non-square crops start with a 4:3 frame (1 to 0.75) but can be resized freely.
                options.withAspectRatio(1.0F, 0.75F);
                options.setFreeStyleCropEnabled(true);
            }
            UCrop.of(sourceUri, destinationUri)
                    .withOptions(options)
                    .start(activity, 125);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, int[] grantResults) {
        // The codes match those set in ensurePermissions and the click handlers: 75 for storage
        // and 76 for the camera. Other codes are ignored.
        switch (requestCode) {
            case 75:
                // STORAGE

                boolean allPermissionsOk = true;
                // Any denial among the results stops here, while an empty results array counts as
                // all granted.
                for (int result : grantResults) {
                    allPermissionsOk = allPermissionsOk && result == PackageManager.PERMISSION_GRANTED;
                }
                if (!allPermissionsOk) {
                    return;
                }
                // A pending uri resumes its crop. Otherwise showImageChooser is called, which builds the
                // chooser panel.
                if (pendingUri != null) {
                    // useSelectedUri checks permission again, now granted, starts the crop and
                    // clears pendingUri.
                    useSelectedUri(pendingUri);
                } else {
                    showImageChooser();
                }

                // Resets the flag so a later denial goes back to a direct request instead of the
                // snackbar.
                AppApplication.getInstance().getSharedPreferences("perms", Context.MODE_PRIVATE).edit().putBoolean("hasRequestCameraPermission", false).apply();
                break;

            case 76:
                // CAMERA

                allPermissionsOk = true;
                for (int result : grantResults) {
                    allPermissionsOk = allPermissionsOk && result == PackageManager.PERMISSION_GRANTED;
                }
                if (!allPermissionsOk) {
                    return;
                }
                // The camera flow resumes directly, without reopening the chooser.
                launchCamera();
                AppApplication.getInstance().getSharedPreferences("perms", Context.MODE_PRIVATE).edit().putBoolean("hasRequestRealCameraPermission", false).apply();

                break;
        }
    }

    /*
     * HELPERS
     */

    private boolean isSupportedImage(Uri uri) {
        // Only the bounds are decoded, so no pixel data is loaded and the MIME type set by the
        // decoder decides. Any exception, including an unreadable URI, counts as unsupported.
        try {
            InputStream inputStream = activity.getContentResolver().openInputStream(uri);
            if (inputStream == null) return false;

            final BitmapFactory.Options onlyBoundsOptions = new BitmapFactory.Options();
            onlyBoundsOptions.inJustDecodeBounds = true;

            BitmapFactory.decodeStream(inputStream, null, onlyBoundsOptions);
            inputStream.close();

            return ("image/jpeg".equals(onlyBoundsOptions.outMimeType) || ("image/png".equals(onlyBoundsOptions.outMimeType)));
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns file URIs for the newest images by DATE_TAKEN, built from the DATA column. The first
     * row plus up to ten more gives at most eleven, of which showImageChooser uses the first ten.
     * An empty table gives an empty list, and on any failure the error is logged and whatever was
     * collected so far is returned.
     */
    private ArrayList<Uri> loadLastImages() {
        ArrayList<Uri> lastImages = new ArrayList<>();
        String[] projection = new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_TAKEN};
        Uri contentUri;
        if (Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED))
            contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        else
            contentUri = MediaStore.Images.Media.INTERNAL_CONTENT_URI;

        Cursor c = AppApplication.getContext().getContentResolver().query(contentUri, projection, null, null, MediaStore.Images.Media.DATE_TAKEN + " DESC");

        try {
            if (c.moveToFirst()) {
                int dataColumn = c.getColumnIndex(projection[0]);
                lastImages.add(Uri.fromFile(new File(c.getString(dataColumn))));

                int i = 1; // We've already fetched the first one
                // i runs from 1 to 10, adding one row per pass until the last row; for example,
                // with 4 images the loop adds 3 and stops at isLast.
                while (i <= 10 && !c.isLast()) {
                    c.moveToNext();
                    lastImages.add(Uri.fromFile(new File(c.getString(dataColumn))));
                    i++;
                }
                c.close();
            }
        } catch (Exception e) {
            CrashReporter.logMessage(Log.ERROR, "Error opening lastImages");
            CrashReporter.logException(e);
        } finally {
            // A null cursor throws in moveToFirst and is caught; the close in finally covers both
            // paths.
            if (c != null) c.close();
        }
        return lastImages;
    }

    @Override
    public void showImageChooser() {
        // The panel is built only while view is null, so repeated calls do nothing while it is
        // shown. Without storage permission, hasStoragePermission prompts, and the grant path
        // calls back into this method.
        if (view == null && hasStoragePermission()) {

            view = LayoutInflater.from(container.getContext()).inflate(R.layout.image_chooser, container, false);
            // The panel fills the container and sits above the view with containerId, or at the
            // bottom of the parent when containerId is -1; other container types keep the inflated
            // layout params.
            if (container instanceof RelativeLayout) {
                RelativeLayout.LayoutParams params =
                        new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.MATCH_PARENT,
                                RelativeLayout.LayoutParams.MATCH_PARENT);
                // Tell it to be on the bottom of the parent
                if (containerId != -1) params.addRule(RelativeLayout.ABOVE, containerId);
                else params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
                view.setLayoutParams(params);
            } else if (container instanceof ConstraintLayout) {
                // 0 is match-constraint for the size and the parent for the constraints
                ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(0, 0);
                params.topToTop = 0;
                params.leftToLeft = 0;
                params.rightToRight = 0;
                if (containerId == -1)
                    params.bottomToBottom = 0;
                else params.bottomToTop = containerId;
                view.setLayoutParams(params);
            }
            container.addView(view);

            // Thumbnails come from loadLastImages, which is read synchronously on the calling
            // thread.
            final ArrayList<Uri> images = loadLastImages();

            view.findViewById(R.id.close_zone).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping outside the buttons just removes the panel.
                    removeView();
                }
            });
            view.findViewById(R.id.camera_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The panel closes even when permission is missing; a later grant launches the
                    // camera from case 76 of onRequestPermissionsResult.
                    if (hasCameraPermission()) {
                        launchCamera();
                    }
                    removeView();
                }
            });
            view.findViewById(R.id.gallery_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The panel closes here too; without permission the picker is not opened.
                    openGallery();
                    removeView();
                }
            });

            ViewGroup buttonsContainer = (ViewGroup) view.findViewById(R.id.buttons_container);
            int i = 0;
            while (i < 10) {
                // Slot i is filled only when more than i images were loaded. With 10 or more
                // images all 10 slots fill; with 3 only slots 0 to 2 do.
                if (images.size() > i) {
                    // +2 to bypass the camera and gallery buttons
                    Glide.with(activity)
                            .load(images.get(i))
                            .apply(new RequestOptions().centerCrop())
                            .into((ImageView) buttonsContainer.getChildAt(i + 2));
                    // The index is copied into a final local so each click listener crops its own
                    // image.
                    final int position = i;
                    buttonsContainer.getChildAt(i + 2).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            cropImage(images.get(position), false);
                            removeView();
                        }
                    });
                } else {
                    // Unused slots are hidden so the strip shows only real images.
                    buttonsContainer.getChildAt(i + 2).setVisibility(View.GONE);
                }
                i++;
            }

        }
    }


    /**
     * Implemented by the screen that receives the cropped image; isFromCamera comes from the
     * output file name prefix.
     */
    public interface ImageListener {
        void onImageSelected(Uri uri, boolean isFromCamera);
    }
}
