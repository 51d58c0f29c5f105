/*
 * Starts an ACTION_VIEW intent for the privacy_url string resource from the given fragment, so the
 * system picks the app that opens the link. It is also the base class of GDPR2LinkClickListener.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.tortavio.gdpr_lib.R;

/**
 * Opens the privacy page in a browser.
 */
public class GDPRLinkClickListener implements View.OnClickListener {

    public final Fragment fragment;

    public GDPRLinkClickListener(Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        // Fragment.startActivity requires the fragment to be attached to its host, which holds
        // while the dialog is shown and clickable.
        fragment.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(fragment.getString(R.string.privacy_url))));
    }
}
