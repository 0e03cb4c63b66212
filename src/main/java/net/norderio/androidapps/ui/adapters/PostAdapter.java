/*
 * Builds the scrollable screen for one post from several blocks: the content, its best related
 * post, likers, steps or a login prompt, an invite row, an ad, comments, and groups of related
 * posts. The constructor reads the feature and post flags, then rebuildItemTypes lays out the
 * rows. onCreateViewHolder turns each code into a holder, and onBindViewHolder uses the recorded
 * offsets to find the step, comment or related posts for a position. setItems, addItems and
 * refresh rebuild the layout and redraw everything, while updateComment and setPost redraw single
 * rows.
 */
package net.norderio.androidapps.ui.adapters;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;

import net.norderio.androidapps.AppApplication;
import net.norderio.androidapps.R;
import net.norderio.androidapps.data.UserDataSource;
import net.norderio.androidapps.definition.Comment;
import net.norderio.androidapps.definition.Post;
import net.norderio.androidapps.definition.PostWithSteps;
import net.norderio.androidapps.definition.Step;
import net.norderio.androidapps.ui.activities.BaseActivity;
import net.norderio.androidapps.ui.activities.InviteFriendsActivity;
import net.norderio.androidapps.ui.fragments.FullPostFragment;
import net.norderio.androidapps.ui.holders.AbstractFullPostBinder;
import net.norderio.androidapps.ui.holders.AbstractFullPostHolder;
import net.norderio.androidapps.ui.holders.AbstractPostBinder;
import net.norderio.androidapps.ui.holders.AdHolder;
import net.norderio.androidapps.ui.holders.CommentViewHolder;
import net.norderio.androidapps.ui.holders.LikersViewHolder;
import net.norderio.androidapps.ui.holders.StepHolder;
import net.norderio.androidapps.ui.holders.TriplePostHolder;
import net.norderio.androidapps.ui.holders.VideoFullPostHolder;
import net.norderio.androidapps.util.ContentFactory;
import net.norderio.androidapps.util.UiHelper;

/**
 * Flattens one post screen into a single list. Each row's view type is a code in itemTypes, and
 * the post's own getType() doubles as the view type of the content row. itemsStart, stepsStart
 * and relatedStart record where each variable-length block begins.
 */
public class PostAdapter extends RecyclerView.Adapter {

    private FullPostFragment fragment;
    private VideoFullPostHolder mediaHolder;
    private Post post;
    /**
     * This is null until setItems runs. addItems appends to it directly, so it needs setItems
     * first.
     */
    private ArrayList<Comment> items;
    private ArrayList<Integer> itemTypes;
    /**
     * Holds the last created trailing-space holder, which carries the loading indicator toggled by
     * setLoading.
     */
    private EmptySpaceViewHolder emptySpaceHolder;

    private int relatedStart;
    private int stepsStart;
    private int itemsStart;
    private boolean hasRelated = false;
    private boolean hasLikers = false;
    private boolean showAds = false;
    private final boolean hasInvite;


    public PostAdapter(Post post, FullPostFragment fragment) {
        this.post = post;
        this.fragment = fragment;
        // These flags are read once here. Because refresh and setPost reuse them, a later change
        // to the post's likers or related posts does not add or remove those rows.
        showAds = AppApplication.isFeatureEnabled("show_ads");
        if (!post.getRelatedPosts().isEmpty()) hasRelated = true;
        // The invite row appears only for multi-step posts with 3 to 9 steps inclusive: 3 and 9
        // qualify, while 2 and 10 do not.
        hasInvite = post.isMultiStep() && post.getStepCount() >= 3 && post.getStepCount() <= 9;
        hasLikers = !post.getLikers().isEmpty();
        rebuildItemTypes();
    }

    public void releaseMedia () {
        if (mediaHolder != null) mediaHolder.pauseVideo();
    }

    @Override
    public long getItemId(int position) {
        // Only comment rows get an id, which is the comment's own. Every other row, including the
        // no-comments row, reports -1.
        if (position >= itemsStart && items != null && (position < itemsStart + items.size())) {
            return items.get(position - itemsStart).getId();
        } else {
            return -1;
        }
    }

    @Override
    public int getItemViewType(int position) {
        return itemTypes.get(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView;
        // Codes 13 and 18 to 29 are fixed row kinds. Any other code is taken as a post type from
        // the content row and handed to ContentFactory, so a post type equal to one of these codes
        // would get that fixed row instead.
        switch (viewType) {
            case 13:
                FrameLayout adView = new FrameLayout(parent.getContext());
                return new AdHolder(adView, true);
            case 18:
                itemView = inflater.inflate(R.layout.row_invite, parent, false);
                return new InviteViewHolder(itemView);
            case 19:
                itemView = inflater.inflate(R.layout.row_unlock, parent, false);
                return new LoginViewHolder(itemView);
            case 20:
                itemView = inflater.inflate(R.layout.adapter_comment, parent, false);
                return new CommentViewHolder(itemView);
            case 21:
                itemView = inflater.inflate(R.layout.row_no_comments, parent, false);
                return new NoCommentsViewHolder(itemView);
            case 22:
                itemView = inflater.inflate(R.layout.row_empty_space, parent, false);
                emptySpaceHolder = new EmptySpaceViewHolder(itemView);
                return emptySpaceHolder;
            case 23:
                itemView = inflater.inflate(R.layout.row_step, parent, false);
                return new StepHolder(itemView);
            case 24:
                itemView = inflater.inflate(R.layout.separator_list, parent, false);
                return new SeparatorViewHolder(itemView);
            case 25:
                itemView = inflater.inflate(R.layout.row_final_buttons, parent, false);
                return new FinalButtonsViewHolder(itemView);
            case 26:
                itemView = inflater.inflate(R.layout.row_related_posts, parent, false);
                return new TriplePostHolder(itemView);
            case 27:
                itemView = inflater.inflate(R.layout.row_likers, parent, false);
                return new LikersViewHolder(itemView);
            case 28:
                return ContentFactory.createPlaceholderViewHolder(inflater, parent, post.getType());
            case 29:
                return ContentFactory.createEmptyViewHolder(inflater, parent);
            default:
                AbstractFullPostHolder holder = ContentFactory.createAdapterViewHolder(inflater, parent, viewType);
                // No holder for this type: close the screen
                if (holder == null) {
                    // When the fragment is attached, the activity is finished and a blank spacer
                    // is returned, so RecyclerView still receives a holder.
                    if (fragment.getActivity() != null) {
                        fragment.getActivity().finish();
                        itemView = inflater.inflate(R.layout.row_empty_space, parent, false);
                        return new EmptySpaceViewHolder(itemView);
                    }
                } else if (holder instanceof VideoFullPostHolder) {
                    // The holder is remembered so releaseMedia can pause playback. If several
                    // video holders are created, only the last one is kept.
                    mediaHolder = (VideoFullPostHolder) holder;
                }
                return holder;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The instanceof checks run in order and the first match wins, so a holder matching
        // several of these types is always bound by the earliest branch.
        if (holder instanceof AbstractFullPostHolder) {
            ((AbstractFullPostHolder) holder).bind(post, fragment);
        } else if (holder instanceof CommentViewHolder) {
            ((CommentViewHolder) holder).bind(items.get(position - itemsStart), fragment);
        } else if (holder instanceof AdHolder) {
            ((AdHolder) holder).bindAd(post.getId(), position < 5);
        } else if (holder instanceof InviteViewHolder) {
            ((InviteViewHolder) holder).bindInvite();
        } else if (holder instanceof StepHolder) {
            // Step rows map one to one onto the post's steps from stepsStart. With stepsStart 2,
            // position 3 binds step 1, and the last step is flagged when index + 1 equals the step
            // count.
            int index = position - stepsStart;
            Step s = (Step) ((PostWithSteps) post).getSteps().get(index);
            ((StepHolder) holder).bindStep(s,
                    (((PostWithSteps) post).getSteps().size() == index + 1), fragment);
        } else if (holder instanceof FinalButtonsViewHolder) {
            ((FinalButtonsViewHolder) holder).bindFinalButtons(post, fragment);
        } else if (holder instanceof AbstractFullPostBinder) {
            ((AbstractFullPostBinder) holder).bind(post.getBestRelated(), fragment);
        } else if (holder instanceof TriplePostHolder) {
            // Each related row shows up to three posts: row k starts at index 3k, and missing
            // second or third slots get null. With 7 related posts the third row binds post 6,
            // null, null. Only the first row gets the heading string, and the others pass -1.
            int index = 3 * (position - relatedStart);
            ((TriplePostHolder) holder).bindPosts((Post) post.getRelatedPosts().get(index),
                    (index + 1 < post.getRelatedPosts().size() ? (Post) post.getRelatedPosts().get(index + 1) : null),
                    (index + 2 < post.getRelatedPosts().size() ? (Post) post.getRelatedPosts().get(index + 2) : null),
                    (index == 0 ? R.string.post_relateds_also : -1), fragment);
        } else if (holder instanceof LikersViewHolder) {
            ((LikersViewHolder) holder).bind(post.getLikers(), fragment, post.getType() == 6 || post.getType() == 4);
        } else if (holder instanceof AbstractPostBinder) {
            ((AbstractPostBinder) holder).bind(post);
        }
    }

    @Override
    public int getItemCount() {
        if (post == null) return 0;
        return itemTypes.size();
    }

    public Post getPost() {
        return post;
    }

    public void addItems(ArrayList<Comment> newItems) {
        // Appends the comments and rebuilds all row codes, so the comment block grows and the
        // related rows and trailing space shift down. notifyDataSetChanged then redraws the whole
        // list.
        items.addAll(newItems);
        rebuildItemTypes();
        notifyDataSetChanged();
    }

    public void setItems(ArrayList<Comment> newItems) {
        // Starts a fresh list so addItems never appends to old comments, and the rebuild turns an
        // earlier no-comments row into comment rows.
        items = new ArrayList<>();
        addItems(newItems);
    }

    public void refresh() {
        // Rebuilding re-checks the login state, so after a login the unlock row is swapped for
        // step rows and the final buttons.
        rebuildItemTypes();
        notifyDataSetChanged();
    }

    public void updateComment(Comment c) {
        // Matches by id and copies only the liked flag and like count onto the stored comment,
        // then redraws its row at itemsStart plus its index. It stops at the first match and does
        // nothing when no comment matches.
        for (Comment comment : items) {
            if (comment.getId() == c.getId()) {
                comment.setLiked(c.isLiked());
                comment.setLikes(c.getLikes());
                notifyItemChanged(itemsStart + items.indexOf(comment));
                break;
            }
        }
    }

    public void setPost(Post post) {
        this.post = post;
        // Row 1 is the post content, right after the separator at row 0. The row list is not
        // rebuilt, so blocks that depend on the post keep their old layout until refresh.
        notifyItemChanged(1);
    }

    public int findPosition(int id) {
        // Scans rows through getItemId, so only comment rows can match. It returns 0, the top of
        // the list, when no comment has that id.
        for (int i = 0; i < getItemCount(); i++) {
            if (getItemId(i) == id) {
                return i;
            }
        }
        return 0;
    }

    public void setLoading(boolean loading) {
        // The loading spinner is added to last position
        if (emptySpaceHolder != null) {
            emptySpaceHolder.setLoadingVisible(loading);
        }
    }

    /**
     * Row order: separator, content, best related post, likers, placeholder, steps or unlock row,
     * invite, ad, comments or "no comments", related rows, trailing space. onBindViewHolder relies
     * on the start offsets recorded here.
     */
    private void rebuildItemTypes() {
        // For example, no best related post, no likers, a type other than 6, a logged-in user, a
        // post with 2 steps, no invite, ads off, 3 comments and no related posts give [24, type,
        // 23, 23, 25, 20, 20, 20, 22], with stepsStart 2 and itemsStart 5.
        itemTypes = new ArrayList<>();

        // Separator, then the post content itself
        itemTypes.add(24);
        itemTypes.add(post.getType());
        if (post.getBestRelated() != null) {
            itemTypes.add(29);
        }

        if (hasLikers) {
            itemTypes.add(27);
        }

        if (post.getType() == 6) {
            itemTypes.add(28);
        }

        if (post instanceof PostWithSteps) {
            // Logged-in users get one row per step plus the final buttons, and others get a single
            // unlock row. stepsStart is only updated on the logged-in branch, the only case where
            // step rows exist to read it.
            if (UserDataSource.isLoggedIn()) {
                stepsStart = itemTypes.size();
                int startFrom = 1;
                int stepCount = ((PostWithSteps) post).getSteps().size();
                // The loop runs stepCount times, with i going from 1 to stepCount. Zero steps add
                // no step rows but still add the final buttons row.
                for (int i = startFrom; i <= stepCount; i++) {
                    itemTypes.add(23);
                }
                itemTypes.add(25);
            } else {
                itemTypes.add(19);
            }
        }

        if (hasInvite) {
            itemTypes.add(18);
        }

        if (showAds) {
            itemTypes.add(13);
        }

        itemsStart = itemTypes.size();
        if (items == null || items.isEmpty()) {
            itemTypes.add(21);
        } else {
            for (int i = 0; i < items.size(); i++) {
                itemTypes.add(20);
            }
        }

        // relatedStart is only set when related posts exist, the only case in which related rows
        // are bound.
        if (hasRelated) {
            relatedStart = itemTypes.size();
            int startFrom = 0;
            // One row per group of three: 3 related posts add one row, 7 add three (i = 0, 3, 6).
            for (int i = startFrom; i < post.getRelatedPosts().size(); i += 3) {
                itemTypes.add(26);
            }
        }

        // Space at the end of the list
        itemTypes.add(22);
    }

    /**
     * Returns the position of the first comment row, or of the no-comments row. Rows before it
     * belong to the post itself.
     */
    public int getItemsStart() {
        return itemsStart;
    }

    private class InviteViewHolder extends RecyclerView.ViewHolder {

        private InviteViewHolder(View itemView) {
            super(itemView);
        }

        private void bindInvite() {
            itemView.findViewById(R.id.invite_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppApplication.trackEvent("Post", "Go to Invite");
                    Intent intent = new Intent(itemView.getContext(), InviteFriendsActivity.class);
                    itemView.getContext().startActivity(intent);
                }
            });
        }

    }

    private class FinalButtonsViewHolder extends RecyclerView.ViewHolder {

        private FinalButtonsViewHolder(View v) {
            super(v);
        }

        private void bindFinalButtons(Post post, final FullPostFragment fragment) {
            itemView.findViewById(R.id.save_final_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fragment.onSave(-1);
                }
            });

            // Visibility is set in both branches, so the download button always matches the post
            // the row is bound to.
            if (post.isDownloadable()) {
                itemView.findViewById(R.id.download_final_button).setVisibility(View.VISIBLE);
                itemView.findViewById(R.id.download_final_button).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        fragment.downloadPdf();
                    }
                });
            } else {
                itemView.findViewById(R.id.download_final_button).setVisibility(View.GONE);
            }

            itemView.findViewById(R.id.share_final_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fragment.onShare(-1);
                }
            });
        }
    }

    private class SeparatorViewHolder extends RecyclerView.ViewHolder {
        private SeparatorViewHolder(View v) {
            super(v);
        }
    }

    private class NoCommentsViewHolder extends RecyclerView.ViewHolder {
        private NoCommentsViewHolder(View v) {
            super(v);
        }
    }

    private class EmptySpaceViewHolder extends RecyclerView.ViewHolder {

        private EmptySpaceViewHolder(View v) {
            super(v);
        }

        private void setLoadingVisible(boolean visible) {
            if (visible) {
                itemView.findViewById(R.id.loading).setVisibility(View.VISIBLE);
            } else {
                itemView.findViewById(R.id.loading).setVisibility(View.GONE);
            }
        }
    }

    private class LoginViewHolder extends RecyclerView.ViewHolder {
        private LoginViewHolder(View view) {
            super(view);
            // The listener is attached once, when the holder is created. It shows the login dialog
            // only while the fragment is set, casting its activity to BaseActivity.
            view.findViewById(R.id.login_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (fragment != null) {
                        UiHelper.showLoginDialog((BaseActivity) fragment.getActivity());
                    }
                }
            });
        }
    }

}
