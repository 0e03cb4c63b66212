/*
 * Displays the saved-posts folder tree through a SavedPostsAdapter and a SavedPostsPresenter, and
 * turns taps, dialogs and buttons into presenter calls, mostly by list position. Results come back
 * through showFolderContents, showFolderAt, showPostAt, setToolbarTitle and showMessage, which all
 * end the refresh spinner, and through showSaveSuccess. Besides normal browsing there is a move
 * mode with a confirm bar and a save mode entered with a SavePostDialog; both make the adapter
 * read-only. The dialog and currentFolderName fields carry state between these paths, and every
 * adapter cast here relies on the adapter set in onCreateView.
 */
package net.norderio.androidapps.ui.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;

import net.norderio.androidapps.R;
import net.norderio.androidapps.definition.Category;
import net.norderio.androidapps.definition.Post;
import net.norderio.androidapps.ui.activities.BaseActivity;
import net.norderio.androidapps.ui.activities.SavedPostsActivity;
import net.norderio.androidapps.ui.adapters.SavedPostsAdapter;
import net.norderio.androidapps.ui.custom_views.DividerItemDecoration;
import net.norderio.androidapps.ui.dialogs.SavePostDialog;
import net.norderio.androidapps.ui.presenters.SavedPostsPresenter;
import net.norderio.androidapps.util.FeedbackHelper;

public class SavedPostsFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Created once per fragment instance; getPresenter hands out this same instance.
     */
    private SavedPostsPresenter presenter = new SavedPostsPresenter(SavedPostsFragment.this);
    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView recyclerView;
    /**
     * Set by enterSaveMode. While it is non-null, showFolderContents leaves the toolbar title and
     * edit action alone, and showSaveSuccess dismisses it.
     */
    private SavePostDialog dialog;
    /**
     * Name of the folder last shown, or null at the root; showRenameFolderDialog does nothing
     * while it is null.
     */
    private String currentFolderName;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_saved_posts, container, false);

        swipeRefresh = rootView.findViewById(R.id.swipable_refresh);
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setColorSchemeResources(R.color.colorPrimaryDark);

        recyclerView = rootView.findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(rootView.getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(new SavedPostsAdapter());
        ((SavedPostsAdapter) recyclerView.getAdapter()).setFragment(this);
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext()));

        // Cancel leaves move mode in two steps: the presenter drops the pending move, then the bar
        // is hidden and the list becomes editable again.
        rootView.findViewById(R.id.cancel_move_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.cancelMove();
                setMoveMode(false);
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // start runs on every resume, not only the first, so the folder contents are requested
        // each time the screen returns.
        presenter.start();
    }

    @Override
    public void onStop() {
        presenter.cancelTask();
        super.onStop();
    }

    @Override
    public void onRefresh() {
        // The spinner is shown before start; setRefreshing also hides the empty text.
        setRefreshing(true);
        presenter.start();
    }

    /**
     * Shows the contents of a folder.
     *
     * @param category   The folder, or null.
     * @param categories The folders inside it.
     * @param posts      The posts inside it.
     */
    public void showFolderContents(Category category, ArrayList<Category> categories, ArrayList<Post> posts) {
        // A null category or an id of 0 both count as the root. For example, id 0 gives isRoot
        // true, no empty text, the saved-posts title and a hidden edit action.
        boolean isRoot = category == null || category.getId() == 0;
        ((SavedPostsAdapter) recyclerView.getAdapter()).setItems(isRoot, categories, posts);

        setRefreshing(false);
        // The empty text shows only inside a non-root folder with no posts and no subfolders.
        // Because && short-circuits, posts must be non-null whenever this is not the root.
        setEmptyVisible(!isRoot && posts.isEmpty() && categories.isEmpty());

        // The title and edit action are left untouched while a save dialog is set or the fragment
        // is detached. At the root, the edit action is hidden only if the host is a
        // SavedPostsActivity; inside a folder, the host must be one.
        if (dialog == null && getActivity() != null) {
            if (isRoot) {
                ((TextView) getActivity().findViewById(R.id.toolbar_text)).setText(R.string.saved_posts_title);
                if (getActivity() instanceof SavedPostsActivity) {
                    ((SavedPostsActivity) getActivity()).setEditActionVisible(false);
                }
            } else {
                ((TextView) getActivity().findViewById(R.id.toolbar_text)).setText(category.getName());
                ((SavedPostsActivity) getActivity()).setEditActionVisible(true);
            }
        }
        // Recorded even while a save dialog is set, so a rename always starts from the folder that
        // was last shown.
        currentFolderName = !isRoot ? category.getName() : null;
    }

    public void setToolbarTitle(String title) {
        if (getActivity() != null) {
            ((TextView) getActivity().findViewById(R.id.toolbar_text)).setText(title);
        }
        setRefreshing(false);
    }

    public void showFolderAt(int position) {
        setEmptyVisible(((SavedPostsAdapter) recyclerView.getAdapter()).removePost(position));
        setRefreshing(false);
    }

    public void showPostAt(int position) {
        setEmptyVisible(((SavedPostsAdapter) recyclerView.getAdapter()).removeFolder(position));
        setRefreshing(false);
    }

    /**
     * These position-based actions pass the list position unchanged to the presenter.
     */
    public void deleteFolder(int position) {
        presenter.openFolder(position);
    }

    public void showNewFolderDialog() {
        View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_change_folder, null, false);
        final EditText editText = dialogView.findViewById(R.id.edit);
        // The clear button empties the field and leaves the dialog open.
        dialogView.findViewById(R.id.clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editText.setText("");
            }
        });
        // Not cancelable, so the dialog closes only through OK, which sends the typed text,
        // possibly empty, to createFolder, or through Cancel.
        new AlertDialog.Builder(rootView.getContext())
                .setView(dialogView)
                .setCancelable(false)
                .setPositiveButton(R.string.generic_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        presenter.createFolder(editText.getText().toString());
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.generic_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * position is final so the click listener can capture it; nothing is deleted unless OK is
     * pressed.
     */
    public void confirmRemoveFolder(final int position) {
        new AlertDialog.Builder(rootView.getContext())
                .setMessage(R.string.saved_posts_remove_folder_confirm)
                .setCancelable(false)
                .setPositiveButton(R.string.generic_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        presenter.deleteFolder(position);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.generic_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    public void chooseFolder(int position) {
        presenter.openPost(position);
    }

    public void startMove(int position) {
        // Move mode is shown before the presenter gets the position. The confirm button's listener
        // is replaced on each call and always passes 0 to movePostTo.
        setMoveMode(true);
        rootView.findViewById(R.id.confirm_move_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.movePostTo(0);
            }
        });
        presenter.startMovingPost(position);
    }

    public void confirmRemovePost(final int position) {
        new AlertDialog.Builder(rootView.getContext())
                .setMessage(R.string.saved_posts_remove_post_confirm)
                .setCancelable(false)
                .setPositiveButton(R.string.generic_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        presenter.deletePost(position);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.generic_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Keeps the dialog for later dismissal and to suppress title changes, makes the list
     * read-only, and shows a save button that passes 0 to moveFolderTo.
     */
    public void enterSaveMode(int position, SavePostDialog saveDialog) {
        dialog = saveDialog;
        presenter.chooseMoveTarget(position);
        ((SavedPostsAdapter) recyclerView.getAdapter()).setReadOnly(true);

        rootView.findViewById(R.id.save_button).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.save_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.moveFolderTo(0);
            }
        });
    }

    public void showSaveSuccess() {
        // Skipped when the fragment is detached or its activity is finishing, since the snackbar
        // is attached to the activity's root view.
        if (getActivity() != null && !getActivity().isFinishing()) {
            Snackbar snackbar = Snackbar
                    .make(((BaseActivity) getActivity()).getRootView(), R.string.saved_posts_success, Snackbar.LENGTH_SHORT);
            // The snackbar's text view is found by the design library's snackbar_text id and
            // recoloured white.
            TextView text = snackbar.getView().findViewById(R.id.snackbar_text);
            text.setTextColor(ContextCompat.getColor(rootView.getContext(), R.color.white));
            snackbar.show();

            // Closes the save-mode dialog when one was set; the field keeps its reference.
            if (dialog != null) {
                dialog.dismiss();
            }
            FeedbackHelper.maybeShowFeedback((BaseActivity) getActivity(), "save");
        }
    }

    public SavedPostsPresenter getPresenter() {
        return presenter;
    }

    /**
     * Every spinner change also hides the empty text, so callers that want it shown must call
     * setEmptyVisible afterwards, as showFolderContents does.
     */
    public void setRefreshing(boolean refreshing) {
        swipeRefresh.setRefreshing(refreshing);
        setEmptyVisible(false);
    }

    public void setEmptyVisible(boolean visible) {
        rootView.findViewById(R.id.empty_text).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Both directions require the host to be a SavedPostsActivity. Entering hides the edit action,
     * shows the move bar and makes the list read-only; leaving reverses all three.
     */
    public void setMoveMode(boolean enabled) {
        if (enabled) {
            ((SavedPostsActivity) getActivity()).setEditActionVisible(false);
            rootView.findViewById(R.id.move_layout).setVisibility(View.VISIBLE);
            ((SavedPostsAdapter) recyclerView.getAdapter()).setReadOnly(true);
        } else {
            ((SavedPostsActivity) getActivity()).setEditActionVisible(true);
            rootView.findViewById(R.id.move_layout).setVisibility(View.GONE);
            ((SavedPostsAdapter) recyclerView.getAdapter()).setReadOnly(false);
        }
    }

    @Override
    public void showMessage(String message) {
        // Ends the spinner, which also hides the empty text, before the base class shows the
        // message.
        setRefreshing(false);
        super.showMessage(message);
    }

    public void showRenameFolderDialog() {
        // Does nothing at the root or before any folder has been shown.
        if (currentFolderName == null) {
            return;
        }
        View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_change_folder, null, false);
        final EditText editText = dialogView.findViewById(R.id.edit);
        // Prefilled with the current name; OK sends the edited text, possibly empty, to
        // renameFolder.
        editText.setText(currentFolderName);
        dialogView.findViewById(R.id.clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editText.setText("");
            }
        });
        new AlertDialog.Builder(rootView.getContext())
                .setView(dialogView)
                .setCancelable(false)
                .setPositiveButton(R.string.generic_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        presenter.renameFolder(editText.getText().toString());
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.generic_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }
}
