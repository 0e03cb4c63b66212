/*
 * Lets the user pick an avatar while creating a profile, then either uploads it or moves on to the
 * suggested-friends step. onActivityCreated gets the shared ProfilePresenter from
 * CreateProfileActivity, builds an ImageChooserPresenter with square cropping, and shows either
 * the stored picture or an add-avatar placeholder. The avatar and the change button both open the
 * chooser, which reports back through onImageSelected; that method keeps the Uri in imageUri for
 * save. onActivityResult and onRequestPermissionsResult pass results on to the chooser, so they
 * rely on onActivityCreated having created it first.
 */
package net.norderio.androidapps.ui.fragments.createprofile;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import net.norderio.androidapps.AppApplication;
import net.norderio.androidapps.R;
import net.norderio.androidapps.definition.Image;
import net.norderio.androidapps.ui.activities.BaseActivity;
import net.norderio.androidapps.ui.activities.CreateProfileActivity;
import net.norderio.androidapps.ui.fragments.BaseFragment;
import net.norderio.androidapps.ui.presenters.ImageChooserPresenter;
import net.norderio.androidapps.ui.presenters.ProfilePresenter;

public class ProfileImageFragment extends BaseFragment implements ImageChooserPresenter.ImageListener, ProfileStep {
    /**
     * Created in onActivityCreated; the result and permission callbacks use it directly, so they
     * rely on that method having run.
     */
    private ImageChooserPresenter imagePicker;
    private ProfilePresenter profile;
    private ImageView avatarView;
    /**
     * Uri of an image picked during this visit, null until onImageSelected runs; when it is set,
     * save uploads it instead of checking the stored picture.
     */
    private Uri imageUri;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_create_profile_image, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getActivity() == null) {
            return;
        }
        profile = ((CreateProfileActivity) getActivity()).getProfileManager();
        // The chooser is given a container found from the top of the window's view hierarchy, not
        // from this fragment's own layout, plus the page_controls id.
        imagePicker = new ImageChooserPresenter(this, (BaseActivity) getActivity(), (ViewGroup) rootView.getRootView().findViewById(R.id.root_view), R.id.page_controls);
        // Asks for a square crop of the chosen image, which is then shown circle-cropped in
        // avatarView.
        imagePicker.setSquareCrop(true);
        avatarView = (ImageView) rootView.findViewById(R.id.add_photo);
        Image picture = ((CreateProfileActivity) getActivity()).getProfileManager().getProfile().getImage();
        // A stored picture counts only if it has a URL. Otherwise the add-avatar placeholder and
        // the explanation are shown.
        if (picture != null && !picture.getUrl().isEmpty()) {
            Glide.with(this).load(picture.getUrl()).apply(new RequestOptions().error(R.drawable.error_img).circleCrop()).into(avatarView);
            // A stored picture reveals the separator and change button, so the user can replace
            // it.
            rootView.findViewById(R.id.separator).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.change_button).setVisibility(View.VISIBLE);
        } else {
            // The placeholder drawable is also loaded through Glide so it gets the same circle
            // crop as real pictures.
            Glide.with(this).load(Integer.valueOf(R.drawable.avatar_add)).apply(new RequestOptions().circleCrop()).into(avatarView);
            rootView.findViewById(R.id.explanation).setVisibility(View.VISIBLE);
        }
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imagePicker.showImageChooser();
            }
        });
        rootView.findViewById(R.id.change_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imagePicker.showImageChooser();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every activity result is handed to the chooser without filtering by requestCode here.
        imagePicker.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the request code and grant results are passed on; the permission names are dropped.
        imagePicker.onRequestPermissionsResult(requestCode, grantResults);
    }

    @Override
    public void omit() {
        if (getActivity() != null) {
            // Skipping is recorded as an analytics event before the flow moves to the
            // suggested-friends step.
            AppApplication.trackEvent("Create profile", "Omit", "Image");
            ((CreateProfileActivity) getActivity()).showSuggestedFriendsStep();
        }
    }

    @Override
    public void save() {
        if (getActivity() == null) {
            return;
        }
        // Three cases. A newly picked image is uploaded, and what follows the upload is up to
        // ProfilePresenter. If there is no stored picture with a URL, a blocking dialog keeps the
        // user on this step. An existing stored picture simply moves on.
        if (imageUri != null) {
            profile.uploadPicture(imageUri);
        } else if (profile.getProfile().getImage() == null || profile.getProfile().getImage().getUrl().isEmpty()) {
            // setCancelable(false) makes the user press OK, and OK only dismisses the dialog, so
            // the step stays open.
            new AlertDialog.Builder(getActivity())
                    .setMessage(R.string.profile_image_upload_no_selected)
                    .setCancelable(false)
                    .setPositiveButton(R.string.generic_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        } else {
            ((CreateProfileActivity) getActivity()).showSuggestedFriendsStep();
        }
    }

    @Override
    public boolean isSkippable() {
        return true;
    }

    @Override
    public void onImageSelected(Uri uri, boolean fromCamera) {
        // The preview uses the same error drawable and circle crop as a stored picture.
        Glide.with(this).load(uri).apply(new RequestOptions().error(R.drawable.error_img).circleCrop()).into(avatarView);
        // Keeping the Uri is what switches save to the upload branch.
        imageUri = uri;
        rootView.findViewById(R.id.separator).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.change_button).setVisibility(View.VISIBLE);
    }
}
