/*
 * Loads remote images, avatars and local Uris into ImageViews with Glide, binding each request to
 * a Fragment or Activity so Glide ties it to that host's lifecycle. The WeakContextHolder entry
 * points pick the fragment when present, else the activity, else do nothing. Each concrete loader
 * first returns silently if the host activity is missing, finishing or destroyed, since Glide
 * rejects loads for a destroyed activity. It then builds RequestOptions with an error drawable,
 * turns disk caching off for images whose query is empty, and loads getFullUrl. Avatar loaders
 * circle-crop, and the placeholder loaders hide a separate view once the load ends.
 */
package net.norderio.androidapps.util;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import net.norderio.androidapps.R;
import net.norderio.androidapps.definition.Image;

@SuppressWarnings("WeakerAccess")
public class ImageLoader {

    /**
     * The fragment is checked first, so when the holder has both, the fragment's lifecycle governs
     * the request; if both are null the view is left untouched.
     */
    public static void loadImage(@Nullable Image image, @NonNull WeakContextHolder contextHolder, @NonNull ImageView imageView) {
        if (contextHolder.getFragment() != null)
            loadImageInFragment(image, contextHolder.getFragment(), imageView);
        else if (contextHolder.getActivity() != null)
            loadImageInActivity(image, contextHolder.getActivity(), imageView);
    }

    public static void loadImageInActivity(@Nullable Image image, @NonNull Activity activity, @NonNull ImageView imageView) {
        // isDestroyed exists only from API 17, so older devices rely on isFinishing alone. A null
        // image or URL returns early and leaves whatever the view already showed.
        if (image == null || image.getUrl() == null || activity.isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed()))
            return;

        // error_img is displayed in place of the image when the load fails.
        RequestOptions requestOptions = new RequestOptions().error(R.drawable.error_img);

        // getQuery must not be null here. An empty query turns disk caching off, so the URL is
        // fetched again on each call; a non-empty query keeps Glide's default disk caching.
        if (image.getQuery().isEmpty()) {
            requestOptions = requestOptions.diskCacheStrategy(DiskCacheStrategy.NONE);
        }

        Glide.with(activity)
                .load(image.getFullUrl())
                .apply(requestOptions)
                .into(imageView);
    }

    public static void loadImageInFragment(@Nullable Image image, @NonNull Fragment fragment, @NonNull ImageView imageView) {
        // The fragment must be attached, since a null getActivity is treated like a finished host
        // and nothing loads.
        if (image == null || image.getUrl() == null || fragment.getActivity() == null || fragment.getActivity().isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && fragment.getActivity().isDestroyed()))
            return;

        RequestOptions requestOptions = new RequestOptions().error(R.drawable.error_img);

        if (image.getQuery().isEmpty()) {
            requestOptions = requestOptions.diskCacheStrategy(DiskCacheStrategy.NONE);
        }

        Glide.with(fragment)
                .load(image.getFullUrl())
                .apply(requestOptions)
                .into(imageView);
    }

    public static void loadAvatar(@Nullable Image image, @NonNull WeakContextHolder contextHolder, @NonNull ImageView imageView) {
        if (contextHolder.getFragment() != null)
            loadAvatarInFragment(image, contextHolder.getFragment(), imageView);
        else if (contextHolder.getActivity() != null)
            loadAvatarInActivity(image, contextHolder.getActivity(), imageView);
    }

    /**
     * Unlike loadImageInActivity, a null image or URL does not return early: it falls through to
     * the bundled avatar below.
     */
    public static void loadAvatarInActivity(@Nullable Image image, @NonNull Activity activity, @NonNull ImageView imageView) {
        if (activity.isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed()))
            return;

        // The bundled avatar is circle-cropped too, so a missing avatar has the same shape as a
        // loaded one.
        if (image == null || image.getUrl() == null) {
            Glide.with(activity)
                    .load(R.drawable.avatar)
                    .apply(new RequestOptions().circleCrop())
                    .into(imageView);
        } else {
            // Remote avatars always keep Glide's default disk caching, whatever the image query
            // holds, and a failed load shows error_img circle-cropped.
            Glide.with(activity)
                    .load(image.getFullUrl())
                    .apply(new RequestOptions().error(R.drawable.error_img).circleCrop())
                    .into(imageView);
        }
    }

    public static void loadAvatarInFragment(@Nullable Image image, @NonNull Fragment fragment, @NonNull ImageView imageView) {
        // Same host checks and avatar fallback as loadAvatarInActivity, scoped to the fragment's
        // lifecycle.
        if (fragment.getActivity() == null || fragment.getActivity().isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && fragment.getActivity().isDestroyed()))
            return;

        if (image == null || image.getUrl() == null) {
            Glide.with(fragment)
                    .load(R.drawable.avatar)
                    .apply(new RequestOptions().circleCrop())
                    .into(imageView);
        } else {
            Glide.with(fragment)
                    .load(image.getFullUrl())
                    .apply(new RequestOptions().error(R.drawable.error_img).circleCrop())
                    .into(imageView);
        }
    }

    public static void loadCroppedImage(@Nullable Image image, @NonNull Fragment fragment, @NonNull ImageView imageView) {
        // Fragment-only variant. It fails silently for a null image, a null URL or a dead host, as
        // loadImageInFragment does.
        if (image == null || image.getUrl() == null || fragment.getActivity() == null || fragment.getActivity().isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && fragment.getActivity().isDestroyed()))
            return;

        // centerCrop scales the image to fill the view and trims the overflow, unlike the plain
        // loaders, which apply no transformation of their own.
        RequestOptions requestOptions = new RequestOptions().error(R.drawable.error_img).centerCrop();

        if (image.getQuery().isEmpty()) {
            requestOptions = requestOptions.diskCacheStrategy(DiskCacheStrategy.NONE);
        }

        Glide.with(fragment)
                .load(image.getFullUrl())
                .apply(requestOptions)
                .into(imageView);
    }

    public static void loadImageWithPlaceholderView(@Nullable Image image, @NonNull WeakContextHolder contextHolder, @NonNull ImageView imageView, @Nullable View placeholderView) {
        if (contextHolder.getFragment() != null)
            loadImageInFragmentWithView(image, contextHolder.getFragment(), imageView, placeholderView);
        else if (contextHolder.getActivity() != null)
            loadImageInActivityWithView(image, contextHolder.getActivity(), imageView, placeholderView);
    }

    /**
     * On an early return the view keeps its current visibility, so a hidden view stays hidden.
     */
    public static void loadImageInActivityWithView(@Nullable Image image, @NonNull Activity activity, @NonNull final ImageView imageView, @Nullable final View placeholderView) {
        if (image == null || image.getUrl() == null || activity.isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed()))
            return;

        // The view is made visible before the request, so a view hidden earlier can show either
        // the image or error_img.
        imageView.setVisibility(View.VISIBLE);
        RequestOptions requestOptions = new RequestOptions().error(R.drawable.error_img);

        if (image.getQuery().isEmpty()) {
            requestOptions = requestOptions.diskCacheStrategy(DiskCacheStrategy.NONE);
        }

        RequestBuilder<Drawable> requestBuilder = Glide.with(activity)
                .load(image.getFullUrl())
                .apply(requestOptions);
        // Without a placeholder view no listener is attached and the load behaves like
        // loadImageInActivity.
        if (placeholderView != null)
            requestBuilder = requestBuilder.listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    placeholderView.setVisibility(View.GONE);
                    // Returning false lets Glide go on to apply the error drawable to the target;
                    // the placeholder is hidden either way.
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    placeholderView.setVisibility(View.GONE);
                    // Returning false lets Glide set the loaded drawable on the view as usual.
                    return false;
                }
            });
        // into starts the request and replaces any earlier request Glide holds for this view.
        requestBuilder.into(imageView);
    }

    public static void loadImageInFragmentWithView(@Nullable Image image, @NonNull Fragment fragment, @NonNull final ImageView imageView, @Nullable final View placeholderView) {
        // Same checks and flow as the activity variant, with the request tied to the fragment.
        if (image == null || image.getUrl() == null || fragment.getActivity() == null || fragment.getActivity().isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && fragment.getActivity().isDestroyed()))
            return;

        imageView.setVisibility(View.VISIBLE);
        RequestOptions requestOptions = new RequestOptions().error(R.drawable.error_img);

        if (image.getQuery().isEmpty()) {
            requestOptions = requestOptions.diskCacheStrategy(DiskCacheStrategy.NONE);
        }

        RequestBuilder<Drawable> requestBuilder = Glide.with(fragment)
                .load(image.getFullUrl())
                .apply(requestOptions);
        if (placeholderView != null)
            requestBuilder = requestBuilder.listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    placeholderView.setVisibility(View.GONE);
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    placeholderView.setVisibility(View.GONE);
                    return false;
                }
            });
        requestBuilder.into(imageView);
    }

    /**
     * Loads a local Uri, which has no Image guard, so the only early return is a dead or detached
     * host.
     */
    public static void loadUriInFragmentWithView(@NonNull Uri image, @NonNull Fragment fragment, @NonNull final ImageView imageView, @Nullable final View placeholderView) {
        if (fragment.getActivity() == null || fragment.getActivity().isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && fragment.getActivity().isDestroyed()))
            return;

        imageView.setVisibility(View.VISIBLE);

        // Disk and memory caches are both bypassed, so each call decodes the Uri's current content
        // even if the same Uri was shown before.
        RequestOptions requestOptions = new RequestOptions()
                .error(R.drawable.error_img)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true);

        RequestBuilder<Drawable> requestBuilder = Glide.with(fragment)
                .load(image)
                .apply(requestOptions);
        if (placeholderView != null)
            requestBuilder = requestBuilder.listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    placeholderView.setVisibility(View.GONE);
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    placeholderView.setVisibility(View.GONE);
                    return false;
                }
            });
        requestBuilder.into(imageView);
    }
}
