/*
 * Shows one photo across the whole screen with pinch zoom and pan, loaded from the "photoURL"
 * argument. onStart stretches the dialog window to match its parent, onCreateView inflates the
 * layout, and onViewCreated wires the close button and starts a Picasso load into the image view.
 * An https address is loaded as given, while any other non-empty value is treated as a local path.
 * Once Picasso has set the image, a PhotoViewAttacher adds zooming; a missing, empty or failing
 * address shows an error toast instead.
 */
package org.zalvelor.surveymanager.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import org.zalvelor.surveymanager.R;
import org.zalvelor.surveymanager.utils.AppUtil;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ImageFullscreenDialog extends DialogFragment {
    public static final String TAG = "FullScreenImageDialog";

    public ImageView closeBtn;
    private ImageView imageView;
    /**
     * Holds the argument value after onViewCreated, possibly with the "file:" prefix added; it
     * stays empty if no arguments were passed.
     */
    public String photoURL = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(STYLE_NORMAL, R.style.ImageFullScreenDialogStyle);
    }

    @Override
    public void onStart() {
        super.onStart();
        // safety check
        Dialog dialog = getDialog();
        // The window only exists once the dialog has been built, so the full-screen size is
        // applied here rather than in onCreate; both checks skip the resize when the fragment has
        // no dialog or window.
        if (dialog != null && dialog.getWindow() != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setLayout(width, height);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        return getActivity().getLayoutInflater().inflate(R.layout.layout_image_fullscreen_dialog, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Without arguments nothing is wired, so the close button has no listener and no image is
        // loaded.
        if (getView() == null || getFragmentManager() == null || getArguments() == null) {
            return;
        }

        closeBtn = getView().findViewById(R.id.image_fullscreen_close_btn);
        imageView = getView().findViewById(R.id.image_fullscreen_view);

        // setup close button
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes by removing the fragment in a transaction rather than by calling dismiss.
                getFragmentManager().beginTransaction().remove(ImageFullscreenDialog.this).commit();
            }
        });

        if (getArguments().getString("photoURL") == null) {
            handleDialogFragmentError();
            return;
        }

        photoURL = getArguments().getString("photoURL");
        if (photoURL == null) {
            handleDialogFragmentError();
            return;
        }
        if (photoURL.length() > 0) {
            // For example "/sdcard/a.jpg" becomes "file:/sdcard/a.jpg"; only addresses that
            // URLUtil accepts as https skip the prefix.
            if (!URLUtil.isHttpsUrl(photoURL)) {
                photoURL = "file:" + photoURL;
            }
            Picasso.get().load(photoURL).into(imageView, new Callback() {
                @Override
                public void onSuccess() {
                    // The attacher is created only after a successful load so that it measures the
                    // image that is now in the view.
                    PhotoViewAttacher pAttacher;
                    pAttacher = new PhotoViewAttacher(imageView);
                    pAttacher.update();
                }

                @Override
                public void onError(Exception e) {
                    e.printStackTrace();
                    handleDialogFragmentError();
                }
            });
        } else {
            handleDialogFragmentError();
            return;
        }
    }

    public void handleDialogFragmentError(){
        // getContext() is null once the fragment is detached, so a late Picasso error callback
        // shows nothing.
        if (getContext() == null)
            return;
        AppUtil.showCustomToast(getContext().getResources().getString(R.string.unable_to_open_image),Toast.LENGTH_SHORT, R.color.error, R.color.white, getContext());
    }
}
