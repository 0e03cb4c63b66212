/*
 * Shows saved posts as an optional add-folder row, then folder rows, then post rows, all in one
 * list. setItems fills the two lists and the flag. getItemCount, getItemViewType and
 * onBindViewHolder turn a position into a row by subtracting the add row and then the folder
 * count. Taps on rows go to the SavedPostsFragment given through setFragment, so it must be set
 * before rows are bound or tapped. readOnly hides the delete and move buttons from the next rebind
 * on.
 */
package net.norderio.androidapps.ui.adapters;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import net.norderio.androidapps.R;
import net.norderio.androidapps.definition.Category;
import net.norderio.androidapps.definition.Image;
import net.norderio.androidapps.definition.Post;
import net.norderio.androidapps.ui.fragments.SavedPostsFragment;
import net.norderio.androidapps.util.ImageLoader;

public class SavedPostsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private SavedPostsFragment fragment;
    private final ArrayList<Category> folders = new ArrayList<Category>();
    private final ArrayList<Post> posts = new ArrayList<Post>();
    /**
     * True until setItems says otherwise. While true, position 0 is the add-folder row and every
     * later index shifts by one.
     */
    private boolean hasAddFolder = true;
    private boolean readOnly = false;

    public void setFragment(SavedPostsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view;

        switch (viewType) {
            case 0:
                view = inflater.inflate(R.layout.row_folder, parent, false);
                return new FolderViewHolder(view);
            case 1:
                view = inflater.inflate(R.layout.row_saved_post, parent, false);
                return new SavedPostViewHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FolderViewHolder) {
            // With the add row, the folder index is the position minus 1. Example: add row, 2
            // folders and 3 posts give 6 rows: 0 is the add row, 1 and 2 are folders 0 and 1, and
            // 3 to 5 are posts 0 to 2, found by subtracting 3 below.
            if (hasAddFolder && position == 0) {
                ((FolderViewHolder) holder).bindAddFolder();
            } else {
                ((FolderViewHolder) holder).bindFolder(folders.get(position - (hasAddFolder ? 1 : 0)));
            }
        } else if (holder instanceof SavedPostViewHolder) {
            ((SavedPostViewHolder) holder).bindPost(posts.get(position - (folders.size() + (hasAddFolder ? 1 : 0))), fragment);
        }
    }

    @Override
    public int getItemCount() {
        return (hasAddFolder ? 1 : 0) + folders.size() + posts.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every position before the end of the folder block uses the folder layout. The add row
        // shares this layout with the real folder rows.
        if (position < folders.size() + (hasAddFolder ? 1 : 0)) {
            return 0;
        } else {
            return 1;
        }
    }

    /**
     * Copies the elements into the adapter's own final lists, so later changes to the caller's
     * lists are not seen here.
     */
    public void setItems(boolean hasAddFolder, ArrayList<Category> folders, ArrayList<Post> posts) {
        this.hasAddFolder = hasAddFolder;
        this.folders.clear();
        this.posts.clear();
        this.folders.addAll(folders);
        this.posts.addAll(posts);
        notifyDataSetChanged();
    }

    private class SavedPostViewHolder extends RecyclerView.ViewHolder {

        private SavedPostViewHolder(View itemView) {
            super(itemView);
        }

        public void bindPost(final Post post, final SavedPostsFragment fragment) {
            ((TextView) itemView.findViewById(R.id.name)).setText(post.getTitle());
            // Only the first image is shown, so each post is expected to have at least one entry
            // in getImages.
            ImageLoader.loadImageInFragment((Image) post.getImages().get(0), fragment, ((ImageView) itemView.findViewById(R.id.image)));
            // Tapping either the image or the title calls chooseFolder with this post's id.
            itemView.findViewById(R.id.image).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fragment.chooseFolder(post.getId());
                }
            });
            itemView.findViewById(R.id.name).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fragment.chooseFolder(post.getId());
                }
            });
            // Holders are recycled, so both branches set the buttons' visibility. INVISIBLE keeps
            // the buttons' space in read-only mode, whereas folder rows use GONE.
            if (!readOnly) {
                itemView.findViewById(R.id.del_button).setVisibility(View.VISIBLE);
                itemView.findViewById(R.id.del_button).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        fragment.confirmRemovePost(post.getId());
                    }
                });
                itemView.findViewById(R.id.move_button).setVisibility(View.VISIBLE);
                itemView.findViewById(R.id.move_button).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        fragment.startMove(post.getId());
                    }
                });
            } else {
                itemView.findViewById(R.id.del_button).setVisibility(View.INVISIBLE);
                itemView.findViewById(R.id.move_button).setVisibility(View.INVISIBLE);
            }
        }
    }

    public boolean removePost(int postId) {
        for (Post post: posts) {
            if (post.getId() == postId) {
                posts.remove(post);
                notifyDataSetChanged();
                // Stops at the first match. Breaking right after remove matters, because
                // continuing the for-each after removing from the list would make its iterator
                // throw ConcurrentModificationException.
                break;
            }
        }

        // Returns true when no posts or folders remain, whether or not a post was found. The add
        // row is not counted.
        return posts.isEmpty() && folders.isEmpty();
    }

    /**
     * Works the same way as removePost but on folders, leaving posts untouched.
     */
    public boolean removeFolder(int folderId) {
        for (Category folder: folders) {
            if (folder.getId() == folderId) {
                folders.remove(folder);
                notifyDataSetChanged();
                break;
            }
        }
        return posts.isEmpty() && folders.isEmpty();
    }

    private class FolderViewHolder extends RecyclerView.ViewHolder {

        private final Drawable folderIcon;

        private FolderViewHolder(View itemView) {
            super(itemView);
            // Keeps the drawable the layout starts with. bindAddFolder swaps the image for the
            // new-folder icon, so a recycled holder later bound to a real folder gets the plain
            // icon back in bindFolder.
            folderIcon = ((ImageView) itemView.findViewById(R.id.image)).getDrawable();
        }

        /**
         * Both the image and the name open the new-folder dialog. The delete button is hidden with
         * GONE, since this row has no delete action.
         */
        private void bindAddFolder() {
            ((TextView) itemView.findViewById(R.id.name)).setText(itemView.getResources().getString(R.string.saved_posts_add_folder));
            ((ImageView) itemView.findViewById(R.id.image)).setImageResource(R.drawable.icon_folder_new);
            itemView.findViewById(R.id.image).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fragment.showNewFolderDialog();
                }
            });
            itemView.findViewById(R.id.name).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fragment.showNewFolderDialog();
                }
            });
            itemView.findViewById(R.id.del_button).setVisibility(View.GONE);
        }

        public void bindFolder(final Category folder) {
            ((TextView) itemView.findViewById(R.id.name)).setText(folder.getName());
            ((ImageView) itemView.findViewById(R.id.image)).setImageDrawable(folderIcon);
            // Tapping the image or the name calls the fragment's deleteFolder with this folder's
            // id. The delete button below goes through confirmRemoveFolder instead.
            itemView.findViewById(R.id.image).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fragment.deleteFolder(folder.getId());
                }
            });

            itemView.findViewById(R.id.name).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fragment.deleteFolder(folder.getId());
                }
            });

            if (!readOnly) {
                itemView.findViewById(R.id.del_button).setVisibility(View.VISIBLE);
                itemView.findViewById(R.id.del_button).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        fragment.confirmRemoveFolder(folder.getId());
                    }
                });
            } else {
                itemView.findViewById(R.id.del_button).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Rebinds every row so that the button visibility in both holders follows the new flag at
     * once.
     */
    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
        notifyDataSetChanged();
    }
}
