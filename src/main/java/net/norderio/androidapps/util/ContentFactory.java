package net.norderio.androidapps.util;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.norderio.androidapps.R;
import net.norderio.androidapps.definition.Post;
import net.norderio.androidapps.definition.PostWithSteps;
import net.norderio.androidapps.ui.activities.NewPostActivity;
import net.norderio.androidapps.ui.fragments.newpost.BasePostFragment;
import net.norderio.androidapps.ui.fragments.newpost.EventFragment;
import net.norderio.androidapps.ui.fragments.newpost.MultiPictureFragment;
import net.norderio.androidapps.ui.fragments.newpost.NewVideoFragment;
import net.norderio.androidapps.ui.fragments.newpost.PhotoChoiceFragment;
import net.norderio.androidapps.ui.holders.AbstractFullPostHolder;
import net.norderio.androidapps.ui.holders.AbstractListPostHolder;
import net.norderio.androidapps.ui.holders.ChoiceListPostHolder;
import net.norderio.androidapps.ui.holders.ChoicePostHolder;
import net.norderio.androidapps.ui.holders.FullPostGifHolder;
import net.norderio.androidapps.ui.holders.FullPostImageHolder;
import net.norderio.androidapps.ui.holders.FullPostSliderHolder;
import net.norderio.androidapps.ui.holders.ListImageHolder;
import net.norderio.androidapps.ui.holders.ListSliderHolder;
import net.norderio.androidapps.ui.holders.ListWideImageHolder;
import net.norderio.androidapps.ui.holders.VideoFullPostHolder;
import net.norderio.androidapps.ui.holders.VideoListPostHolder;

import org.json.JSONException;
import org.json.JSONObject;

public class ContentFactory {
    public static void prepare(Context context) {

    }
    public static BasePostFragment createFragment(int template) {
        BasePostFragment fragment = null;
        switch(template) {
            case 1:
                fragment = new MultiPictureFragment();
                fragment.setRetainInstance(true);
                break;
            case 3:
                fragment = new PhotoChoiceFragment();
                fragment.setRetainInstance(true);
                break;
            case 5:
                fragment = new NewVideoFragment();
                fragment.setRetainInstance(true);
                break;
            case 7:
                fragment = new EventFragment();
                fragment.setRetainInstance(true);
                break;
        }

        return fragment;
    }

    public static int getDefaultViewType() {
        return 0;
    }
    // Templates that have a post creation fragment
    public static boolean isSecondaryType(int type) {
        switch (type) {
            case 1:
            case 3:
            case 5:
            case 7:
                return true;
        }
        return false;
    }
    public static boolean isSupportedViewType(int type) {
        switch (type) {
            case 1:
            case 3:
            case 4:
            case 5:
            case 7:
                return true;
        }
        return false;
    }
    public static RecyclerView.ViewHolder createEmptyViewHolder(LayoutInflater inflater, ViewGroup parent) {
        return new RecyclerView.ViewHolder(new View(parent.getContext())) {};
    }
    public static RecyclerView.ViewHolder createPlaceholderViewHolder(LayoutInflater inflater, ViewGroup parent, int type) {
        return createEmptyViewHolder(inflater, parent);
    }
    public static AbstractListPostHolder createViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case 1:
                return new ListSliderHolder(inflater.inflate(R.layout.adapter_slide, parent, false));
            case 5:
                return new VideoListPostHolder(inflater.inflate(R.layout.adapter_video, parent, false));
            case 7:
                return new ListImageHolder(inflater.inflate(R.layout.adapter_picture, parent, false));
            case 3:
                return new ChoiceListPostHolder(inflater.inflate(R.layout.adapter_choice, parent, false));
            case 4:
                return new ListWideImageHolder(inflater.inflate(R.layout.adapter_picture, parent, false));
        }
        return null;
    }
    public static AbstractFullPostHolder createAdapterViewHolder(LayoutInflater inflater, ViewGroup parent, int type) {
        switch (type) {
            case 3:
                return new ChoicePostHolder(inflater.inflate(R.layout.adapter_choice, parent, false));
            case 4:
                return new FullPostGifHolder(inflater.inflate(R.layout.adapter_picture, parent, false));
            case 5:
                return new VideoFullPostHolder(inflater.inflate(R.layout.adapter_video, parent, false));
            case 1:
                return new FullPostSliderHolder(inflater.inflate(R.layout.adapter_slide, parent, false));
            case 7:
                return new FullPostImageHolder(inflater.inflate(R.layout.adapter_picture, parent, false));
        }
        return null;
    }
    public static Post parseItem(JSONObject postObj) throws JSONException {
        int tpl = postObj.getInt("template");
        if (tpl == 4) {
            return PostWithSteps.fromJson(postObj);
        }
        Post post = Post.fromJson(postObj);
        return post;
    }

    public static void onNewPostCreated(NewPostActivity activity) {

    }
}
